/*
 * Creates a "video" campaign for the YouTube URL passed in the "url" intent extra. On start,
 * SendData extracts the video id and queries the YouTube API for the video's channel id; that
 * response triggers SendData_detail, which fetches the channel snippet and shows its thumbnail.
 * The user picks a view count and a time value from fixed lists, and calculate sets the cost to
 * their product. Done checks the cached balance and calls add_comp, which POSTs the campaign to
 * Constant.ADD_COMPAIN; on success, the coin balance returned by the server replaces the cached
 * one. A single Volley queue is created lazily, shared by all three requests and stopped in
 * onDestroy.
 */
package com.brireren.rewardingapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;
import com.brireren.rewardingapp.Values.Subscribe_Values;
import com.brireren.rewardingapp.util.Constant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoCampaign extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    TextView set_view, set_time, total_coins, coins, text_select, text_cancel;
    ImageView back;
    CircleImageView circleImageView;
    Button done;
    /**
     * Video URL from the launching intent. It is used to extract the video id and is also sent
     * unchanged as the campaign's url parameter.
     */
    String url;
    RelativeLayout rlt_spiner1, rlt_spiner2;
    String channel = null;
    int coins_check = 0;
    private Store_Compaign_values values;
    /**
     * Video id extracted from url; it stays null when no known URL form matched, in which case no
     * lookup is made.
     */
    String videoIdGlobal;
    /**
     * Guards the Done button. It is cleared when a submit starts and set back to true on a server
     * error, a parse failure or a network failure, so only a failed attempt allows another tap.
     */
    boolean click_btn = true;
    SharedPreferences sharedpreferences;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String COINS = "coins";
    public static final String EMAIL = "email";
    SharedPreferences.Editor editor;
    String v_id;
    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    /**
     * Shared request queue, created on first use by whichever request runs first.
     */
    RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_campaign);
        url = getIntent().getStringExtra("url");
        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // Falls back to the literal string "null" when no email is stored; this value is sent as
        // user_id.
        channel = sharedpreferences.getString(EMAIL, "null");
        values = new Store_Compaign_values();
        circleImageView = findViewById(R.id.chanel_img);
        set_view = findViewById(R.id.set_view);
        set_time = findViewById(R.id.set_time);
        total_coins = findViewById(R.id.total_coins_countsss);
        back = findViewById(R.id.back);
        coins = findViewById(R.id.coins);
        done = findViewById(R.id.btn_done_video);
        text_select = findViewById(R.id.text_select);
        text_cancel = findViewById(R.id.text_cancel);
        rlt_spiner1 = findViewById(R.id.number_view);
        rlt_spiner2 = findViewById(R.id.time_required);
        TextView coins_ = findViewById(R.id.coinsss);
        String coin_s = sharedpreferences.getString(COINS, "0");
        // Throws NumberFormatException for a non-integer stored balance; the "0" default gives a
        // balance of 0.
        coins_check = Integer.parseInt(coin_s);
        coins_.setText(coins_check + "");
        mInterstitialAd = new InterstitialAd(this, getString(R.string.Interstitial));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after dismissal so the next showInterstitial call can find an ad ready.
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
                if (click_btn) {
                    // The cost must be positive and no larger than the cached balance. Both
                    // failure cases show the same toast.
                    double amount = Double.parseDouble(total_coins.getText().toString());
                    if (amount > 0) {
                        if (coins_check >= (int) amount) {
                            // no second tap while the campaign is being sent
                            click_btn = false;
                            // add_comp only queues the request; the ad is shown while the response
                            // is pending.
                            add_comp();
                            showInterstitial();
                        } else {
                            Toast.makeText(AddVideoCampaign.this, "not enough Coins", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddVideoCampaign.this, "not enough Coins", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        rlt_spiner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberViews();
            }
        });
        rlt_spiner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRequired();
            }
        });
        // calculate runs before any picker is used, so the layout's initial view and time texts
        // must be numeric. SendData then starts the two-step channel lookup.
        calculate();
        SendData();
    }


    private String getYoutubeId(String youTubeUrl) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    public void SendData() {
        videoIdGlobal = getYoutubeId(url);
        if (videoIdGlobal == null) {
            // Without a video id, no request is sent and the channel image stays empty, with no
            // message shown.
            return;
        }
        if (queue == null) queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.YOUTUBE_API + "videos?part=snippet&id=" + videoIdGlobal + "&key=YOUR_YOUTUBE_API_KEY", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("items");
                    // Only the first item is used. An empty items array makes getJSONObject(0)
                    // throw, and that is caught below and shown as a toast.
                    JSONObject o = array.getJSONObject(0);
                    String id = o.getString("id");
                    JSONObject snippet = o.getJSONObject("snippet");
                    String chanel_id = snippet.getString("channelId");
                    Log.d("myresponce", chanel_id + "onResponse:............chanel.... " + videoIdGlobal);
                    // The channel request is started from inside this response, so the channel
                    // lookup follows the video lookup and uses its channelId.
                    SendData_detail(chanel_id, videoIdGlobal);
                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                    JSONObject default_pic = thumbnails.getJSONObject("default");

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddVideoCampaign.this, "Error:" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(AddVideoCampaign.this, "Error:" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        // add it to the RequestQueue
        queue.add(stringRequest);

    }

    /**
     * Stores the video id in v_id and requests the channel's snippet. From the first item it
     * builds a Subscribe_Values holding the channel title, id and default thumbnail URL. Only the
     * thumbnail is displayed, loaded by Glide into the circle image.
     */
    public void SendData_detail(String Channel_id, String v_id_s) {
        v_id = v_id_s;
        if (queue == null) queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.YOUTUBE_API + "channels?part=snippet&id=" + Channel_id + "&key=YOUR_YOUTUBE_API_KEY&id=" + v_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("myresponce", "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("items");
                    // Same first-item rule as the video lookup: an empty items array ends in the
                    // catch block and a toast.
                    JSONObject o = array.getJSONObject(0);
                    String pd_id = o.getString("id");
                    JSONObject snippet = o.getJSONObject("snippet");
                    String tittle = snippet.getString("title");
                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                    JSONObject default_pic = thumbnails.getJSONObject("default");
                    String video_url = default_pic.getString("url");
                    Subscribe_Values subscribe_values = new Subscribe_Values();
                    subscribe_values.setName(tittle);
                    subscribe_values.setId(pd_id);
                    subscribe_values.setImage(video_url);
                    Glide.with(AddVideoCampaign.this).load(subscribe_values.getImage()).into(circleImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddVideoCampaign.this, "Error:" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(AddVideoCampaign.this, "Error:" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        // add it to the RequestQueue
        queue.add(stringRequest);
    }


    /**
     * setDisplayedValues shows the labels, but getValue still returns an index from 0 to 6, which
     * values[selectedIndex] turns back into the label; for example, index 4 gives "100". Inside
     * this method, the local array named values hides the Store_Compaign_values field.
     */
    public void NumberViews() {
        final Dialog d = new Dialog(AddVideoCampaign.this);
        d.setContentView(R.layout.number_picker_dialog);
        TextView select_number = d.findViewById(R.id.text_select);
        final TextView text_cancel = d.findViewById(R.id.text_cancel);

        final String[] values = {"10", "20", "30", "50", "100", "200", "300"};
        final NumberPicker np = d.findViewById(R.id.number_pick);
        np.setMinValue(0);
        np.setMaxValue(values.length - 1);
        np.setDisplayedValues(values);

        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        select_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = np.getValue();
                set_view.setText(String.valueOf(values[selectedIndex]));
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
     * Uses the same index-to-label mapping as NumberViews, with six options; for example, index 2
     * gives "90". Select updates set_time and recomputes the cost, while Cancel keeps the old
     * value.
     */
    public void TimeRequired() {
        final Dialog d = new Dialog(AddVideoCampaign.this);
        d.setContentView(R.layout.number_picker_dialog);
        TextView select_number = d.findViewById(R.id.text_select);
        final TextView text_cancel = d.findViewById(R.id.text_cancel);

        final String[] values = {"45", "60", "90", "120", "180", "300"};
        final NumberPicker np = d.findViewById(R.id.number_pick);
        np.setMinValue(0);
        np.setMaxValue(values.length - 1);
        np.setDisplayedValues(values);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        select_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = np.getValue();
                set_time.setText(String.valueOf(values[selectedIndex]));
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
     * Required by the interface and empty; selections are read only when Select is tapped.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Cost is views × time, rounded to a whole number; for example, 100 views with time 90 gives
     * 9000. Either text being non-numeric throws NumberFormatException.
     */
    public void calculate() {
        Double total_views = Double.parseDouble(set_view.getText().toString());
        Double total_per_view = Double.parseDouble(set_time.getText().toString());
        Double d = total_views * total_per_view;
        total_coins.setText("" + Math.round(d));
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
        // Loads only when no ad is already loaded, so repeated calls do not start overlapping
        // requests.
        if (!mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }

    /**
     * Copies the form values into locals when called, so changes made while the request is pending
     * do not alter what is sent. They go out as POST form fields. The reply is expected to hold a
     * "response" object with an "error" flag and either "coin" or "message".
     */
    public void add_comp() {
        String minute_subscribe_s = set_time.getText().toString();
        String views_s = set_view.getText().toString();
        String coins_cost_s = total_coins.getText().toString();
        String video_url_s = url;
        String user_id_s = channel;
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constant.ADD_COMPAIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("myresponce", "onResponse: " + response);
                    JSONObject object = jsonObject.getJSONObject("response");
                    // On success, the server's coin value becomes the cached balance and the
                    // activity closes; coins_check is not updated because the screen is being
                    // finished.
                    if (!object.getBoolean("error")) {
                        Log.d("myresponce", "onResponse: " + object.getBoolean("error"));
                        String coins_s = object.getString("coin");
                        editor.putString(COINS, coins_s);
                        editor.apply();
                        Toast.makeText(AddVideoCampaign.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server rejected the campaign: its message is shown and Done is
                        // enabled again for a retry.
                        click_btn = true;
                        Toast.makeText(AddVideoCampaign.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply also re-enables Done and reports failure.
                    click_btn = true;
                    Toast.makeText(AddVideoCampaign.this, "Uploaded Fail,Try Agian Later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: Done is enabled again so the user can retry.
                click_btn = true;
                Toast.makeText(AddVideoCampaign.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id_s);
                params.put("url", video_url_s);
                params.put("type", "video");
                params.put("views", views_s);
                params.put("coins_cost", coins_cost_s);
                params.put("minute_subscribe", minute_subscribe_s);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInterstitialAd.destroy();
        // The queue exists only if a request was made, hence the null check; stopping it ends its
        // dispatching once the activity is gone.
        if (queue != null) queue.stop();
    }
}
