/*
 * Shows the result of a money transfer from two intent extras, "targetName" and "amount", which
 * launch sets. A blank amount shows a placeholder, and a present one is prefixed with "¥". The
 * status line names the target only when one was given.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.network.async.OnDataListener;

import org.jsoup.helper.StringUtil;

/**
 * 转账成功
 */
public class TransAccountSuccessActivity extends BaseActivity implements OnDataListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_account_success);
        setTitle("转账结果");
        String targetName = getIntent().getStringExtra("targetName");
        String amount = getIntent().getStringExtra("amount");
        TextView tv_amount = findViewById(R.id.tv_amount);
        TextView tv_friendName = findViewById(R.id.tv_friendName);
        tv_amount.setText(StringUtil.isBlank(amount) ? "未知金额" : "¥" +amount);
        tv_friendName.setText(StringUtil.isBlank(targetName) ? "待对方确认收款" : "待" +targetName+ "确认收款");

    }

    /**
     * Starts this screen with the two extras that onCreate reads. Either one may be null or blank.
     */
    public static void launch(Context context, String targetName, String amount) {
        Intent intent = new Intent(context, TransAccountSuccessActivity.class);
        intent.putExtra("targetName", targetName);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    /**
     * Takes a View so that it can serve as a click handler. It only closes the screen.
     */
    public void finishPage(View view) {
        finish();
    }
}
