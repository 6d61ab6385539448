/*
 * Shows the wallet withdrawal screen: the current balance, the bank card at the head of the card
 * list, and an amount field that must pass checkCanCashout before anything is sent. Both
 * withdrawing and adding a card go through the same payment-password dialog; currentPswFunc
 * records which one started it, and passwordFull stores the entered password in newpassword and
 * fires CHECKPSW. On a successful check the cashout path keeps the returned proof in mPayProve and
 * chains the CASHOUT request, while the bindCard path opens the bank list screen. Each request
 * code is built in doInBackground and its result handled in onSuccess or onFailure. The card list,
 * balance, password and proof are activity fields shared by these steps.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.adapter.SelectCardAdapter;
import com.elveria.im.ui.widget.A_CustomAlertDialog;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jsoup.helper.StringUtil;

//提现界面
public class MyNativeCashOutActivity extends BaseActivity implements View.OnClickListener, PasswordEditText.PasswordFullListener, CustomerKeyboard.CustomerKeyboardClickListener {

    /**
     * Card list whose element 0 is the card displayed and the one CASHOUT withdraws to. It starts
     * from the "bankdata" intent extra, which may be null, and is replaced by the GETBANK result
     * and by onActivityResult.
     */
    private List<UserBanks.DataBean.ListBean> mBanklist;
    private ListView mYinlian_list;
    private TextView mTv_resultMoney;
    private TextView mTv_cashAll;
    private Button mBtn_cashout;
    private EditText mEdi_money;
    private static final int GETSUPPORTPAY = 518;
    /**
     * Request codes passed to request(), then matched in doInBackground, onSuccess and onFailure.
     */
    private static final int GETBANK = 519;
    private static final int CHECKPSW = 520;
    private static final int CASHOUT = 521;
    private YinlianCashoutListAdapter mYinlianListAdapter;
    private CommonDialog.Builder mSelectCardDialog;
    /**
     * Either "bindCard" or "cashout". It selects the type argument of the CHECKPSW call (0 for
     * bindCard, 1 for anything else) and the branch taken after a successful check.
     */
    private String currentPswFunc;
    private PasswordEditText mPasswordEt;
    private CommonDialog.Builder mPayDialog;
    private CustomerKeyboard mCustomerKeyboard;
    /**
     * Password typed on the custom keyboard, stored by passwordFull just before CHECKPSW reads it.
     */
    private String newpassword;
    /**
     * Proof value returned by a successful cashout password check and sent with CASHOUT.
     */
    private int mPayProve;
    /**
     * Stays 0 until GETBANK succeeds, so before then the balance check rejects every amount. For
     * example, 150 > 0 gives the insufficient balance toast.
     */
    private double totalMonney;  //总余额，提现时不能大于这个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycashout);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.money_cashout));
        // When the extra is absent, neither the bind prompt nor the adapter is set up here; the
        // GETBANK result builds the adapter later.
        mBanklist = (List<UserBanks.DataBean.ListBean>) getIntent().getSerializableExtra("bankdata");
        mYinlian_list = findViewById(R.id.yinlian_list);
        mEdi_money = findViewById(R.id.edi_money);
        mTv_resultMoney = findViewById(R.id.tv_resultMoney);
        mTv_cashAll = findViewById(R.id.tv_cashAll);
        mBtn_cashout = findViewById(R.id.btn_cashout);
        mTv_cashAll.setOnClickListener(this);
        mBtn_cashout.setOnClickListener(this);
        // GETBANK is requested even when a list was passed in. The passed list is shown at once,
        // and the response then overwrites it along with the balance.
        request(GETBANK);
        if (mBanklist!=null){
            if (mBanklist.size()==0){
               // An empty passed-in list means no bound card, so the user is prompted to add one
               // first.
               showGotoBindDialog();
            }else {
                initBankListAdapter();
            }
        }
    }
    //当前没有银行卡时弹窗提示，跳转去绑定银行卡
    private void showGotoBindDialog(){
        PromptPopupDialog.newInstance(mContext, "温馨提示", "请先添加银行卡").setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                startActivity(new Intent(mContext, MyNativeBankListActivity.class));
            }
        }).show();
    }
    /**
     * Creates the adapter once and afterwards only swaps in the current list. This keeps the
     * single item click listener, which opens the card chooser.
     */
    private void initBankListAdapter() {
        if (mYinlianListAdapter == null) {
            mYinlianListAdapter = new YinlianCashoutListAdapter(mBanklist);
            mYinlian_list.setAdapter(mYinlianListAdapter);
            mYinlian_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openSelectCardDialog();
                }
            });
        } else {
            mYinlianListAdapter.updateList(mBanklist);
        }
    }

    /**
     * Builds a new bottom dialog on every open, with a SelectCardAdapter over the same mBanklist
     * reference. Picking a card swaps it with element 0 rather than moving it to the front. For
     * example, [A,B,C] with position 2 picked becomes [C,B,A], and C is then shown and used for
     * withdrawal.
     */
    private void openSelectCardDialog() {
        mSelectCardDialog = new CommonDialog.Builder(mContext);
        mSelectCardDialog.setView(R.layout.dialog_select_arrivalcard)
                .fromBottom().fullWidth()
                .create().show();
        ListView listview = mSelectCardDialog.getView(R.id.listview);
        TextView tv_addNewcard = mSelectCardDialog.getView(R.id.tv_addNewcard);
        tv_addNewcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a card also needs the payment password; the flag makes the later CHECKPSW
                // success open the bank list instead of withdrawing.
                currentPswFunc = "bindCard";
                openCheckPswDialog();
                mSelectCardDialog.dismiss();
            }
        });
        SelectCardAdapter selectCardAdapter = new SelectCardAdapter(mBanklist);
        listview.setAdapter(selectCardAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards the swap when the list is null or shorter than the tapped
                // position; the dialog is dismissed either way.
                if (mBanklist != null && mBanklist.size() > position) {
                    if (position != 0) {
                        Collections.swap(mBanklist, 0, position);
                    }
                    if (mYinlianListAdapter != null) {
                        mYinlianListAdapter.updateList(mBanklist);
                    }
                }
                mSelectCardDialog.dismiss();
            }
        });
    }

    /**
     * The password field is disabled, so digits arrive only through CustomKeyClick and
     * CustomKeyDelete from the custom keyboard. The close button dismisses the dialog without
     * sending any request.
     */
    private void openCheckPswDialog() {
        mPayDialog = new CommonDialog.Builder(mContext);
        mPayDialog.setView(R.layout.dialog_customer_keyboard)
                .fromBottom().fullWidth()
                .create().show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        TextView tv_title = mPayDialog.getView(R.id.tv_title);
        tv_title.setText("请输入支付密码，以验证身份");
        // Turning off direct editing leaves the keyboard callbacks as the only way to fill the
        // field, and filling it triggers passwordFull.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GETBANK:
                return action.getUserBanks(RongIM.getInstance().getCurrentUserId());
            case CHECKPSW:
                // The type argument is 0 for bindCard and 1 for cashout or a null flag, since
                // CommonUtil.getString result is compared to "bindCard".
                return action.checkWalletPsw(RongIM.getInstance().getCurrentUserId(), CommonUtil.getString(newpassword), CommonUtil.getString(currentPswFunc).equals("bindCard") ? 0 : 1);
            case CASHOUT:
                // The amount text was validated by checkCanCashout, and parsing it back through
                // Double changes its form. For example, "150" is sent as "150.0".
                String money =CommonUtil.getString(mEdi_money.getText().toString());
                return action.startCashOut(""+Double.parseDouble(money),mBanklist.get(0).getId(),""+mPayProve);    //提现当前只支持绑定的第一张银行卡提现  总金额，银行卡id，验证码
        }
        return super.doInBackground(requestCode, id);
    }
    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result from any request skips every case and goes to the generic error branch.
        if (result != null) {
            switch (requestCode) {
                case GETBANK:
                    final UserBanks accountdata = (UserBanks) result;
                    // The list and balance are updated only when the code is 0 and both data and
                    // list are present. The balance is shown in Double string form, e.g. 1234.5 as
                    // "¥1234.5".
                    if (accountdata.getCode() == 0) {
                        if (accountdata.getData() != null) {
                            if (accountdata.getData().getList() != null) {
                                mBanklist = accountdata.getData().getList();
                                totalMonney = accountdata.getData().getMonney();
                                mTv_resultMoney.setText("当前零钱余额 ¥" + totalMonney);
                            }
                        }
                    } else {
                        // The server message replaces this default text when it is not blank.
                        String msg = "数据获取失败，请稍后再试";
                        if(!StringUtil.isBlank(accountdata.getMessage())){
                            msg = accountdata.getMessage();
                        }
                        NToast.shortToast(mContext, msg);
                    }
                    // Runs on both the success and error branches. If mBanklist is still null, the
                    // adapter holds null and getCount returns 0.
                    initBankListAdapter();
                    break;

                case CHECKPSW:
                    CheckWalletPsw checkpsw = (CheckWalletPsw) result;
                    // Success needs both code 0 and the exact message "success"; any other
                    // combination falls to the error branch.
                    if (checkpsw.getCode() == 0 && checkpsw.getMessage().equals("success")) {
                        NToast.shortToast(mContext, R.string.checksuccess);
                        // The loading dialog shown in passwordFull is dismissed before leaving for
                        // the bank list, since no further request follows on this path.
                        if(CommonUtil.getString(currentPswFunc).equals("bindCard")){
                            LoadDialog.dismiss(mContext);
                            MyNativeBankListActivity.launch(MyNativeCashOutActivity.this,true);
                        }else{
                            //提现验证成功后获取验证码
                            mPayProve = checkpsw.getData().getPayProve();
                            //发起提现
                            request(CASHOUT);
                        }
                    } else {
                        // The loading dialog shown in passwordFull stays up through the chained
                        // CASHOUT request. It is dismissed on a failed check, on the bindCard
                        // success path, in the CASHOUT result, or in onFailure.
                        LoadDialog.dismiss(mContext);
                        // The server message is shown even if empty, passed through
                        // CommonUtil.getString.
                        NToast.shortToast(mContext, CommonUtil.getString(checkpsw.getMessage()));
                    }
                    break;
                case CASHOUT:
                    // Ends the loading dialog that has stayed up since passwordFull, whatever the
                    // outcome of the withdrawal.
                    LoadDialog.dismiss(mContext);
                    NormalResponse cashResult = (NormalResponse) result;
                    if (cashResult.getCode() == 0 && cashResult.getMessage().equals("success")) {
                        NToast.shortToast(mContext, "发起提现成功");
                        //提现成功后更新个人钱包显示
                        EventBus.getDefault().post(new EventBusMSG.updateWalletInfo(mEdi_money.getText().toString(), EventBusMSG.updateWalletInfo.REDUCE_MONEY));
                        // Cleared only after the event above has taken the entered text; clearing
                        // first would post an empty amount.
                        mEdi_money.setText("");
                        // Formats the current time with the device default time zone and takes the
                        // hour field. Hours 0 through 8 show the delay notice, e.g. 08:59:59 gives
                        // hour 8 and shows it, while 09:00:00 does not. Any exception while
                        // parsing also shows the notice. When no notice is shown, the activity
                        // stays open.
                        try {
                            //0点至9点之间提示可能延迟到账
                            SimpleDateFormat bjSdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");

                            Date currentTime = new Date();

                            String strnow = bjSdf.format(currentTime);
                            String[] sub = strnow.split(" ");
                            String[] sub1 = sub[1].split(":");
                            if(Integer.parseInt(sub1[0])==24||(Integer.parseInt(sub1[0])>=0&&Integer.parseInt(sub1[0])<9)){
                                showNotifyMsg();
                            }
                        } catch (Exception e) {
                            showNotifyMsg();
                        }
                    }else {
                        // A blank server message yields an empty toast text.
                        String msg = "";
                        if(!StringUtil.isBlank(cashResult.getMessage())){
                            msg = cashResult.getMessage();
                        }
                        NToast.shortToast(mContext, msg);
                    }
                    break;
            }
        } else {
            // A null result from any request ends here.
            LoadDialog.dismiss(mContext);
            NToast.shortToast(mContext, "数据异常");
        }
    }

    /**
     * The confirm button both dismisses the dialog and closes this activity, so after a withdrawal
     * in the delay window the user returns to the previous screen.
     */
    public void showNotifyMsg(){
        A_CustomAlertDialog dialog = new A_CustomAlertDialog(mContext);
        dialog.reset()
                .setTitle("系统提示")
                .setMessage("每日0点至9点的提现可能延迟到账，请您耐心等待")
                .setRightButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                }).setIsCancel(true).show();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The loading dialog is dismissed for every request code, but only a failed password check
        // shows a message; GETBANK and CASHOUT failures stay silent.
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case CHECKPSW:
                NToast.shortToast(mContext, "密码校验失败，请重试");
                break;
        }
    }
    @Override
    public void CustomKeyClick(String number) {
        // Each keyboard digit is appended to the password field, which calls passwordFull once it
        // is full.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // Order matters: the password is stored before CHECKPSW reads it in doInBackground, and
        // the loader shown here stays up until a later result or failure dismisses it.
        newpassword = password;
        LoadDialog.show(mContext);
        request(CHECKPSW);
        // Only the keyboard dialog closes here; the loading dialog remains.
        mPayDialog.dismiss();
    }
    @Override
    public void onClick(View v) {
        // The cashout button proceeds to the password dialog only when all amount and card checks
        // pass.
        switch (v.getId()) {
            case R.id.btn_cashout:
                if (checkCanCashout()) {
                    currentPswFunc = "cashout";
                    openCheckPswDialog();
                }
                break;
            case R.id.tv_cashAll:
                // Fills the field with the balance in Double form, e.g. "5000.0". That value can
                // still be rejected by the 3000 single-withdrawal cap in checkCanCashout.
                mEdi_money.setText(totalMonney+"");
                break;
        }
    }

    /**
     * Checks run in this order: empty input, minimum of 100, card list loaded, at least one card,
     * single-transfer maximum of 3000, and available balance. Both bounds are inclusive, so 100
     * and 3000 pass. Text that is not numeric, such as ".", counts as no amount.
     */
    private boolean checkCanCashout() {
        if (mEdi_money.getText().toString().isEmpty()) {
            NToast.shortToast(mContext, "请输入提现金额");
            return false;
        }
        try {
            // Only confirms the text parses; each later check parses it again.
            Double.parseDouble(mEdi_money.getText().toString());
        } catch (NumberFormatException e) {
            NToast.shortToast(mContext, "请输入提现金额");
            return false;
        }
        if (Double.parseDouble(mEdi_money.getText().toString())<100){
            NToast.shortToast(mContext, "最低提现100元");
            return false;
        }
        // Reached only for amounts of at least 100, so the card checks come after the minimum
        // check.
        if (mBanklist == null){
            NToast.shortToast(mContext, "暂未获取到银行卡列表");
            return false;
        }
        if (mBanklist.size() == 0) {
            NToast.shortToast(mContext, "请先绑定银行卡");
            return false;
        }
        if (Double.parseDouble(mEdi_money.getText().toString())>3000){
            NToast.shortToast(mContext, "单笔提现限额3000元");
            return false;
        }
        // Compared against totalMonney, which is 0 until GETBANK succeeds.
        if (Double.parseDouble(mEdi_money.getText().toString())>totalMonney){
            NToast.shortToast(mContext, "账户余额不足！");
            return false;

        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code BIND_CARD is handled, whatever the request code. Its "bankData" extra
        // replaces the whole card list with fields copied one by one into ListBean. A null data
        // Intent with this code would throw.
        switch (resultCode) {
            case SysConstant.BIND_CARD:
                // Each BindCardResult entry is copied field by field into a new ListBean, giving
                // the same element type as the GETBANK list.
                ArrayList<BindCardResult.DataBean> bankData = data.getParcelableArrayListExtra("bankData");
                if (bankData != null) {
                    ArrayList<UserBanks.DataBean.ListBean> list = new ArrayList<>();
                    for (int i = 0; i < bankData.size(); i++) {
                        UserBanks.DataBean.ListBean listBean = new UserBanks.DataBean.ListBean();
                        listBean.setBankCode(bankData.get(i).getBankCode());
                        listBean.setBankId(bankData.get(i).getBankId());
                        listBean.setBankName(bankData.get(i).getBankName());
                        listBean.setCardNo(bankData.get(i).getCardNo());
                        listBean.setCardType(bankData.get(i).getCardType());
                        listBean.setColor(bankData.get(i).getColor());
                        listBean.setDayLimit(bankData.get(i).getDayLimit());
                        listBean.setId(bankData.get(i).getId());
                        listBean.setOnlyLimit(bankData.get(i).getOnlyLimit());
                        listBean.setUid(bankData.get(i).getUid());
                        list.add(listBean);
                    }
                    // The new list replaces any order chosen in the card dialog; its first entry
                    // becomes the displayed and withdrawal card.
                    mBanklist = list;
                    initBankListAdapter();
                }
                break;
        }
    }

    /**
     * Displays at most one row, element 0 of the list, which is the card CASHOUT uses; tapping it
     * opens the full chooser.
     */
    public class YinlianCashoutListAdapter extends BaseAdapter {

        private List<UserBanks.DataBean.ListBean> list;

        public YinlianCashoutListAdapter(List<UserBanks.DataBean.ListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 and any longer list gives 1. For example, 3 cards give
            // a count of 1.
            if (list == null) {
                return 0;
            } else {
                if (list.size()>1){
                    return 1;
                }else {
                    return list.size();
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the row tag so the two child views are looked up only
            // when a row is first inflated.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_cashout_bank, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_bank = convertView.findViewById(R.id.iv_bank);
                viewHolder.tv_bankname = convertView.findViewById(R.id.tv_bankname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserBanks.DataBean.ListBean listBean = list.get(position);
            // Shows the bank name followed by the last four card digits, e.g. "12345678" gives
            // "(5678)". A number shorter than four characters or null makes substring throw, and
            // "未知" is shown instead.
            String cardnum = listBean.getCardNo();
            String end = "";
            try{
                end = cardnum.substring(cardnum.length()-4, cardnum.length());
            }catch (Exception e){
                e.printStackTrace();
                end = "未知";
            }
            viewHolder.tv_bankname.setText(listBean.getBankName() + "(" + end + ")");
            int id = 0;
            // Each listed bankId string picks a bank icon drawable. An id not in the list leaves
            // the resource id at 0.
            switch (listBean.getBankId()) {
                case "37":
                    id = R.drawable.hangzhoubank;
                    break;
                case "36":
                    id = R.drawable.jianshebank;
                    break;
                case "35":
                    id = R.drawable.gonshangbank;
                    break;
                case "34":
                    id = R.drawable.nongyebank;
                    break;
                case "33":
                    id = R.drawable.zhongguobank;
                    break;
                case "32":
                    id = R.drawable.zhaoshangbank;
                    break;
                case "31":
                    id = R.drawable.youzhengbank;
                    break;
                case "30":
                    id = R.drawable.zhonxinbank;
                    break;
                case "29":
                    id = R.drawable.guangdabank;
                    break;
                case "28":
                    id = R.drawable.jiaotongbank;
                    break;
                case "27":
                    id = R.drawable.xinyebank;
                    break;
                case "26":
                    id = R.drawable.minshengbank;
                    break;
                case "25":
                    id = R.drawable.pinganbank;
                    break;
                case "24":
                    id = R.drawable.guangfabank;
                    break;
                case "23":
                    id = R.drawable.beijinbank;
                    break;
                case "22":
                    id = R.drawable.huaxiabank;
                    break;
                case "21":
                    id = R.drawable.pufabank;
                    break;
                case "20":
                    id = R.drawable.shanghaibank;
                    break;
                case "19":
                    id = R.drawable.ningbobank;
                    break;
                case "18":
                    id = R.drawable.qitabank;
                    break;
            }
            viewHolder.iv_bank.setImageResource(id);
            return convertView;
        }

        /**
         * Keeps the passed list reference itself rather than a copy, so later swaps in mBanklist
         * appear after the next refresh.
         */
        public void updateList(List<UserBanks.DataBean.ListBean>banklist){
            list = banklist;
            notifyDataSetChanged();
        }

        /**
         * Caches the icon and name views of one row.
         */
        private class ViewHolder {
            ImageView iv_bank;
            TextView tv_bankname;
        }
    }
}
