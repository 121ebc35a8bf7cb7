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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private Intent signIn(LoginActivity login, String name, String email) throws Exception {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The Users-data entries whose user_id is the email. */
    private List<Map<String, Object>> usersData(String email) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference("rewarding-app").child("Users-data").orderByChild("user_id").equalTo(email)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) found.add((Map<String, Object>) child.getValue());
                        done[0] = true;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.waitFor(() -> done[0]);
        return found;
    }

    @Test
    public void newEmailSignsUpAndOpensHome() throws Exception {
        LoginActivity login = openLogin();

        Intent home = signIn(login, "Nina", "nina@example.com");

        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("pagechk"));
        assertEquals("0", TestSupport.backend("fetch_user.php", "email", "nina@example.com").getString("coin"));
        List<Map<String, Object>> users = usersData("nina@example.com");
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
        Map<String, String> stale = new HashMap<>();
        stale.put("user_id", "alice@example.com");
        stale.put("user_name", "Alice");
        stale.put("user_coins", "1");
        FirebaseDatabase.getInstance().getReference("rewarding-app").child("Users-data").push().setValue(stale);

        Intent home = signIn(openLogin(), "Alice", "alice@example.com");

        assertEquals("500", TestSupport.prefs().getString("coins", null));
        List<Map<String, Object>> users = usersData("alice@example.com");
        assertEquals(1, users.size());
        assertEquals("500", users.get(0).get("user_coins"));
        assertEquals("500", Robolectric.buildActivity(NavigationActivity.class, home).setup().get().coins_main.getText().toString());
    }

    @Test
    public void emptyEmailOnlyShowsTheError() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_name)).setText("Nobody");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TestSupport.prefs().getString("email", null));
    }
}
