/*
 * Shows a group's QR code with the group name and picture, with screen brightness set to full
 * while the screen is open. The group code and owner arrive as intent extras; each is encrypted to
 * Base64 with AES and joined into one payload, which is drawn as a 200 by 200 image. If drawing
 * fails, tapping the image area tries again; if it succeeds, a title-bar button saves the bitmap
 * as a JPEG on a pool thread. onDestroy passes -1.0f to the same brightness helper that onCreate
 * called with 1.0f.
 */
package com.elveria.im.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huiiuh.zxingcode.qrcode.QRCodeUtils;
import com.elveria.im.BuildConfig;
import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.AES;
import com.elveria.im.utils.BitmapUtils;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.ScreenUtil;
import com.elveria.im.utils.ThreadPoolFactory;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.CircleImageView;

import org.jsoup.helper.StringUtil;

public class GroupQRcodeActivity extends BaseActivity{

    private CircleImageView iv_group;
    private ImageView iv_qrcode;
    private TextView tv_qunming;
    private String currentUser;
    private String group_name;
    private String group_portrait;

    private String key_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the -1.0f call in onDestroy.
        ScreenUtil.setBrightness(this,1.0f);
        setContentView(R.layout.activity_group_qrcode);
        key_qrcode = getIntent().getStringExtra("group_qrcodemsg");
        currentUser = getIntent().getStringExtra("group_owner");
        group_name = getIntent().getStringExtra("group_name");
        group_portrait = getIntent().getStringExtra("group_portrait");
        initView();

    }

    private void initView() {
        iv_qrcode = findViewById(R.id.iv_qrcode);
        tv_qunming = findViewById(R.id.tv_qunming);
        iv_group = findViewById(R.id.iv_group);
        // The name is set only when the extra is present; otherwise the layout's own text stays.
        if(group_name != null){
            tv_qunming.setText(group_name);
        }
        ImageLoader.getInstance().displayImage(group_portrait, iv_group, SampleApplicationLike.getOptions());

        createQRcode();

        setleftTitle("群二维码");


    }

    private void createQRcode(){
        // If the group code or owner is blank, only a toast is shown: no image is drawn and no
        // retry listener is set.
        if(StringUtil.isBlank(key_qrcode) || StringUtil.isBlank(currentUser)){
            NToast.shortToast(mContext,"二维码创建失败，请退出重试");
            return;
        }
        // The encoded forms are kept apart from the fields, so a retry encodes the same values.
        String diffCode = beDiff(key_qrcode);
        String diffUser = beDiff(currentUser);
        // The payload is "GroupQRCode:" followed by the encoded code, a dash and the encoded
        // owner.
        final Bitmap qRcodeImage = QRCodeUtils.generateImage("GroupQRCode:" + diffCode + "-" + diffUser, 200, 200, null);
        if (qRcodeImage == null) {
            // After a failed draw, each tap on the image area calls this method again until an
            // image is produced.
            iv_qrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createQRcode();
                }
            });
        } else {
            // The retry listener is removed once an image exists, so tapping the code does nothing
            // further.
            iv_qrcode.setOnClickListener(null);
            iv_qrcode.setImageBitmap(qRcodeImage);
            setRightTv(getResources().getString(R.string.save_pic), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadDialog.show(mContext);
                    ThreadPoolFactory.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The file is named from the current time in milliseconds, so each
                            // save gets a new name unless two fall in the same millisecond.
                            final boolean sucess = BitmapUtils.saveBitmap(mContext, qRcodeImage, SysConstant.savePath, System.currentTimeMillis() + ".jpg");
                            LoadDialog.dismiss(mContext);
                            // The toast is shown on the main thread, so the pool thread is free
                            // again at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NToast.shortToast(mContext, sucess ? "保存成功！路径\n" + SysConstant.savePath : "图片保存失败,请稍后再试");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the AES-encrypted source as Base64, or an empty string if encryption throws, so a
     * failed field leaves an empty segment in the payload.
     */
    private String beDiff(String source) {
        String s = "";
        try {
            final String base64String = AES.encryptString2Base64(source);
            // The encoded value is logged only in debug builds.
            if(BuildConfig.DEBUG)
            Log.e("tag","base64String " + base64String);
            return base64String;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onDestroy() {
        // Brightness is handed back before the activity is torn down.
        ScreenUtil.setBrightness(this,-1.0f);
        super.onDestroy();
    }
}
