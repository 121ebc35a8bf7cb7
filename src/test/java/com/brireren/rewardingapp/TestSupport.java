package com.brireren.rewardingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.NumberPicker;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** Shared state for the tests: the backend stand-in, a clean Firebase stand-in, prefs and waiting. */
public final class TestSupport {
    private static BackendServer server;

    /** Fresh backend data, an empty database with no listeners left from earlier tests, and empty prefs. */
    public static void reset() throws Exception {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("stub.port"), System.getProperty("stub.data"));
        }
        server.reload();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("").setValue(null);
        Field listeners = FirebaseDatabase.class.getDeclaredField("valueListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(db)).clear();
        prefs().edit().clear().commit();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedprefs", Context.MODE_PRIVATE);
    }

    /** Stores a signed-in account as LoginActivity does. */
    public static void signIn(String email, String coins) {
        prefs().edit().putString("email", email).putString("name", "Tester").putString("coins", coins).commit();
    }

    /** Adds the user's Users-data entry, where the screens that pay or charge coins find it. */
    public static void addUsersData(String email, String coins) {
        FirebaseDatabase.getInstance().getReference("rewarding-app/Users-data").push()
                .setValue(Map.of("user_id", email, "user_name", "Tester", "user_coins", coins));
    }

    /** The value stored at a Firebase path: a map for a node, a string for a leaf, null when absent. */
    public static Object read(String path) throws InterruptedException {
        Object[] value = new Object[1];
        boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> done[0]);
        return value[0];
    }

    /** The values of the children stored at a Firebase path, in key order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> children(String path) throws InterruptedException {
        Map<String, Map<String, Object>> node = (Map<String, Map<String, Object>>) read(path);
        return node == null ? new ArrayList<>() : new ArrayList<>(new TreeMap<>(node).values());
    }

    /** Opens a screen's number picker dialog by its field, picks the value at index and selects it. */
    public static void pick(Activity screen, int field, int index) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_pick)).setValue(index);
        dialog.findViewById(R.id.text_select).performClick();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Calls a backend endpoint as the app does and returns its "response" object. */
    public static JSONObject backend(String endpoint, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }

    private TestSupport() {}
}
