/*
 * Shows the result of opening a red packet. The header holds the owner name, avatar, greeting and
 * formatted amount. A status line is chosen from whether the viewer got money, whether the packet
 * is personal or group, whether it expired, and whether the viewer sent it. All data comes from
 * Intent extras read once in onCreate, mainly a serialized GetRedPackageResponse. For group
 * packets a summary row reports claimed shares and either the remainder or how long the packet
 * took to empty, and claimers with a known friend display name are renamed before the claim list
 * adapter is built. The back arrow, header button and system back all finish with the same
 * fade/slide animation.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.Friend;
import com.elveria.im.server.response.GetRedPackageResponse;
import com.elveria.im.ui.adapter.RedPacketdetailsAdapter;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.DoubleUtil;
import com.elveria.im.utils.StatusBarUtil;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * 查看红包详情
 */
public class RedPacketResultActivity extends BaseActivity {
    private LinearLayout bt_fanhui, ll_hongbaocount;
    /**
     * Set true only for group packets (redtype 2); it turns on the claim summary row and is passed
     * to the list adapter.
     */
    private boolean isshowshouqi = false;
    private ListView mPullDownView;
    private RedPacketdetailsAdapter mAdpater;
    private boolean isoneself;
    /**
     * money arrives as a number string and is reformatted to two decimals before display; an empty
     * or missing value hides the amount.
     */
    private String money = "", describe;
    private String avatar, nickname;
    private SelectableRoundedImageView iv_touxiang;
    //查看红包记录
    private TextView tv_lookrecord, tv_name, tv_pin, tv_money, tv_detail, tv_two, tv_hongbaocount;
    private View v_one;
    /**
     * Response from the "data" extra; onCreate dereferences it without a null check, so the
     * launching Intent must supply it.
     */
    private GetRedPackageResponse data;
    private String type = "", type2 = "";

