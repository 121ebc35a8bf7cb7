/*
 * Robolectric tests for AddDownload, in which a signed-in alice with 500 coins, both in
 * preferences and in Users-data, publishes an app for downloads. The first test follows one
 * campaign from the cost shown to the pushed User-Videos entry and the lowered balance in both
 * places. The second test checks that the package name and the title are each required.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDownloadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
        // Gives the test a Users-data entry whose user_coins the payment can lower.
        TestSupport.addUsersData("alice@example.com", "500");
    }

    private static AddDownload open(String pkg, String title) {
        AddDownload a = Robolectric.buildActivity(AddDownload.class).setup().get();
        ((EditText) a.findViewById(R.id.package_name)).setText(pkg);
        ((EditText) a.findViewById(R.id.app_title)).setText(title);
        return a;
    }

    @Test
    public void downloadsTimesFiveArePushedAndPaid() throws Exception {
        AddDownload a = open("com.example.app", "Example App");
        TestSupport.pick(a, R.id.number_download_view, 20);
        // 20 downloads at 5 coins each make 100.
        assertEquals("100", ((TextView) a.findViewById(R.id.total_coins_count)).getText().toString());
        a.findViewById(R.id.btn_done).performClick();
        // The payment completes asynchronously, so the test waits until preferences show 500 − 100
        // = 400.
        TestSupport.waitFor(() -> "400".equals(TestSupport.prefs().getString("coins", null)));

        Map<String, Object> app = TestSupport.children("rewarding-app/User-Videos").get(0);
        assertEquals("Download", app.get("type"));
        // The package name is stored in the video_url field, and icon_url holds the literal
        // "Empty".
        assertEquals("com.example.app", app.get("video_url"));
        assertEquals("Example App", app.get("title"));
        assertEquals("Empty", app.get("icon_url"));
        assertEquals("alice@example.com", app.get("user_id"));
        assertEquals("20", app.get("views"));
        assertEquals("100", app.get("total_coins_cost"));
        assertEquals("400", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
    }

    @Test
    public void packageAndTitleAreRequired() throws Exception {
        AddDownload noPkg = open("", "Example App");
        noPkg.findViewById(R.id.btn_done).performClick();
        // Two separate activities are used, so each missing field is checked on its own.
        AddDownload noTitle = open("com.example.app", "");
        noTitle.findViewById(R.id.btn_done).performClick();

        assertNotNull(((EditText) noPkg.findViewById(R.id.package_name)).getError());
        assertNotNull(((EditText) noTitle.findViewById(R.id.app_title)).getError());
        assertTrue(TestSupport.children("rewarding-app/User-Videos").isEmpty());
    }
}
