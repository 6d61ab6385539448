/*
 * Full-screen pager over image paths passed in the intent, opened at the "position" extra. The
 * showtitle extra shows a "current / total" counter, and canForward is passed to the adapter.
 * Without a non-empty piclist, no views are set up.
 */
package com.elveria.im.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.ui.adapter.BigImageAdapter;
import com.elveria.im.utils.StatusBarUtil;

import java.util.ArrayList;

public class BigImageActivity extends Activity {
    private ArrayList<String> piclist;
    private int position;
    private BigImageAdapter bigImageAdapter;
    private boolean showtitle;
    private boolean canForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bigimagedialog);
        // The white status bar with light mode is applied only on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
            StatusBarUtil.setLightMode(this);
        }

        showtitle = getIntent().getBooleanExtra("showtitle", false);
        canForward = getIntent().getBooleanExtra("canForward", false);


        piclist = getIntent().getStringArrayListExtra("piclist");
        position = getIntent().getIntExtra("position", 0);


        if (piclist != null && piclist.size() > 0) {

            // A position greater than the list size throws IndexOutOfBoundsException from
            // onCreate.
            if (position > piclist.size()) {
                throw new IndexOutOfBoundsException();
            }

            initPopUpViews(position);
        }

    }

    private void initPopUpViews(int position) {

        final TextView tvPiccount = findViewById(R.id.tv_piccount);
        TextView tv_back=findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  finish();
            }
        });
        ViewPager viewpager = findViewById(R.id.viewpager);

        // The counter is 1-based: position 0 of 5 images shows "1 /5", with the current number in
        // white and larger.
        tvPiccount.setText(Html.fromHtml(" <big><font color=\"#FFFFFF\">" + (position + 1) + "</font> </big> /" + piclist.size()));

        // INVISIBLE hides the counter but keeps its space in the layout.
        tvPiccount.setVisibility(showtitle ? View.VISIBLE : View.INVISIBLE);

        bigImageAdapter = new BigImageAdapter(piclist, this, false,canForward);
        viewpager.setAdapter(bigImageAdapter);
        viewpager.setCurrentItem(position);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is refreshed from onPageScrolled, since onPageSelected does nothing.
                tvPiccount.setText(Html.fromHtml("<big> <font  color=\"#FFFFFF\">" + (position + 1) + "</font> </big> /" + piclist.size()));
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

}
