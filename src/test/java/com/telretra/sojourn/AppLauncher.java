/*
 * Follows the app's screens from its launcher intent. Each screen is built through its full
 * startup, its visible text is printed, and the main looper is advanced three seconds. The
 * activity that screen asked to start becomes the next screen. The walk ends after five screens or
 * when a screen starts nothing, and the backend is stopped only if this test started it.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretra.sojourn.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does (README: mvn -q test -Dtest=AppLauncher): the replacement
 * backend in-process, or the one given as -Dsojourn.server=http://127.0.0.1:PORT, Define pointed
 * at it, then the manifest's launcher intent; it lets the splash run and prints what each screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String base = System.getProperty("sojourn.server");
        // No backend is started when sojourn.server names one, so server stays null.
        Backend server = base == null ? Backend.start(0) : null;
        AppTest.pointAt(base != null ? base : server.url());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
            for (int i = 0; screen != null && i < 5; i++) {
                print(screen);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Intent next = shadowOf(screen).getNextStartedActivity();
                // The next activity's class is loaded by the name in its intent, so only intents
                // that name a component can be followed.
                screen = next == null ? null : (Activity) Robolectric
                        .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(texts);
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped along with all its
     * children, and empty texts are left out.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
