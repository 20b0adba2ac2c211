package com.telretra.sojourn;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    private StartActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return start(StartActivity.class, intent);
    }

    @Test
    public void withoutSavedUserTheLoginScreenOpens() {
        StartActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
        AgentLoginActivity login = start(AgentLoginActivity.class, next);
        assertTrue(login.findViewById(R.id.editPhone) instanceof EditText);
        assertTrue(login.findViewById(R.id.editPassword) instanceof EditText);
    }
}
