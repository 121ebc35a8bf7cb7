/*
 * Robolectric tests that reach LoginActivity through Splash_Screen, as the app does at startup,
 * and then sign in with a name and an email. A new email must register with a 0 balance. A known
 * email must recover its backend balance and keep its single Users-data entry. An empty email must
 * do nothing but mark the field. The tests check preferences, Users-data and, where a screen
 * opens, the balance that NavigationActivity shows.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.TestSupport;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the app as the launcher does and follows Splash_Screen to the sign-in screen. */
    private LoginActivity openLogin() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // Three seconds of looper time lets the splash delay run out without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private Intent signIn(LoginActivity login, String name, String email) throws Exception {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in passes through Volley and Firebase callbacks, so the test waits until the next
        // activity has been started. peek leaves that intent in place for the get below.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void newEmailSignsUpAndOpensHome() throws Exception {
        LoginActivity login = openLogin();

        Intent home = signIn(login, "Nina", "nina@example.com");

        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("pagechk"));
        // INSERT_USER stored the new user, so fetch_user.php now reports a 0 balance for nina.
        assertEquals("0", TestSupport.backend("fetch_user.php", "email", "nina@example.com").getString("coin"));
        List<Map<String, Object>> users = TestSupport.children("rewarding-app/Users-data");
        assertEquals(1, users.size());
        assertEquals("Nina", users.get(0).get("user_name"));
        assertEquals("0", users.get(0).get("user_coins"));
        assertEquals("nina@example.com", TestSupport.prefs().getString("email", null));
        assertEquals("Nina", TestSupport.prefs().getString("name", null));
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, home).setup().get();
        assertEquals("0", navigation.coins_main.getText().toString());
    }

    @Test
    public void knownEmailGetsItsBalanceBackAndKeepsOneUsersDataEntry() throws Exception {
        // This stale entry has 1 coin, and the sign-in must overwrite it with the backend's 5000
        // instead of pushing a second entry.
        TestSupport.addUsersData("alice@example.com", "1");

        Intent home = signIn(openLogin(), "Alice", "alice@example.com");

        assertEquals("5000", TestSupport.prefs().getString("coins", null));
        List<Map<String, Object>> users = TestSupport.children("rewarding-app/Users-data");
        assertEquals(1, users.size());
        assertEquals("5000", users.get(0).get("user_coins"));
        // NavigationActivity built from the same intent shows the stored 5000.
        assertEquals("5000", Robolectric.buildActivity(NavigationActivity.class, home).setup().get().coins_main.getText().toString());
    }

    @Test
    public void emptyEmailOnlyShowsTheError() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_name)).setText("Nobody");
        login.findViewById(R.id.btn_login).performClick();
        // Runs everything the click posted, so nothing is still pending when the checks below run.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TestSupport.prefs().getString("email", null));
    }
}
