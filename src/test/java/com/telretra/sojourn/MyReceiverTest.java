/*
 * Robolectric tests of the JPush broadcast receiver. push() builds the broadcast the JPush client
 * would send, with a fixed title, message and id plus a JSON extra. It delivers the broadcast to
 * the app's own package and drains the main looper so the receiver's work is done before any
 * assertion. The tests check three behaviours. An opened push starts the message centre while
 * MainActivity is alive, and the launcher StartActivity once it has been destroyed. A received
 * push posts a notification only when its extra has a "sound" key. A received push also updates
 * the unread count on the main tab bar.
 */
package com.telretra.sojourn;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A JPush broadcast reaching app/MyReceiver. */
public class MyReceiverTest extends AppTest {
    private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /**
     * The extra is JSON whose param_0 value is itself a JSON string, escaped twice, holding an
     * operateType and an empty operateId. It has no "sound" key.
     */
    private static final String EXTRA = "{\"param_0\":\"{\\\"operateType\\\":\\\"timeOutList\\\",\\\"operateId\\\":\\\"\\\"}\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast the JPush client sends for a push. */
    private void push(String action, String extra) {
        // Category and package are both the app's package name, so the broadcast reaches this
        // app's receiver.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "超时提醒").putExtra("cn.jpush.android.MESSAGE", "您有客户超时未跟进")
                .putExtra("cn.jpush.android.MSG_ID", "9001").putExtra("cn.jpush.android.EXTRA", extra));
        // The broadcast is queued on the main looper; idling it runs the receiver and whatever it
        // posts.
        ShadowLooper.idleMainLooper();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void anOpenedPushLeadsToTheMessageCentre() throws Exception {
        signIn("13800138000");
        // The controller is kept so the test can tear MainActivity down later and send the same
        // push to a dead main screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push(OPENED, EXTRA);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationsActivity.class.getName(), next.getComponent().getClassName());
        // The activity is started from a receiver's context rather than an activity, so the intent
        // must carry NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PushNotificationsActivity centre = start(PushNotificationsActivity.class, next);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.topbar_goback_btn).getVisibility());
        // The message centre fills its list asynchronously, and 20 rows mark its first answer.
        waitUntil(() -> centre.getmAdapter().getCount() == 20);

        // After MainActivity is destroyed, the identical push must restart the app through its
        // launcher entry instead.
        main.pause().stop().destroy();
        push(OPENED, EXTRA);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void aReceivedPushWithASoundPostsTheAppsOwnNotification() throws Exception {
        signIn("13800138000");
        start(MainActivity.class);
        push(RECEIVED, EXTRA);
        // EXTRA carries no "sound" key, so nothing is posted here.
        assertEquals(0, notifications().size());

        // The replacement inserts "sound":"ding" as the first key and keeps param_0 as it was.
        push(RECEIVED, EXTRA.replace("{\"param_0\"", "{\"sound\":\"ding\",\"param_0\""));
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("超时提醒", shadowOf(n).getContentTitle());
        assertEquals("您有客户超时未跟进", shadowOf(n).getContentText());
        // Defaults are exactly lights and vibrate; any extra bit, such as the default sound, fails
        // this equality.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // tapping it is handled as an opened push
        n.contentIntent.send();
        // The pending intent's broadcast is also queued, so the looper is idled before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(PushNotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReceivedPushRefreshesTheUnreadCount() throws Exception {
        signIn("13800138000");
        MainActivity main = start(MainActivity.class);
        // tab 1, as the TabHost starts it; it shows the unread count on the tab bar
        start(ProjectAgentActivity.class, new Intent(main, ProjectAgentActivity.class));
        // The tab shows the unread count of 5 only after its own request answers.
        waitUntil(() -> main.messageBtn.getText().toString().equals("5"));
        PushSettingActivity settings = start(PushSettingActivity.class);
        // The settings screen's requestPush runs first and its toast is awaited. Only then does a
        // received push, here carrying only a sound key, raise the count from 5 to 6.
        toastAfter(() -> settings.requestPush(null));
        push(RECEIVED, "{\"sound\":\"ding\"}");
        waitUntil(() -> main.messageBtn.getText().toString().equals("6"));
        assertEquals(View.VISIBLE, main.messageBtn.getVisibility());
    }
}
