/*
 * Collects a bank card and an amount for a top-up, checks the amount, and passes both to
 * MyNativeRechargeCheckActivity. The cards come in the "bankdata" extra, and mPosition indexes
 * into them starting at 0, so the list must be non-empty when the screen opens. When the check
 * screen returns result code RECHARE_CHECK for that request, this screen closes too.
 */
package com.elveria.im.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.adapter.SelectCardAdapter;
import com.elveria.im.utils.NToast;

import java.util.List;

/**
 * 充值：选择银行卡和金额，下一步到短信验证（MyNativeRechargeCheckActivity）
 */
public class MyNativeRechargeActivity extends BaseActivity implements View.OnClickListener {

    private List<UserBanks.DataBean.ListBean> mBanklist;
    /**
     * Index into mBanklist of the chosen card; it is 0 until the user picks another.
     */
    private int mPosition;
    private TextView tv_bank;
    private EditText edi_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recharge);
        setTitle(getString(R.string.money_recharge));
        mBanklist = (List<UserBanks.DataBean.ListBean>) getIntent().getSerializableExtra("bankdata");
        tv_bank = findViewById(R.id.tv_bank);
        edi_money = findViewById(R.id.edi_money);
        tv_bank.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        showBank();
    }

    private void showBank() {
        // Throws if mBanklist is null or mPosition is past its end.
        tv_bank.setText(SelectCardAdapter.cardName(mBanklist.get(mPosition)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bank) {
            // The dialog lists the same cards in the same order, so the clicked index is a valid
            // mBanklist position.
            new AlertDialog.Builder(mContext).setAdapter(new SelectCardAdapter(mBanklist), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPosition = which;
                    showBank();
                }
            }).show();
            return;
        }
        String amount = edi_money.getText().toString().trim();
        double money;
        try {
            // Empty or non-numeric text lands in the catch and asks for an amount.
            money = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            NToast.shortToast(mContext, "请输入充值金额");
            return;
        }
        // The amount must be above 2: "2" and "2.00" are rejected, while "2.01" passes.
        if (money <= 2) {
            NToast.shortToast(mContext, "充值金额必须大于2元");
            return;
        }
        Intent intent = new Intent(mContext, MyNativeRechargeCheckActivity.class);
        intent.putExtra("bankId", mBanklist.get(mPosition).getId());
        // The trimmed text is passed on rather than the parsed double, so the next screen gets the
        // digits as typed, e.g. "10.50".
        intent.putExtra("amount", amount);
        startActivityForResult(intent, SealConst.RECHARE_CHECK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 充值成功后关闭
        if (requestCode == SealConst.RECHARE_CHECK && resultCode == SealConst.RECHARE_CHECK) {
            finish();
        }
    }
}
