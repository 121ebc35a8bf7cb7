/*
 * Robolectric tests for NavigationActivity with alice signed in at 500 coins. Each navigation
 * button must show its page in fragment_container. The balance in coins_main must follow
 * preferences across a pause and resume.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brireren.rewardingapp.Fragments.Compaign;
import com.brireren.rewardingapp.Fragments.Downloads;
import com.brireren.rewardingapp.Fragments.WatchVideo;
import com.brireren.rewardingapp.Fragments.Website_Views;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
    }

    @Test
    public void eachButtonShowsItsPage() {
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The first page is added by an asynchronous commit, so the main looper is idled before
        // the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WatchVideo);

        // nav_videos is clicked last, which also covers returning to the first page after the
        // others.
        int[] buttons = {R.id.nav_websites, R.id.nav_downloads, R.id.nav_campaigns, R.id.nav_videos};
        Class<?>[] pages = {Website_Views.class, Downloads.class, Compaign.class, WatchVideo.class};
        for (int n = 0; n < buttons.length; n++) {
            home.findViewById(buttons[n]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pages[n].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        }
    }

    @Test
    public void balanceIsShownAndRefreshedWhenHomeComesBack() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        // The 500 comes from the sign-in in setUp.
        assertEquals("500", controller.get().coins_main.getText().toString());

        // a campaign screen spends coins in prefs, then finishes
        controller.pause().stop();
        TestSupport.prefs().edit().putString("coins", "440").commit();
        controller.restart().start().resume();

        assertEquals("440", controller.get().coins_main.getText().toString());
    }
}
