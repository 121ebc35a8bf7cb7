/*
 * Robolectric tests for the campaigns page of NavigationActivity. page() signs a user in with 500
 * coins and opens the page through the bottom navigation. It then waits until the list has an
 * adapter, since the data arrives off the main thread, and lays the RecyclerView out at a fixed
 * size so its rows exist as children. The tests compare the rows with the backend's campaigns for
 * that email, check the empty state, and check which activity and campaign extra each add button
 * launches.
 */
package com.brireren.rewardingapp.Fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brireren.rewardingapp.Activities.AddDownload;
import com.brireren.rewardingapp.Activities.AddVideoUrl;
import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompaignTest {
    /**
     * Kept so buttonsOpenTheCampaignScreens can read the started intents from this activity's
     * shadow.
     */
    private NavigationActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private View page(String email) throws Exception {
        TestSupport.signIn(email, "500");
        home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.findViewById(R.id.nav_campaigns).performClick();
        // The fragment transaction is posted to the main looper, so the looper has to run before
        // the fragment's view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View v = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView list = v.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // A RecyclerView creates no child rows until it is measured and laid out. An exact 2000 by
        // 2000 pixel size gives room for every row these tests expect.
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 2000, 2000);
        return v;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersCampaigns() throws Exception {
        View v = page("alice@example.com");
        RecyclerView list = v.findViewById(R.id.recycler);

        // alice's backend data must yield one video row and one subscription row. The subscription
        // row hides its time field, and the empty-state text stays hidden.
        assertEquals(2, list.getChildCount());
        View video = list.getChildAt(0), channel = list.getChildAt(1);
        assertEquals("Views Campaign", text(video, R.id.video_title));
        assertEquals("5", text(video, R.id.text_views));
        assertEquals("20", text(video, R.id.text_time));
        assertEquals("Subscription Campaign", text(channel, R.id.video_title));
        assertEquals("4", text(channel, R.id.text_views));
        assertEquals(View.GONE, channel.findViewById(R.id.text_time).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.campaign_text).getVisibility());
    }

    @Test
    public void watchLinkCampaignIsListed() throws Exception {
        // A campaign stored with a watch-style YouTube link must still be listed, so the test
        // inserts one for poor through the backend before opening the page.
        TestSupport.backend("insert_video.php", "user_id", "poor@example.com", "url", "https://www.youtube.com/watch?v=poorVideo01",
                "type", "video", "views", "1", "coins_cost", "5", "minute_subscribe", "45");
        View v = page("poor@example.com");

        assertEquals(1, ((RecyclerView) v.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void noCampaignsShowsEmptyState() throws Exception {
        View v = page("poor@example.com");

        // With no campaigns for poor the list has no rows, and the placeholder image and text are
        // shown instead.
        assertEquals(0, ((RecyclerView) v.findViewById(R.id.recycler)).getChildCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_home).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.campaign_text).getVisibility());
    }

    @Test
    public void buttonsOpenTheCampaignScreens() throws Exception {
        View v = page("alice@example.com");
        int[] buttons = {R.id.channel, R.id.video, R.id.web, R.id.download};
        // null marks the download button, which opens AddDownload with no campaign extra. The
        // other buttons open AddVideoUrl with their kind as the extra.
        String[] kinds = {"Channel", "Video", "Web", null};
        for (int i = 0; i < buttons.length; i++) {
            v.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the one its
            // own click started.
            Intent next = shadowOf(home).getNextStartedActivity();
            Class<?> screen = kinds[i] == null ? AddDownload.class : AddVideoUrl.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(kinds[i], next.getStringExtra("campaign"));
        }
    }
}
