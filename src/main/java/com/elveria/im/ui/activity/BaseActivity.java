/*
 * Gives every screen a shared header bar and a hook into the async request helper. onCreate
 * installs layout_base and caches the header views, and the overridden setContentView inflates a
 * subclass layout into the container below the header, so subclasses must call super.onCreate
 * before their own setContentView. request hands this activity to AsyncTaskManager as the
 * OnDataListener; doInBackground, onSuccess and onFailure are the overridable callbacks, whose
 * defaults return null, do nothing, and toast on no-network or server errors.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.network.async.AsyncTaskManager;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.NToast;

/**
 * 带标题栏的界面基类, 异步请求回调给子类
 */
public abstract class BaseActivity extends FragmentActivity implements OnDataListener {

    protected Context mContext;
    /**
     * Created once per activity with this context; subclasses call their server methods on it
     * inside doInBackground.
     */
    protected SealAction action;
    /** 自定义状态栏(须在 super.onCreate 之前设置) */
    protected boolean isCustomScreen;
    private View mHeadLayout;
    private ImageView mHeadLeftImg;
    private TextView mHeadLeftText;
    private TextView mHeadTitle;
    private TextView mHeadRightText;
    private ImageView mHeadRightImg;
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        action = new SealAction(mContext);
        // Calls super.setContentView directly because this class's own override inflates into
        // mContainer, which is still null at this point.
        super.setContentView(R.layout.layout_base);
        mHeadLayout = findViewById(R.id.head_layout);
        mHeadLeftImg = findViewById(R.id.head_left_img);
        mHeadLeftText = findViewById(R.id.head_left_text);
        mHeadTitle = findViewById(R.id.head_title);
        mHeadRightText = findViewById(R.id.text_right);
        mHeadRightImg = findViewById(R.id.head_right_img);
        mContainer = findViewById(R.id.base_container);
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadLeftButtonClick(v);
            }
        });
        // A subclass that implements OnClickListener gets the right header text wired to its own
        // onClick; setRightTv with a listener replaces that.
        if (this instanceof View.OnClickListener) {
            mHeadRightText.setOnClickListener((View.OnClickListener) this);
        }
    }

    /** 界面布局放在标题栏下方 */
    @Override
    public void setContentView(int layoutResID) {
        // Clearing first means a second call replaces the previous layout instead of stacking
        // under it; attachToRoot true adds the inflated views straight into the container.
        mContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContainer, true);
    }

    public void setCustomScreen(boolean customScreen) {
        isCustomScreen = customScreen;
    }

    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    public void setHeadColor(int color) {
        mHeadLayout.setBackgroundColor(color);
    }

    @Override
    public void setTitle(int titleId) {
        // Routes the resource id into the String overload, so both forms write the custom header
        // title.
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        mHeadTitle.setText(title);
    }

    public void setleftTitle(String title) {
        mHeadLeftText.setText(title);
    }

    public ImageView getHeadLeftButton() {
        return mHeadLeftImg;
    }

    public void setRightTv(String text, View.OnClickListener listener) {
        mHeadRightText.setText(text);
        mHeadRightText.setVisibility(View.VISIBLE);
        // A null listener keeps whatever was attached before, such as the activity itself from
        // onCreate.
        if (listener != null) {
            mHeadRightText.setOnClickListener(listener);
        }
    }

    public void setHeadRightButton(int resId, View.OnClickListener listener) {
        mHeadRightImg.setImageResource(resId);
        mHeadRightImg.setVisibility(View.VISIBLE);
        mHeadRightImg.setOnClickListener(listener);
    }

    /**
     * The default left button closes the screen; subclasses override this to change it.
     */
    public void onHeadLeftButtonClick(View v) {
        finish();
    }

    public void hideInputKeyboard() {
        View focus = getCurrentFocus();
        // Nothing to hide when no view has focus; the focused view's window token tells the input
        // method which window to close it for.
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Passes this activity as the listener, so the callbacks below are the ones AsyncTaskManager
     * drives for this code.
     */
    public void request(int requestCode) {
        AsyncTaskManager.getInstance(mContext).request(requestCode, this);
    }

    /**
     * Same as request above, but also forwards the isCheckNetwork flag to the manager.
     */
    public void request(int requestCode, boolean isCheckNetwork) {
        AsyncTaskManager.getInstance(mContext).request(requestCode, isCheckNetwork, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Default result is null; subclasses return their server call for the codes they own and
        // fall back here for the rest.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The loading dialog is dismissed for every failure; only the no-network and server-error
        // states get a toast, and any other state stays silent.
        LoadDialog.dismiss(mContext);
        switch (state) {
            case AsyncTaskManager.HTTP_NULL_CODE:
                NToast.shortToast(mContext, R.string.network_not_available);
                break;
            case AsyncTaskManager.HTTP_ERROR_CODE:
                NToast.shortToast(mContext, R.string.server_error);
                break;
        }
    }
}
