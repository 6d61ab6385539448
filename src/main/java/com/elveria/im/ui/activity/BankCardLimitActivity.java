/*
 * Shows the bank-card limit help image, sized so its height keeps the image's aspect ratio at the
 * screen's width. The image bounds are read first without decoding pixels, and the image view's
 * layout params are then set from the computed scale.
 */
package com.elveria.im.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elveria.im.R;
import com.elveria.im.utils.ScreenUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 银行卡限额帮助详情
 */

public class BankCardLimitActivity extends BaseActivity {

    private static final int CHECKPSW = 951;
    private float mScale;
    private int mImageHeight,mImageWidth;
    private BitmapFactory.Options mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcardlimit);
        initView();
    }


    private void initView() {
        setleftTitle("帮助详情");
        ImageView bigView = findViewById(R.id.bigiamge);
        InputStream inputStream = null;

        try{
            mOptions=new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
            // creates no bitmap.
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.quota,mOptions);
            mImageWidth=mOptions.outWidth;
            mImageHeight=mOptions.outHeight;

            mOptions.inJustDecodeBounds = false;
            // 按屏幕宽度等比缩放图片高度
            int screenWidth= ScreenUtil.instance(this).getScreenWidth();
            // Scale is screen width over image width. Example: a 750×1500 image on a 1080-pixel
            // screen gives 1.44 and a height of 2160.
            mScale=(float)screenWidth/mImageWidth;
            float hi=mImageHeight*mScale;
            // The width is the screen width minus 20 pixels (1060 in the example), while the
            // height uses the full-width scale.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(screenWidth-20, (int) hi);
            bigView.setLayoutParams(layoutParams);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
