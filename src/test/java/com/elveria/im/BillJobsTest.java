/*
 * Builds bills through server calls, then checks the bill list's totals, rows, filters and paging,
 * plus the red-packet and transfer detail screens. makeBills logs in and sends a one-share red
 * packet of 5 to group 20001, which the sender grabs. It then makes the given number of transfers
 * of 1 to user 10002, each after a pay-password check that yields a proof. waitRows waits on the
 * row count and both totals together. row binds a fresh view holder so any row can be read without
 * layout.
 */
package com.elveria.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elveria.im.server.SealAction;
import com.elveria.im.ui.activity.BillRedPackDetailActivity;
import com.elveria.im.ui.activity.BillTransAccountDetailActivity;
import com.elveria.im.ui.activity.MyNativeBillListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Bills (month and in/out filters, paging, transfer and red-packet details). */
public class BillJobsTest extends AppTest {

    /** As 小明: a one-share group red packet of 5 he grabs himself, then transfers of 1 to 小红. */
    private void makeBills(int transfers) throws Exception {
        loginAs("13800000001", "123456");
        SealAction action = new SealAction(app);
        // Sending 5.00 as one share and grabbing it gives one income of 5 and one outgo of 5.
        action.getRed(action.sendRedPacket("5.00", 1, "恭喜发财", 2, "20001", "123456").getResult());
        for (int i = 0; i < transfers; i++) {
            // A fresh proof is fetched before each transfer.
            int prove = action.checkWalletPsw("10001", "123456", 1).getData().getPayProve();
            action.startTransAccount("1", "10002", prove, "").getData();
        }
    }

    /**
     * Waits until the adapter exists, has exactly `rows` items and both total labels match,
     * because the list and the totals may arrive at different times.
     */
    private void waitRows(final MyNativeBillListActivity bills, final int rows, final String in, final String out) {
        final RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerView);
        waitUntil(rows + " rows, in " + in + ", out " + out, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && text(bills, R.id.incount).equals(in) && text(bills, R.id.outcount).equals(out));
    }

    @SuppressWarnings("unchecked")
    private static View row(MyNativeBillListActivity bills, int i) {
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerView);
        // Creates a view-type-0 holder and binds it directly, so any position can be read whether
        // or not it is laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_title_extra)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_money)).getText();
    }

    @Test
    public void billsShowThisMonthsIncomeAndOpenRedPacketAndTransferDetails() throws Exception {
        makeBills(1);
        final MyNativeBillListActivity bills = open(MyNativeBillListActivity.class);
        // With one transfer, income is 5 (the grabbed packet) and outgo is 6 (5 packet + 1
        // transfer). The default view lists only the one income row.
        waitRows(bills, 1, "¥5.0", "¥6.0");
        View row = row(bills, 0);
        assertEquals("收到红包 来自 小明 +5.0", texts(row));
        row.findViewById(R.id.rl_container).performClick();
        final BillRedPackDetailActivity red = open(BillRedPackDetailActivity.class, startedBy(bills));
        waitUntil("red-packet detail", () -> text(red, R.id.tv_amount).equals("+5.00"));
        assertEquals("音信红包-来自群\n音信测试群", text(red, R.id.tv_describe));
        assertEquals("已存入零钱", text(red, R.id.tv_status));
        // a detail that lacks its group name is told as a data error, not drawn
        red.onSuccess(854, "{\"code\":200,\"result\":{\"isOut\":\"1\",\"isGroup\":\"2\",\"money\":\"{\\\"money\\\":\\\"5.00\\\"}\"}}");
        assertEquals(app.getString(R.string.get_data__error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, red.findViewById(R.id.ll_container).getVisibility());
        click(bills, R.id.ll_outcount);
        // The outgo filter shows two rows, with the transfer first.
        waitRows(bills, 2, "¥5.0", "¥6.0");
        row = row(bills, 0);
        assertEquals("转账支出 小红 -1.0", texts(row));
        row.findViewById(R.id.rl_container).performClick();
        final BillTransAccountDetailActivity trans = open(BillTransAccountDetailActivity.class, startedBy(bills));
        waitUntil("transfer detail", () -> text(trans, R.id.tv_account).equals("转账-转给小红"));
        assertEquals("-1.00", text(trans, R.id.tv_amount));
        assertEquals("未确认收款", text(trans, R.id.tv_status));
    }

    @Test
    public void billFiltersByInOutAndMonthAndPagesTwentyAtATime() throws Exception {
        // 21 transfers make outgo 5 + 21 = 26 and 22 outgo rows, which is more than one page of
        // 20.
        makeBills(21);
        server.advanceClock(32L * 24 * 3600 * 1000);
        MyNativeBillListActivity bills = open(MyNativeBillListActivity.class);
        waitRows(bills, 1, "¥5.0", "¥26.0");
        click(bills, R.id.ll_outcount);
        waitRows(bills, 20, "¥5.0", "¥26.0");
        // onLoadMore fetches the next page: 20 + 2 = 22 rows, the last being the sent packet.
        bills.onLoadMore();
        waitRows(bills, 22, "¥5.0", "¥26.0");
        assertEquals("发送红包 音信测试群 -5.0", texts(row(bills, 21)));
        bills.onLoadMore();
        // A third page has nothing, which the screen reports with a toast.
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        click(bills, R.id.tv_alldata);
        // After the clock moves, the all-data view counts income 26 = 5 packet + 21 refunds of 1,
        // led by a refund row.
        waitRows(bills, 20, "¥26.0", "¥26.0");
        assertEquals("未确认转账退款 小红 +1.0", texts(row(bills, 0)));
        click(bills, R.id.tv_date);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the date picker as it opens brings back the month's totals, with the rows
        // again led by an outgoing transfer.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(bills, 20, "¥5.0", "¥26.0");
        assertEquals("转账支出 小红 -1.0", texts(row(bills, 0)));
    }
}
