/*
 * Lets the user look up one account by a mobile number or by another code, shows the match in a
 * result row, and then either opens that user's detail page or sends them a friend invitation. A
 * tap on the search button stores the input in searchMsg and starts an async request.
 * doInBackground makes the network call for each request code, and onSuccess or onFailure update
 * the UI. A successful search hides the input container, shows the result row and gives the row a
 * click handler tied to that kind of search. Later invitation requests reuse searchMsg,
 * addFriendMessage and mFriendId.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealAppContext;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.Friend;
import com.elveria.im.server.network.async.AsyncTaskManager;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.FriendInvitationResponse;
import com.elveria.im.server.response.GetUserInfoByPhoneResponse;
import com.elveria.im.server.response.getUserByCodeResponse;
import com.elveria.im.ui.widget.DialogWithYesOrNoUtils;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.callkit.util.SPUtils;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.model.UserInfo;

import org.jsoup.helper.StringUtil;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to request() and switched on in doInBackground, onSuccess and
     * onFailure. Each kind of search has its own invitation code, so the invitation sends the same
     * kind of identifier the search used.
     */
    private static final int SEARCH_PHONE = 10;
    private static final int ADD_FRIENDByPhone = 15;
    private static final int ADD_FRIENDByCode = 14;
    private static final int CLICK_CONVERSATION_USER_PORTRAIT = 1;
    private LinearLayout searchItem;
    private TextView searchName;
    private SelectableRoundedImageView searchImage;
    private EditText mSearchEt;
    /**
     * Set by the invitation dialog just before an ADD_FRIEND request and read in doInBackground,
     * so it must be assigned before request() is called.
     */
    private String addFriendMessage;
    /**
     * Set only when a search is started with non-empty text. Editing the field afterwards without
     * searching leaves it unchanged, and a later invitation still sends the last searched value.
     */
    private String searchMsg;
    /**
     * Filled as a side effect of isFriendOrSelf or isFriendOrSelfById and sent as the "friend"
     * extra right after that check.
     */
    private Friend mFriend;
    private String mFriendId;
    private LinearLayout mSearchContainerLl;
    private static final int SEARCH_BY_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.search_friend);
        searchItem = findViewById(R.id.search_result);
        searchName = findViewById(R.id.search_name);
        searchImage = findViewById(R.id.search_header);

        mSearchEt = findViewById(R.id.search_phone);
        TextView bt_search = findViewById(R.id.bt_search);
        mSearchContainerLl = findViewById(R.id.search_search_container);

        bt_search.setOnClickListener(this);
    }


    /**
     * Runs the network call for each request code. The phone lookup always sends the fixed value
     * "86" with the number. The two invitation calls pass searchMsg in opposite positions, with
     * null in the other one. Codes not handled here go to the base class.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SEARCH_PHONE:
                return action.getUserInfoFromPhone("86", searchMsg);
            case ADD_FRIENDByPhone:
                return action.sendFriendInvitation(null, searchMsg, addFriendMessage);
            case ADD_FRIENDByCode:
                return action.sendFriendInvitation(searchMsg, null, addFriendMessage);
            case SEARCH_BY_CODE:
                return action.getUserByHlCode(searchMsg);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result from any request closes the loading dialog and shows a generic network
        // toast, with no per-request handling.
        if (result != null) {
            switch (requestCode) {
                case SEARCH_PHONE:
                    // Both search cases close the loading dialog before looking at the response.
                    // The invitation cases close it inside each branch instead.
                    LoadDialog.dismiss(mContext);
                    final GetUserInfoByPhoneResponse userInfoByPhoneResponse = (GetUserInfoByPhoneResponse) result;

                    // Phone search counts code 200 as success, while the code search below counts
                    // code 0. A non-success code shows a retry toast, and a null result or null id
                    // shows a not-found toast.
                    if (userInfoByPhoneResponse.getCode() == 200){
                        if (userInfoByPhoneResponse.getResult() != null
                                    && userInfoByPhoneResponse.getResult().getId() != null) {
                                // Saved in a field so that the click handler and the invitation
                                // request read the id from the latest search.
                                mFriendId = userInfoByPhoneResponse.getResult().getId();
                                mSearchContainerLl.setVisibility(View.GONE);
                                searchItem.setVisibility(View.VISIBLE);
                                GetUserInfoByPhoneResponse.ResultEntity userInfoByPhoneResponseResult = userInfoByPhoneResponse.getResult();
                                final UserInfo userInfo = new UserInfo(userInfoByPhoneResponseResult.getId(), userInfoByPhoneResponseResult.getNickname(), Uri.parse(userInfoByPhoneResponseResult.getPortraitUri()));

                                // The image shown is the URI resolved by SealUserInfoManager from
                                // the built UserInfo, not the raw response field.
                                String portraitUri = SealUserInfoManager.getInstance().getPortraitUri(userInfo);
                                ImageLoader.getInstance().displayImage(portraitUri, searchImage, SampleApplicationLike.getOptions());
                                searchName.setText(userInfoByPhoneResponse.getResult().getNickname());

                                // Each successful search replaces this listener, so a tap always
                                // acts on the most recently shown result.
                                searchItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // isFriendOrSelf compares searchMsg with the stored login
                                        // phone before it looks up mFriendId among local friends,
                                        // and it sets mFriend, which the next lines put into the
                                        // intent.
                                        if (isFriendOrSelf(mFriendId)) {
                                            Intent intent = new Intent(SearchFriendActivity.this, UserDetailActivity.class);
                                            intent.putExtra("friend", mFriend);
                                            intent.putExtra("groupChatCode", userInfoByPhoneResponse.getResult().getGroupChatCode());
                                            intent.putExtra("type", CLICK_CONVERSATION_USER_PORTRAIT);
                                            startActivity(intent);
                                            SealAppContext.getInstance().pushActivity(SearchFriendActivity.this);
                                        } else {
                                            // A stranger gets a text-entry dialog. Only
                                            // executeEditEvent has behaviour, so the invitation is
                                            // sent only through the dialog's edit path.
                                            DialogWithYesOrNoUtils.getInstance().showEditDialog(mContext, getString(R.string.add_text), new DialogWithYesOrNoUtils.DialogCallBack() {
                                                @Override
                                                public void executeEvent() {

                                                }

                                                @Override
                                                public void executeEditEvent(String editText) {

                                                    // The network check comes before the message is
                                                    // stored, so an offline attempt leaves
                                                    // addFriendMessage unchanged.
                                                    if (!CommonUtil.isNetworkConnected(mContext)) {//判断网络是否连接，如果没有连接则提示用户
                                                        NToast.shortToast(mContext, R.string.network_not_available);
                                                        return;
                                                    }
                                                    addFriendMessage = editText;

                                                    // An empty message is replaced by the formatted
                                                    // invitation text, filled with the login nickname
                                                    // from the "config" preferences, or "" if none is
                                                    // stored.
                                                    if (TextUtils.isEmpty(editText)) {
                                                        addFriendMessage = getString(R.string.inivte_firend_descprtion_format, getSharedPreferences("config", MODE_PRIVATE).getString("loginnickname", ""));
                                                    }
                                                    // The invitation is sent only when an id came back,
                                                    // and the loading dialog is shown only in that case,
                                                    // so the error branch has nothing to dismiss.
                                                    if (!TextUtils.isEmpty(mFriendId)) {
                                                        LoadDialog.show(mContext);
                                                        request(ADD_FRIENDByPhone);
                                                    } else {
                                                        NToast.shortToast(mContext, "id is null");
                                                    }
                                                }

                                                @Override
                                                public void updatePassword(String oldPassword, String newPassword) {

                                                }
                                            });
                                        }
                                    }
                                });
                        } else {
                            Toast.makeText(this, "没有搜索到该用户", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NToast.shortToast(mContext, "搜索失败，请重试！");
                    }
                    break;
                case ADD_FRIENDByPhone:
                    FriendInvitationResponse friendResponse = (FriendInvitationResponse) result;
                    // Code 200 closes the screen after a success toast. Any other code keeps the
                    // screen open and shows the server message, or a default text when the message
                    // is blank.
                    if (friendResponse.getCode() == 200) {
                        NToast.shortToast(mContext, getString(R.string.request_success));
                        LoadDialog.dismiss(mContext);
                        finish();
                    } else {
                        String msg = friendResponse.getMessage();
                        if (StringUtil.isBlank(msg)) {
                            msg = "添加好友失败，请稍后再试";
                        }
                        NToast.shortToast(mContext, "请求失败:" + msg);
                        LoadDialog.dismiss(mContext);
                    }
                    break;
                // Handled the same way as the phone invitation.
                case ADD_FRIENDByCode:
                    FriendInvitationResponse codeFriendResponse = (FriendInvitationResponse) result;
                    if (codeFriendResponse.getCode() == 200) {
                        NToast.shortToast(mContext, getString(R.string.request_success));
                        LoadDialog.dismiss(mContext);
                        finish();
                    } else {
                        String msg = codeFriendResponse.getMessage();
                        if (StringUtil.isBlank(msg)) {
                            msg = "添加好友失败，请稍后再试";
                        }
                        NToast.shortToast(mContext, "请求失败:" + msg);
                        LoadDialog.dismiss(mContext);
                    }
                    break;
                case SEARCH_BY_CODE:
                    LoadDialog.dismiss(mContext);
                    final getUserByCodeResponse codeResponse = (getUserByCodeResponse) result;
                    // The code lookup counts 0 as success, unlike the phone lookup's 200.
                    if (codeResponse.getCode() == 0){
                        if (codeResponse.getData() != null
                                && codeResponse.getData().getId() != null) {
                            mSearchContainerLl.setVisibility(View.GONE);
                            searchItem.setVisibility(View.VISIBLE);
                            final getUserByCodeResponse.DataBean dataBean = codeResponse.getData();
                            final UserInfo userInfobean = new UserInfo(dataBean.getId(), dataBean.getNickname(), Uri.parse(dataBean.getAvatar()));
                            String portraitUri = SealUserInfoManager.getInstance().getPortraitUri(userInfobean);
                            ImageLoader.getInstance().displayImage(portraitUri, searchImage, SampleApplicationLike.getOptions());
                            searchName.setText(dataBean.getNickname());
                            // The id is stored after the views are filled, but before the listener
                            // is attached, so it is ready by the time the row can be tapped.
                            mFriendId = dataBean.getId();
                            searchItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The code path checks for self by comparing the returned id
                                    // with the stored login id, because searchMsg here is not a
                                    // phone number.
                                    if (isFriendOrSelfById(mFriendId)) {
                                        Intent intent = new Intent(SearchFriendActivity.this, UserDetailActivity.class);
                                        intent.putExtra("friend", mFriend);
                                        intent.putExtra("groupChatCode", codeResponse.getData().getGroupChatCode());
                                        intent.putExtra("type", CLICK_CONVERSATION_USER_PORTRAIT);
                                        startActivity(intent);
                                        SealAppContext.getInstance().pushActivity(SearchFriendActivity.this);
                                    } else {
                                        DialogWithYesOrNoUtils.getInstance().showEditDialog(mContext, getString(R.string.add_text), new DialogWithYesOrNoUtils.DialogCallBack() {
                                            @Override
                                            public void executeEvent() {

                                            }

                                            @Override
                                            public void executeEditEvent(String editText) {

                                                if (!CommonUtil.isNetworkConnected(mContext)) {//判断网络是否连接，如果没有连接则提示用户
                                                    NToast.shortToast(mContext, R.string.network_not_available);
                                                    return;
                                                }
                                                addFriendMessage = editText;

                                                if (TextUtils.isEmpty(editText)) {
                                                    addFriendMessage = getString(R.string.inivte_firend_descprtion_format, getSharedPreferences("config", MODE_PRIVATE).getString("loginnickname", ""));
                                                }
                                                if (!TextUtils.isEmpty(mFriendId)) {
                                                    LoadDialog.show(mContext);
                                                    request(ADD_FRIENDByCode);
                                                } else {
                                                    NToast.shortToast(mContext, "id is null");
                                                }
                                            }

                                            @Override
                                            public void updatePassword(String oldPassword, String newPassword) {

                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            NToast.shortToast(mContext, "没有搜索到该用户");
                        }
                    } else {
                        // A failed code lookup shows the server's message when it has one, and a
                        // default retry text otherwise.
                        String message = codeResponse.getMessage();
                        if (StringUtil.isBlank(message)) {
                            message = "搜索失败，请重试！";
                        }
                        NToast.shortToast(mContext, message);
                    }
                    break;
            }
        } else {
            LoadDialog.dismiss(mContext);
            NToast.shortToast(mContext, "网络不给力");
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The loading dialog is closed first, whichever request failed.
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case SEARCH_PHONE:
                // HTTP_ERROR_CODE and HTTP_NULL_CODE go to the base class; any other phone-search
                // failure is reported as a missing account.
                if (state == AsyncTaskManager.HTTP_ERROR_CODE || state == AsyncTaskManager.HTTP_NULL_CODE) {
                    super.onFailure(requestCode, state, result);
                } else
                    NToast.shortToast(mContext, mContext.getString(R.string.account_not_exist));
                break;
            // Invitation failures show only a generic toast, and the screen stays open so the user
            // can retry.
            case ADD_FRIENDByPhone:
                NToast.shortToast(mContext, "请求失败");
                break;
            case ADD_FRIENDByCode:
                NToast.shortToast(mContext, "请求失败");
                break;
            case SEARCH_BY_CODE:
                NToast.shortToast(mContext, mContext.getString(R.string.get_data_fail));
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, and the keyboard is hidden first so it does not stay
        // open after the activity finishes.
        hintKbTwo();
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the result row is showing (input container GONE), the first back press returns to
        // the input view. Only the next press leaves the activity.
        if (mSearchContainerLl.getVisibility() == View.GONE) {
            mSearchContainerLl.setVisibility(View.VISIBLE);
            searchItem.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists, so each nullable step is checked first.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * The self check compares the searched phone text (searchMsg), not the id, with the stored
     * "loginphone". A match builds a Friend from the stored login id, nickname and portrait.
     * Otherwise the id is looked up among local friends. A null searchMsg returns false without
     * touching mFriend.
     */
    private boolean isFriendOrSelf(String id) {
        String phone = searchMsg;
        String loginPhone = (String) SPUtils.get(mContext, "loginphone", "");
        if (phone != null) {
            if (phone.equals(loginPhone)) {
                mFriend = new Friend((String) SPUtils.get(mContext, "loginid", ""), (String) SPUtils.get(mContext, "loginnickname", ""), Uri.parse((String) SPUtils.get(mContext, "loginPortrait", "")));
                return true;
            }

            mFriend = SealUserInfoManager.getInstance().getFriendByID(id);
            if (mFriend != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Same as isFriendOrSelf, but self is found by comparing the id with the stored "loginid". A
     * null id returns false.
     */
    private boolean isFriendOrSelfById(String id) {
        String loginId = (String) SPUtils.get(mContext, "loginid", "");
        if (id != null) {
            if (id.equals(loginId)) {
                mFriend = new Friend((String) SPUtils.get(mContext, "loginid", ""), (String) SPUtils.get(mContext, "loginnickname", ""), Uri.parse((String) SPUtils.get(mContext, "loginPortrait", "")));
                return true;
            }

            mFriend = SealUserInfoManager.getInstance().getFriendByID(id);
            if (mFriend != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns from the result row to the input view, the same as the first back press.
            case R.id.text_right:
                mSearchContainerLl.setVisibility(View.VISIBLE);
                searchItem.setVisibility(View.GONE);
                break;
            case R.id.bt_search:
                String s = mSearchEt.getText().toString();
                // Empty input does nothing, so no loading dialog is shown without a request behind
                // it.
                if (!TextUtils.isEmpty(s)) {
                    searchMsg = s;
                    hintKbTwo();
                    LoadDialog.show(mContext);
                    // CommonUtil.isMobileNo decides the search type. Any text it rejects is
                    // searched as a code.
                    if (CommonUtil.isMobileNo(searchMsg)) {
                        request(SEARCH_PHONE, true);
                    } else {
                        request(SEARCH_BY_CODE, true);
                    }
                }
                break;
        }
    }

}
