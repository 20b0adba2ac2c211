/*
 * Base activity that connects every screen to shared plumbing. onCreate builds an AQuery bound to
 * the activity, a spinner ProgressDialog, a list-adapter hook and a default top bar, and the
 * lifecycle overrides report resume and pause to the Umeng and JPush SDKs. Network calls go
 * through ajax, which hands a JSON callback to AQuery. The reply comes back to
 * responseDataCallback, which sorts it first by HTTP status and then by the body's result code
 * into the overridable callback methods, whose base versions only log or show a toast.
 * GlobalApplication.NETWORK_STATUS is shared state written on each reply and read when a network
 * error is reported.
 */
package com.telretra.sojourn.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.telretra.sojourn.AgentLoginActivity;
import com.telretra.sojourn.R;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 父类Activity，实现了公共组件的绑定
 * 
 */
public class XFJActivity extends Activity implements View.OnClickListener {

	// TAG用于Log调试
	public String TAG = XFJActivity.class.getSimpleName();
	/**
	 * Static reference that onCreate sets to the most recently created instance; aq is built from
	 * it, so it has to be assigned before the AQuery is made.
	 */
	public static Activity aty;
	/** AndroidQuery组件 */
	protected AQuery aq;

	/** 进度条 */
	protected ProgressDialog progress;

	
	/** ListView使用的 - 加载时的文本 - 当数据读取完毕时也提示字符串 */
	public static String loadMessage = "正在读取数据...";
	/**
	 * Built once per instance from the value loadMessage has at construction time, so a later
	 * change to the static loadMessage does not alter this array.
	 */
	protected String[] loadData = new String[] {loadMessage};
	/** 空数据时提示 */
	protected String[] noData = new String[] { "暂无数据" };

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		aty = this;
		// 利用AndroidQuery组件绑定视图
		aq = new AQuery(aty);
		// 构建进度对象
		buildProgressDialog();
		// ListView的初始化
		initListViewAdapter();
		// Default top bar with an empty title and the back button shown; calling
		// setTitleAndBackButton again replaces it.
		setTitleAndBackButton("", true);
	}
	
	/**
	 * Writes the title into topbar_title and switches topbar_goback_btn between visible and gone;
	 * gone also frees the button's layout space.
	 */
	public void setTitleAndBackButton(String title, boolean showBackButton) {
		aq.id(R.id.topbar_title).text(title);
		if(showBackButton) {
			aq.id(R.id.topbar_goback_btn).visible();
		} else {
			aq.id(R.id.topbar_goback_btn).gone();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取数据通过此方法
	 * @param url
	 * @param params
	 * @param showProgress
	 */
	public void ajax(String url, Map<String, Object> params, boolean showProgress) {
		// 4: 由AQuery根据参数自动选择请求方式
		ajax(url, params, showProgress, AQuery.METHOD_DETECT);
	}
	/**
	 * 获取数据通过此方法
	 * @param url 请求URL
	 * @param params 参数
	 * @param showProgress 是否需要进度条提示
	 * @param method 请求方式
	 */
	@SuppressWarnings({ "unchecked"})
	protected void ajax(String url, Map<String, Object> params, boolean showProgress, int method) {
		 Log.i(TAG, url);
		// 响应回调
		AjaxCallback<JSONObject> responseDataCallback = new AjaxCallback<JSONObject>() {
						
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				
				// Forwards to the instance method, so response handling can be overridden without
				// touching this anonymous callback.
				responseDataCallback(url, object, status);
				
			}
		};
		// With METHOD_DETECT, AQuery sends a POST when params are present and a GET when they are
		// not.
		responseDataCallback.params(params);
		// This setter is static, so the 30000 ms (30 s) timeout applies to every AQuery request
		// made after this point, not only to this one.
		AjaxCallback.setTimeout(30000);
		responseDataCallback.url(url).type(JSONObject.class).method(method);
		if (showProgress) {
			progress.setMessage(loadMessage);
			// AQuery shows this dialog while the request runs and dismisses it when the reply
			// arrives.
			aq.progress(progress).ajax(responseDataCallback);
		} else {
			aq.ajax(responseDataCallback);
		}
	}
	
	/**
	 * 负责Json的解析和回调的实现
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	protected void responseDataCallback(String url, JSONObject json, AjaxStatus status) {
		int code;
		String title;
		String content;
		String data;
		// First branch is on the HTTP status. A 200 parses the body, and NETWORK_ERROR and 500 go
		// to their own hooks. Any other status only shows a generic toast and calls no hook.
		switch (status.getCode()) {
		case 200:
			// Any reply from the server marks the network as reachable (1); a network error sets
			// it to -1 instead.
			GlobalApplication.NETWORK_STATUS = 1;
			if (json == null) {
				// A 200 with no JSON body ends here, and no callback hook runs.
				return;
			}
			MobileJsonResult result;
			try {
				result = JSONHelper.parseObject(json, MobileJsonResult.class);
				// A StatusCode field selects the capitalised field set. Otherwise the same JSON
				// is parsed again with the lowercase field names.
				if (json.has("StatusCode")) {
					code = result.ResultCode;
					title = result.Title;
					content = result.Content;
					data = result.Extend;
				} else {
					MobileJsonResultLower smallResult = JSONHelper.parseObject(json, MobileJsonResultLower.class);
					code = smallResult.resultCode;
					title = smallResult.title;
					content = smallResult.content;
					data = smallResult.extend;
				}
				Log.v(TAG, code + ":" + data + " : " + title + " : " + content);
				// Second branch is on the result code from the body; a code that matches none of
				// the four cases runs no callback and shows nothing.
				switch (code) {
				// 1. 需要登录，必须强制用户去登录
				case ResultCode.NEED_LOGIN:
					callbackNeedLogin();
					break;
				// 2. 操作成功，直接返回
				case ResultCode.SUCCESS:
					callbackSuccess(url, data);
					break;
				// 3. 请求失败，展示错误信息，并返回
				case ResultCode.FAIL:
					callbackError(url, title, content);
					break;
				// 4. 提示信息，展示信息，并返回
				case ResultCode.TIP_WARN:
					callbackTipWarn(url, title, content, data);
				}
			} catch (Exception e) {
				// The callbacks run inside this try, so exceptions from subclass overrides are
				// also caught here and shown as a server error.
				e.printStackTrace();
				callbackServiceError(url);
			}
			break;
		case AjaxStatus.NETWORK_ERROR:
			GlobalApplication.NETWORK_STATUS   = -1;
			callbackNetworkError(url);
			break;
		case 500:
			GlobalApplication.NETWORK_STATUS = 1;
			callbackServiceError(url);
			break;
		default:
			GlobalApplication.NETWORK_STATUS = 1;
			// For example, a 404 lands here and only shows call_tip_error_str.
			GlobalApplication.showToast(getString(R.string.call_tip_error_str));
			break;
		}

	}

	/**
	 * 用户请求时网络出现错误
	 */
	protected void callbackNetworkError(String url) {
		// Asks the system connectivity service whether a network is up, to tell a timeout on a
		// live connection apart from having no connection at all.
		ConnectivityManager manager = (ConnectivityManager) GlobalApplication.CONTEXT.getSystemService(CONNECTIVITY_SERVICE);
		if (manager != null && manager.getActiveNetworkInfo() != null
				&& manager.getActiveNetworkInfo().isAvailable()) {
			// An active, available network means the request itself failed, so it is reported as a
			// timeout.
			GlobalApplication.showToast(getResources().getString(
					R.string.gobal_tip_network_request_timed_out));
		} else {
			// With no network, the networkErrorTips dialog is shown only while NETWORK_STATUS is
			// 1. Setting it to 0 makes later calls in this state show the plain toast instead.
			if (GlobalApplication.NETWORK_STATUS == 1) {
				GlobalApplication.networkErrorTips(this);
				GlobalApplication.NETWORK_STATUS = 0;
			} else {
				GlobalApplication.showToast(getResources()
						.getString(R.string.gobal_tip_network_or_connection_error));
			}
		}
	}

	/**
	 * 一般的提示
	 * 
	 * @param url
	 * @param title
	 * @param content
	 */
	protected void callbackTipWarn(String url, String title, String content, String extenddata) {
		// The base version shows only content; title and extenddata are passed on for overrides.
		GlobalApplication.showToast(content);
	}

	/**
	 * 操作错误
	 * 
	 * @param url
	 * @param title
	 * @param content
	 */
	protected void callbackError(String url, String title, String content) {
		GlobalApplication.showToast(content);
	}

	/**
	 * 服务器内部发生错误
	 * 
	 * @param url
	 */
	protected void callbackServiceError(String url) {
		// 处理服务端的错误返回
		GlobalApplication.showToast(getResources().getString(
				R.string.gobal_tip_service_error));
	}

	/**
	 * 操作成功后的回调 (在返回的extenddata字段中需要做相应的判断)
	 * 
	 * @param url 请求url
	 * @param extenddata 成功后返回的数据
	 */
	protected void callbackSuccess(String url, String extenddata) {
		// The base version only logs. extenddata is the raw Extend or extend string from the body,
		// and an override has to parse it itself.
		Log.i("callbackSuccess", "url="+url+"extenddata="+extenddata);
		return;
	}

	/**
	 * 需要登录时的处理
	 */
	protected void callbackNeedLogin() {
		//需要登录，用户未登录情况
		startActivityForResult(new Intent(this, AgentLoginActivity.class), 1);
	}

	/**
	 * ListView(下拉，加载)不同界面的初始化都需要重写 一般性开发不需要重写
	 */
	public void initListViewAdapter() {
	}

	@Override
	protected void onStart() {

		super.onStart();
		Log.i(TAG, "---------onStart ");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Umeng analytics and JPush each expect this resume/pause pair from every activity; making
		// the calls here covers all subclasses.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		Log.i(TAG, "---------onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		Log.i(TAG, "---------onPause ");
	}

	@Override
	protected void onStop() {

		super.onStop();
		Log.i(TAG, "---------onStop ");
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		Log.i(TAG, "---------onRestart ");
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to a
		// finished activity; this relies on onCreate having built progress.
		progress.dismiss();
		super.onDestroy();

	}



	/**
	 * 构建进度对象
	 */
	protected void buildProgressDialog() {

		// A spinner that the back key can cancel but a touch outside cannot; ajax and
		// showProgressDialog both reuse this single instance.
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setInverseBackgroundForced(false);
		progress.setCanceledOnTouchOutside(false);
	}



	/**
	 * 显示进度对象
	 */
	public void showProgressDialog(String message) {
		// A dialog that is already showing is dismissed first, then shown again with the new
		// message.
		if (progress.isShowing()) {
			progress.dismiss();
		}
		progress.setMessage(message);
		progress.show();
	}
	/**
	 * 隐藏进度对象
	 */
	public void dismissProgressDialog() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * @Description(描述) : 有需要登录的操作，都需要先判断用户是否已在本地登录，如果未登录，就提示用户登录账号
	 * @return true: is logined, false:
	 */
	public boolean checkIfLogined() {
		// Being logged in means only that the current user's agentTel is non-empty according to
		// StringUtil.notEmpty; no server check is made.
		if (StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)) {
			return true;
		} else {
			return false;
		}
	}
	/**返回上一页*/
	public void goBack(View v) {
		finish();
	}
}
