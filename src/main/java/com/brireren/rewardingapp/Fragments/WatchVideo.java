/*
 * Runs a watch-to-earn screen. Campaigns fetched from the server are queued in mUserList, and each
 * one is cued in an embedded YouTube player. A one-second countdown of its seconds runs only while
 * the video is playing. When the countdown reaches zero, the reward shown beside it is added to
 * the activity's coin total, posted to the server and saved to shared preferences, and then the
 * next campaign is cued. The index i, the remaining seconds sec and the timer tm are shared by the
 * player listener, the timer and the two buttons. Banner and interstitial ads use unit ids read
 * from shared preferences.
 */
package com.brireren.rewardingapp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;
import com.brireren.rewardingapp.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a NavigationActivity, cast in onAttach, whose coins_main text holds the coin
 * total that this fragment reads and rewrites.
 */
public class WatchVideo extends Fragment {

    Button btn;
    /**
     * Index of the next campaign in mUserList that get_urls will show; once a campaign is on
     * screen, i - 1 is its index, which the delete button and update_comp both rely on.
     */
    int i = 0;
    View view;
    /**
     * Seconds still to watch for the current campaign; the Timer counts this field down rather
     * than its own millisecond total, so cancelling and rebuilding a timer keeps the remaining
     * time.
     */
    int sec = 0;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String NAME = "name";
    public static final String IMG = "img";
    public static final String COINS = "coins";
    TextView seconds;
    YouTubePlayer youTubePlayer;
    YouTubePlayerView youTubePlayerView;
    TextView add_coins;
    /**
     * Timer for the current campaign; it is null before any campaign and after onPause, and
     * get_urls creates it without starting it; it starts only when the player reports playing.
     */
    Timer tm;
    FirebaseDatabase mFirebaseInstance;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    NavigationActivity activity;
    InterstitialAd mInterstitialAd;
    /**
     * Campaigns from the last fetch that belong to other users and still have views left, kept in
     * server order.
     */
    List<Store_Compaign_values> mUserList = new ArrayList<>();
    String baner_id="";
    String inter="";
    /**
     * Set to 1 after the first non-empty fetch, so only that fetch starts the first campaign
     * automatically.
     */
    int n=0;
    /**
     * Created lazily by fetch_comp or update_comp, whichever runs first, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watch_video, container, false);
        sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Ad unit ids come from the same preferences file that holds the user's email and coins.
        baner_id=sharedPreferences.getString("banner","");
        inter=sharedPreferences.getString("inter","");
        LinearLayout ll = view.findViewById(R.id.adView);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(baner_id);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.addView(adView, params);
        seconds = view.findViewById(R.id.seconds);
        add_coins = view.findViewById(R.id.coins);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);
        // Ties the player view to the fragment's lifecycle; the same lifecycle is later passed to
        // loadOrCueVideo.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
                // The watch button and the first fetch are wired up only here, so neither path
                // reaches nextplay before a player exists.
                WatchVideo.this.youTubePlayer = youTubePlayer;
                setPlayNextVideoButtonClickListener();
                fetch_comp(sharedPreferences.getString(EMAIL, ""));
                // Pause the reward countdown while the video is paused, resume it when playing
                youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        // State names are compared in lower case, so only PAUSED and PLAYING act;
                        // buffering and other states leave the timer as it is.
                        if (state.name().toLowerCase().equals("paused")) {
                            if (sec > 0 && tm != null) {
                                tm.cancel();
                            }
                        } else if (state.name().toLowerCase().equals("playing") && sec > 0) {
                            // onPause drops the timer: a new one goes on from the seconds left
                            if (tm == null) {
                                tm = new Timer(80000000, 1000);
                            }
                            // start() restarts the timer's full duration, which is harmless
                            // because the remaining time lives in sec; the sec > 0 check keeps a
                            // finished campaign from counting again.
                            tm.start();
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no campaign shown yet
                if (i == 0) return;
                // Overwrites the current campaign's node under rewarding-app/User-Videos with an
                // object whose listed fields are null, then moves on to the next campaign without
                // waiting for the write.
                DatabaseReference mFirebaseDatabase = mFirebaseInstance.getReference("rewarding-app").child("User-Videos");
                Store_Compaign_values user = new Store_Compaign_values();
                user.type = null;
                user.subscribe = null;
                user.video_url = null;
                user.user_id = null;
                user.views = null;
                user.minutes = null;
                user.total_coins_cost = null;
                // the campaign on screen: get_urls has already counted past it
                final String key = mUserList.get(i - 1).getKey();
                mFirebaseDatabase.child(key).setValue(user)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Uses the activity captured in onAttach; a failure that is
                                    // not a cancellation shows no message.
                                    Toast.makeText(activity, "Done:  " + key, Toast.LENGTH_SHORT).show();
                                } else if (task.isCanceled()) {
                                    Toast.makeText(activity, "Error:  ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                if (mUserList.size() > 0) {
                    get_urls();
                }
            }
        });
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(inter);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A fresh interstitial is requested as soon as one is dismissed.
                loadInterstitial();

            }
        });
        loadInterstitial();
        return view;
    }

    /**
     * Called on each watch-button press; when no ad is loaded, the press only requests one and the
     * video still advances.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();

        }
    }

    // Loads the next interstitial ad if none is loaded yet
    private void loadInterstitial() {

        if (!mInterstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialRequest);
        }

    }

    private void nextplay(String videoId) {
        if (youTubePlayer == null) {
            Log.d("vvvvvvv", "nextplay:........................ " + videoId);
        }
        // Starts at second 0; pausing right afterwards keeps the video, and therefore the
        // countdown, stopped until the user presses play.
        YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), videoId, 0);
        youTubePlayer.pause();
    }

    private void setPlayNextVideoButtonClickListener() {
        btn = view.findViewById(R.id.btn_watch);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing watch skips the current campaign without a reward, showing an ad and
                // cueing the next campaign; when the list is used up, get_urls changes nothing.
                if (mUserList.size() > 0) {
                    showInterstitial();
                    get_urls();
                }
            }
        });
    }

    public void get_urls() {
        // Past the end of the list nothing happens: the last campaign stays on screen and no new
        // timer is made.
        if (i < mUserList.size()) {
            if (mUserList.size() > 0) {
                Log.d("TAG", mUserList.get(i).getKey() + "get_urls: " + mUserList.get(i).getUser_id());
                // The campaign's minute value is shown and parsed as the number of one-second
                // ticks to watch, so a value of 30 means 30 seconds; a non-numeric value makes
                // parseInt throw.
                seconds.setText(mUserList.get(i).getMinutes());
                sec = Integer.parseInt(seconds.getText().toString());
                // The reward is derived from the seconds text just set, so 30 seconds gives 27
                // coins.
                calculate();
                String url_s = mUserList.get(i).getVideo_url();
                nextplay(getYouTubeId(url_s));
                // Dropping the previous timer stops its ticks from decrementing sec for the new
                // campaign.
                if (tm != null) {
                    tm.cancel();
                    tm = null;
                }
                // Not started here; the player's playing state starts it.
                tm = new Timer(80000000, 1000);
                // Incremented after use, so i - 1 names the campaign now on screen.
                i++;
            }
        }

    }

    private String getYouTubeId(String youTubeUrl) {
        // The lookbehind keeps only the text after watch?v=, youtu.be/, /videos/ or embed/,
        // stopping at #, & or ?; for text ending in watch?v=abc123&t=5, the match is abc123.
        String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            // This literal is then handed to the player as the video id.
            return "error";
        }
    }

    /**
     * Counts sec down once per second and pays out when it reaches zero; onFinish does nothing,
     * and the 80000000 ms duration (about 22 hours) outlasts any countdown shorter than 80000
     * seconds.
     */
    public class Timer extends CountDownTimer {

        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            sec = sec - 1;
            seconds.setText("" + sec);

