/*
 * Robolectric tests for the websites page. Web campaigns are pushed into User-Videos, the page is
 * opened, and the test waits until it loads the expected url. The page's WebViewClient is then
 * told the page finished, and the main looper clock is advanced. A site viewed for 100 seconds
 * pays ten coins into the header, prefs and Users-data, takes one view from that campaign and
 * loads the next. The user's own site is not shown, and campaigns with no views left are deleted
 * rather than shown.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebsiteViewsTest {
    private static final DatabaseReference DB = FirebaseDatabase.getInstance().getReference("rewarding-app");
    /**
     * Kept so a test can pause and resume the activity partway through the countdown.
     */
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
        TestSupport.addUsersData("alice@example.com", "500");
    }

    /** Opens the Websites page and waits until it loads the url. */
    private void open(String url) throws Exception {
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.nav_websites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        web = activity.findViewById(R.id.load_web);
        // The url is loaded only after data arrives off the main thread, so the helper polls the
        // shadow's last loaded url.
        TestSupport.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** The renderer finishes the page on screen, then the given seconds pass. */
    private void view(int seconds) {
        // Calls the page's own WebViewClient as a finished load would, and only then moves the
        // clock by the given seconds.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void viewedSiteAfter100sPaysTenCoinsAndTakesItsView() throws Exception {
        // own belongs to alice and is not loaded, and used has 0 views and is gone once the page
        // opens. first is loaded ahead of second because it was pushed earlier.
        String own = site("alice@example.com", "http://own.invalid/", "5");
        String used = site("bob@example.com", "http://used.invalid/", "0");
        String first = site("bob@example.com", "http://first.invalid/", "2");
        site("bob@example.com", "http://second.invalid/", "1");
        open("http://first.invalid/");
        assertNull(TestSupport.read(used));
        assertEquals("5", TestSupport.read(own + "/views"));

        // 50 + 50 seconds reach the 100 that pay: 500 + 10 = 510. first's views fall from 2 to 1,
        // and second is loaded.
        view(50);
        assertEquals("500", activity.coins_main.getText().toString());
        // leaving the app for a moment does not lose the countdown
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("http://second.invalid/", shadowOf(web).getLastLoadedUrl());
        assertEquals("510", activity.coins_main.getText().toString());
        assertEquals("510", TestSupport.prefs().getString("coins", null));
        assertEquals("1", TestSupport.read(first + "/views"));
        assertEquals("510", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
    }

    @Test
    public void siteWithoutViewsLeftShiftsNoOtherOut() throws Exception {
        // a has one view left, so the first 100 seconds take it and delete a. The next 100 seconds
        // must pay for b, not c, which shows the order did not shift: b falls to 1, and c, now
        // loaded, keeps 2.
        String last = site("bob@example.com", "http://a.invalid/", "1");
        String b = site("bob@example.com", "http://b.invalid/", "2");
        String c = site("bob@example.com", "http://c.invalid/", "2");
        open("http://a.invalid/");
        view(100);
        assertNull(TestSupport.read(last));
        view(100);

        assertEquals("http://c.invalid/", shadowOf(web).getLastLoadedUrl());
        assertEquals("1", TestSupport.read(b + "/views"));
        assertEquals("2", TestSupport.read(c + "/views"));
    }

    /** Stores a website campaign and returns its path. */
    private static String site(String user, String url, String views) {
        // push() keys follow insertion order, which fixes the order sites are shown in. Each site
        // has a total cost of 20.
        DatabaseReference ref = DB.child("User-Videos").push();
        ref.setValue(Map.of("type", "Web", "web_url", url, "user_id", user, "views", views, "total_coins_cost", "20"));
        return "rewarding-app/User-Videos/" + ref.getKey();
    }

}
