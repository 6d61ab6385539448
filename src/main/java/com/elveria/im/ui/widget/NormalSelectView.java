/*
 * A labelled form row that combines a title, an optional asterisk, a text field, a clear icon, an
 * error icon, a function label and a switch. The two-argument constructor reads the
 * MyNorselectStyle attributes. initView then inflates the layout, binds the child views, fills in
 * their text and installs the listeners. initInputType picks the keyboard type from the attributes
 * and can add a watcher that checks phone or email text, storing the result in flags that the
 * getters read. The isediEnable flag is shared by the watchers and setEdiEnable and decides
 * whether the clear icon may appear, while initFunc and initSwitch turn the row into a non-typing
 * control.
 */
package com.elveria.im.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.ui.widget.switchbutton.SwitchButton;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.CommonUtil;

public class NormalSelectView extends RelativeLayout {

    private String mNorstyle_nor_title;
    private String mNorstyle_nor_hint;
    private String mNorstyle_nor_func;
    private String mNorstyle_nor_inputtype;
    private String mMyNorselectStyle_nor_inputnumtype;
    private boolean MyNorselectStyle_nor_asterisk;

    private LayoutInflater layoutInflater;
    private RelativeLayout level1;
    private ImageView asterisk;
    private TextView tv_name;
    private TextView tv_func;
    private SwitchButton switchbtn;
    private ImageView iv_delete;
    private ImageView iv_wrong;
    private EditText edi_content;
    /**
     * Starts true; setEdiEnable sets it, and while it is false the clear icon is not shown.
     */
    private Boolean isediEnable = true;
    /**
     * Result of the last phone check; it stays false until the numeric watcher runs and is read by
     * getPhonenumState.
     */
    private boolean phonenumisright;
    /**
     * Set to true on any edit when nor_inputnumtype is "1", with no check applied, and never set
     * back to false.
     */
    private boolean idcardisright;
    /**
     * Result of the last email check, read by getEmailState; it starts false.
     */
    private boolean emailisright;
    /**
     * Lets the numeric watcher skip showing the clear icon on the first text change it sees; every
     * later change shows the icon while the field is editable.
     */
    private boolean isfirst = true;

    public NormalSelectView(Context context) {
        super(context);
    }