            // Payout happens only at exactly zero; the timer is cancelled first so no further tick
            // drives sec negative before get_urls replaces it.
            if (sec == 0) {
                tm.cancel();
                // The new total is the displayed coin total plus the reward text, so 100 + 27
                // gives "127"; it is shown and saved only after the server reports no error.
                String con = "" + (Integer.parseInt(activity.coins_main.getText().toString()) + Integer.parseInt(add_coins.getText().toString()));
                update_comp(sharedPreferences.getString(EMAIL, ""), con);
                // update_comp has already read the campaign id at i - 1, so advancing i here does
                // not change which campaign is credited.
                get_urls();
            }
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is dropped, not just cancelled; sec keeps the remaining seconds, and the next
        // playing state builds a new timer that counts on from them.
        if (tm != null) {
            tm.cancel();
            tm = null;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a NavigationActivity.
        this.activity = (NavigationActivity) activity;
    }


    // Reward is the watch time minus 10%
    public void calculate() {
        Double user_money = Double.parseDouble(seconds.getText().toString());
        Double divide_usser = user_money / 10;
        Double minus_for_coins = user_money - divide_usser;
        // The cast truncates toward zero, so 45 seconds gives 45 - 4.5 = 40.5, which becomes 40
        // coins.
        int y = (int) (double) (minus_for_coins);
        String coins = "" + y;
        add_coins.setText(coins);
    }

