/*
 * Runs the "mine" tab: it shows the logged-in user's name, portrait, derived numeric ID and chat
 * code, and opens the about, settings, favourites, customer-service and wallet screens. Profile
 * text is read from the "config" preferences held in sp, and is refreshed on a local "CHANGEINFO"
 * broadcast or on an updateChatCode EventBus post; both subscriptions start in initView and end in
 * onDestroy. Opening the wallet without a pay password starts a two-stage keypad dialog.
 * firstsetPay, payPwd1 and mPayDialog carry that dialog's state between stages, and a matching
 * pair is passed to MainActivity to submit.
 */
package com.elveria.im.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.broadcast.BroadcastManager;
import com.elveria.im.ui.activity.AboutAppActivity;
import com.elveria.im.ui.activity.AccountSettingActivity;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.MyCollectActivity;
import com.elveria.im.ui.activity.MyWalletActivity;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imkit.widget.CircleImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

import org.jsoup.helper.StringUtil;

/**
 * 我
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {


    private boolean isDebug;
    private CircleImageView imageView;
    private TextView mName;
    private TextView mUserCode;
    private TextView huoliaonum;
    private SharedPreferences sp;
    private CustomerKeyboard mCustomerKeyboard;
    private TextView mPayTitle;
    private PasswordEditText mPasswordEt;
    /**
     * Chooses which stage passwordFull handles: true while the first entry is being typed, false
     * during the confirmation entry.
     */
    private boolean firstsetPay = true;
    /**
     * Holds whichever pay dialog is open now; each stage replaces it, so dismiss calls and
     * hideWaitDialog act on the latest one.
     */
    private CommonDialog.Builder mPayDialog;
    /**
     * First entry, kept across the dialog swap so it can be compared with payPwd2; cleared to ""
     * on a mismatch.
     */
    private String payPwd1;
    private String payPwd2;
    /**
     * Request code handed to MainActivity.request once both entries agree.
     */
    private static final int SETPAYPWD = 523;
    private BroadcastReceiver changeInfoReceiver;

    /**
     * Runs the notification-settings prompt, then sets the inherited isDataLoaded flag.
     */
    @Override
    protected void lazyLoad() {
        checkLockScreen();
        isDataLoaded = true;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.seal_mine_fragment, container, false);

        isDebug = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isDebug", false);

        // sp has to be assigned before initViews and initData, because initChatCode and
        // updateUserInfo both read it; reordering these lines would hit a null sp.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        initViews(mView);
        initData();
        // Re-reads the profile from preferences each time the "CHANGEINFO" action is broadcast
        // locally.
        changeInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUserInfo();
            }
        };
        BroadcastManager.getInstance(getActivity()).addAction("CHANGEINFO", changeInfoReceiver);
        // Both registrations here pair with the unregisters in onDestroy; this one is what routes
        // updateChatCode events to onEventMainThread.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    protected void onCreateInitData() {

    }

    @Override
    protected void onResumeLoadData() {

    }

    /**
     * 检查锁屏弹窗提醒设置
     */
    private void checkLockScreen() {
        // On releases below KITKAT the prompt is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            boolean showscreenmsg = sp.getBoolean("showscreennotifymsg", true);
            // The key defaults to true when it was never stored, so the prompt appears until the
            // user opts out, and only while this app's notifications are turned off.
            if (showscreenmsg && !(NotificationManagerCompat.from(getContext()).areNotificationsEnabled())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.open_screenmsg, null);
                CheckBox checkbox = rootView.findViewById(R.id.checkbox);
                checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Inverted on purpose: ticking the box stores false and suppresses later
                        // prompts; unticking it stores true again.
                        sp.edit().putBoolean("showscreennotifymsg", !isChecked).apply();
                    }
                });
                builder.setView(rootView);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            // Opens this app's own system details page, addressed by a "package:"
                            // URI built from the package name.
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                        }
                        startActivity(localIntent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void initData() {
        updateUserInfo();
    }

    private void initViews(View mView) {
        imageView = mView.findViewById(R.id.mine_header);
        mName = mView.findViewById(R.id.mine_name);
        mUserCode = mView.findViewById(R.id.userCode);
        TextView mMineSetting = mView.findViewById(R.id.mine_setting);
        TextView kefu = mView.findViewById(R.id.kefu);
        TextView mycollect = mView.findViewById(R.id.mycollect);
        TextView my_wallet = mView.findViewById(R.id.my_wallet);
        huoliaonum = mView.findViewById(R.id.huoliaonum);
        TextView about_huoliao = mView.findViewById(R.id.about_huoliao);
        // Passing null forces the stored "groupchatcode" fallback; huoliaonum must already be
        // bound above.
        initChatCode(null);
        // Shows the current user ID plus 13000, so ID "42" displays as "用户ID：13042"; an ID that is
        // not an int (or null) makes parseInt throw NumberFormatException.
        mUserCode.setText("用户ID：" + ((Integer.parseInt(RongIM.getInstance().getCurrentUserId()) + 13000) + ""));
        Button btn_send = mView.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new SendClick());
        about_huoliao.setOnClickListener(this);
        my_wallet.setOnClickListener(this);
        mycollect.setOnClickListener(this);
        kefu.setOnClickListener(this);
        mMineSetting.setOnClickListener(this);
    }



    /**
     * A non-blank argument wins. Otherwise the stored code is shown, or "音信号未设置" if that is blank
     * too, where blank means null, empty or whitespace. For example, "abc" gives "音信号：abc". The
     * argument is only displayed and is not written back to preferences.
     */
    private void initChatCode(String chatCode) {
        if (StringUtil.isBlank(chatCode)) {
            String code = sp.getString("groupchatcode", "");
            if (StringUtil.isBlank(code)) {
                huoliaonum.setText("音信号未设置");
            } else {
                huoliaonum.setText("音信号：" + code);
            }
        } else {
            huoliaonum.setText("音信号：" + chatCode);
        }
    }

    /**
     * Reached through the EventBus registration in initView, which matches this method by its name
     * and the updateChatCode parameter type and calls it on the main thread.
     */
    public void onEventMainThread(EventBusMSG.updateChatCode data) {
        initChatCode(data.chatCode);
    }

    /**
     * Starts stage one on a fresh bottom, full-width dialog, and routes both the custom keyboard
     * and the full-password callback back to this fragment.
     */
    private void showPayPWD1() {
        firstsetPay = true;
        mPayDialog = new CommonDialog.Builder(getContext());
        mPayDialog.setView(R.layout.dialog_customer_keyboard).fromBottom().fullWidth().create().show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("设置支付密码");
        // Disabled so the system keyboard cannot edit the field; digits arrive only through
        // CustomKeyClick and CustomKeyDelete.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    /**
     * Same layout as stage one, but firstsetPay is false, so the next full entry is treated as the
     * confirmation.
     */
    private void showPayPWD2() {
        firstsetPay = false;
        mPayDialog = new CommonDialog.Builder(getContext());
        mPayDialog.setView(R.layout.dialog_customer_keyboard).fromBottom().fullWidth().create().show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("确认支付密码");
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    /**
     * Forwards each key tap to the password field of the most recently built dialog.
     */
    @Override
    public void CustomKeyClick(String number) {
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    /**
     * With firstsetPay true, the full entry is stored and stage two replaces the dialog. On
     * confirmation "123456" after "123456", MainActivity shows its wait dialog, receives payPwd
     * and is asked to run SETPAYPWD (523). The pay dialog stays open until hideWaitDialog.
     */
    @Override
    public void passwordFull(String password) {
        if (firstsetPay) {
            payPwd1 = password;
            mPayDialog.dismiss();
            showPayPWD2();
        } else {
            payPwd2 = password;
            // payPwd1 is set here, because stage two is only reached after stage one stored it. A
            // mismatch such as "654321" clears both entries, marks the password as unset and
            // restarts at stage one.
            if (!payPwd1.equals(payPwd2)) {
                mPayDialog.dismiss();
                Toast.makeText(getContext(), "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
                payPwd1 = "";
                payPwd2 = "";
                SealConst.isSetPayPwd = false;
                showPayPWD1();
            } else {
                ((MainActivity) getActivity()).showWaitDialog();
                ((MainActivity) getActivity()).payPwd = payPwd1;
                ((MainActivity) getActivity()).request(SETPAYPWD);
            }
        }
    }

    /**
     * Closes the latest pay dialog; it does nothing if no pay dialog has been created yet.
     */
    public void hideWaitDialog() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    /**
     * Dispatches by view id; each of the five menu entries registered in initViews has its own
     * case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_huoliao:
                startActivity(new Intent(getActivity(), AboutAppActivity.class));
                break;

            case R.id.kefu:
                // Each of the three entries opens a private chat with a fixed service account from
                // SysConstant, then closes this dialog unless the activity is finishing.
                final CommonDialog.Builder kefuDialog = new CommonDialog.Builder(getContext());
                kefuDialog.setView(R.layout.dialog_select_kefu).setCancelable(true).create().show();
                TextView tv_title = kefuDialog.getView(R.id.tv_title);
                tv_title.setText("请选择客服");
                TextView tv_ke1 = kefuDialog.getView(R.id.tv_ke1);
                TextView tv_ke2 = kefuDialog.getView(R.id.tv_ke2);
                TextView tv_ke3 = kefuDialog.getView(R.id.tv_ke3);
                tv_ke1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startPrivateChat(getContext(), SysConstant.KE_FU1, "音信官方客服1");
                        if (kefuDialog != null && !getActivity().isFinishing()) {
                            kefuDialog.dismiss();
                        }
                    }
                });
                tv_ke2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startPrivateChat(getContext(), SysConstant.KE_FU2, "音信官方客服2");
                        if (kefuDialog != null && !getActivity().isFinishing()) {
                            kefuDialog.dismiss();
                        }
                    }
                });
                tv_ke3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startPrivateChat(getContext(), SysConstant.KE_FU3, "音信官方客服3");
                        if (kefuDialog != null && !getActivity().isFinishing()) {
                            kefuDialog.dismiss();
                        }
                    }
                });

                break;
            case R.id.mycollect:
                MyCollectActivity.launch(getContext(), "");
                break;

            case R.id.mine_setting:
                startActivity(new Intent(getActivity(), AccountSettingActivity.class));
                break;

            case R.id.my_wallet:
                // The wallet opens only when the chat connection is CONNECTED and a pay password
                // is already set; any other state ends in a toast or in a password flow.
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                    if (SealConst.isSetPayPwd) {
                        MyWalletActivity.launch(getActivity(), RongIM.getInstance().getCurrentUserId());
                    } else {
                        // When an earlier pay-password check failed, this asks MainActivity to run
                        // request 110 and shows a retry toast instead of offering setup; otherwise
                        // it starts stage one of password setup.
                        if (SealConst.CheckPayPwdFail) {
                            ((MainActivity) getContext()).request(110);
                            NToast.shortToast(getContext(), "服务器数据获取失败，请稍后重试！");
                        } else {
                            Toast.makeText(getContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
                            showPayPWD1();
                        }
                    }
                } else {
                    NToast.shortToast(getContext(), "聊天服务器连接失败");
                }
                break;
            default:
                break;
        }

    }

    private class SendClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Removes the EventBus and broadcast subscriptions made in initView, so neither can call into
     * this fragment or touch its views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastManager.getInstance(getActivity()).removeReceiver(changeInfoReceiver);
    }

    /**
     * Reads the ID, nickname and portrait saved in the "config" preferences. The name is always
     * set, and is empty when nothing is stored. The portrait loads only when loginid is non-empty:
     * the saved data is wrapped in a UserInfo, SealUserInfoManager resolves the URI to show, and
     * ImageLoader draws it with the application's display options.
     */
    private void updateUserInfo() {
        final String userId = sp.getString("loginid", "");
        String username = sp.getString("loginnickname", "");

        String userPortrait = sp.getString("loginPortrait", "");
        mName.setText(username);

        if (!TextUtils.isEmpty(userId)) {
            String portraitUri = SealUserInfoManager.getInstance().getPortraitUri(new UserInfo(userId, username, Uri.parse(userPortrait)));
            ImageLoader.getInstance().displayImage(portraitUri, imageView, SampleApplicationLike.getOptions());
        }
    }

    /**
     * Index 0 holds versionCode as text and index 1 holds versionName; if the package lookup
     * throws, both entries stay null.
     */
    private String[] getVersionInfo() {
        String[] version = new String[2];

        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

            version[0] = String.valueOf(packageInfo.versionCode);
            version[1] = packageInfo.versionName;

            return version;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return version;
    }

    /**
     * An explicit app locale decides the label. In automatic mode the system language decides it,
     * and anything else falls back to the Chinese label; for example, a French system locale
     * returns lang_chs.
     */
    private String getLanguageStr() {
        LangUtils.RCLocale currentLocale = RongConfigurationManager.getInstance().getAppLocale(getContext());
        Locale systemLocale = RongConfigurationManager.getInstance().getSystemLocale();

        if (currentLocale == LangUtils.RCLocale.LOCALE_CHINA) {
            return getString(R.string.lang_chs);
        } else if (currentLocale == LangUtils.RCLocale.LOCALE_US) {
            return getString(R.string.lang_english);
        } else {//自动模式
            if (systemLocale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                return getString(R.string.lang_chs);
            } else if (systemLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                return getString(R.string.lang_english);
            }
        }
        return getString(R.string.lang_chs);
    }
}
