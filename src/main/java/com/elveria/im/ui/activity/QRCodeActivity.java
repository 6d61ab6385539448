/*
 * Shows the user's QR code card at full screen brightness. onCreate reads the code, avatar URL and
 * nickname extras. createQRcode then encrypts the code with AES to a Base64 string and renders
 * "QRCode:" plus that string as a 200x200 bitmap, while the nickname and avatar fill the header.
 * Once the image exists, a right-hand save action writes it to SysConstant.savePath on a pool
 * thread and reports the result on the main thread. onDestroy restores the brightness.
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
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.ScreenUtil;
import com.elveria.im.utils.ThreadPoolFactory;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.CircleImageView;

public class QRCodeActivity extends BaseActivity {

    private ImageView iv_qrcode;
    private String key_qrcode;
    private String key_avatar_url;
    private String key_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setBrightness(this, 1.0f);//提高屏幕的亮度
        setContentView(R.layout.activity_qrcode);
        key_qrcode = getIntent().getStringExtra("KEY_QRCODE");
        key_avatar_url = getIntent().getStringExtra("key_avatar_url");
        key_nickname = getIntent().getStringExtra("KEY_NICKNAME");
        initView();
    }

    private void initView() {
        iv_qrcode = findViewById(R.id.iv_qrcode);
        TextView tv_nickname = findViewById(R.id.tv_nickname);
        CircleImageView iv_person = findViewById(R.id.iv_person);
        createQRcode();
        tv_nickname.setText(CommonUtil.getString(key_nickname));
        ImageLoader.getInstance().displayImage(key_avatar_url, iv_person, SampleApplicationLike.getOptions());
        setleftTitle("二维码名片");
    }

    private void createQRcode() {
        // A null or empty code only shows an error toast. If generation returns null, tapping the
        // image retries; a successful run clears that listener and installs the save action.
        if (key_qrcode != null && key_qrcode.length() > 0) {
            String diffCode = beDiff(key_qrcode);
            final Bitmap qRcodeImage = QRCodeUtils.generateImage("QRCode:" + diffCode, 200, 200, null);
            if (qRcodeImage == null) {
                iv_qrcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createQRcode();
                    }
                });
            } else {
                iv_qrcode.setOnClickListener(null);
                iv_qrcode.setImageBitmap(qRcodeImage);
                setRightTv(getResources().getString(R.string.save), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadDialog.show(mContext);
                        ThreadPoolFactory.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the pool thread. The file name is the current
                                // millisecond count plus ".jpg", so each save writes a new file;
                                // the toast is posted back to the UI thread.
                                final boolean sucess = BitmapUtils.saveBitmap(mContext, qRcodeImage, SysConstant.savePath, System.currentTimeMillis() + ".jpg");
                                LoadDialog.dismiss(mContext);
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
        } else {
            NToast.shortToast(mContext, "二维码创建失败，请退出重试");
        }
    }

    /**
     * Returns the AES-encrypted, Base64-encoded form of the code, which the QR image carries after
     * the "QRCode:" prefix. On an exception it returns "", so the image then holds only the
     * prefix.
     */
    private String beDiff(String key_qrcode) {
        String string="";
        try {
            string=AES.encryptString2Base64(key_qrcode);
            if (BuildConfig.DEBUG) Log.e("tag","base64String "+string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Inverse of beDiff: decodes the Base64 string and decrypts it back to the plain string; debug
     * builds log the result.
     */
    private String beSimple(String base64String){
        String string= AES.decryptBase642String(base64String);
        if (BuildConfig.DEBUG) Log.e("tag"," string "+string);
        return string;
    }
    @Override
    protected void onDestroy() {
        ScreenUtil.setBrightness(this, -1.0f);//恢复原亮度
        super.onDestroy();
    }
}
