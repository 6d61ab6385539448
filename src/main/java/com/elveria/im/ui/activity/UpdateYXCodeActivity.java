/*
 * Lets the user set their account code once. The text in a single field is validated, confirmed in
 * an alert saying it can only be set once, and sent with SET_HUOLIAOCODE. On a 200 reply the code
 * is saved to the "config" preferences under "groupchatcode" and posted on the EventBus before the
 * screen finishes. The value sent and stored is the currentCode captured when save is tapped, not
 * the field text at reply time.
 */
package com.elveria.im.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elveria.im.R;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.SetHLCodeResponse;
import com.elveria.im.ui.widget.A_CustomAlertDialog;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;

import org.jsoup.helper.StringUtil;

public class UpdateYXCodeActivity extends BaseActivity implements OnDataListener{

    private EditText mHuoliaoCode;
    private static final int SET_HUOLIAOCODE = 842;
    /**
     * Snapshot of the field text taken on each save tap; doInBackground and onSuccess both read
     * it, so edits made after tapping change neither what is sent nor what is stored.
     */
    private String currentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_huoliao_code);
        initView();
        setleftTitle("设置音信号");
        setRightTv(getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCode = mHuoliaoCode.getText().toString();
                // Nothing happens unless checkChange passes. The request is sent only from the
                // dialog's confirm button, so cancelling sends nothing.
                if (checkChange()){
                    final A_CustomAlertDialog dialog = new A_CustomAlertDialog(mContext);
                    dialog.reset()
                            .setTitle("系统提示")
                            .setMessage("确认设置(只可设置一次)")
                            .setRightButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    LoadDialog.show(mContext);
                                    request(SET_HUOLIAOCODE);
                                }
                            })
                            .setIsCancel(true)
                            .show();
                }
            }
        });
    }

    /**
     * An empty code is rejected without any message. A code that AMUtils.isNumeric accepts, such
     * as "123456", is rejected with a toast, while a code such as "abc123" passes. No length limit
     * or trimming is applied here.
     */
    private boolean checkChange() {
        if (currentCode.length()==0){
            return false;
        }else{
            if (AMUtils.isNumeric(currentCode)){
                NToast.shortToast(mContext,"音信号不能为纯数字！");
                return false;
            }
            return true;
        }
    }

    private void initView() {
        mHuoliaoCode = findViewById(R.id.cet_huoliaoCode);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case SET_HUOLIAOCODE:
                return action.setHuoLiaoCode(currentCode);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        // A null result only closes the loading dialog.
        if (result==null){
            return;
        }
        switch (requestCode){
            case SET_HUOLIAOCODE:
                SetHLCodeResponse response = (SetHLCodeResponse) result;
                if (response.getCode()==200){
                    NToast.shortToast(mContext,"设置成功");
                    SharedPreferences sp =  getSharedPreferences("config", MODE_PRIVATE);
                    // commit() writes the preference before the event is posted, so a listener
                    // that reads "groupchatcode" sees the new value.
                    sp.edit().putString("groupchatcode",currentCode).commit();
                    EventBus.getDefault().post(new EventBusMSG.updateChatCode(currentCode));
                    finish();
                }else{
                    // A blank server message is replaced with a generic retry text.
                    String message = response.getMessage();
                    if (StringUtil.isBlank(message)){
                         message = "设置失败，请稍后再试";
                    }
                    NToast.shortToast(mContext,message);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The loading dialog is closed for every failure, and the retry toast is shown only for
        // the code-setting request.
        LoadDialog.dismiss(mContext);
        switch (requestCode){
            case SET_HUOLIAOCODE:
                NToast.shortToast(mContext,"设置失败，请稍后再试");
                break;
        }
    }
}