    private int page = 1;
    private int redtype = 1;   //1 个人 红包   2 群红包
    /**
     * From the "isovertime" extra; picks the expired wording when the viewer did not get money.
     */
    private boolean isovertime;
    private ImageView iv_redtop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redpacketresultlayout);
        initStatusBar();

        Intent intent = getIntent();
        // When the extras are absent, the viewer is treated as the sender and the packet as
        // personal.
        isoneself = intent.getBooleanExtra("isoneself", true);
        money = intent.getStringExtra("getmoney");
        describe = intent.getStringExtra("describe");
        avatar = intent.getStringExtra("avatar");
        nickname = intent.getStringExtra("nickname");
        redtype = intent.getIntExtra("type", 1);
        isovertime = intent.getBooleanExtra("isovertime", false);
        data = (GetRedPackageResponse) intent.getSerializableExtra("data");

        initView();
        if (money != null && !money.equals("")) {
            // "#0.00" on a BigDecimal pads and rounds to two places with DecimalFormat's default
            // half-even rounding, e.g. "3.5" becomes "3.50" and "2" becomes "2.00".
            DecimalFormat myformat = new DecimalFormat("#0.00");
            money = myformat.format(new BigDecimal(money));
            tv_money.setText("¥" + money);
            tv_two.setVisibility(View.VISIBLE);
        } else {
            tv_money.setVisibility(View.GONE);
            tv_two.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(avatar, iv_touxiang, SampleApplicationLike.getOptions());
        tv_detail.setText(CommonUtil.getString(describe));
        // A blank nickname falls back to a generic unnamed-packet title instead of "<name>'s red
        // packet".
        if (StringUtil.isBlank(nickname)) {
            tv_name.setText("未知红包");
        } else {
            tv_name.setText(nickname + "的红包");
        }
        mPullDownView = findViewById(R.id.pull_down_view);

        List<GetRedPackageResponse.ResultBean.RedDataBean> dataBeans = data.getResult().getRedData();
        // Reverses the records in place before the adapter sees them, so maxposition and the
        // displayed rows both follow the reversed order.
        Collections.reverse(dataBeans);
        double max = 0;
        int maxposition = -1;
        // The largest share is marked only for group packets whose shares are all claimed. The
        // strict > keeps the first of equal amounts: moneys 1.2, 3.0, 3.0 give maxposition 1. If
        // no amount exceeds 0, it stays -1.
        if (redtype == 2) {
            if (data.getResult().getAllNum() == data.getResult().getUserNum()) {
                for (int i = 0; i < dataBeans.size(); i++) {
                    if (dataBeans.get(i).getMoney() > max) {
                        maxposition = i;
                        max = dataBeans.get(i).getMoney();
                    }
                }
            }
            isshowshouqi = true;
        }
        // Viewer got no money: the amount is hidden and tv_two carries a status message instead.
        if (!data.getResult().isIsGet()) {
            tv_two.setVisibility(View.VISIBLE);
            tv_money.setVisibility(View.GONE);
            if (redtype == 2) {
                String msgcontent = "";
                // Expired and sent by the viewer reports the refund. Expired for others reports
                // the total as void. Otherwise the packet was grabbed by others first.
                if (isovertime) {
                    if (isoneself) {
                        msgcontent = "红包超过24小时未领完,剩余金额已退回原账户。";
                    } else {
                        msgcontent = "红包金额" + data.getResult().getAllMoney() + "元\n超过24小时未领取，红包已失效！";
                    }
                } else {
                    msgcontent = "手慢了，红包未抢到！";
                }
                tv_two.setText(msgcontent);
            } else {
                String msgcontent = "";
                if (isovertime) {
                    if (isoneself) {
                        msgcontent = "红包超过24小时未领取,已退回原账户。";
                    } else {
                        msgcontent = "红包金额" + data.getResult().getAllMoney() + "元\n超过24小时未领取，红包已失效！";
                    }
                    tv_two.setText(msgcontent);
                } else {
                    // Unexpired personal packet: a non-zero second count just hides tv_two; a zero
                    // count shows the pending total in the summary row instead.
                    if (data.getResult().getSecond() != 0) {
                        tv_two.setVisibility(View.GONE);
                    } else {
                        msgcontent = "红包待领取,共" + data.getResult().getAllMoney() + "元";
                        tv_hongbaocount.setText(msgcontent);
                        ll_hongbaocount.setVisibility(View.VISIBLE);
                        tv_two.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Viewer got money: tapping the status line opens the wallet for the current RongIM
            // user.
            tv_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWalletActivity.launch(RedPacketResultActivity.this, RongIM.getInstance().getCurrentUserId());
                }
            });
        }
        // seconds is shown in its largest whole unit with truncating division, and 0 counts as 1:
        // 45 stays seconds, 150 becomes 2 minutes, 7200 becomes 2 hours, and 86400 or more drops
        // the count for a more-than-a-day phrase. These strings appear only when every share is
        // claimed.
        if (isshowshouqi) {
            ll_hongbaocount.setVisibility(View.VISIBLE);

            String timeUnit = "秒";
            int seconds = data.getResult().getSecond();
            if (seconds == 0) {
                seconds = 1;
            }
            String timeCount = String.valueOf(seconds);
            if (seconds / 60 > 0) {
                timeUnit = "分钟";
                timeCount = String.valueOf(seconds / 60);
            }
            if (seconds / 60 / 60 > 0) {
                timeUnit = "小时";
                timeCount = String.valueOf(seconds / 60 / 60);
            }
            if (seconds / 60 / 60 / 24 > 0) {
                timeUnit = "大于1天";
                timeCount = "";
            }
            List<GetRedPackageResponse.ResultBean.RedDataBean> beenlist = data.getResult().getRedData();
            // Not all shares claimed: claimed amounts are summed with DoubleUtil, and a failing
            // addition is logged and skipped. Each record whose user is a friend with a non-blank
            // display name is renamed to it.
            if (data.getResult().getAllNum() > data.getResult().getUserNum()) {
                double yiqiangallmoney = 0;
                String rankermoney = "已领取" + data.getResult().getUserNum() + "/" + data.getResult().getAllNum() + "个，共"
                        + data.getResult().getAllMoney() + "元";
                for (int i = 0; i < beenlist.size(); i++) {
                    try {
                        yiqiangallmoney = DoubleUtil.sum(yiqiangallmoney, beenlist.get(i).getMoney());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String userid = beenlist.get(i).getUserId();
                    Friend friend = SealUserInfoManager.getInstance().getFriendByID(CommonUtil
                            .getString(userid));
                    if (friend != null && !StringUtil.isBlank(friend.getDisplayName())) {
                        beenlist.get(i).setNickName(friend.getDisplayName());
                    }
                }
                // The remainder is appended only for a non-zero sum: allMoney 10 with claims 3.5
                // and 2 adds 4.5 left. With no claims the text keeps only the count and total.
                if (yiqiangallmoney != 0) {
                    try {
                        rankermoney += "，剩余" + DoubleUtil.subtract(data.getResult().getAllMoney(), yiqiangallmoney) + "元";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tv_hongbaocount.setText(rankermoney);
            } else {
                // Every share claimed: names are replaced the same way, and the text ends with the
                // time taken to empty the packet.
                for (int i = 0; i < beenlist.size(); i++) {
                    String userid = beenlist.get(i).getUserId();
                    Friend friend = SealUserInfoManager.getInstance().getFriendByID(CommonUtil
                            .getString(userid));
                    if (friend != null && !StringUtil.isBlank(friend.getDisplayName())) {
                        beenlist.get(i).setNickName(friend.getDisplayName());
                    }
                }
                tv_hongbaocount.setText("已领取" + data.getResult().getUserNum() + "/" +
                        data.getResult().getAllNum() + "个，共" + data.getResult().getAllMoney()
                        + "元，" + timeCount + timeUnit + "被抢光");
            }
        }
        mPullDownView.setFocusable(false);
        // The adapter gets the reversed dataBeans, the summary flag and the highlighted index.
        mAdpater = new RedPacketdetailsAdapter(RedPacketResultActivity.this, R.layout.redpacket_item_layout, dataBeans, isshowshouqi, maxposition);
        mPullDownView.setAdapter(mAdpater);
        // Sizes the list from its children; any exception is ignored so the screen still opens.
        try {
            CommonUtil.setListViewHeightBasedOnChildren(mPullDownView);
        } catch (Exception e) {

        }
    }

    /**
     * Colors the header with redpack_title, and on API 23+ also the status bar, switching it to
     * light mode. The back arrow finishes with the shared exit animation.
     */
    private void initStatusBar() {
        setHeadColor(getResources().getColor(R.color.redpack_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(RedPacketResultActivity.this,
                    getResources().getColor(R.color.redpack_title), 0);
            StatusBarUtil.setLightMode(this);
        }
        ImageView v = getHeadLeftButton();
        v.setImageResource(R.drawable.icon_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketResultActivity.this.finish();
                RedPacketResultActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.slide_out);
            }
        });
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.slide_out);
    }

    private void initView() {
        tv_name = findViewById(R.id.tv_name);
        tv_pin = findViewById(R.id.tv_pin);
        tv_money = findViewById(R.id.tv_money);
        tv_detail = findViewById(R.id.tv_detail);
        tv_two = findViewById(R.id.tv_two);
        tv_lookrecord = findViewById(R.id.tv_lookrecord);
        v_one = findViewById(R.id.v_one);
        iv_touxiang = findViewById(R.id.iv_touxiang);
        ll_hongbaocount = findViewById(R.id.ll_hongbaocount);
        tv_hongbaocount = findViewById(R.id.tv_hongbaocount);
        iv_redtop = findViewById(R.id.iv_redtop);
    }

    @Override
    public void onBackPressed() {
        RedPacketResultActivity.this.finish();
        RedPacketResultActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.slide_out);
    }
}
