/*
 * Wallet screen that loads the current user's balance and bound bank cards, shows the balance, and
 * offers a grid of wallet functions plus cash-out and recharge buttons. On creation it builds the
 * views, shows a loading dialog and issues the GETBANK request; the base activity runs
 * doInBackground off the UI thread, then calls onSuccess or onFailure. The balance in totalMoney
 * and the card list in mBanklist are shared by the button handlers, by EventBus balance events,
 * and by results returned from the bank-card screen. A null mBanklist means the cards are not
 * loaded yet, while an empty one means no card is bound.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.model.NativeWalletBean;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.adapter.WalletRecyclerAdapter;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.DoubleUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.WalletItemDecoration;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class MyNativeWalletActivity extends BaseActivity implements View.OnClickListener, WalletRecyclerAdapter.onItemClick {

    private RecyclerView mGrid_func;
    /**
     * Stays null until a successful GETBANK response with a non-blank name, or until the bank-card
     * screen returns a list.
     */
    private List<UserBanks.DataBean.ListBean> mBanklist;
    private TextView mCashout;
    private TextView mRecharge;
    /**
     * Balance as last reported by the server, then adjusted locally by wallet events.
     */
    private double totalMoney;
    private TextView mTv_money;

    private ArrayList<NativeWalletBean> mWalletList;
    /**
     * Request code that doInBackground and onSuccess use to recognise the bank-data fetch.
     */
    private static final int GETBANK = 522;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_native_wallet);
        initView();
        //注册EventBus广播
        EventBus.getDefault().register(this);
    }

    private void initView() {
        setTitle(getString(R.string.my_wallet));
        mGrid_func = findViewById(R.id.grid_func);
        mCashout = findViewById(R.id.cashout);
        mRecharge = findViewById(R.id.recharge);
        mTv_money = findViewById(R.id.tv_money);

        mRecharge.setOnClickListener(this);
        mCashout.setOnClickListener(this);
        // The dialog stays up until onSuccess or onFailure dismisses it, so both callbacks must
        // keep that call.
        LoadDialog.show(mContext);
        request(GETBANK);


        initData();
    }

    /**
     * 显示绑定银行卡对话框
     */
    private void showGotoBindDialog() {
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            NToast.shortToast(mContext,"聊天服务器连接失败");
            return ;
        }

        PromptPopupDialog.newInstance(mContext, "温馨提示", "请先添加银行卡").setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {

                // Started with BIND_CARD so that the returned card list is handled in
                // onActivityResult.
                startActivityForResult(new Intent(mContext, MyNativeBankListActivity.class), SysConstant.BIND_CARD);

            }
        }).show();
    }

    /**
     * The three arrays are matched by index, and the item's position in the grid is its index;
     * onItemClickListener relies on positions 0, 3 and 5.
     */
    private void initData() {
        mWalletList = new ArrayList<NativeWalletBean>();
        String[] name = new String[]{getResources().getString(R.string.mybankcard),
                getResources().getString(R.string.bill),
                getResources().getString(R.string.transaccount),
                getResources().getString(R.string.jingdon),
                getResources().getString(R.string.walletsetting),
                getResources().getString(R.string.help)};

        Integer[] res = new Integer[]{R.drawable.bankcard, R.drawable.bill,
                R.drawable.transaccount,
                R.drawable.jingdon,
                R.drawable.pay_set,R.drawable.help_center};
        Intent[] intents = {new Intent(this, MyNativeBankListActivity.class),
                new Intent(this, MyNativeBillListActivity.class),
                new Intent(this, MyNativeTransAccountActivity.class),
                new Intent(),
                new Intent(this, MyNativeSettingActivity.class),
                new Intent()};

        // The loop runs over the intents and skips any index that has no name or icon, so six
        // entries of each give six grid items.
        for (int i = 0; i < intents.length; i++) {
            if (i >= name.length || i >= res.length) {
                continue;
            }
            mWalletList.add(new NativeWalletBean(name[i], res[i], intents[i]));
        }


        // Three columns, so the six items form two rows; the decoration is given the same span
        // count for its spacing.
        mGrid_func.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        mGrid_func.addItemDecoration(new WalletItemDecoration((int) getResources().getDimension(R.dimen.dp_10), 3));

        WalletRecyclerAdapter adapter = new WalletRecyclerAdapter(mContext, mWalletList);
        mGrid_func.setAdapter(adapter);

        adapter.setonItemClick(this);

    }

    @Override
    public void onItemClickListener(int position) {
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            NToast.shortToast(mContext,"聊天服务器连接失败");
            return ;
        }
        try {

            // Exceptions thrown while getting or starting the intent are printed and swallowed, so
            // a bad tap leaves the screen as it was.
            Intent intent = mWalletList.get(position).getIntent();
            if (position == 0) {
                if (mBanklist != null) {
                    // The card list is attached only when it has been loaded; the bank-card screen
                    // is started for a result so that changes flow back.
                    intent.putExtra("bankdata", (Serializable) mBanklist);
                }
                startActivityForResult(intent, SysConstant.BIND_CARD);
            } else if (position == 3) {
                openJD();
            } else if (position == 5) {
                MyWalletActivity.launch(this,"", RongIM.getInstance().getCurrentUserId(), MyWalletActivity.HELP, null);
            } else {
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GETBANK:
                // Runs off the UI thread; the returned object reaches onSuccess under the same
                // request code.
                return action.getUserBanks(RongIM.getInstance().getCurrentUserId());
            default:
                break;
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(mContext);
        if (result != null) {
            if (requestCode == GETBANK) {
                UserBanks accountdata = (UserBanks) result;
                // This placeholder text stays when the code is non-zero or the data has no name,
                // and in that case mBanklist and totalMoney keep their old values.
                String money = "未知";
                if (accountdata.getCode() == 0) {
                    if (accountdata.getData() != null && !StringUtil.isBlank(accountdata.getData().getName())) {
                        totalMoney = accountdata.getData().getMonney();
                        // For example, a balance of 88.5 is shown as "¥ 88.5".
                        money = "¥ " + totalMoney;
                        mBanklist = accountdata.getData().getList();
                    }
                } else {
                    // The server's message is preferred, and this default text is used when it is
                    // blank.
                    String msg = "数据获取失败，请稍后再试";
                    if (!StringUtil.isBlank(accountdata.getMessage())) {
                        msg = accountdata.getMessage();
                    }
                    NToast.shortToast(mContext, msg);
                }
                mTv_money.setText(money);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Only the dialog is closed; mBanklist stays null, so both buttons keep asking the user to
        // wait.
        LoadDialog.dismiss(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cashout:
                // Cash out needs at least one bound card; an empty list leads to the bind prompt,
                // whose own check requires the chat connection.
                if (mBanklist != null && mBanklist.size() != 0) {
                    Intent intent = new Intent(mContext, MyNativeCashOutActivity.class);
                    intent.putExtra("bankdata", (Serializable) mBanklist);
                    startActivity(intent);
                } else if (mBanklist == null) {
                    NToast.shortToast(mContext, "请等待数据加载完成，或退出重试！");
                } else if (mBanklist.size() == 0) {
                    showGotoBindDialog();
                } else {
                    NToast.shortToast(mContext, "请等待数据加载完成，或退出重试！");
                }
                break;
            case R.id.recharge:
                if (mBanklist != null && mBanklist.size() != 0) {
                    // Unlike cash out, recharge checks the chat connection itself before opening.
                    if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                        NToast.shortToast(mContext,"聊天服务器连接失败");
                        return ;
                    }
                    Intent intent = new Intent(mContext, MyNativeRechargeActivity.class);
                    intent.putExtra("bankdata", (Serializable) mBanklist);
                    startActivity(intent);
                } else if (mBanklist == null) {
                    NToast.shortToast(mContext, "请等待数据加载完成，或退出重试！");
                } else if (mBanklist.size() == 0) {
                    showGotoBindDialog();
                } else {
                    NToast.shortToast(mContext, "请等待数据加载完成，或退出重试！");
                }
                break;
        }
    }


    public void openJD() {

        // When the fixed package is installed, its launch intent is started, and any failure there
        // shows an error toast.
        if (checkPackage("com.jingdong.app.mall")) {
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.jingdong.app.mall");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "打开京东APP异常！", Toast.LENGTH_SHORT).show();
            }

        } else {
            String url = "https://www.jd.com/";
            Uri uri = Uri.parse(url);
            // Otherwise a fixed web address is opened in a viewing app; failure to start is only
            // logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null or empty name, and false when the package manager throws
     * NameNotFoundException for it.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onEventMainThread(EventBusMSG.updateWalletInfo data) {
        // Wallet events adjust the shown balance locally without asking the server again. ADD_MONEY
        // adds the amount, for example 100.0 + 25.5 gives "¥ 125.5". REDUCE_MONEY subtracts it, and
        // any other type is ignored.
        if (data.updatetype == EventBusMSG.updateWalletInfo.ADD_MONEY) {//充值
            // Double.parseDouble throws on text that is not a number, and nothing in this handler
            // catches it.
            double money = Double.parseDouble(data.data);
            totalMoney = DoubleUtil.sum(money, totalMoney);
            mTv_money.setText("¥ " + totalMoney);
        } else if (data.updatetype == EventBusMSG.updateWalletInfo.REDUCE_MONEY) {//提现
            double money = Double.parseDouble(data.data);
            totalMoney = DoubleUtil.subtract(totalMoney, money);
            // The shown balance never goes below zero; for example, 10.0 minus 25.0 gives -15.0,
            // which is then set to 0.
            if (totalMoney < 0) {
                totalMoney = 0;
            }
            mTv_money.setText("¥ " + totalMoney);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery to a screen that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code BIND_CARD covers only the bank-card screen. Result code BIND_CARD returns the
        // full bound-card list, and result code 66 returns a single removed card.
        if (requestCode == SysConstant.BIND_CARD) {

            if (resultCode == SysConstant.BIND_CARD) {
                // The extra key here is "bankData", which differs in case from the "bankdata" key
                // this screen sends out.
                ArrayList<BindCardResult.DataBean> bankdata = data.getParcelableArrayListExtra("bankData");
                if (bankdata != null) {
                    ArrayList<UserBanks.DataBean.ListBean> list = new ArrayList<>();
                    for (int i = 0; i < bankdata.size(); i++) {
                        // Each returned card is copied field by field into the list type that the
                        // cash-out and recharge screens receive, so the list kept here always has
                        // one element type.
                        UserBanks.DataBean.ListBean listBean = new UserBanks.DataBean.ListBean();
                        listBean.setBankCode(bankdata.get(i).getBankCode());
                        listBean.setBankId(bankdata.get(i).getBankId());
                        listBean.setBankName(bankdata.get(i).getBankName());
                        listBean.setCardNo(bankdata.get(i).getCardNo());
                        listBean.setCardType(bankdata.get(i).getCardType());
                        listBean.setColor(bankdata.get(i).getColor());
                        listBean.setDayLimit(bankdata.get(i).getDayLimit());
                        listBean.setId(bankdata.get(i).getId());
                        listBean.setOnlyLimit(bankdata.get(i).getOnlyLimit());
                        listBean.setUid(bankdata.get(i).getUid());
                        list.add(listBean);
                    }
                    // A null returned list leaves the current mBanklist unchanged.
                    mBanklist = list;
                }
            } else if (resultCode == 66) {
                UserBanks.DataBean.ListBean reducedata = (UserBanks.DataBean.ListBean) data.getSerializableExtra("reduceData");
                // Cards are matched by the card's id, since cards of one bank share the bank code.
                // Nothing is removed when the list was never loaded or no card matches.
                int postion = -1;
                // the bank list may not be loaded yet
                for (int i = 0; mBanklist != null && i < mBanklist.size(); i++) {
                    // The loop does not stop at a match, so if ids repeat, the last matching card
                    // is the one removed.
                    if (mBanklist.get(i).getId().equals(reducedata.getId()))
                        postion = i;
                }
                if (postion != -1) {
                    // The card is removed by index, so only a single entry leaves the list.
                    mBanklist.remove(postion);
                }
            }

        }

    }
}
