/*
 * Robolectric tests for AddChannelCampaign. Each test opens it with a fixed video link and signs
 * in a user whose preferences balance differs from the backend's. It then picks entries and checks
 * the cost shown, the stored balance and the stored campaign. TestSupport.reset runs before each
 * test, so earlier sign-ins and data do not carry over.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddChannelCampaignTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static AddChannelCampaign open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddChannelCampaign.class)
                .putExtra("url", "https://youtu.be/bobVideo001");
        return Robolectric.buildActivity(AddChannelCampaign.class, in).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheChannelAndChargesViewsTimesFifty() throws Exception {
        // alice has 5000 coins on the server: the balance that it answers is stored, not the one in prefs
        TestSupport.signIn("alice@example.com", "4000");
        AddChannelCampaign a = open();

        // The channel name and id appear only after an asynchronous load, so the test waits before
        // reading them.
        TestSupport.waitFor(() -> text(a, R.id.chanel_name).equals("Bob's Channel"));
        assertEquals("UCbobChannel0000000000001", text(a, R.id.chanel_id));
        TestSupport.pick(a, R.id.time_required, 1);
        TestSupport.pick(a, R.id.number_view, 2);
        // Index 2 of number_view is 15 views, and 15 × 50 gives 750.
        assertEquals("750", text(a, R.id.total_coins_count));
        a.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor(a::isFinishing);

        // Worked out as 5000 − 750 = 4250.
        assertEquals("4250", TestSupport.prefs().getString("coins", null));
        JSONObject added = TestSupport.backend("video_user.php", "user_id", "alice@example.com")
                .getJSONArray("data").getJSONObject(2);
        assertEquals("channel", added.getString("type"));
        assertEquals("15", added.getString("views"));
        assertEquals("750", added.getString("coin_cost"));
    }

    @Test
    public void refusedForTooFewCoinsThenACheaperPickIsTaken() throws Exception {
        // bob has 500 coins on the server: exactly the cost of 10 views
        TestSupport.signIn("bob@example.com", "700");
        AddChannelCampaign a = open();
        TestSupport.pick(a, R.id.time_required, 1);
        a.findViewById(R.id.btn_done).performClick();
        // Checked without waiting, because the refusal toast is shown during the click itself.
        assertEquals("not enough Coins", ShadowToast.getTextOfLatestToast());

        TestSupport.pick(a, R.id.time_required, 0);
        a.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The cheaper pick spends all of bob's 500, so 0 is stored.
        assertEquals("0", TestSupport.prefs().getString("coins", null));
    }
}
