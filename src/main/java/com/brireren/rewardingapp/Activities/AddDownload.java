/*
 * Lets the user create a "Download" campaign from a package name, a title, an optional icon URL
 * and a chosen download count. The cost is 5 coins per download, and it is checked against the
 * coin balance cached in shared preferences. On Done, getValues copies the form into a
 * Store_Compaign_values object, which is pushed as a new child under rewarding-app/User-Videos.
 * When that write completes without error, chkuser writes the reduced balance to preferences and
 * to each matching record under Users-data. An interstitial ad is preloaded on start, reloaded
 * after each dismissal and destroyed with the activity.
 */
package com.brireren.rewardingapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;

public class AddDownload extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    TextView downloads, coins_cost;
    ImageView back;
    Button done;
    EditText et_pkg_name, et_title, et_icon_url;
    RelativeLayout number_download;
    private Store_Compaign_values values;
    /**
     * Email of the signed-in user, read from preferences. It becomes the literal string "null"
     * when none is stored, and it is used both as the campaign's user_id and as the key for the
     * Users-data lookup.
     */
    String channel = null;
    /**
     * Coin balance as read once in onCreate. The later affordability check and the new-balance
     * arithmetic both use this value rather than re-reading preferences.
     */
    int coins_check = 0;
    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    DatabaseReference reference;
    SharedPreferences sharedpreferences;
    /**
     * Preference file name and keys. AddVideoCampaign declares the same strings, so both screens
     * read and write the same cached balance and email.
     */
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String COINS = "coins";
    FirebaseDatabase database;
    public static final String EMAIL = "email";
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_download);
        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        channel = sharedpreferences.getString(EMAIL, "null");
        database = FirebaseDatabase.getInstance();
        // Campaigns are pushed under this node; user balances live in a separate Users-data node
        // queried in chkuser.
        reference = database.getReference("rewarding-app").child("User-Videos");
        values = new Store_Compaign_values();
        number_download = findViewById(R.id.number_download_view);
        et_pkg_name = findViewById(R.id.package_name);
        et_title = findViewById(R.id.app_title);
        et_icon_url = findViewById(R.id.app_image_url);

        downloads = findViewById(R.id.set_downloads);
        coins_cost = findViewById(R.id.total_coins_count);
        back = findViewById(R.id.back);
        done = findViewById(R.id.btn_done);
        String coin_s = sharedpreferences.getString(COINS, "0");
        // Throws NumberFormatException if the stored balance is not an integer string; when
        // nothing is stored, the "0" default gives a balance of 0.
        coins_check = Integer.parseInt(coin_s);
        TextView coin_view = findViewById(R.id.put_coins);
        coin_view.setText(coins_check + "");
        number_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberViews();
            }
        });
        mInterstitialAd = new InterstitialAd(this, getString(R.string.Interstitial));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a fresh ad once the shown one is closed, so a later showInterstitial
                // can find one ready.
                loadInterstitial();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        loadInterstitial();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: package name first, then title; the icon URL is
                // optional. Only the empty-package-name branch also shows the interstitial, or
                // starts loading one if none is ready.
                if (et_pkg_name.getText().toString().equals("")) {
                    et_pkg_name.setError("Package Name");
                    showInterstitial();
                } else if (et_title.getText().toString().equals("")) {
                    et_title.setError("Application Name");
                } else {
                    // The displayed cost is parsed as a double and truncated. calculate writes
                    // whole numbers, so "125" becomes 125.
                    int amount = (int) Double.parseDouble(coins_cost.getText().toString());
                    // A balance equal to the cost is enough; for example, 125 coins buys 25
                    // downloads.
                    if (coins_check >= amount) {
                        getValues();
                        // push() creates a new unique child key. The completion listener runs
                        // asynchronously once the server has accepted or rejected the write.
                        reference.push().setValue(values, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Toast.makeText(AddDownload.this, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The new balance is the startup balance minus the displayed cost,
                                // for example 300 - 125 = 175. It is passed to chkuser as a
                                // string.
                                int remove_coins = coins_check - Integer.parseInt(coins_cost.getText().toString());
                                String remain = remove_coins + "";
                                chkuser(channel, remain);
                            }
                        });
                        // Runs right after the write is started, without waiting for onComplete.
                        Toast.makeText(AddDownload.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AddDownload.this, "not enough Coins", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        calculate();
    }

    /**
     * Fills the shared values object from the current view text. The download count goes into the
     * views field, and the package name goes into video_url. An empty icon URL is stored as the
     * string "Empty", and the type is fixed to "Download".
     */
    private void getValues() {
        values.setViews(downloads.getText().toString());
        values.setTotal_coins_cost(coins_cost.getText().toString());
        values.setTitle(et_title.getText().toString());
        values.setVideo_url(et_pkg_name.getText().toString());
        if (et_icon_url.getText().toString().equals("")) {
            values.setIcon_url("Empty");
        } else {
            values.setIcon_url(et_icon_url.getText().toString());
        }
        values.setUser_id(channel);
        values.setType("Download");
    }

    /**
     * Looks up Users-data records whose user_id equals the given email, using a listener that
     * fires once. If no record matches, neither preferences nor the database are changed and no
     * toast is shown.
     */
    public void chkuser(String email, String con) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference("rewarding-app").child("Users-data");
        Query checkUser = reference.orderByChild("user_id").equalTo(email);
        checkUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The cached balance is replaced before the remote records are updated, so the
                    // local value changes even if those writes later fail.
                    editor.putString(COINS, con);
                    editor.apply();
                    for (DataSnapshot aMsnapshot : snapshot.getChildren()) {
                        String user = aMsnapshot.getKey();
                        // snapshot.getRef() is the Users-data node itself, so child(key) addresses
                        // each matching user record, and every match receives the same user_coins
                        // string.
                        snapshot.getRef().child(user).child("user_coins").setValue(con);
                    }
                    Toast.makeText(AddDownload.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(AddDownload.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Opens a picker limited to 1–50 that starts at 25 and does not wrap. Select copies the value
     * into the downloads text and recomputes the cost; Cancel leaves the previous count in place.
     */
    public void NumberViews() {
        final Dialog d = new Dialog(AddDownload.this);
        d.setContentView(R.layout.number_picker_dialog);
        TextView select_number = d.findViewById(R.id.text_select);
        final TextView text_cancel = d.findViewById(R.id.text_cancel);
        final NumberPicker np = d.findViewById(R.id.number_pick);
        np.setMaxValue(50);
        np.setMinValue(1);
        np.setValue(25);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        select_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloads.setText(String.valueOf(np.getValue()));
                calculate();
                d.dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Required by the listener interface and left empty; the picked value is read only when Select
     * is tapped.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Cost is downloads × 5, rounded to a whole number; for example, 25 downloads give 125.
     * Because onCreate calls this, the layout's initial downloads text must already be numeric.
     */
    public void calculate() {
        Double total_views = Double.parseDouble(downloads.getText().toString());
        Double d = total_views * 5;
        coins_cost.setText("" + Math.round(d));
    }

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise reload it.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Starts a load only when no ad is already loaded, so repeated calls do not request
        // overlapping ads.
        if (!mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad object held by this activity.
        mInterstitialAd.destroy();
    }
}
