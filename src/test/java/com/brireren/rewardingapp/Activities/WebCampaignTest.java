/*
 * Robolectric tests for the Web_Campaign screen. Each test signs a user in with a coin balance,
 * copies that balance into Users-data, opens the screen with a url extra and clicks its done
 * button. One test checks that a paid campaign is written under User-Videos and that the balance
 * drops in prefs and in Users-data. The other checks that a balance below the cost leaves both
 * nodes untouched.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebCampaignTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Seeds prefs and Users-data with the same balance, since the first test checks the drop in
     * both. setup() takes the activity through create, start and resume before returning it.
     */
    private static Web_Campaign open(String email, String coins) {
        TestSupport.signIn(email, coins);
        TestSupport.addUsersData(email, coins);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Web_Campaign.class).putExtra("url", "https://site.example/");
        return Robolectric.buildActivity(Web_Campaign.class, in).setup().get();
    }

    @Test
    public void visitsTimesTenArePushedAndPaid() throws Exception {
        Web_Campaign a = open("alice@example.com", "500");
        // Picking index 30 in the views picker gives 30 views. The expected total of 300 is ten
        // coins per view, and 500 - 300 = 200 is the balance waited for next.
        TestSupport.pick(a, R.id.number_web_view, 30);
        assertEquals("300", ((TextView) a.findViewById(R.id.total_coins_count_web)).getText().toString());
        a.findViewById(R.id.btn_done).performClick();
        // The charge arrives asynchronously, so the test polls prefs through waitFor instead of
        // asserting right after the click.
        TestSupport.waitFor(() -> "200".equals(TestSupport.prefs().getString("coins", null)));

        // the names Website_Views reads
        Map<String, Object> web = TestSupport.children("rewarding-app/User-Videos").get(0);
        assertEquals("Web", web.get("type"));
        assertEquals("https://site.example/", web.get("web_url"));
        assertEquals("alice@example.com", web.get("user_id"));
        assertEquals("30", web.get("views"));
        assertEquals("300", web.get("total_coins_cost"));
        assertEquals("200", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
    }

    @Test
    public void tooFewCoinsStoresNothing() throws Exception {
        // With nothing picked and only 5 coins, the click must raise the toast and write nothing
        // to either node.
        open("poor@example.com", "5").findViewById(R.id.btn_done).performClick();

        assertEquals("not enough Coins", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.children("rewarding-app/User-Videos").isEmpty());
        assertEquals("5", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
    }
}
