/*
 * Signs a user in by email. The backend is asked whether the email is known, and unknown emails
 * are registered. The coin balance the backend returns is then written to the Users-data list in
 * Firebase Realtime Database and to the "sharedprefs" preferences, and then the home screen opens.
 * Control runs from the button click to check_user, which sends at most two requests (CHECK_USER,
 * then INSERT_USER), then to save_user and then to NavigationActivity. NavigationActivity reads
 * the COINS key from the same preferences file.
 */
package com.brireren.rewardingapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.User_Values;
import com.brireren.rewardingapp.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText et_name, et_email;
    Button btn_login;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    RequestQueue queue;
    /**
     * NavigationActivity opens a preferences file of this same name, so both activities share the
     * values stored here.
     */
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String NAME = "name";
    public static final String COINS = "coins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        btn_login = findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString().trim();
                // Only the email is required; an empty name is sent as it is.
                if (email.equals("")) {
                    et_email.setError("Email");
                } else {
                    check_user(Constant.CHECK_USER, email, et_name.getText().toString().trim());
                }
            }
        });
    }

    // CHECK_USER first; an email that the backend doesn't know goes on to INSERT_USER
    public void check_user(final String url, final String email, final String name) {
        // The queue is created on first use and kept, so the second request on the register path
        // reuses the same queue that onDestroy stops.
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("myresponce", "onResponse: " + response);
                    // Every answer is read as {"response": {"error", "coin" or "message"}}. A
                    // missing key throws JSONException and ends in the sign-in failure toast.
                    JSONObject object = new JSONObject(response).getJSONObject("response");
                    if (!object.getBoolean("error")) {
                        save_user(email, name, object.getString("coin"));
                    } else if (url.equals(Constant.CHECK_USER)) {
                        check_user(Constant.INSERT_USER, email, name);
                    } else {
                        Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Sign in Fail,Try Agian Later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These are sent as form fields of the POST body, for both CHECK_USER and
                // INSERT_USER.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("name", name);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    // The screens that pay or charge coins find the user in Users-data by user_id
    public void save_user(final String email, final String name, final String coins) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("rewarding-app").child("Users-data");
        reference.orderByChild("user_id").equalTo(email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The query matches entries whose user_id equals the email. An earlier sign-in
                // therefore finds its entries and only their balance is replaced, instead of a
                // second entry being pushed.
                if (snapshot.exists()) {
                    for (DataSnapshot dataxx : snapshot.getChildren()) {
                        // snapshot.getRef() is Users-data itself, so this addresses each matching
                        // child, and every match gets the backend's coin value.
                        snapshot.getRef().child(dataxx.getKey()).child("user_coins").setValue(coins);
                    }
                } else {
                    reference.push().setValue(new User_Values(email, name, coins));
                }
                // Preferences are written only after Firebase answers. onCancelled leaves them
                // untouched and stays on this screen.
                editor.putString(EMAIL, email);
                editor.putString(NAME, name);
                editor.putString(COINS, coins);
                editor.apply();
                Intent intent = new Intent(LoginActivity.this, NavigationActivity.class);
                intent.putExtra("pagechk", "1");
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(LoginActivity.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after a first sign-in attempt, hence the null check.
        if (queue != null) queue.stop();
    }
}
