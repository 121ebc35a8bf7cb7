/*
 * Shows a queue of web campaigns in a WebView and pays 10 coins for each one kept on screen
 * through a 100-tick countdown. Retrieve_firebase_data keeps mUserList in step with the database.
 * get_urls loads the entry at index i and makes a new Timer, and the WebViewClient starts that
 * timer when the page first finishes. Timer.onTick counts down on the bar, calls chkuser to store
 * the balance and lower the campaign's views, then loads the next site. The Next button skips
 * ahead and tries an interstitial ad, while onStop, onStart and onDestroyView pause, resume and
 * detach.
 */
package com.brireren.rewardingapp.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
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
import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Website_Views extends Fragment {
    /**
     * Campaigns from other users that still have views left, in the order the query returns them;
     * rebuilt whole on every database change.
     */
    List<Store_Compaign_values> mUserList = new ArrayList<>();

    ProgressDialog progressDialog;
    WebView webView;
    /**
     * Seconds left on the current countdown, shown on bar; goes from 100 down to 0, one per
     * onTick.
     */
    int second=100;
    TextView sec;
    Button nxt;
    /**
     * Index of the next campaign get_urls will load, so the one on screen is i - 1, which chkuser
     * relies on.
     */
    int i=0;
    /**
     * Cleared by onPageStarted and set on page finish, so onLoadResource opens the loading dialog
     * only while a page is still in its first load.
     */
    boolean isRedirected=false;
    Timer tm;
    /**
     * True until the current site's countdown is started; get_urls and Next set it, onPageFinished
     * clears it so later reloads do not restart the timer.
     */
    boolean isclick=true;
    // key of the site on screen: the index follows it when the list is rebuilt
    String shown_key="";
    /**
     * query and listener are kept so onDestroyView can detach the live listener.
     */
    Query query;
    ValueEventListener listener;
    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_website__views, container, false);

        // Keeps both the preferences and an editor: EMAIL is read to filter campaigns and find the
        // user, COINS is written after each reward.
        editor=(sharedPreferences=getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)).edit();

        bar = v.findViewById(R.id.bar);
        webView=v.findViewById(R.id.load_web);
        webView.getSettings().setJavaScriptEnabled(true);
        nxt=v.findViewById(R.id.next_btn);
        mInterstitialAd = new InterstitialAd(getActivity(), getString(R.string.Interstitial));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a new ad right after a dismissal so a later Next click can show one.
                loadInterstitial();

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

            @Override
            public void onError(Ad ad, AdError adError) {

            }




            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        };

        loadInterstitial();
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL itself keeps link navigation inside this
                // WebView instead of handing it to another app.
                isRedirected = true;
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isRedirected = false;

            }

            @Override
            public void onLoadResource(WebView view, String url) {

                if (!isRedirected) {
                    // The null check creates at most one dialog per page, and onPageFinished nulls
                    // it again; any exception while creating or showing it is swallowed, so
                    // loading goes on without a dialog.
                    if (progressDialog == null) {
                        try{
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }catch (Exception e){

                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Marking the page done stops further onLoadResource calls from opening a
                    // dialog until the next onPageStarted.
                    isRedirected = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;

                    }


                    // Only the first finished load after get_urls starts the countdown; get_urls
                    // created tm but did not start it.
                    if (isclick) {
                        isclick = false;
                        tm.start();
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips to the next campaign without a reward; past the end of the list get_urls
                // does nothing and only the ad is tried.
                isclick = true;
                get_urls();
                showInterstitial();

            }
        });
        // Starts the live query; the first non-empty result loads the first site.
        Retrieve_firebase_data();
        return v;
    }
    TextRoundCornerProgressBar bar;
    FirebaseDatabase mFirebaseInstance;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to NavigationActivity, whose coins_main view holds the
        // balance that rewards add to; any other host throws ClassCastException.
        this.activity = (NavigationActivity) activity;
    }
    NavigationActivity activity;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String COINS = "coins";
    /**
     * Listens to every User-Videos entry whose type is Web and rebuilds mUserList on each change,
     * skipping the user's own campaigns and overwriting those with no views left.
     */
    private void Retrieve_firebase_data() {
        mFirebaseInstance = FirebaseDatabase.getInstance();
        DatabaseReference ref = mFirebaseInstance.getReference("rewarding-app").child("User-Videos");
        query=ref.orderByChild("type").equalTo("Web");
        listener=query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mUserList.clear();
                i=0;
                for (DataSnapshot dataSnapshot: snapshot.getChildren()) {
                    HashMap<String, Object> hm = (HashMap<String, Object>) dataSnapshot.getValue();
                    Store_Compaign_values post = new Store_Compaign_values();
                    // views is stored as a string and parsed here; a missing or non-numeric value
                    // throws NumberFormatException.
                    int views=Integer.parseInt((String) hm.get("views"));
                    String id=(String)hm.get("user_id");
                    // campaigns created by the current user are skipped
                    if(!id.equals(sharedPreferences.getString(EMAIL,"")))
                    {
                        if(views>0){
                            post.key=dataSnapshot.getKey();
                            post.type=(String)hm.get("type");
                            post.web_url=(String) hm.get("web_url");
                            post.user_id=(String) hm.get("user_id");
                            post.views=(String)hm.get("views");
                            post.minutes=(String)hm.get("minutes");
                            post.total_coins_cost=(String)hm.get("total_coins_cost");
                            mUserList.add(post);
                            // Entries with equal type come back sorted by key, so i ends just past
                            // shown_key and a rebuild keeps the queue position. Example: keys a,
                            // b, c with shown_key b give i = 2, so the next load is c; with
                            // shown_key empty, i stays 0.
                            if(post.key.compareTo(shown_key)<=0){
                                i=mUserList.size();
                            }
                        }
                        else {
                            // exhausted campaign: overwrite its entry with empty values
                            post.type=null;
                            post.subscribe=null;
                            post.video_url=null;
                            post.user_id=null;
                            post.views=null;
                            post.minutes=null;
                            post.total_coins_cost=null;
                            ref.child(dataSnapshot.getKey()).setValue(post);

                        }

                    }

                }
                // n lets this automatic load happen only once; later rebuilds only move i, and the
                // next site is loaded by the timer or the Next button.
                if(mUserList.size()>0){
                    if (n==0) {
                        n++;
                        get_urls();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });

    }
