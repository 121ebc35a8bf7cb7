/*
 * Robolectric tests for AddVideoCampaign, opened with a fixed video link. They check that a
 * campaign's cost is views times seconds, that a backend refusal still allows a cheaper retry, and
 * that a balance too small in preferences is refused before anything is stored. The coin figures
 * in preferences are set to differ from the backend's, which shows which side decides.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVideoCampaignTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static AddVideoCampaign open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddVideoCampaign.class)
                .putExtra("url", "https://youtu.be/bobVideo001");
        return Robolectric.buildActivity(AddVideoCampaign.class, in).setup().get();
    }

    private static JSONArray campaigns(String email) throws Exception {
        // Asks the backend's video_user.php for the user's campaigns, which it lists in the "data"
        // array.
        return TestSupport.backend("video_user.php", "user_id", email).getJSONArray("data");
    }

    @Test
    public void pickedViewsTimesSecondsBecomesACampaign() throws Exception {
        // alice has 5000 coins on the server: the balance that it answers is stored, not the one in prefs
        TestSupport.signIn("alice@example.com", "4000");
        AddVideoCampaign a = open();

        TestSupport.pick(a, R.id.number_view, 1);
        TestSupport.pick(a, R.id.time_required, 1);
        // Index 1 of number_view is 20 views and index 1 of time_required is 60 seconds, and 20 ×
        // 60 = 1200.
        assertEquals("1200", ((TextView) a.findViewById(R.id.total_coins_countsss)).getText().toString());
        a.findViewById(R.id.btn_done_video).performClick();
        TestSupport.waitFor(a::isFinishing);

        // Worked out as 5000 − 1200 = 3800.
        assertEquals("3800", TestSupport.prefs().getString("coins", null));
        // Index 2 is the third entry, after alice's two existing campaigns.
        JSONObject added = campaigns("alice@example.com").getJSONObject(2);
        assertEquals("video", added.getString("type"));
        assertEquals("https://youtu.be/bobVideo001", added.getString("url"));
        assertEquals("20", added.getString("views"));
        assertEquals("60", added.getString("minute"));
        assertEquals("1200", added.getString("coin_cost"));
    }

    @Test
    public void backendRefusalLetsTheUserRetryCheaper() throws Exception {
        // bob has 500 coins on the server, fewer than prefs say
        TestSupport.signIn("bob@example.com", "4000");
        AddVideoCampaign a = open();
        TestSupport.pick(a, R.id.number_view, 1);
        a.findViewById(R.id.btn_done_video).performClick();
        // Preferences claim 4000, so the request goes out and the refusal comes back
        // asynchronously, hence the wait.
        TestSupport.waitFor(() -> "not enough Coins".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.pick(a, R.id.number_view, 0);
        a.findViewById(R.id.btn_done_video).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The cheaper pick is paid from the backend's 500, leaving 50.
        assertEquals("50", TestSupport.prefs().getString("coins", null));
    }

    @Test
    public void tooFewCoinsAddsNothing() throws Exception {
        TestSupport.signIn("poor@example.com", "5");
        AddVideoCampaign a = open();
        a.findViewById(R.id.btn_done_video).performClick();

        // Read at once, unlike the backend refusal above: with 5 coins in preferences the click is
        // refused locally.
        assertEquals("not enough Coins", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The backend holds no campaign for this user.
        assertEquals(0, campaigns("poor@example.com").length());
    }
}
