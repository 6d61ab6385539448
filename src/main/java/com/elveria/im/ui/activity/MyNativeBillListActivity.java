/*
 * Shows the signed-in user's wallet bills for one month, filtered to all, income or expense, with
 * pull-to-refresh and paging. Clicks on the month label, the "all" label and the two filter tabs
 * each change the shared query state (currentDate, needExpend, page, loadtype) and then call
 * initData. initData shows a loading dialog and fires GETBILLLIST. doInBackground sends that state
 * to getBillList, and onSuccess or onFailure updates the totals and the list and stops the refresh
 * spinner. Every new query resets page to 1 and loadtype to 1 before requesting, so the adapter
 * replaces its list instead of appending.
 */
package com.elveria.im.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.MyBillListBean;
import com.elveria.im.ui.adapter.MyNativeBillAdapter;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.RecyclerRefreshLayout;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.RVItemDecoration;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class MyNativeBillListActivity extends BaseActivity implements View.OnClickListener, RecyclerRefreshLayout.SuperRefreshLayoutListener, MyNativeBillAdapter.ItemClickListener {
    private RecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyNativeBillAdapter recyclerAdapter;
    /**
     * Holds the chosen month as "yyyy-MM-01 00:00:00", or an empty string after the "all" label is
     * clicked; it is sent to getBillList unchanged.
     */
    private String currentDate = "";
    /**
     * One-based page number; onLoadMore increments it before requesting, and a failed load-more
     * takes it back in onFailure.
     */
    private int page = 1;
    /**
     * 0 means load-more, so initAdapter appends; 1 means a fresh query, so the list is replaced.
     */
    private int loadtype = 0;
    private final static int GETBILLLIST = 626;
    private TextView incount, outcount, tv_date, tv_nodata, tv_alldata;
    private LinearLayout ll_incount, ll_outcount;
    private String billId;
    private View right_line, left_line;
    private final static int GETTRANSDETAIL = 627;
    private int needExpend = 0;//0全部，1收入，2,支出
    /**
     * Track which tab's underline is shown; every click handler below leaves at most one of them
     * true.
     */
    private boolean incount_pressed, outcount_pressed;
    /**
     * Total record count as a string from the server; it stays null until the first successful
     * response, and onLoadMore parses it.
     */
    private String totalcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_billlist);
        // Starts on the current month, e.g. month index 2 gives "YYYY-03-01 00:00:00", together
        // with the income filter set on the next two lines.
        currentDate = getNowDate() + "-01 00:00:00";
        needExpend = 1;
        incount_pressed = true;
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.wallet_bill));
        right_line = findViewById(R.id.right_line);
        left_line = findViewById(R.id.left_line);
        incount = findViewById(R.id.incount);
        outcount = findViewById(R.id.outcount);
        tv_date = findViewById(R.id.tv_date);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_alldata = findViewById(R.id.tv_alldata);
        ll_incount = findViewById(R.id.ll_incount);
        ll_outcount = findViewById(R.id.ll_outcount);
        tv_alldata.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        ll_incount.setOnClickListener(this);
        ll_outcount.setOnClickListener(this);
        tv_date.setText(getNowDate());
        refreshLayout = findViewById(R.id.RecyclerRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout.setSuperRefreshLayoutListener(this);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        // Resets paging and issues the first bill-list request.
        onRefreshing();
    }

    /**
     * Calendar.MONTH is zero-based, so one is added and single digits are zero-padded: index 8
     * gives "09", index 10 gives "11".
     */
    private String getNowDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        String month = mMonth + "";
        if ((mMonth + 1) < 10) {
            month = "0" + (mMonth + 1);
        } else {
            month = (mMonth + 1) + "";
        }
        return mYear + "-" + month;
    }

    /**
     * The loading dialog opened here is dismissed in onSuccess or onFailure.
     */
    private void initData() {
        LoadDialog.show(mContext);
        request(GETBILLLIST);
    }

    /**
     * The first call creates the adapter from this list and configures the RecyclerView once,
     * whatever loadtype is. Later calls append or replace according to loadtype.
     */
    private void initAdapter(List<MyBillListBean.DataBean> datas) {
        if (recyclerAdapter == null) {
            recyclerAdapter = new MyNativeBillAdapter(datas, mContext);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.addItemDecoration(new RVItemDecoration(5, 0));
            recyclerAdapter.setItemClickListener(this);
        } else {
            if (loadtype == 0) {
                recyclerAdapter.addAll(datas);
            } else if (loadtype == 1) {
                recyclerAdapter.setNewData(datas);
            }
        }
        // The no-data label follows the adapter's whole list, not just this page, so an empty
        // load-more page keeps earlier rows and hides the label.
        tv_nodata.setVisibility(recyclerAdapter.getAllData().size() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GETBILLLIST:
                // needExpend selects all, income or expense; an empty currentDate is sent after
                // the "all" label is clicked.
                return action.getBillList(RongIM.getInstance().getCurrentUserId(), currentDate, page, needExpend);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(mContext);
        if (result != null) {
            switch (requestCode) {
                case GETBILLLIST:
                    try {
                        MyBillListBean bean = (MyBillListBean) result;
                        // Code 0 is success. The sums are shown by double-to-string concatenation,
                        // so 12.5 gives "¥12.5" and 100 gives "¥100.0".
                        if (bean.getCode() == 0) {
                            totalcount = bean.getCount();
                            double count = bean.getInSum();
                            double payCount = bean.getOutSum();
                            incount.setText("¥" + count);
                            outcount.setText("¥" + payCount);
                            initAdapter(bean.getData());
                        } else {
                            // A blank server message falls back to the generic retry text.
                            NToast.shortToast(mContext, StringUtil.isBlank(bean.getMessage()) ? "数据获取失败,请稍后再试！" : bean.getMessage());
                        }
                    } catch (Exception e) {
                        NToast.shortToast(mContext, "数据解析失败,请稍后再试！");
                        e.printStackTrace();
                    }
                    // The spinner is stopped after success, error code or exception alike.
                    if (refreshLayout != null) {
                        refreshLayout.onComplete();
                    }
                    break;
            }
        } else {
            // A null result is reported as a network problem for any request code.
            NToast.shortToast(mContext, "网络不给力");
            if (refreshLayout != null) {
                refreshLayout.onComplete();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GETBILLLIST:
                NToast.shortToast(mContext, "数据获取失败,请稍后再试！");
                // A failed load-more gives its page back, so the next one asks for it again.
                if (loadtype == 0) {
                    page--;
                }
                if (refreshLayout != null) {
                    refreshLayout.onComplete();
                }
                break;
            case GETTRANSDETAIL:
                NToast.shortToast(mContext, "数据获取失败,请稍后再试！");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date:
                // startTime stays null only if the fixed literal fails to parse; otherwise it
                // becomes the picker's lower bound.
                Calendar startTime = null;
                try {
                    String startdata = "2000-01";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                    Date startdate = format.parse(startdata);
                    startTime = Calendar.getInstance();
                    startTime.setTime(startdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar nowdate = Calendar.getInstance();
                // The chosen month replaces currentDate and the list reloads from page 1.
                // needExpend and the tab flags are kept, so the active filter still applies.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String currentdata = getTime(date);
                        currentDate = currentdata + "-01 00:00:00";
                        page = 1;
                        loadtype = 1;
                        tv_date.setText(currentdata);
                        initData();
                    }
                })
                        .isDialog(true)
                        .setType(new boolean[]{true, true, false, false, false, false})
                        .setRangDate(startTime, nowdate)
                        .setDate(nowdate)
                        .build();

                Dialog mDialog = pvTime.getDialog();
                if (mDialog != null) {

                    // The picker container fills the width and sits at the bottom with no side
                    // margins.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);

                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    pvTime.getDialogContainerLayout().setLayoutParams(params);

                    Window dialogWindow = mDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                        // Only a light dim is applied behind the picker.
                        dialogWindow.setDimAmount(0.1f);
                    }
                }
                pvTime.show();
                break;
            case R.id.tv_alldata:
                // Clears both the month and the type filter. Only an underline that is showing is
                // faded out, so an already hidden one is not animated back from full opacity.
                currentDate = "";
                page = 1;
                loadtype = 1;
                needExpend = 0;
                if (incount_pressed) {
                    startAnima(left_line, false);
                }
                if (outcount_pressed) {
                    startAnima(right_line, false);
                }
                incount_pressed = false;
                outcount_pressed = false;
                initData();
                break;
            case R.id.ll_incount: {
                // Clicking the income tab again turns the filter off: the flag goes from true to
                // false and needExpend becomes 0, meaning all types.
                incount_pressed = !incount_pressed;
                needExpend = incount_pressed ? 1 : 0;
                startAnima(left_line, incount_pressed);
                if (incount_pressed) {
                    // Both filters are exclusive, so switching one on clears the other's flag and
                    // hides its underline.
                    if (outcount_pressed) {
                        outcount_pressed = false;
                        startAnima(right_line, false);
                    }
                }
                page = 1;
                loadtype = 1;
                initData();
            }
            break;
            case R.id.ll_outcount: {
                outcount_pressed = !outcount_pressed;
                // Expense maps to 2, or back to 0 when the tab is switched off.
                needExpend = outcount_pressed ? 2 : 0;
                startAnima(right_line, outcount_pressed);
                if (outcount_pressed) {
                    if (incount_pressed) {
                        incount_pressed = false;
                        startAnima(left_line, false);
                    }
                }
                page = 1;
                loadtype = 1;
                initData();
                break;
            }
        }
    }

    @Override
    public void getItem(int position) {
        // position indexes the adapter's whole list, which covers every loaded page.
        MyBillListBean.DataBean billListBean = recyclerAdapter.getAllData().get(position);
        billId = billListBean.getId();
        if (StringUtil.isBlank(billId)) {
            NToast.shortToast(mContext, getString(R.string.unsupport_msg_to_getdetail));
        } else {
            int type = billListBean.getType();
            // Types 5 and 6 open the transfer detail, and types 3 and 4 open the red-packet detail
            // with Isend true only for 3. Any other type gets the unsupported toast.
            switch (type) {
                case 5:
                case 6:
                    BillTransAccountDetailActivity.launch(mContext, billId);
                    break;
                case 3:
                case 4:
                    boolean Isend = false;
                    if (type == 3) Isend = true;
                    BillRedPackDetailActivity.launch(mContext, billId, Isend);
                    break;
                default:
                    NToast.shortToast(mContext, getString(R.string.unsupport_msg_to_getdetail));
                    break;
            }

        }
    }

    @Override
    public void onRefreshing() {
        // A refresh always restarts at page 1 in replace mode and keeps the current month and
        // filter.
        page = 1;
        loadtype = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // loadtype is set before the check, so it is 0 even when nothing more is loaded.
        loadtype = 0;
        try {
            // Example: with a page size of 20 and totalcount "45", page 2 gives 40, which is not
            // above 45, so page 3 loads. At page 3, 60 > 45 shows "no more".
            if (page * SealConst.pagesize > Double.parseDouble(totalcount)) {
                NToast.shortToast(mContext, "暂无更多");
                refreshLayout.onComplete();
            } else {
                page++;
                initData();
            }
        } catch (Exception e) {
            // A null or non-numeric totalcount throws here, and the exception is only logged, so
            // no request is made.
            e.printStackTrace();

        }
    }


    /**
     * Required by the refresh listener; scroll events need no handling here.
     */
    @Override
    public void onScrollToBottom() {

    }

    @Override
    public void onScrollState(int scrollY, int oldScrollY) {

    }

    /**
     * Fades and horizontally scales the underline together over 500 ms. The start values are set
     * explicitly, so showing always runs from 0 to 1 and hiding from 1 to 0.
     */
    public void startAnima(View view, boolean isshow) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "alpha", isshow ? 0 : 1, isshow ? 1 : 0);
        animator1.setDuration(500);
        animator1.start();
        ObjectAnimator scalex = ObjectAnimator.ofFloat(view, "scaleX", isshow ? 0 : 1, isshow ? 1 : 0);
        scalex.setDuration(500);
        scalex.start();
    }

    /**
     * Produces the same "yyyy-MM" shape as getNowDate; it is used for the label and as the prefix
     * of currentDate.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
}