int n=0;


    /**
     * Finds the Users-data node whose user_id is email, shows and stores coins, sets its
     * user_coins, then sets the viewed campaign's views to its cached count minus one; nothing is
     * written if no user matches.
     */
    public void chkuser(final String email, final String coins){
        final DatabaseReference reference;
        reference = FirebaseDatabase.getInstance().getReference("rewarding-app");
        // index of the site that was just viewed, taken before get_urls moves on
        final int index = i - 1;
        reference.child("Users-data").orderByChild("user_id").equalTo(email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    activity.coins_main.setText(coins);
                    editor.putString(COINS,coins);
                    editor.apply();
                    for (DataSnapshot ds: dataSnapshot.getChildren()) {
                        String key = ds.getKey();
                        Log.d("keyyyyyyyy",mUserList.get(index).getKey()+"onDataChange:..... "+i);
                        dataSnapshot.getRef().child(key).child("user_coins").setValue(coins);
                        // The count comes from mUserList, not a fresh read, so it is the value
                        // seen at the last rebuild; for example views "5" writes "4".
                        String remaining=((Integer.parseInt(mUserList.get(index).getViews()))-1)+"";

                        reference.child("User-Videos").child(mUserList.get(index).getKey()).child("views").setValue(remaining);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
    /**
     * Loads the campaign at i when there is one, resets the countdown, replaces any old timer with
     * a fresh unstarted one and advances i; past the end it leaves the page and timer as they are.
     */
    public void get_urls(){
        if((i)<mUserList.size()&&mUserList.size()>0){
            String url=mUserList.get(i).getWeb_url();
            shown_key=mUserList.get(i).getKey();
            if(tm!=null) {
                tm.cancel();
                tm=null;
            }
                second =100;
                isclick = true;
                // 80,000,000 ms lasts far longer than 100 one-second ticks, so the reward comes
                // from second reaching 0 in onTick, not from onFinish.
                tm=new Timer( 80000000,1000);
                webView.loadUrl(url);
                i++;

        }
    }

    public class Timer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   <code>start()</code> until the countdown is done and <code>onFinish()</code>
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   <code>{@link #onTick(long)}</code> callbacks.
         */
        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Each one-second tick takes one from second; after 100 ticks it reaches 0 and the
            // reward path runs.
            second =second -1;
            bar.setProgress(second);
            bar.setProgressText(second + "");
            if (second ==0) {
                second =100;
                bar.setProgress(100);
                bar.setProgressText("100");
                tm.cancel();
                // The new balance is the displayed one plus 10, so "40" becomes "50"; chkuser runs
                // before get_urls so that i - 1 still points at this site.
                String coins=(Integer.parseInt(activity.coins_main.getText().toString())+ 10)+"";
                chkuser(sharedPreferences.getString(EMAIL,""), coins);
                Toast.makeText(activity, "you got 10 coins", Toast.LENGTH_SHORT).show();

                get_urls();

            }
        }

        @Override
        public void onFinish() {

        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if(tm!=null)
            tm.cancel();
    }
    @Override
    public void onStart() {
        super.onStart();
        // a countdown that onStop cancelled goes on from the seconds left
        if(tm!=null && !isclick && second<100)
            tm.start();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops onDataChange from loading sites into a destroyed view.
        query.removeEventListener(listener);
        mInterstitialAd.destroy();
    }
    private void showInterstitial() {
        // Shows an ad only when one is loaded; otherwise requests one for a later click.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {

            mInterstitialAd.show();
        }
        else {
            loadInterstitial();
        }
    }
    private void loadInterstitial(){


        if (!mInterstitialAd.isAdLoaded()) {
            // Load a new interstitial.
            mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

        }
}}
