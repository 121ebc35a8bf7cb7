package com.brireren.rewardingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brireren.rewardingapp.Activities.Splash_Screen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * The README's start example: Robolectric plays the phone. It starts the backend stand-in from stubs/,
 * launches Splash_Screen as the launcher does, lets its 3 s pass and opens the screen that it sends the user to.
 * -Daccount=EMAIL stores that account first, as an earlier sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start(Integer.getInteger("stub.port"), System.getProperty("stub.data"));
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("sharedprefs", Context.MODE_PRIVATE).edit()
                    .putString("email", account).commit();
        }

        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        System.out.println("Opened Splash_Screen");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(screen, next).setup();
        System.out.println("Splash_Screen opened " + screen.getSimpleName());
    }
}
