/*
 * Shows a splash layout, starts the Audience Network and StartApp ad SDKs, and after a fixed delay
 * opens the navigation screen if a saved email is found in shared preferences, or the login screen
 * if not. Alongside the delay, adseeting reads the "adsetting" node once from Firebase Realtime
 * Database. It stores the banner, reward and interstitial ids from the first child in the same
 * preferences, then initializes Mobile Ads with that child's app id. The delay does not wait for
 * this read, so the two run independently and the next screen can open before the ids are stored.
 */
package com.brireren.rewardingapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.brireren.rewardingapp.R;

import java.util.HashMap;

public class Splash_Screen extends AppCompatActivity{

    Handler handler;
    /**
     * Delay in milliseconds before timer_chk leaves the splash.
     */
    private final int splash_time = 3000;
    /**
     * Shared between onCreate and the database callback in adseeting, which writes the fetched ad
     * ids through it.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash__screen);


        AudienceNetworkAds.initialize(this);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID");
        // The listener registered here uses editor, which is only assigned below; Firebase
        // delivers callbacks on the main thread, so they cannot run before onCreate returns.
        adseeting();




        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // A stored email counts as logged in unless it equals "empty"; both a missing key and the
        // value "empty" lead to timer_chk(false), the login screen.
        if(sharedpreferences.contains(EMAIL)){
            if (!sharedpreferences.getString(EMAIL,"empty").equals("empty")){
                timer_chk(true);
            }else {
                timer_chk(false);
            }
        }else {
            timer_chk(false);
        }


    }







    /**
     * Posts a single Runnable on the current thread's looper to run after splash_time. With chk
     * true it opens NavigationActivity with extra "pagechk" = "1", otherwise LoginActivity.
     * finish() removes the splash so Back does not return to it.
     */
    private void timer_chk(boolean chk) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chk){
                    Intent intent = new Intent(Splash_Screen.this, NavigationActivity.class);
                    intent.putExtra("pagechk","1");
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(Splash_Screen.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, splash_time);
    }


    public void adseeting() {

        // only the first ad setting entry is used
        final int[] loaded = {0};


        DatabaseReference reference;
        FirebaseDatabase database;

        database = FirebaseDatabase.getInstance();
        reference = database.getReference("adsetting");

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {


                    for (DataSnapshot dataxx : snapshot.getChildren()) {


                        if (loaded[0] == 0) {
                            loaded[0] = 1;
                            // Each child is read as a map of strings; a key missing from the entry
                            // yields null, and that null is what gets stored or passed on.
                            HashMap<String, String> map = (HashMap<String, String>) dataxx.getValue();

                            String app_id = map.get("app_id");
                            String banner_id = map.get("banner_id");
                            String reward_id = map.get("reward_id");
                            String inter_id = map.get("intetitial_id");

                            Log.d("TAG", dataxx.getKey() + "Name Found:.................. " + banner_id);

                            // Stored under "banner", "reward" and "inter" in the same
                            // "sharedprefs" file that holds the email.
                            editor.putString("banner", banner_id);
                            editor.putString("reward", reward_id);
                            editor.putString("inter", inter_id);
                            editor.apply();

                            // If the manifest has no meta-data, bundle is null, the first
                            // getString throws a NullPointerException, and the catch below logs
                            // it, so MobileAds.initialize is skipped.
                            try {
                                ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                                Bundle bundle = app.metaData;
                                Log.d("TAG", "Name Found: " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));
                                app.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", app_id);
                                Log.d("TAG", "ReNamed Found: " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));
                                // the metadata above is only a copy: the ad SDK takes the fetched id here
                                MobileAds.initialize(Splash_Screen.this, app_id);
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.e("TAG", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                            } catch (NullPointerException e) {
                                Log.e("TAG", "Failed to load meta-data, NullPointer: " + e.getMessage());
                            }


                        }


                    }


                }
            }

            // On a failed read nothing is stored and no fetched app id reaches Mobile Ads; routing
            // still goes ahead because the timer was posted independently.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {


            }


        });


    }

}