    public NormalSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so inflating this view from any other context type
        // throws a ClassCastException.
        layoutInflater = ((Activity) context).getLayoutInflater();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyNorselectStyle);

        mNorstyle_nor_title = typedArray.getString(R.styleable.MyNorselectStyle_nor_title);
        mNorstyle_nor_hint = typedArray.getString(R.styleable.MyNorselectStyle_nor_hint);
        mNorstyle_nor_func = typedArray.getString(R.styleable.MyNorselectStyle_nor_func);
        mNorstyle_nor_inputtype = typedArray.getString(R.styleable.MyNorselectStyle_nor_inputtype);
       // get select number inputtype
        mMyNorselectStyle_nor_inputnumtype = typedArray.getString(R.styleable.MyNorselectStyle_nor_inputnumtype);
        MyNorselectStyle_nor_asterisk = typedArray.getBoolean(R.styleable.MyNorselectStyle_nor_asterisk,false);

        // Recycling must come after the last read, because a recycled TypedArray may not be read
        // again.
        typedArray.recycle();
        // initView copies the attribute fields into the child views, so it has to run after they
        // are read.
        initView();

    }

    public NormalSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initView() {
        // Because attachToRoot is true the returned view is this layout, so the following lookups
        // search its newly added children.
        View inflate = layoutInflater.inflate(R.layout.normalselectview, this, true);

        level1=inflate.findViewById(R.id.level1);
        asterisk=inflate.findViewById(R.id.asterisk);
        tv_name = inflate.findViewById(R.id.tv_name);
        tv_func = inflate.findViewById(R.id.tv_func);
        switchbtn = inflate.findViewById(R.id.switchbtn);
        iv_delete = inflate.findViewById(R.id.iv_delete);
        iv_wrong = inflate.findViewById(R.id.iv_wrong);
        edi_content = inflate.findViewById(R.id.edi_content);

        tv_name.setText(CommonUtil.getString(mNorstyle_nor_title));
        edi_content.setHint(CommonUtil.getString(mNorstyle_nor_hint));
        tv_func.setText(CommonUtil.getString(mNorstyle_nor_func));

        // INVISIBLE rather than GONE keeps the asterisk's space in the layout when it is not
        // shown.
        asterisk.setVisibility( MyNorselectStyle_nor_asterisk?View.VISIBLE:View.INVISIBLE);

        // The general clear-icon watcher and focus listener are registered here, before any
        // validating watcher that initInputType adds.
        initnorEditextFunc();
        initInputType();

    }

    private void initInputType() {
        // With no nor_inputtype attribute, the layout's own input type is kept and no validating
        // watcher is added.
        if (mNorstyle_nor_inputtype != null) {
            if (mNorstyle_nor_inputtype.equals("0")) {
                edi_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            } else if (mNorstyle_nor_inputtype.equals("1")) {
                edi_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (mMyNorselectStyle_nor_inputnumtype != null) {
                    edi_content.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Example: the first change sets isfirst to false without showing the
                            // icon, and the second change shows it if the field is still editable.
                            if (isfirst == false && isediEnable ) {
                                iv_delete.setVisibility(View.VISIBLE);
                            }
                            isfirst = false;
                            // Only "0" runs the phone check; any other non-null nor_inputnumtype
                            // other than "1" gets no check.
                            if (mMyNorselectStyle_nor_inputnumtype.equals("0")) {
                                if (AMUtils.isChinaPhoneLegal(CommonUtil.getString(edi_content.getText().toString()))) {
                                    iv_wrong.setVisibility(View.GONE);
                                    phonenumisright = true;
                                } else {
                                    iv_wrong.setVisibility(View.VISIBLE);
                                    phonenumisright = false;
                                }
                            } else if (mMyNorselectStyle_nor_inputnumtype.equals("1")) {
                                idcardisright = true;
                            }
                        }
                    });
                }
            } else {
                // Any nor_inputtype other than "0" or "1" gets email input and the email check on
                // every change.
                edi_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edi_content.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The check runs on every keystroke, so a partly typed address shows the
                        // error icon until it passes.
                        if ((AMUtils.isEmail(CommonUtil.getString(edi_content.getText().toString())))) {
                            iv_wrong.setVisibility(View.GONE);
                            emailisright = true;
                        } else {
                            iv_wrong.setVisibility(View.VISIBLE);
                            emailisright = false;
                        }
                    }
                });
            }
        }
    }

    private void initnorEditextFunc() {

        iv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watchers again, so the clear icon hides at length
                // 0 and validation reruns on the empty text.
                edi_content.setText("");
            }
        });

        edi_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the field is disabled the icon's visibility is left as it is, which
                // setEdiEnable leaves hidden.
                if (isediEnable) {
                    iv_delete.setVisibility(edi_content.getText().toString().length() > 0 ? VISIBLE : GONE);
                }
            }
        });
        edi_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus gain the icon depends only on whether the field holds text.
                    iv_delete.setVisibility(edi_content.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    // When focus leaves an empty field in phone mode or with nor_inputtype "2",
                    // the error icon is removed, so an untouched empty field shows no error.
                    if (((mMyNorselectStyle_nor_inputnumtype != null) && mMyNorselectStyle_nor_inputnumtype.equals("0")) ||
                            ((mNorstyle_nor_inputtype != null) && mNorstyle_nor_inputtype.equals("2"))) {
                        if (TextUtils.isEmpty(edi_content.getText().toString())) {
                            iv_wrong.setVisibility(View.GONE);
                        }
                    }
                    // The clear icon is always hidden once the field loses focus.
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置软键盘的“完成”按钮.
     *
     * @param imeType 系统提供{@link InputType}
     */
    public void setImeOptions(int imeType) {
        edi_content.setImeOptions(imeType);
    }

    public void setInputType(int inputType) {
        edi_content.setInputType(inputType);
    }

    /**
     * 初始化功能键
     */
    public void initFunc(OnClickListener onFuncClickListener) {
        // TYPE_NULL stops the soft keyboard for rows used as buttons or switches.
        edi_content.setInputType(InputType.TYPE_NULL);
        // Besides disabling the field, this hides the clear icon and stops the watcher from
        // showing it again.
        setEdiEnable(false);
        tv_func.setVisibility(VISIBLE);
        tv_func.setOnClickListener(onFuncClickListener);
    }

    public void setFuncName(String name) {
        tv_func.setVisibility(VISIBLE);
        tv_func.setText(name);
    }

    /**
     * 添加输入框内容改变监听
     */
    public void setTextWatcher(TextWatcher watcher) {
        edi_content.addTextChangedListener(watcher);
    }

    public void setFuncDrawable(int rid) {
        Drawable drawable = getResources().getDrawable(rid);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_func.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 初始化开关
     */
    public void initSwitch(CompoundButton.OnCheckedChangeListener cheklistener) {
        // This follows the same steps as initFunc, except that the switch is shown instead of the
        // function label.
        edi_content.setInputType(InputType.TYPE_NULL);
        setEdiEnable(false);

        switchbtn.setVisibility(View.VISIBLE);
        switchbtn.setOnCheckedChangeListener(cheklistener);

    }


    public void setEdiContent(String content) {
        edi_content.setText(CommonUtil.getString(content));
    }

    public String getEditContent() {
        // Example: "  abc " returns "abc"; the phone and email checks see the untrimmed text.
        return CommonUtil.getString(edi_content.getText().toString()).trim();
    }

    /**
     * 获取电话号码是否正确
     */
    public Boolean getPhonenumState() {
        // An empty field counts as valid, so "" returns true even while phonenumisright is still
        // false.
        if (TextUtils.isEmpty(CommonUtil.getString(edi_content.getText().toString()))) {
            return true;
        }
        return phonenumisright;
    }

    public Boolean getIdCardState() {
        // Unlike the phone and email getters, this has no empty-field case.
        return idcardisright;
    }

    /**
     * 获取邮箱是否正确
     */
    public Boolean getEmailState() {
        if (TextUtils.isEmpty(CommonUtil.getString(edi_content.getText().toString()))) {
            return true;
        }
        return emailisright;
    }

    /**
     * 设置输入框是否可以编辑
     *
     * @param isEnable 可编辑
     */
    public void setEdiEnable(Boolean isEnable) {
        edi_content.setEnabled(isEnable);
        iv_delete.setVisibility(GONE);
        // iv_delete gets the same enabled state as the field, so a clear icon on a disabled row
        // does nothing if clicked.
        iv_delete.setEnabled(isEnable);
        // The clear icon is hidden now and shows again on the next edit only while editable.
        isediEnable = isEnable;
    }

    /**
     * 设置整个控件的点击事件并隐藏输入框
     */
    public void setContainerClick(OnClickListener onClickListener){
        if(level1!=null){
            level1.setOnClickListener(onClickListener);
        }
        if(edi_content!=null){
            // GONE removes the field from the layout, so clicks on the row go to level1.
            edi_content.setVisibility(View.GONE);
        }
    }
}
