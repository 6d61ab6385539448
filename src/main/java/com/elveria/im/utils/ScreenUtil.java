/*
 * Screen measurements and window brightness. A per-call instance reads the display width; static
 * helpers convert dp to pixels, read the full physical screen size and set one Activity window's
 * brightness.
 */
package com.elveria.im.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil instance(Context context) {
        return new ScreenUtil(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 整个屏幕（含状态栏、导航栏）的 {宽, 高}
     */
    public static int[] getTotalHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the whole display, including system bar areas.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 设置当前窗口亮度 0~1，-1 恢复跟随系统
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Only this window's brightness changes; the system brightness setting is left as it is.
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
