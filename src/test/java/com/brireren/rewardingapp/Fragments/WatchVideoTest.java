/*
 * Robolectric tests for the watch-video page of NavigationActivity, driven through the YouTube
 * player's JavaScript bridge. setUp reports a network to every registered callback, finds the
 * player's WebView, and sends the API-ready and ready events so the first campaign loads with its
 * 20-second timer. The tests send player state changes and advance the main looper clock to run
 * the countdown. They then check the payout in the header, prefs and backend, as well as skipping
 * with the watch button and deleting campaigns.
 */
package com.brireren.rewardingapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;
import com.google.firebase.database.FirebaseDatabase;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {
    /**
     * Kept so a test can take the activity through pause, stop, start and resume.
     */
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private YouTubePlayerBridge bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        // The page waits for a connection, so onAvailable is called on each network callback the
        // activity registered.
        for (ConnectivityManager.NetworkCallback c : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            c.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle(0);
        // The player view nests its WebView, and the object registered under this name is what the
        // player's JavaScript calls. The test calls it directly to raise player events.
        bridge = (YouTubePlayerBridge) shadowOf(web(activity.findViewById(R.id.youtube_player_view))).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        TestSupport.waitFor(() -> text(R.id.seconds).equals("20"));
    }

    @Test
    public void countdownRunsWhilePlayingAndPaysTheShownCampaign() throws Exception {
        // The first campaign pays 18 coins for 20 seconds of play.
        assertEquals("18", text(R.id.coins));
        state("PLAYING");
        idle(5);
        String left = text(R.id.seconds);
        // Five seconds of playing must move the timer off 20, and five paused seconds must leave
        // it where it stopped.
        assertNotEquals("20", left);
        state("PAUSED");
        idle(5);
        assertEquals(left, text(R.id.seconds));
        state("PLAYING");
        // 25 more seconds of play finish the 20-second count. That gives 500 + 18 = 518 in the
        // header, prefs and backend, the video campaign's views read 2, and the next campaign's 30
        // seconds are shown.
        idle(25);
        TestSupport.waitFor(() -> activity.coins_main.getText().toString().equals("518"));
        assertEquals("518", TestSupport.prefs().getString("coins", null));
        assertEquals("518", TestSupport.backend("fetch_user.php", "email", "alice@example.com").getString("coin"));
        assertEquals("2", TestSupport.backend("video_type.php", "type", "video", "email", "x").getJSONArray("data").getJSONObject(0).getString("views"));
        assertEquals("30", text(R.id.seconds));
    }

    @Test
    public void countdownGoesOnAfterTheAppWasLeft() throws Exception {
        state("PLAYING");
        idle(5);
        // The count must survive the activity being paused and stopped, and 5 + 20 seconds of play
        // cover the 20-second timer.
        controller.pause().stop().start().resume();
        state("PLAYING");
        idle(20);
        TestSupport.waitFor(() -> activity.coins_main.getText().toString().equals("518"));
    }

    @Test
    public void deleteBeforeAnyCampaignIsShownDoesNothing() throws Exception {
        // Stored before the fresh activity is built. With no campaign shown yet, delete must leave
        // node 1 in place.
        FirebaseDatabase.getInstance().getReference("rewarding-app/User-Videos/1").setValue(Collections.singletonMap("type", "video"));
        NavigationActivity fresh = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        fresh.findViewById(R.id.btn_del).performClick();
        assertTrue(stored("1"));
    }

    @Test
    public void nextSkipsToOthersCampaignsWithViewsLeft() throws Exception {
        // The watch button moves to the next campaign without paying. The next campaign shows 30
        // seconds and 27 coins, and after a second skip the balance is still 500.
        activity.findViewById(R.id.btn_watch).performClick();
        assertEquals("30", text(R.id.seconds));
        assertEquals("27", text(R.id.coins));
        activity.findViewById(R.id.btn_watch).performClick();
        assertEquals("30", text(R.id.seconds));
        assertEquals("500", activity.coins_main.getText().toString());
    }

    @Test
    public void deleteClearsTheCampaignOnScreen() throws Exception {
        FirebaseDatabase.getInstance().getReference("rewarding-app/User-Videos/1").setValue(Collections.singletonMap("type", "video"));
        FirebaseDatabase.getInstance().getReference("rewarding-app/User-Videos/2").setValue(Collections.singletonMap("type", "video"));
        // Each delete removes the stored node of the campaign on screen, first 1 and then 2, and
        // leaves the other node until its turn.
        activity.findViewById(R.id.btn_del).performClick();
        assertFalse(stored("1"));
        assertTrue(stored("2"));
        assertEquals("30", text(R.id.seconds));
        activity.findViewById(R.id.btn_del).performClick();
        assertFalse(stored("2"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An idle at zero time after each state change lets its handlers run before the clock moves.
     */
    private void state(String s) {
        bridge.sendStateChange(s);
        idle(0);
    }

    /**
     * Advances the main looper clock and runs every task due within that time, which is how the
     * countdown ticks.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean stored(String id) throws Exception {
        return TestSupport.read("rewarding-app/User-Videos/" + id) != null;
    }

    /**
     * Depth-first search that returns the first WebView at or under v, or null when there is none.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            WebView w = web(((ViewGroup) v).getChildAt(k));
            if (w != null) return w;
        }
        return null;
    }
}
