/*
 * Lets the user change the wallet payment password from three text fields: old password, new
 * password and confirmation. Tapping save validates the fields locally, then sends CHECKPAY with
 * the old password. Only if the server accepts it does the flow chain CHANGEPAY with the new and
 * old passwords. The loading dialog stays up across both requests and is closed by whichever
 * result ends the flow.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPayResponse;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

public class UpdatePayPsdActivity extends BaseActivity implements OnDataListener{

    /**
     * Request codes shared by request(), doInBackground and onSuccess; CHECKPAY is always sent
     * first.
     */
    private static final int CHANGEPAY = 149;
    private static final int CHECKPAY = 150;
    private EditText old_password;
    private EditText new_password;
    private EditText new_password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_paypsd);
        initView();
    }

    private void initView() {
        setleftTitle("更改支付密码");
        setRightTv(getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChangePSD();
            }
        });
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        new_password2 = findViewById(R.id.new_password2);
    }

    public static void Launch(Context con){
        Intent intent = new Intent(con,UpdatePayPsdActivity.class);
        con.startActivity(intent);
    }

    private void startChangePSD() {
        // Nothing is sent unless every local check passes; the dialog shown here is closed only
        // when the request chain ends.
        if (checkChangeMSG()) {
            LoadDialog.show(mContext);
            request(CHECKPAY);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty old, empty
     * new, empty confirmation, new and confirmation differ, new not exactly 6 characters, new
     * equal to old. For example, new "12345" typed twice fails on length, while old "123456" with
     * new "123456" typed twice passes the length check and fails on the last one.
     */
    private boolean checkChangeMSG() {
        if(TextUtils.isEmpty(old_password.getText())){
            Toast.makeText(this, R.string.ori_psd,Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(new_password.getText())){
            Toast.makeText(this, R.string.new_psd,Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(new_password2.getText())){
            Toast.makeText(this, R.string.confirm_new_psd,Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!new_password.getText().toString().equals(new_password2.getText().toString())){
            Toast.makeText(this, R.string.err_twopsdnotequal,Toast.LENGTH_SHORT).show();
            return false;
        }
        if (new_password.getText().length()!=6){
            Toast.makeText(this,"密码长度必须为6位",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (old_password.getText().toString().equals(new_password.getText().toString())){
            Toast.makeText(this,"新密码跟旧密码不能相同",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case CHANGEPAY:
                // The change call takes the new password first and the old one second.
                return action.addAccount(CommonUtil.getString(new_password.getText().toString()),old_password.getText().toString());
            case CHECKPAY:
                return action.redCheckPsw(old_password.getText().toString());
        }
        // Unknown codes return null here instead of going to the base class.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case CHANGEPAY:
                LoadDialog.dismiss(mContext);
                NormalResponse changeResponse = (NormalResponse) result;
                if (changeResponse.getCode()==200){
                    Toast.makeText(getApplicationContext(),"支付密码修改成功!",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"密码修改失败，请确认密码是否输入正确",Toast.LENGTH_SHORT).show();
                }
                break;
            // A 200 here does not end the flow: the loading dialog stays open and CHANGEPAY is
            // requested next.
            case CHECKPAY:
                CheckPayResponse correctResponse = (CheckPayResponse) result;
                if (correctResponse.getCode()==200){
                    request(CHANGEPAY);
                }else{
                    LoadDialog.dismiss(mContext);
                    // If the server says no payment password has been set yet, the user is told to
                    // set one in the wallet and the screen closes. Any other failure shows the
                    // server message and keeps the fields for another try.
                    if (CommonUtil.getString(correctResponse.getMessage()).equals("请先返回设置支付密码")){
                        NToast.shortToast(this,"请先去钱包设置支付密码");
                        finish();
                    }else{
                        Toast.makeText(this,CommonUtil.getString(correctResponse.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Both requests share this failure toast, so a network error on the check reads the same
        // as a failed change.
        Toast.makeText(getApplicationContext(),"密码修改失败，请确认密码是否输入正确",Toast.LENGTH_SHORT).show();
        LoadDialog.dismiss(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard, which may still be up from the three text fields.
        hideInputKeyboard();
    }
}
