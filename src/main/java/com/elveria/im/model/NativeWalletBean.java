/*
 * Holds one wallet grid entry: a display name, an int icon and the Intent to start on tap. All
 * three are set only by the constructor and read through getters.
 */
package com.elveria.im.model;

import android.content.Intent;

/**
 * 钱包功能格子：名称、图标、点击打开的页面
 */
public class NativeWalletBean {

    private String name;
    private int icon;
    private Intent intent;

    public NativeWalletBean(String name, int icon, Intent intent) {
        this.name = name;
        this.icon = icon;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }
}
