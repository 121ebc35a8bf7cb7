/*
 * Robolectric tests for Splash_Screen. After three seconds of looper time it must have opened
 * LoginActivity, or NavigationActivity when an account is stored. It also copies ad ids from the
 * adsetting list in Firebase into preferences. Each test starts from TestSupport.reset, so no
 * account or setting carries over.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brireren.rewardingapp.TestSupport;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private Intent startedAfterSplash() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstAdSettingReachesPrefsAndNoAccountOpensLogin() {
        Map<String, String> first = new HashMap<>();
        first.put("app_id", "app-1");
        first.put("banner_id", "banner-1");
        first.put("reward_id", "reward-1");
        // The key is spelled intetitial_id as stored, and the splash copies its value to the
        // "inter" preference.
        first.put("intetitial_id", "inter-1");
        Map<String, String> second = new HashMap<>(first);
        // The second entry differs only in banner_id, so banner-1 in preferences shows that the
        // first entry is the one used.
        second.put("banner_id", "banner-2");
        FirebaseDatabase.getInstance().getReference("adsetting").push().setValue(first);
        FirebaseDatabase.getInstance().getReference("adsetting").push().setValue(second);

        Intent next = startedAfterSplash();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("banner-1", TestSupport.prefs().getString("banner", null));
        assertEquals("reward-1", TestSupport.prefs().getString("reward", null));
        assertEquals("inter-1", TestSupport.prefs().getString("inter", null));
    }

    @Test
    public void placeholderEmailOpensLogin() {
        // "empty" in the email key counts as no account, the same as a missing key.
        TestSupport.prefs().edit().putString("email", "empty").commit();

        assertEquals(LoginActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void storedAccountOpensHome() {
        TestSupport.signIn("alice@example.com", "500");

        Intent next = startedAfterSplash();

        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The same pagechk "1" that a fresh sign-in sends.
        assertEquals("1", next.getStringExtra("pagechk"));
    }
}
