// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView: a year + month dialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final LinearLayout container;
    private final NumberPicker year;
    private final NumberPicker month;
    private final Calendar start;
    private final Calendar end;
    private final AlertDialog dialog;

    public TimePickerView(Context context, boolean[] type, Calendar start, Calendar end, Calendar date,
                          final OnTimeSelectListener listener) {
        this.start = start;
        this.end = end;
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        year.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        year.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        Calendar d = date != null ? date : Calendar.getInstance();
        year.setValue(d.get(Calendar.YEAR));
        fitMonths();
        month.setValue(d.get(Calendar.MONTH) + 1);
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitMonths();
            }
        });
        if (type == null || type[0]) {
            container.addView(year);
        }
        if (type == null || type[1]) {
            container.addView(month);
        }
        dialog = new AlertDialog.Builder(context).setView(container)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Calendar c = Calendar.getInstance();
                        c.clear();
                        // The date is always the 1st of the month at midnight and the view passed
                        // is null, unlike the library, which returns the day and time from its
                        // wheels and the clicked view.
                        c.set(year.getValue(), month.getValue() - 1, 1);
                        listener.onTimeSelect(c.getTime(), null);
                    }
                }).create();
    }

    // months allowed in the chosen year
    private void fitMonths() {
        month.setMinValue(1);
        month.setMaxValue(12);
        if (start != null && year.getValue() == start.get(Calendar.YEAR)) {
            month.setMinValue(start.get(Calendar.MONTH) + 1);
        }
        if (end != null && year.getValue() == end.get(Calendar.YEAR)) {
            month.setMaxValue(end.get(Calendar.MONTH) + 1);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }
}
