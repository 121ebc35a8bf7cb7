/*
 * Robolectric tests for the downloads page. Each test signs alice in with 500 coins in prefs and
 * Users-data, pushes Download campaigns owned by bob into User-Videos, and marks packages
 * installed through the shadow PackageManager. The button first opens the Play Store page of the
 * shown app and turns into Claim. A claim pays ten coins only once that package is installed, then
 * takes one view from the claimed campaign and moves to the next app. Apps that are already
 * installed are passed over, and a campaign whose last view is taken is deleted.
 */
package com.brireren.rewardingapp.Fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Root node that app() pushes campaigns under, matching the rewarding-app/User-Videos paths
     * that the assertions read.
     */
    private static final DatabaseReference DB = FirebaseDatabase.getInstance().getReference("rewarding-app");
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("alice@example.com", "500");
        TestSupport.addUsersData("alice@example.com", "500");
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    @Test
    public void claimAfterInstallPaysTenCoinsAndTakesThatAppsView() throws Exception {
        // Push keys sort in insertion order, so There comes first. Installing it before the page
        // opens shows that installed apps are passed over and First is shown.
        app("com.example.there", "There");
        String claimed = app("com.example.first", "First");
        String next = app("com.example.second", "Second");
        install("com.example.there");
        activity.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> "First".equals(text(R.id.app_name)));
        // Every pushed campaign has icon_url "Empty", and the image view is then left without a
        // drawable.
        assertNull(((ImageView) activity.findViewById(R.id.app_img)).getDrawable());

        Button button = activity.findViewById(R.id.btn_download);
        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.first", store.getDataString());
        assertEquals("Claim", text(R.id.btn_download));
        // A claim before the install is refused with a toast, and the balance stays at 500.
        button.performClick();
        assertEquals("Please Download the APP", ShadowToast.getTextOfLatestToast());
        assertEquals("500", activity.coins_main.getText().toString());

        install("com.example.first");
        button.performClick();
        assertEquals("Second", text(R.id.app_name));
        assertEquals("Download", text(R.id.btn_download));
        // 500 + 10 = 510 must reach the header, prefs and Users-data. First's views fall from 3 to
        // 2, while Second, which is only shown, keeps 3.
        TestSupport.waitFor(() -> "510".equals(activity.coins_main.getText().toString()));
        assertEquals("510", TestSupport.prefs().getString("coins", null));
        assertEquals("510", TestSupport.children("rewarding-app/Users-data").get(0).get("user_coins"));
        assertEquals("2", TestSupport.read(claimed + "/views"));
        assertEquals("3", TestSupport.read(next + "/views"));
    }

    @Test
    public void downloadServesOnlyAShownUnclaimedApp() throws Exception {
        activity.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button button = activity.findViewById(R.id.btn_download);
        // With no campaigns stored, the button starts disabled.
        assertFalse(button.isEnabled());

        // the page left is no longer told of new apps
        activity.findViewById(R.id.nav_websites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only is pushed while another page is shown, so the downloads page offers it only after
        // being opened again.
        app("com.example.only", "Only");
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button = activity.findViewById(R.id.btn_download);
        assertTrue(button.isEnabled());
        button.performClick();
        install("com.example.only");
        button.performClick();
        TestSupport.waitFor(() -> "510".equals(activity.coins_main.getText().toString()));
        // Once the only app is claimed nothing is left to show, so the button is disabled again.
        assertFalse(button.isEnabled());
    }

    @Test
    public void claimedAppWithoutViewsLeftShiftsNoOtherOut() throws Exception {
        String claimed = app("com.example.first", "First");
        // With one view left, the claim takes it, so the campaign node is deleted rather than kept
        // at 0.
        FirebaseDatabase.getInstance().getReference(claimed + "/views").setValue("1");
        app("com.example.second", "Second");
        app("com.example.third", "Third");
        activity.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button button = activity.findViewById(R.id.btn_download);
        button.performClick();
        install("com.example.first");
        button.performClick();
        TestSupport.waitFor(() -> "510".equals(activity.coins_main.getText().toString()));
        assertNull(TestSupport.read(claimed));

        // Drains the Play Store intent from the first click so the later assertion reads the one
        // for Second.
        shadowOf(activity).getNextStartedActivity();
        button.performClick();
        // Second must be shown next rather than Third, which shows that deleting First did not
        // skip an entry.
        assertEquals("Second", text(R.id.app_name));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.second", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers the package with the shadow PackageManager so the app sees it as installed.
     */
    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Stores a download campaign and returns its path. */
    private static String app(String name, String title) {
        // push() keys follow insertion order, so campaigns are offered in the order they were
        // added. Each one has 3 views and a total cost of 15.
        DatabaseReference ref = DB.child("User-Videos").push();
        ref.setValue(Map.of("type", "Download", "video_url", name, "title", title, "icon_url", "Empty",
                "user_id", "bob@example.com", "views", "3", "total_coins_cost", "15"));
        return "rewarding-app/User-Videos/" + ref.getKey();
    }

}