    public void fetch_comp(final String email) {
        // Each call rebuilds the list from the response alone.
        mUserList.clear();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, Constant.GET_COMPAIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("myresponce", "onResponse: " + response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                    // The reply wraps everything in a response object with a boolean error flag,
                    // plus a data array on success or a message on failure.
                    if (jsonObject1.getBoolean("error") == false) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Store_Compaign_values user = new Store_Compaign_values();
                            int views = Integer.parseInt(object.optString("views"));
                            // Skip the user's own campaigns and those without remaining views
                            if (!object.optString("user_id").equals(sharedPreferences.getString(EMAIL, ""))) {
                                if (views > 0) {
                                    user.key = object.optString("id");
                                    user.type = object.optString("type");
                                    // Both subscribe and minutes take the same minute field.
                                    user.subscribe = object.optString("minute");
                                    user.video_url = object.optString("url");
                                    user.user_id = object.optString("user_id");
                                    user.views = object.optString("views");
                                    user.minutes = object.optString("minute");
                                    user.total_coins_cost = object.optString("coin_cost");
                                    mUserList.add(user);
                                }
                            }
                        }
                        if (mUserList.size() > 0) {
                            // Only the first non-empty fetch starts playback; later fetches only
                            // refill the list.
                            if(n==0){
                                n++;
                                get_urls();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Only JSON parsing errors land here, and they show a generic failure message.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Uploaded Fail,Try Agian Later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as form parameters of the POST: the campaign type and the user's email.
                params.put("type", "video");
                params.put("email", email);
                return params;
            }
        };
        requestQueue.add(request);
    }

    public void update_comp(final String email, final String con) {
        // Read at call time, before the caller advances i, so the request credits the campaign
        // whose countdown just finished.
        final String id = mUserList.get(i - 1).getKey();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, Constant.UPDATE_VIEWS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("myresponce", "onResponse: " + response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                    if (jsonObject1.getBoolean("error") == false) {
                        // On success, the new total is shown in the activity and stored under
                        // COINS; when the error flag is true, the coins stay unchanged and no
                        // message is shown.
                        activity.coins_main.setText(con);
                        editor.putString(COINS, con);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Uploaded Fail,Try Agian Later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the watched campaign's id, the precomputed new coin total and the user's
                // email.
                params.put("id", id);
                params.put("coin", con);
                params.put("email", email);
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }
}
