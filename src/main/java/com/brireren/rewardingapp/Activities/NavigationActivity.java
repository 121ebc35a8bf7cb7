/*
 * Home screen: four buttons swap the page shown in fragment_container, and coins_main shows the
 * coin balance from the "sharedprefs" preferences. The balance is reread in onResume, not in
 * onCreate, so a value written by another screen appears as soon as this one comes back to the
 * front.
 */
package com.brireren.rewardingapp.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brireren.rewardingapp.Fragments.Compaign;
import com.brireren.rewardingapp.Fragments.Downloads;
import com.brireren.rewardingapp.Fragments.WatchVideo;
import com.brireren.rewardingapp.Fragments.Website_Views;
import com.brireren.rewardingapp.R;

public class NavigationActivity extends AppCompatActivity {

    /**
     * Public; the tests read the shown balance from this field.
     */
    public TextView coins_main;
    SharedPreferences sharedpreferences;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String COINS = "coins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        coins_main = findViewById(R.id.coins_main);

        findViewById(R.id.nav_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_page(new WatchVideo());
            }
        });
        findViewById(R.id.nav_websites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_page(new Website_Views());
            }
        });
        findViewById(R.id.nav_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_page(new Downloads());
            }
        });
        findViewById(R.id.nav_campaigns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_page(new Compaign());
            }
        });
        // On recreation the fragment manager restores the page that was showing, so the default
        // page is added only on a first start.
        if (savedInstanceState == null) {
            show_page(new WatchVideo());
        }
    }

    @Override
    protected void onResume() {
        // Before any sign-in the COINS key is absent, so the balance reads "0".
        super.onResume();
        // the campaign screens change the balance in prefs and finish
        coins_main.setText(sharedpreferences.getString(COINS, "0"));
    }

    private void show_page(Fragment page) {
        // replace drops whichever page was there, so repeated clicks never stack pages. commit
        // runs later on the main thread, which is why the tests idle the looper before checking.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commit();
    }
}
