/*
 * Base activity that gives subclasses an AQuery helper, a shared progress dialog, analytics and
 * push lifecycle calls, and a JSON request pipeline. ajax builds an AjaxCallback whose reply goes
 * to responseDataCallback. That method sorts the reply by HTTP status and by the body's ResultCode
 * into overridable hooks (success, error, warning, login needed, server error, network error).
 * onCreate builds the progress dialog, so it exists before any request, message change or
 * dismissal uses it. The class also hides the soft keyboard when a tap lands outside the focused
 * EditText.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.common.MobileJsonResult;
import com.telretra.sojourn.common.MobileJsonResultLower;
import com.telretra.sojourn.common.ResultCode;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseQueryActivity extends Activity {

    private static final String TAG = BaseQueryActivity.class.getSimpleName();
    public static Activity aty;
    protected AQuery aq;
    private TextView messTextView;
    protected String[] loadData = {"正在读取数据..."};
    protected String[] noData = {"暂无数据"};
    /**
     * Built by buildProgressDialog during onCreate; ajax, the show and dismiss helpers and
     * onDestroy all assume it is non-null.
     */
    protected Dialog progress;
    /**
     * Custom text for the request dialog; when null or empty, getLoadMessage falls back to its
     * default text.
     */
    private String loadMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aq is bound to this activity before subclasses call setContentView, so its id lookups
        // find their views later.
        this.aq = new AQuery(this);
        buildProgressDialog();
    }

    /**
     * 防止系统字体大小设置影响全局
     * @return
     */
    @Override
    public Resources getResources() {
        // Runs on every getResources call, including the string lookups in this class, so the
        // default configuration is applied again each time.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 设置公共标题和返回按钮
     *
     * @param title
     * @param isShow
     */
    public void setTitleAndBackButton(String title, boolean isShow) {
        aq.id(R.id.topbar_title).text(title);
        if (isShow) {
            aq.id(R.id.topbar_goback_btn).visible();
        } else {
            aq.id(R.id.topbar_goback_btn).gone();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Analytics pause always runs; the JPush pause only runs when GlobalApplication.isMiui is
        // false, mirroring onResume.
        if (!GlobalApplication.isMiui) {
            JPushInterface.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!GlobalApplication.isMiui) {
            JPushInterface.onResume(this);
        }
    }

    /**
     * 返回键事件
     *
     * @param v
     */
    public void goBack(View v) {
        // Result code 410 is also what CalanderPickerActivity returns on the back key, so callers
        // can tell a back-out from a real result.
        setResult(410);
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super so the dialog does not outlive the window; this relies on
        // onCreate having built it.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha 透明度(0.0f-1.0f)
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }


    /**
     * Sends every reply from ajax into responseDataCallback, so subclasses override that method or
     * its hooks instead of handling AjaxCallback themselves.
     */
    protected class MyAjaxCallBack extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            responseDataCallback(url, json, status);
        }
    }

    /**
     * ajax加载数据，使用默认请求方式
     *
     * @param url
     * @param params
     * @param isShowProgress
     */
    protected void ajax(String url, Map<String, Object> params,
                        boolean isShowProgress) {
        // METHOD_DETECT lets AQuery choose the HTTP method itself.
        ajax(url, params, isShowProgress, AQuery.METHOD_DETECT);
    }

    /**
     * ajax加载数据
     *
     * @param url            地址
     * @param methodType     请求方式
     * @param params         参数（post）
     * @param isShowProgress 进度条取消（true为显示）
     */
    protected void ajax(String url, Map<String, Object> params,
                        boolean isShowProgress, int methodType) {
        MyAjaxCallBack cb = new MyAjaxCallBack();
        cb.params(params);
        // Timeout is 30000 ms, that is 30 seconds.
        cb.setTimeout(30000);
        cb.url(url).type(JSONObject.class).method(methodType);
        if (isShowProgress) {
            // The text must be set before AQuery shows the dialog, so the default or custom load
            // message is visible from the start.
            setMessage(getLoadMessage());
            // Hands the dialog to AQuery, which shows it for the life of this request and hides it
            // when the reply arrives.
            aq.progress(progress).ajax(cb);
        } else {

            aq.ajax(cb);
        }

    }

    /**
     * 网络请求回调函数
     *
     * @param url
     * @param data
     * @param status
     */
    protected void responseDataCallback(String url, JSONObject data,
                                        AjaxStatus status) {
        // NETWORK_STATUS is set to 1 on every HTTP reply branch and to 0 only in
        // callbackNetworkError, so it records whether the last contact reached the server.
        switch (status.getCode()) {
            case AjaxStatus.NETWORK_ERROR:
                callbackNetworkError(url);
                Log.e(TAG, url);
                break;
            case 200:
                GlobalApplication.NETWORK_STATUS = 1;
                // A 200 reply with no JSON body runs no hook at all; subclasses get neither
                // success nor error.
                if (data == null) {
                    return;
                }
                try {

                    // Parsing the capitalised form comes before the StatusCode check, so if this
                    // parse throws, even a lowercase body ends in callbackServiceError.
                    MobileJsonResult jr = JSONHelper.parseObject(data, MobileJsonResult.class);
                    // The server uses two field casings. A StatusCode field selects the
                    // capitalised fields; otherwise the body is parsed again with lowercase
                    // fields. In both, ResultCode 0 means error, 1 success with Extend, 2 warning
                    // and 3 login required. Any other value is ignored.
                    if (data.has("StatusCode")) {
                        Log.v(TAG, jr.ResultCode + ":" + jr.Extend + " : " + jr.Title + " : " + jr.Content);
                        switch (jr.ResultCode) {
                            case ResultCode.FAIL:
                                callbackError(url, jr.Title, jr.Content);
                                break;
                            case ResultCode.SUCCESS:
                                callbackSuccess(url, jr.Extend);
                                break;
                            case ResultCode.TIP_WARN:
                                callbackTipWarn(url, jr.Title, jr.Content, jr.Extend);
                                break;
                            case ResultCode.NEED_LOGIN:
                                callbackNeedLogin();
                                break;
                            default:
                                break;
                        }
                    } else {
                        MobileJsonResultLower jrl = JSONHelper.parseObject(data, MobileJsonResultLower.class);
                        Log.v(TAG, jrl.resultCode + ":" + jrl.extend + " : " + jrl.title + " : " + jrl.content);
                        switch (jrl.resultCode) {
                            case ResultCode.FAIL:
                                callbackError(url, jrl.title, jrl.content);
                                break;
                            case ResultCode.SUCCESS:
                                callbackSuccess(url, jrl.extend);
                                break;
                            case ResultCode.TIP_WARN:
                                callbackTipWarn(url, jrl.title, jrl.content, jrl.extend);
                                break;
                            case ResultCode.NEED_LOGIN:
                                callbackNeedLogin();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Parse failures and exceptions thrown by subclass callbacks end here and are
                    // shown as a server error.
                    ex.printStackTrace();
                    callbackServiceError(url);
                }
                break;
            case 500:
                GlobalApplication.NETWORK_STATUS = 1;
                // A 500 reply shows the generic server-error message instead of any body content.
                callbackServiceError(url);
                Log.e(TAG, url);
                break;
            default:
                GlobalApplication.NETWORK_STATUS = 1;
                // Any other status, such as 404, only shows a toast with that number and runs no
                // hook.
                GlobalApplication.showToast("错误代码：" + status.getCode());
                Log.e(TAG, url);
                break;
        }
    }

    /**
     * 网络问题回调方法
     *
     * @param url
     */
    protected void callbackNetworkError(String url) {

        ConnectivityManager connectivityManager = (ConnectivityManager) GlobalApplication.CONTEXT.getSystemService(CONNECTIVITY_SERVICE);
        // With an active, available network the failure is treated as a timeout and only a toast
        // is shown.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_network_request_timed_out));
        } else {

            // The first failure after a successful reply shows the network error dialog and sets
            // the status to 0. Later failures only toast until some reply sets it back to 1.
            if (GlobalApplication.NETWORK_STATUS == 1) {
                GlobalApplication.networkErrorTips(this);
                GlobalApplication.NETWORK_STATUS = 0;
            } else {
                GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_network_or_connection_error));
            }

        }
    }


    /**
     * 警告框
     *
     * @param url
     * @param title
     * @param content
     * @param extend
     */
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        // Default shows only the content text; subclasses override it to use title or extend.
        GlobalApplication.showToast(content);
    }

    /**
     * 失败框框
     *
     * @param url
     * @param title
     * @param content
     */
    protected void callbackError(String url, String title, String content) {
        GlobalApplication.showToast(content);
    }

    /**
     * 服务器异常
     *
     * @param url
     */
    protected void callbackServiceError(String url) {
        GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_service_error));
    }


    /**
     * 成功回调方法
     *
     * @param url
     * @param extend
     */
    protected void callbackSuccess(String url, String extend) {
        // Default only logs the url; subclasses override it to read extend, and they tell requests
        // apart by url.
        Log.i(TAG, url);
    }

    /**
     * 需要登录
     */
    protected void callbackNeedLogin() {
        Intent intent = new Intent(this, AgentLoginActivity.class);
        // Request code 1 marks the login screen, for subclasses that handle onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 创建进度条
     */
    protected void buildProgressDialog() {
        progress = new Dialog(this, R.style.progress);
        View v = LayoutInflater.from(this)
                .inflate(R.layout.progress_dialog, null);
        progress.setContentView(v);
        // The back key can cancel the dialog, but a touch outside it cannot.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        this.messTextView = (TextView) progress.findViewById(R.id.message);
        ImageView spinner = (ImageView) progress
                .findViewById(R.id.spinnerImageView);
        // The spinner layout must use an AnimationDrawable as its background, or this cast fails
        // and onCreate throws.
        AnimationDrawable spinnerAnimation = (AnimationDrawable) spinner
                .getBackground();
        spinnerAnimation.start();
    }

    /**
     * 显示进度条
     *
     * @param mesStr
     */
    public void showProgressDialog(String mesStr) {
        // Dismissing first means a dialog that is already showing is shown again with the new text
        // instead of being left as it was.
        if (progress.isShowing()) {
            progress.dismiss();
        }
        setMessage(mesStr);
        progress.show();
    }

    public void setMessage(String mesStr) {
        // messTextView comes from buildProgressDialog, so this only works after onCreate.
        messTextView.setText(mesStr);
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgressDialog() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    public boolean checkIfLogined() {
        // The user counts as logged in when the current user's agentTel is non-empty; no other
        // field is checked.
        if (StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)) {
            return true;
        }
        return false;
    }

    public String getLoadMessage() {
        if (StringUtil.empty(loadMessage)) {
            return "正在加载数据";
        } else {
            return loadMessage;
        }
    }

    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
    }


    /**
     * 点击输入框以外的区域时隐藏软键盘

     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard. The event then goes through normal dispatch, so
        // the tapped view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall through to onTouchEvent only if nothing
        // handled them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; null or any other focused view returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are strict, so a tap exactly on an edge counts as outside. For example, with
            // left 100 and width 200, x 150 keeps the keyboard, while x 100 or 300 hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
