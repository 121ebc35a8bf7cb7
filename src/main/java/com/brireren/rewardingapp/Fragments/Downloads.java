/*
 * Shows, one at a time, apps that other users have listed for download, and gives the current user
 * 10 coins once the shown app is found installed. Retrieve_firebase_data keeps a live database
 * query on "Download" entries and rebuilds mUserList from those with remaining views that the user
 * did not post. get_urls walks that list from index i, skips apps already installed, and displays
 * the first match. The download button first opens the app's store page, then acts as a claim
 * button that checks the install, calls chkuser to add coins and decrement the entry's views, and
 * moves on. An interstitial ad is kept loaded and shown when next is pressed.
 */
package com.brireren.rewardingapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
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
import com.jackandphantom.blurimage.BlurImage;
import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Downloads extends Fragment {

    /**
     * Rebuilt on every database change; read through i and through the index that chkuser
     * captures.
     */
    List<Store_Compaign_values> mUserList = new ArrayList<>();
    TextView app_name, coins;
    CircleImageView circleImageView;
    FirebaseDatabase mFirebaseInstance;
    Button download, next;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String COINS = "coins";
    public static final String NAME = "name";
    public static final String IMG = "img";
    /**
     * Set in onAttach; chkuser reads and updates its coins_main counter.
     */
    NavigationActivity activity;
    SharedPreferences.Editor editor;
    ImageView imageView;
    InterstitialAdListener interstitialAdListener;
SharedPreferences sharedPreferences;
    private InterstitialAd mInterstitialAd;
    /**
     * One past the app on screen: get_urls sets it to the shown position plus one, so the click
     * handlers and chkuser use mUserList.get(i - 1). Example: showing position 2 leaves i at 3.
     */
    int i = 0;
    /**
     * The listener calls get_urls only while this is 0, so later database updates rebuild the list
     * without replacing the app on screen.
     */
    int n = 0;
    // key of the app on screen: the index follows it when the list is rebuilt
    String shown_key = "";
    /**
     * Both are kept so onDestroyView can detach the live listener.
     */
    Query query;
    ValueEventListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_downloads, container, false);
        sharedPreferences =  getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        circleImageView = v.findViewById(R.id.app_img);
        app_name = v.findViewById(R.id.app_name);
        coins = v.findViewById(R.id.download_coins);
        imageView = v.findViewById(R.id.image);
        download = v.findViewById(R.id.btn_download);
        next = v.findViewById(R.id.btn_next);
        // nothing to download until get_urls shows an app
        download.setEnabled(false);

        mInterstitialAd = new InterstitialAd(getActivity(), getString(R.string.Interstitial));
        interstitialAdListener = new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading after dismissal lets the next press of next find an ad ready.
                loadInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError error) {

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

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the button in case the previous app was left at the Claim step.
                download.setText("Download");
                get_urls();
                showInterstitial();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button text doubles as state: "Download" means the store page has not been
                // opened yet for this app; any other text means claim.
                if (download.getText().toString().equals("Download")) {
                    // For download entries video_url holds a package name; it is appended to the
                    // store details address and later passed to the package manager.
                    String url = "https://play.google.com/store/apps/details?id=" + mUserList.get(i -1).getVideo_url();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    download.setText("Claim");
                } else {
                    PackageManager packageManager =getActivity().getPackageManager();
                    // The reward is given only when the package manager reports the shown package
                    // as installed.
                    if (isPackageInstalled(mUserList.get(i -1).getVideo_url(), packageManager)) {
                        download.setText("Download");
                        // get_urls enables it again only when it shows another app
                        download.setEnabled(false);
                        // chkuser has to run before get_urls, because it reads i - 1 and get_urls
                        // moves i to the next app.
                        chkuser(sharedPreferences.getString(EMAIL, ""),10);
                        get_urls();
                        Toast.makeText(getActivity(), "You got 10 coins", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "Please Download the APP", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Retrieve_firebase_data();
        return v;
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flag 0 requests no extra details.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void Retrieve_firebase_data() {
        mFirebaseInstance = FirebaseDatabase.getInstance();
        final DatabaseReference ref= mFirebaseInstance.getReference("rewarding-app").child("User-Videos");

                // All results share the same type value, so the database returns them in key
                // order.
                query= ref.orderByChild("type").equalTo("Download");
        // A value listener fires once with the current results and again on every change, so the
        // loop below rebuilds the list each time.
        listener = query.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                mUserList.clear();
                // i is reset, then recomputed from shown_key while the list is rebuilt.
                i = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    HashMap<String, String> map = (HashMap<String, String>) child.getValue();
                    Store_Compaign_values u = new Store_Compaign_values();
                    // views is stored as text and parsed here; a non-numeric value throws
                    // NumberFormatException.
                    int view = Integer.parseInt(map.get("views"));
                    // The user's own listings are skipped, so nobody is offered their own app.
                    if (map.get("user_id").equals(sharedPreferences.getString(EMAIL, ""))){
                        continue;
                    }
                    Log.d("fffffhhhhhhh", "onDataChange: "+view);
                    if (view > 0) {
                        u.key = child.getKey();
                        u.type = map.get("type");
                        u.video_url = map.get("video_url");
                        u.user_id = map.get("user_id");
                        u.views = map.get("views");
                        u.title = map.get("title");
                        u.icon_url = map.get("icon_url");
                        u.minutes = "";
                        u.total_coins_cost = map.get("total_coins_cost");
                        mUserList.add(u);
                        // Because children arrive in key order, i ends as the number of kept
                        // entries whose key is at most shown_key. Example: kept keys a, b, c with
                        // b on screen gives i = 2, one past b.
                        if (u.key.compareTo(shown_key) <= 0) {
                            i = mUserList.size();
                        }
                    }else {
                        // Entries without remaining views are cleared in the database
                        u.type = null;
                        u.video_url = null;
                        u.user_id = null;
                        u.title = null;
                        u.icon_url = null;
                        u.views = null;
                        u.minutes = null;
                        u.total_coins_cost = null;
                        ref.child(child.getKey()).setValue(u);
                    }
                }
                // Only the first non-empty result fills the screen; the download button then
                // becomes usable.
                if (mUserList.size() > 0 && n == 0) {
                    n++;
                    get_urls();
                }
            }
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    // Shows the next app in the list that is not installed yet
    public void get_urls() {
        // When i is already past the end, nothing changes and the previous app stays on screen.
        if (i < mUserList.size() && mUserList.size() > 0) {

            for (int p = i; p < mUserList.size(); p++) {
                PackageManager packageManager =getActivity().getPackageManager();
                // Installed apps are skipped, so an app the user already has is never offered.
                if (!isPackageInstalled(mUserList.get(p).getVideo_url(), packageManager)) {
                    i = p;
                    // Recording the key lets the database listener find this app again after the
                    // list is rebuilt.
                    shown_key = mUserList.get(i).getKey();
                    download.setEnabled(true);
                    app_name.setText(mUserList.get(i).getTitle());
                    coins.setText("10 $ ");
                    // "Empty" marks an entry without an icon; in that case both image views keep
                    // what they showed before.
                    if (!mUserList.get(i).getIcon_url().equals("Empty")) {
                        circleImageView.setDrawingCacheEnabled(true);
                        Glide.with(getActivity()).load(mUserList.get(i).getIcon_url()).placeholder(R.drawable.image_default_wallpaper).into(circleImageView);
                        // The bitmap is taken from whatever the icon view holds at this moment and
                        // blurred into the background image.
                        Bitmap bm = ((BitmapDrawable) circleImageView.getDrawable()).getBitmap();
                        BlurImage.with(getActivity()).load(bm).intensity(20f).Async(true).into(imageView);
                    }
                    // Leaves i one past the shown app, as the click handlers expect.
                    i++;
                    break;
                }
            }

        }
    }
    /**
     * Finds the user record whose user_id matches, adds con to the on-screen coin total, saves the
     * new total to preferences and the database, and lowers the claimed entry's views by one.
     */
    public void chkuser(String u_id, final int con) {


        final DatabaseReference db = FirebaseDatabase.getInstance().getReference("rewarding-app");
        // index of the app that was just claimed, taken before get_urls moves on
        final int index = i - 1;
        Query query = db.child("Users-data").orderByChild("user_id").equalTo(u_id);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no matching user record, neither coins nor views change.
                if (dataSnapshot.exists()) {

                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // The new total comes from the on-screen counter, not the database.
                        // Example: a counter of 50 with con 10 writes 60 to the screen,
                        // preferences and user_coins.
                        int coi = Integer.parseInt(activity.coins_main.getText().toString()) + con;
                        activity.coins_main.setText("" + coi);
                        editor.putString(COINS, "" + coi);
                        editor.apply();
                        String id = d.getKey();
                        dataSnapshot.getRef().child(id).child("user_coins").setValue("" + coi);
                        // Decremented as text; when views reaches 0, the live listener drops the
                        // entry on its next update and clears it.
                        String views="" + (Integer.parseInt(mUserList.get(index).getViews()) - 1);
                        db.child("User-Videos").child(mUserList.get(index).getKey()).child("views").setValue(views);
                    }
                }
            }


            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the live query from rebuilding the list after the view is gone.
        query.removeEventListener(listener);
        mInterstitialAd.destroy();
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        // The host activity must be a NavigationActivity, because chkuser uses its coin counter.
        this.activity = (NavigationActivity) activity;
    }

    private void showInterstitial() {
        // An ad is shown only if one has finished loading; otherwise a load is requested so a
        // later press can show one.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // A load is requested only when no ad is ready, so an ad that is already loaded is not
        // replaced.
        if (!mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }
}
