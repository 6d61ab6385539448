// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.RongConfigurationManager (app language).
package io.rong.imkit;

import android.content.Context;

import java.util.Locale;

import io.rong.imkit.utilities.LangUtils;

public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();

    public static RongConfigurationManager getInstance() {
        return INSTANCE;
    }

    // 未设置应用语言时跟随系统
    public LangUtils.RCLocale getAppLocale(Context context) {
        // Ignores any language the app stored, unlike the SDK, which returns it.
        return LangUtils.RCLocale.LOCALE_AUTO;
    }

    public Locale getSystemLocale() {
        return Locale.getDefault();
    }
}
