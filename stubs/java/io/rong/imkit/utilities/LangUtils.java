// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.utilities.LangUtils.
package io.rong.imkit.utilities;

public class LangUtils {
    public enum RCLocale {
        LOCALE_CHINA, LOCALE_US, LOCALE_AUTO
    }
}
