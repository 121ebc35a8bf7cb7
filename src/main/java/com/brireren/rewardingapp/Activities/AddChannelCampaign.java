/*
 * Sets up a coin-paid promotion campaign for the video link passed in the starting intent. On
 * creation it reads the stored coin balance and user key from shared preferences. It then makes
 * two YouTube Data API calls in a row: the first gets the video's channel id, and the second fills
 * in that channel's title, id and thumbnail. Two picker dialogs write the chosen counts into text
 * views, and calculate() turns them into the cost shown in total_coins. The done button checks
 * that cost against the balance, posts the campaign through add_comp(), and on success stores the
 * balance the server returns and closes; an interstitial ad is loaded and shown along the way.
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

/**
 * The activity registers itself as the pickers' value-change listener, but onValueChange does
 * nothing, so a chosen value is read only when select is tapped in a dialog.
 */
public class AddChannelCampaign extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    String url;
    /**
     * Holds the stored EMAIL preference, with the string "null" as its default, and is sent as
     * user_id when the campaign is posted.
     */
    String channel=null;
    SharedPreferences sharedpreferences;

    ImageView back;
    Button done;
    TextView set_sub,set_view,total_coins,coins;
    RelativeLayout rlt_spiner1,rlt_spiner2;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    private Store_Compaign_values values;
    CircleImageView circleImageView;
    TextView namee,chnl_id,text_cancel,text_select;
    String v_id;
    /**
     * The balance is parsed once in onCreate and not refreshed while the activity is open; every
     * affordability check in the done handler compares against this copy.
     */
    int coins_check=0;
    public static final String COINS = "coins";
    SharedPreferences.Editor editor;
    /**
     * Gates the done button: it is cleared before the campaign post and set back to true on each
     * failure path of add_comp, so the user can retry only after a failed attempt.
     */
    boolean click_btn=true;

    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    /**
     * One Volley queue serves all three requests; it is created lazily by whichever request runs
     * first and stopped in onDestroy.
     */
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel_campaign);
        // The video link is used twice: it is parsed for a video id to look up the channel, and it
        // is sent unchanged as the campaign's url.
        url = getIntent().getStringExtra("url");
        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        channel=sharedpreferences.getString(EMAIL, "null");

        values=new Store_Compaign_values();
        circleImageView = findViewById(R.id.chanel_img);
        namee=findViewById(R.id.chanel_name);
        chnl_id=findViewById(R.id.chanel_id);
        set_sub=findViewById(R.id.set_subscribe);
        set_view=findViewById(R.id.set_channel_views);
        total_coins=findViewById(R.id.total_coins_count);
        back=findViewById(R.id.back);
        done=findViewById(R.id.btn_done);
        text_select=findViewById(R.id.text_select);
        text_cancel=findViewById(R.id.text_cancel);
        rlt_spiner1=findViewById(R.id.number_view);
        rlt_spiner2=findViewById(R.id.time_required);
        // Defaults to "0", so with no stored balance every positive cost is refused by the done
        // handler.
        String coins = sharedpreferences.getString(COINS,  "0");
        coins_check=Integer.parseInt(coins);

        TextView myvalue = findViewById(R.id.put_coins);
        myvalue.setText(coins_check+"");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener is assigned before loadInterstitial runs because each load attaches
        // interstitialAdListener to its config.
        mInterstitialAd = new InterstitialAd(this,getString(R.string.Interstitial) );
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Starts a fresh load after the ad is dismissed, so a later showInterstitial call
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
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        loadInterstitial();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click_btn){
                    String simple_coins=total_coins.getText().toString();
                    // total_coins always holds the whole number that calculate writes, for example
                    // "1500", which parses to 1500.0.
                    double sim_coins=Double.parseDouble(simple_coins);
                    if (sim_coins>0){

                        // The cast truncates the cost before comparing. With a balance of 1500 and
                        // a cost of 1500 the post goes ahead; with a balance of 1499 it is
                        // refused.
                        if (coins_check>=(int)sim_coins){
                            // no second tap while the campaign is being sent
                            click_btn=false;
                            // add_comp only queues the request and returns, so the ad is shown
                            // while the post is still in flight; the balance is updated only
                            // later, in the response callback.
                            add_comp();
                            showInterstitial();

                        }else {
                            Toast.makeText(AddChannelCampaign.this, "not enough Coins", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(AddChannelCampaign.this, "not enough Coins", Toast.LENGTH_SHORT).show();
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
        // Computes the initial cost from the text the layout gives set_sub and set_view, so both
        // must start as numbers or parseDouble throws here.
        calculate();

        SendData();
    }

    private String getYoutubeId(String youtubeUrl)
    {
        String video_id="";
        String regex = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPattern = Pattern.compile(regex);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);

        if(matcher.find()){
            video_id=matcher.group();
        } else{
            return null;
        }
        return video_id;
    }
    /**
     * Set by SendData before its request is queued, and read again inside that request's callback
     * to pass along with the channel id.
     */
    String videoIdGlobal;
    public void  SendData(){
        // Without a video id no lookup is made, and the channel header keeps its layout contents.
        if ((videoIdGlobal=getYoutubeId(url))==null)return;

        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,Constant.YOUTUBE_API+"videos?part=snippet&id="+videoIdGlobal+"&key=YOUR_YOUTUBE_API_KEY",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("items");
                            // Only the first item is used; an empty items array throws
                            // JSONException, which the catch below reports as a toast.
                            JSONObject d = jsonArray.getJSONObject(0);
                            String id_u = d.getString("id");

                            JSONObject snippet = d.getJSONObject("snippet");
                            String chanel = snippet.getString("channelId");
                            Log.d("myresponce",chanel+"onResponse:............chanel.... "+videoIdGlobal);
                            // The channel request is chained here because it needs the channelId,
                            // which is known only after this response arrives.
                            SendData_detail(chanel,videoIdGlobal);

                            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                            JSONObject  defaults= thumbnails.getJSONObject("default");

                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(AddChannelCampaign.this, "Error:"+e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddChannelCampaign.this, "Error:"+error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley uses getParams only for POST and PUT bodies, so this empty map has no effect
            // on the GET request.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }

        };

        queue.add(stringRequest);
    }
    public void  SendData_detail(String chanel,String videoId){
        // Keeps the video id in a field after the first lookup succeeds.
        v_id=videoId;
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,Constant.YOUTUBE_API+"channels?part=snippet&id="+chanel+"&key=YOUR_YOUTUBE_API_KEY&id="+videoId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            Log.d("myresponce","onResponse: "+response);
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("items");
                            JSONObject d = jsonArray.getJSONObject(0);
                            String id_u = d.getString("id");

                            JSONObject snippet = d.getJSONObject("snippet");
                            String titl = snippet.getString("title");

                            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                            JSONObject  defaults= thumbnails.getJSONObject("default");

                            // Wraps the channel's title, id and default thumbnail URL; the image
                            // URL is read back from it to load the thumbnail with Glide.
                            Subscribe_Values values=new Subscribe_Values();
                            values.setName(titl);
                            values.setId(id_u);
                            values.setImage(defaults.getString("url"));
                            chnl_id.setText(id_u);
                            namee.setText(titl);
                            Glide.with(AddChannelCampaign.this)
                                    .load(values.getImage())
                                    .into(circleImageView);

                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(AddChannelCampaign.this, "Error:"+e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddChannelCampaign.this, "Error:"+error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }

        };

        queue.add(stringRequest);

    }
    /**
     * Opens a picker whose positions 0 to 6 map to the strings in values; select writes the chosen
     * string into set_sub and recomputes the cost. For example, position 3 writes "50".
     */
    public void NumberViews(){
        final Dialog dialog=new Dialog(AddChannelCampaign.this);
        dialog.setContentView(R.layout.number_picker_dialog);

        TextView text_select=dialog.findViewById(R.id.text_select);
        TextView text_cancel=dialog.findViewById(R.id.text_cancel);
        String[] values =new String[]{"10","20","30","50","100","200","300"};

        final NumberPicker picker=dialog.findViewById(R.id.number_pick);
        picker.setMinValue(0);
        picker.setMaxValue(values.length-1);
        picker.setDisplayedValues(values);
        // Without wrapping, scrolling stops at the first and last entries instead of cycling
        // between them.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        text_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = picker.getValue();
                set_sub.setText(String.valueOf(values[pos]));
                calculate();
                dialog.dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    /**
     * Same dialog layout as NumberViews, but this one fills set_view from its own list. For
     * example, position 5 writes "100", and calculate then shows 100 × 50 = 5000.
     */
    public void TimeRequired(){
        final Dialog dialog=new Dialog(AddChannelCampaign.this);
        dialog.setContentView(R.layout.number_picker_dialog);

        TextView text_select=dialog.findViewById(R.id.text_select);
        TextView text_cancel=dialog.findViewById(R.id.text_cancel);
        String[] values =new String[]{"10","15","20","30","50","100","150"};

        final NumberPicker picker=dialog.findViewById(R.id.number_pick);
        picker.setMinValue(0);
        picker.setMaxValue(values.length-1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        text_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = picker.getValue();
                set_view.setText(String.valueOf(values[pos]));
                calculate();
                dialog.dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Cost is the set_view count times 50 coins plus the set_sub count times 0. For example, 30
     * gives 1500. Math.round returns a long, so the text carries no decimal part, which keeps it
     * usable as the integer string that the done handler and add_comp read.
     */
    public void calculate(){

        String simple_s=set_sub.getText().toString();
        String simple_v=set_view.getText().toString();
        Double d_sub=Double.parseDouble(simple_s);

        // subscriptions add no coins to the cost
        Double coins_subs=0.0;

        Double d_v=Double.parseDouble(simple_v);
        int coin_for_v=50;
        Double coins_views=d_v*coin_for_v;

        double total;

        total=coins_subs+coins_views;
        total_coins.setText(Math.round(total)+"");

    }
    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }
    private void showInterstitial() {
        // Shows the ad only if one is already loaded; otherwise it starts a load, and the campaign
        // post proceeds either way.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {

            mInterstitialAd.show();

        } else {
            loadInterstitial();
        }
    }
    private void loadInterstitial() {
        // Skips loading when an ad is already loaded, so repeated calls from onCreate, the dismiss
        // callback and showInterstitial don't overlap.
        if (!mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.loadAd(
                    mInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());

        }
    }

    /**
     * Reads the picker results and the cost as text at tap time, and captures them in locals that
     * getParams sends as form fields when Volley builds the POST body.
     */
    public void add_comp(){
        String Subscribe=set_sub.getText().toString();
        String Views=set_view.getText().toString();
        String Total_coins_cost=total_coins.getText().toString();
        String Video_url=url;
        String user_id=channel;



        if (queue == null) queue = Volley.newRequestQueue(AddChannelCampaign.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.ADD_COMPAIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("myresponce", "onResponse: " + response);
                    // The server nests its reply under "response", with an error flag and either
                    // "coin" or "message".
                    JSONObject jsonArray = jsonObject.getJSONObject("response");

                    boolean error = jsonArray.getBoolean("error");
                    if (!error) {
                        // On success the server's "coin" value becomes the new balance and is
                        // stored as a string, in the same form onCreate reads COINS.
                        String coins=jsonArray.getString("coin");
                        editor.putString(COINS, coins);
                        editor.apply();
                        Toast.makeText(AddChannelCampaign.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                        // The activity closes only on success. click_btn stays false until then,
                        // so the done button stays inert while closing.
                        finish();



                    }else{
                        // A server-reported error shows its message and re-enables the done
                        // button.
                        click_btn=true;
                        Toast.makeText(AddChannelCampaign.this, jsonArray.getString("message"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that isn't the expected JSON counts as a failure, and the done
                    // button is re-enabled.
                    click_btn=true;
                    Toast.makeText(AddChannelCampaign.this,"Uploaded Fail,Try Agian Later",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                click_btn=true;
                Toast.makeText(AddChannelCampaign.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("user_id", user_id);
                map.put("url",  Video_url);
                // The campaign type is fixed to "channel"; minute_subscribe carries the set_sub
                // picker value.
                map.put("type", "channel");
                map.put("views",  Views);
                map.put("coins_cost",  Total_coins_cost);
                map.put("minute_subscribe",  Subscribe);



                return map;
            }

        };
        queue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the interstitial and stops the shared queue's dispatchers, so no further queued
        // requests are processed after the activity is gone.
        mInterstitialAd.destroy();
        if (queue != null) queue.stop();
    }
}
