package com.brireren.rewardingapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebsiteViewsTest {
    private static final DatabaseReference DB = FirebaseDatabase.getInstance().getReference("rewarding-app");

    @Test
    public void viewedSiteAfter100sPaysTenCoinsAndTakesItsView() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
        TestSupport.addUsersData("alice@example.com", "500");
        String own = site("alice@example.com", "http://own.invalid/", "5");
        String used = site("bob@example.com", "http://used.invalid/", "0");
        String first = site("bob@example.com", "http://first.invalid/", "2");
        site("bob@example.com", "http://second.invalid/", "1");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.nav_websites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.load_web);
        TestSupport.waitFor(() -> "http://first.invalid/".equals(shadowOf(web).getLastLoadedUrl()));
        assertNull(TestSupport.read(used));
        assertEquals("5", TestSupport.read(own + "/views"));

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://first.invalid/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("500", activity.coins_main.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("http://second.invalid/", shadowOf(web).getLastLoadedUrl());
        assertEquals("510", activity.coins_main.getText().toString());
        assertEquals("510", TestSupport.prefs().getString("coins", null));
        assertEquals("1", TestSupport.read(first + "/views"));
        assertEquals("510", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
    }

    /** Stores a website campaign and returns its path. */
    private static String site(String user, String url, String views) {
        DatabaseReference ref = DB.child("User-Videos").push();
        ref.setValue(Map.of("type", "Web", "web_url", url, "user_id", user, "views", views, "total_coins_cost", "20"));
        return "rewarding-app/User-Videos/" + ref.getKey();
    }

}
