/*
 * Loads a URL into an ImageView through Glide. One overload also asks Glide to decode the image at
 * a fixed size given in dp.
 */
package com.elveria.im.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {

    public static void Load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    // width、height 单位 dp
    public static void Load(Context context, String url, ImageView imageView, int width, int height) {
        // Sizes are converted with ScreenUtil.dip2px first, so 100 dp at density 2.0 requests a
        // 200 px target.
        Glide.with(context).load(url).apply(new RequestOptions().override(ScreenUtil.dip2px(context, width), ScreenUtil.dip2px(context, height))).into(imageView);
    }
}
