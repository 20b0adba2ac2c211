/*
 * Receives JPush broadcasts and acts according to their action. For a received notification whose
 * EXTRA JSON has a "sound" key, it posts its own notification with that sound, and tapping it
 * sends a NOTIFICATION_OPENED broadcast carrying the same EXTRA. For an opened notification, it
 * parses the EXTRA and opens the message center when the static MainActivity.instance is set, or
 * the start screen otherwise, then reports the open to JPush. Registration and unknown actions
 * return early. An exception that escapes the branches is reported to MobclickAgent and opens the
 * start screen, which skips the unread-count refresh at the end.
 */
package com.telretra.sojourn.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.telretra.sojourn.MainActivity;
import com.telretra.sojourn.ProjectAgentActivity;
import com.telretra.sojourn.PushNotificationsActivity;
import com.telretra.sojourn.R;
import com.telretra.sojourn.StartActivity;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.util.StringUtil;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String registrationId = JPushInterface.getRegistrationID(context);
                return;
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.i(TAG, "接收到推送下来的通知");
                // A missing bundle or a non-JSON EXTRA is only printed here, so the method still
                // falls through to the unread-count refresh.
                try {
                    String extra = bundle.getString("cn.jpush.android.EXTRA");
                    Log.i(TAG, "参数: " + extra);
                    JSONObject dataInfo = new JSONObject(extra);
                    // Without a "sound" key, this receiver posts nothing.
                    if (dataInfo.has("sound")) {
                        processCustomMessage(context, bundle, dataInfo.getString("sound"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.i(TAG, "用户点击打开了通知");
                // 在这里可以自己写代码去定义用户点击后的行为
                String extra = "";
                try {
                    extra = bundle.getString("cn.jpush.android.EXTRA");
                    Log.i(TAG, "参数: " + extra);
                    // param_0 holds JSON as a string, so the payload is parsed twice, e.g.
                    // {"param_0":"{\"operateType\":\"1\",\"operateId\":\"9\"}"}. A parse failure
                    // is printed, and the navigation below still runs.
                    String params = new JSONObject(extra).getString("param_0");
                    JSONObject info = new JSONObject(params);
                    String operateType = info.getString("operateType");
                    String operateId = info.getString("operateId");
                    // 这里需要根据具体推送消息内容唯一标识做出的相应动作确定跳转到哪个界面
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (MainActivity.instance != null) {
                    Intent i = new Intent(context, PushNotificationsActivity.class);  // 消息中心
                    // NEW_TASK is required because the receiver's Context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("from", "push");
                    context.startActivity(i);
                } else {
                    openStartActivity(context);
                }


                // For taps on notifications from processCustomMessage, the intent carries only
                // EXTRA, so the message id passed here is null.
                JPushInterface.reportNotificationOpened(context, bundle.getString("cn.jpush.android.MSG_ID"));
                return;
            } else {
                Log.d(TAG, "Unhandled intent - " + intent.getAction());
                return;
            }
        } catch (Exception e) {
            // For example, a null bundle in the opened branch is caught by the inner catch, still
            // navigates, then throws at the open report and lands here, so the start screen is
            // opened as well.
            MobclickAgent.reportError(context, e);
            openStartActivity(context);
            return;
        }
        try {
            // Reached only after NOTIFICATION_RECEIVED. The unread count loads off the receiver's
            // thread through tab 1, which shows it on the tab bar; any error is ignored.
            if (ProjectAgentActivity.instance != null) { //更新未读消息
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ProjectAgentActivity.instance.loadUnReadMessage();
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    private void processCustomMessage(Context context, Bundle bundle, String sound) {

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(bundle.getString("cn.jpush.android.TITLE"));
        builder.setContentTitle(bundle.getString("cn.jpush.android.TITLE"));
        builder.setContentText(bundle.getString("cn.jpush.android.MESSAGE"));

        builder.setAutoCancel(true);

        builder.setSmallIcon(R.drawable.ic_launcher);
        // Sound is left out of the defaults, so the raw resource set below, if there is one, is
        // the only sound.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        Notification notification = builder.build();

        if (StringUtil.notEmpty(sound)) {
            // The sound value is a raw resource name. getIdentifier returns 0 when no such
            // resource exists, which leaves the notification without sound.
            int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            if (resId > 0) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // Seconds since the epoch serve as both the notification id and the PendingIntent request
        // code. Two pushes in the same second therefore share both, and the later one replaces the
        // earlier, with FLAG_UPDATE_CURRENT swapping in its EXTRA.
        int noticeId = (int) (System.currentTimeMillis() / 1000);

        Intent resultIntent = new Intent();
        resultIntent.addCategory(GlobalApplication.CONTEXT.getPackageName());
        resultIntent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        resultIntent.putExtra("cn.jpush.android.EXTRA", bundle.getString("cn.jpush.android.EXTRA"));
        PendingIntent pendingResultIntent = PendingIntent.getBroadcast(context, noticeId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pendingResultIntent;

        notifyMgr.notify(noticeId, notification);
    }

    /**
     * Opens StartActivity as a launcher entry in a new task, resetting an existing task of the app
     * if needed.
     */
    private void openStartActivity(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClass(context, StartActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
    }
}
