/*
 * Checks a JSON version list on the update server for a newer build, offers it in an
 * UpdateTipsDialog, downloads the APK with a progress dialog and hands it to the package
 * installer. checkNewVersion runs getServerVerCode on a background thread, which fills newVerCode,
 * newVerName, newApkName and updateContent. The thread then posts message codes to mHandler, whose
 * switch drives the rest. Message 1 opens the dialog, and the dialog's enter callback builds the
 * ProgressDialog and calls downFile. That worker posts 2 for progress, 3 to install through
 * doUpdate, or 4 and 5 on failure. checkAppUpdate limits automatic checks using the last-check
 * time kept in shared preferences.
 */
package com.telretra.sojourn.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.telretra.sojourn.MoreActivity;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.dialog.UpdateTipsDialog;
import com.telretra.sojourn.util.HttpRequestUtil;
import com.telretra.sojourn.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationUpdates {
	private static final String TAG = ApplicationUpdates.class.getSimpleName();

	private int newVerCode = 0;
	private String newVerName = "";
	private String newApkName = "";
	private String updateContent;

	/**
	 * Minimum gap between automatic checks in milliseconds: 1000 * 60 * 60 * 3 = 10,800,000 ms,
	 * which is three hours, compared in checkAppUpdate with the time since the stored last check.
	 */
	private int interval = 1000 * 60 * 60 * 3;

	private Context context = null;
	private ProgressDialog progress;
	private File apkFile;
	private Thread checkNewVersionThread;

	/**
	 * Stays null until a newer version is offered, then holds the dialog built in
	 * doNewVersionUpdate.
	 */
	public UpdateTipsDialog updateTipsDialog = null;
	/**
	 * Forwarded unchanged as the last constructor argument of UpdateTipsDialog, so it must be set
	 * before a check reaches doNewVersionUpdate.
	 */
	public boolean canGoback = true;

	public ApplicationUpdates(Context context) {
		this.context = context;
	}

	public void checkNewVersion() {
		// Only one check runs at a time; a call made while the previous thread is still alive is
		// ignored.
		if (checkNewVersionThread != null && checkNewVersionThread.isAlive()) {
			return;
		}
		checkNewVersionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "检查更新中...");
				// The time is stored before the request, so even a failed check delays the next
				// automatic one by the full interval.
				GlobalApplication.sharePreferenceUtil.setLastCheckAppUpdateTime(new Date().getTime());
				boolean gotServerVersion = getServerVerCode();
				if (gotServerVersion) {
					int currentCode = Define.getVerCode(GlobalApplication.CONTEXT);
					if (newVerCode > currentCode) {
						mHandler.sendEmptyMessage(1);
					} else if (newVerCode == currentCode && Define.isPreview) {
						newVerName = newVerName + "(正式版)";
						mHandler.sendEmptyMessage(1);
					} else {
						// The up-to-date toast is shown only when the check was started from
						// MoreActivity, so automatic checks elsewhere stay silent; a failed fetch
						// posts nothing at all.
						if (context.getClass().equals(MoreActivity.class)) {
							mHandler.sendEmptyMessage(0);
						}

					}

				}
			}
		});
		checkNewVersionThread.setPriority(Thread.NORM_PRIORITY + 2);
		// As a daemon, the check thread never keeps the process alive on its own.
		checkNewVersionThread.setDaemon(true);
		checkNewVersionThread.start();

	}

	/**
	 * Runs on the looper of the thread that constructs this object. Codes: 0 up to date, 1 show
	 * the dialog, 2 progress in KB under "size", 3 download done, 4 protocol error, 5 network
	 * error; codes 2 to 5 rely on progress having been built in enter().
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GlobalApplication.showToast("当前版本已是最新版，无需更新");
				break;
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				Bundle b = msg.getData();
				int tempSize = b.getInt("size");
				progress.setProgress(tempSize);
				// Progress and max are both in KB, so the completion toast fires once the
				// downloaded KB count reaches the max.
				if (progress.getProgress() == progress.getMax()) {
					GlobalApplication.showToast("下载完成");
				}
				break;
			case 3:
				progress.cancel();
				doUpdate();
				break;
			case 4:
				progress.cancel();
				GlobalApplication.showToast("客户端协议异常，下载失败");
				break;
			case 5:
				progress.cancel();
				GlobalApplication.showToast("网络出现异常，下载失败");
				break;
			default:
				break;
			}
		}
	};

	public static boolean hasSDcard() {
		String state = Environment.getExternalStorageState();
		// Only the exact MEDIA_MOUNTED state counts; read-only or removed storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 获得服务器上面的版本号
	private boolean getServerVerCode() {
		// Only the first array element is read. An empty array leaves every version field as it
		// was and still returns true. A missing key or a non-numeric code resets newVerCode to -1
		// and returns false.
		try {
			String verjson = HttpRequestUtil.getContent(Define.UPDATE_SERVER + Define.UPDATE_VERJSON);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);

				// 当前用户手机号在体验名单中时使用体验版
				try {
					String phone = obj.getString("phone_preview");
					int verCode_preview = Integer.parseInt(obj.getString("verCode_preview"));
					int verCode = Integer.parseInt(obj.getString("verCode"));
					// The preview build wins only when its code beats the release code, differs
					// from the installed code, and the user's agentTel is a substring of
					// phone_preview; e.g. preview 12, release 11, installed 11 and a listed number
					// selects 12.
					if (verCode_preview > verCode
							&& verCode_preview != Define.getVerCode(GlobalApplication.CONTEXT) && StringUtil.notEmpty(phone)
							&& StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)
							&& phone.contains(GlobalApplication.CURRENT_USER.agentTel)) {
						newVerCode = Integer.parseInt(obj.getString("verCode_preview"));
						newVerName = obj.getString("verName_preview") + "(体验版)";
						newApkName = obj.getString("apkname_preview");
					} else {
						newVerCode = Integer.parseInt(obj.getString("verCode"));
						newVerName = obj.getString("verName");
						newApkName = obj.getString("apkname");
					}
					// Release notes are fetched on the same background thread; if that fetch
					// fails, the notes are an empty string and the check still succeeds.
					updateContent = getServerUpdatedContent();
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private String getServerUpdatedContent() {
		String content = "";
		try {
			// The version code is repeated as the query string, e.g. code 25 requests "25.html?25"
			// under UPDATE_SERVER.
			content = HttpRequestUtil.getContent(Define.UPDATE_SERVER + newVerCode + ".html?" + newVerCode);
		} catch (Exception e) {
		}
		return content;
	}

	private void doNewVersionUpdate() {
		try {
			StringBuffer sb = new StringBuffer();
			// Missing notes give an empty summary, so Html.fromHtml always receives a non-null
			// string.
			if (StringUtil.notEmpty(updateContent))
				sb.append(updateContent);
			Spanned summary = Html.fromHtml(sb.toString());
			// The download starts only from enter(), where the ProgressDialog is created, so
			// progress is unset until the user accepts.
			updateTipsDialog = new UpdateTipsDialog(context, newVerName, summary, new UpdateTipsDialog.DialogCallback() {
				@Override
				public void enter() {
					progress = new ProgressDialog(context);
					progress.setTitle("正在下载");
					progress.setMessage("请稍候...");
					progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置下载进度条的样式
					progress.setIndeterminate(false);// 设置进度条是否为不明确
					progress.setCancelable(false);// 取消与否
					progress.setInverseBackgroundForced(false);
					progress.setCanceledOnTouchOutside(false);
					downFile(Define.UPDATE_SERVER + newApkName);
				}
			}, canGoback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载新apk
	private void downFile(final String url) {
		// The dialog is shown on the calling thread before the worker starts streaming.
		progress.show();
		final HttpClient client = new DefaultHttpClient();
		final HttpGet get = new HttpGet(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// Max is kept in KB to match the "size" values posted below.
					progress.setMax((int) length / 1024);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						StringBuffer sb = new StringBuffer();
						if (hasSDcard()) {
							sb.append(Environment.getExternalStorageDirectory() + "/xfkApkDownCache/");
						} else {
							sb.append(Environment.getRootDirectory().getPath() + "/xfkApkDownCache/");
						}
						File filed = new File(sb.toString());
						if (!filed.exists()) {
							filed.mkdirs();
						}
						// The target name is the last path segment of newApkName, e.g.
						// "apk/app-2.1.apk" is written as "app-2.1.apk" in the external storage
						// root.
						apkFile = new File(Environment.getExternalStorageDirectory(), new File(newApkName).getName());
						fileOutputStream = new FileOutputStream(apkFile);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// count is the running byte total; each non-empty read posts it as
							// whole KB, e.g. after 5,000 bytes the bar shows 4.
							if (ch > 0) {
								Message msg = new Message();
								msg.what = 2;
								msg.getData().putInt("size", count / 1024);
								mHandler.sendMessage(msg);
							}
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Install follows any run that raised no ClientProtocolException or
					// IOException.
					mHandler.sendEmptyMessage(3);
				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(4);
				} catch (IOException e) {
					mHandler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	// 更新apk
	private void doUpdate() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			// From API 24 a file URI cannot be handed to another app, so a content URI from the
			// "<package>.FileProvider" authority is used with a read grant.
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(context, context.getPackageName()+".FileProvider", apkFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(apkFile);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 距上次检查超过间隔时检测更新
	public void checkAppUpdate() {
		// The stored value is epoch milliseconds as text, and with none stored a check runs at
		// once. E.g. a check 2 hours ago gives 7,200,000 < 10,800,000, so nothing runs. A
		// non-numeric value throws, is logged, and skips the check.
		try {
			String lastCheckAppUpdateTime = GlobalApplication.sharePreferenceUtil.getLastCheckAppUpdateTime();
			if (StringUtil.notEmpty(lastCheckAppUpdateTime)) {
				if (new Date().getTime() - Long.parseLong(lastCheckAppUpdateTime) >= interval) {
					checkNewVersion();
				}
			} else {
				checkNewVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
