/*
 * Sets up process-wide services at startup and exposes them through static fields and helpers used
 * across the app. onCreate stores the application context, installs CrashHandler and configures
 * the AQuery cache. It then picks MiPush on MIUI devices or JPush elsewhere, loads the saved user
 * through SharePreferenceUtil, and starts the Umeng and Mob SDKs. The toast helpers and push
 * alias/tag methods read CONTEXT, sharePreferenceUtil and isMiui, so they need onCreate to have
 * run first. setAliasAndTags and unSetAliasAndTags mirror each other, switching the push identity
 * between logged-in and logged-out.
 */
package com.telretra.sojourn.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushService;

import com.androidquery.util.AQUtility;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;
import com.telretra.sojourn.R;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.util.JPushManager;
import com.telretra.sojourn.util.MIUIUtil;
import com.telretra.sojourn.util.SharePreferenceUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalApplication extends Application {
	private static final String TAG = GlobalApplication.class.getSimpleName();

    /**
     * Application context, assigned first in onCreate; the static helpers here and
     * ApplicationUpdates read it.
     */
    public static Context CONTEXT;
    public static JPushInterface jPushInterface;
    public static SharePreferenceUtil sharePreferenceUtil;
    public static int NETWORK_STATUS = 1;
    public static ClipboardManager clipboard; // 系统剪切板
    /**
     * Loaded once in onCreate from preferences; ApplicationUpdates reads its agentTel to decide
     * preview eligibility.
     */
    public static AgentEntity CURRENT_USER;
    /**
     * Chooses between the MiPush and JPush branches in onCreate and in both alias/tag methods.
     */
    public static boolean isMiui;
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else because the push setup below passes CONTEXT rather than
        // this.
        CONTEXT = getApplicationContext();

        Log.i(TAG, "幸福客应用启动中...");

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        AQUtility.setDebug(Define.DEBUG);

        // The cache directory is set only when external storage is mounted writable; otherwise no
        // directory is set here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = Environment.getExternalStorageDirectory();
            AQUtility.setCacheDir(new File(cacheDir, "xingfuke_cache"));
        }
        isMiui = MIUIUtil.isMIUI();
        // On MIUI, MiPush is registered, and JPush's PushService, DownloadService and push are
        // stopped, so only one push channel runs.
        if(isMiui){
            initMiPush();
            stopService(new Intent(CONTEXT, PushService.class));
            stopService(new Intent(CONTEXT, DownloadService.class));
            JPushInterface.stopPush(CONTEXT);
        }else{
            JPushManager.getInstance().initJPush(CONTEXT,Define.DEBUG);
        }

        // Must come before CURRENT_USER is read, and before ApplicationUpdates or the alias
        // methods touch sharePreferenceUtil.
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this, Define.SAVE_USER);
        CURRENT_USER = sharePreferenceUtil.getAgent();

        // 缓存清理
        long triggerSize = 30 * 1000 * 1000;
        long targetSize = 10 * 1000 * 1000;
        // Cleanup starts once the cache exceeds 30,000,000 bytes and trims it toward 10,000,000
        // bytes, off the main thread.
        AQUtility.cleanCacheAsync(this, triggerSize, targetSize);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_APP_KEY");
        MobSDK.init(CONTEXT, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    private void initMiPush(){
        // Registration happens only in the app's main process; other processes of the package skip
        // it but still install the logger below.
        if (shouldInit()) {
            MiPushClient.registerPush(GlobalApplication.CONTEXT, APP_ID, APP_KEY);
        }

        // MiPush SDK log lines are sent to Log.d under this class's tag; setTag discards its
        // argument.
        Logger.setLogger(this, new LoggerInterface() { // 设置log

            public void setTag(String tag) {
            }// 设置tag

            public void log(String content, Throwable t) {
                Log.d(TAG, content);
            }

            public void log(String content) {
                Log.d(TAG, content);
            }
        });

    }

    /**
     * True only when a running process entry has this pid and a name equal to the package name. A
     * secondary process such as ":push" has a different name and gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * resumePush re-enables JPush after a stopPush such as the one onCreate issues on MIUI.
     */
    private void initJPush(){
        JPushInterface.init(this);

        jPushInterface = new JPushInterface();
        JPushInterface.setDebugMode(Define.DEBUG);    // 设置开启日志,发布时请关闭日志


        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this,
                R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.layoutIconDrawable = R.drawable.ic_launcher;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        JPushInterface.resumePush(CONTEXT);
    }

    /**
     * The platform does not call onTerminate on real devices, so nothing should depend on this
     * log.
     */
    public void onTerminate() {
        Log.e(TAG, "又一套应用终止");
        super.onTerminate();
    }

    /**
     * Toast.makeText needs a looper thread, normally the main thread; use showToastThread
     * elsewhere.
     */
    public static void showToastLong(String toast) {
        Toast.makeText(CONTEXT, toast, Toast.LENGTH_LONG).show();
    }

    public static void showToast(String toast) {
        Toast.makeText(CONTEXT, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callable from any thread because each call starts its own looper thread rather than posting
     * to the caller's.
     */
    public static void showToastThread(final String toast) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without Looper.prepare, Toast.makeText on a plain thread throws for lack of a
                // looper.
                Looper.prepare();
                Toast t = Toast.makeText(CONTEXT, toast, Toast.LENGTH_SHORT);
                // The toast shows and hides on this thread's looper, which ends once it is hidden.
                t.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Looper.myLooper().quit();
                    }
                });
                t.show();
                // loop() blocks this thread until the detach listener calls quit(), then run()
                // returns.
                Looper.loop();
            }
        }).start();
    }

    /**
     * Needs an Activity context, because an AlertDialog shown from the application context fails.
     * The catch only prints the error, so no dialog appears then.
     */
    public static void networkErrorTips(final Context context) {
        try {
            Dialog dialog = new AlertDialog.Builder(context).setTitle("网络错误").setMessage("您的设备网络无法链接，请检查您的网络设置")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // Outside touches do not dismiss it, so the user has to choose settings or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 极光设置别名，设置Tags
     * <p>
     * 小米兼容到小米设置别名和Topic
     */
    public static void setAliasAndTags() {
        // Every current MiPush topic is dropped first, so topics from an earlier city or login
        // state don't linger. The alias becomes the saved agent's agentTel. Both branches need a
        // saved agent and a current city.
        if(isMiui){
            List<String> currentTopic = new ArrayList<>();
            currentTopic = MiPushClient.getAllTopic(CONTEXT);
            for (int i = 0;i<currentTopic.size();i++){
                MiPushClient.unsubscribe(CONTEXT, currentTopic.get(i), null);
            }
            String registerId = sharePreferenceUtil.getMIRegisterId();
            MiPushClient.setAlias(CONTEXT, sharePreferenceUtil.getAgent().agentTel, registerId);
            MiPushClient.unsubscribe(CONTEXT, "unLogin", null);
            MiPushClient.subscribe(CONTEXT, "alreadyLogin", null);
            String cityId = GlobalApplication.sharePreferenceUtil.getCurrentCity().cityId;
            // The topic name embeds the city, e.g. cityId 21 subscribes "city_21".
            MiPushClient.subscribe(CONTEXT, "city_"+ cityId, null);
        }else {
            // The JPush branch sends a whole tag set with the login, city and version tags in one
            // setTags call.
            Set<String> tags = new HashSet<>();
            tags.add("alreadyLogin");
            tags.add("city_" + sharePreferenceUtil.getCurrentCity().cityId);
            // Dots in the version name become underscores, e.g. 2.3.1 yields version_2_3_1.
            tags.add("version_" + Define.getVerName(CONTEXT).replace('.', '_'));
            JPushManager.getInstance().setAlias(CONTEXT, sharePreferenceUtil.getAgent().agentTel);
            JPushManager.getInstance().setTags(CONTEXT, tags);
        }
    }

    /**
     * 极光清除别名，设置Tags
     * <p>
     * 小米清除别名和Topic
     */
    public static void unSetAliasAndTags() {
        // Mirrors setAliasAndTags: all topics are cleared and only unLogin is subscribed.
        if(isMiui){
            List<String> currentTopic = new ArrayList<>();
            currentTopic = MiPushClient.getAllTopic(CONTEXT);
            for (int i = 0;i<currentTopic.size();i++){
                MiPushClient.unsubscribe(CONTEXT, currentTopic.get(i), null);
            }
            MiPushClient.subscribe(CONTEXT, "unLogin", null);
            String registerId = sharePreferenceUtil.getMIRegisterId();
            // 登出时保存的用户已清空，按已设置的别名清除
            for (String alias : MiPushClient.getAllAlias(CONTEXT)) {
                MiPushClient.unsetAlias(CONTEXT, alias, registerId); // 默认登出的时候清楚别名
            }
        }else{
            // The tag set sent holds only unLogin and the version tag, and the alias becomes the
            // literal "unLogin".
            Set<String> tags = new HashSet<>();
            tags.add("unLogin");
            tags.add("version_" + Define.getVerName(CONTEXT).replace('.', '_'));
            JPushManager.getInstance().setTags(CONTEXT, tags);
            JPushManager.getInstance().setAlias(CONTEXT, "unLogin");
        }
    }
}
