/*
 * Shows the about screen: once BaseActivity has built the header bar, it inflates the about
 * layout, sets the title and fills the version label from BuildConfig.VERSION_NAME through a
 * format string.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elveria.im.BuildConfig;
import com.elveria.im.R;

/**
 * 关于：应用名与版本号
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setTitle(R.string.about_app);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_format, BuildConfig.VERSION_NAME));
    }
}
