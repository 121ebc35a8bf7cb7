/*
 * Lists the campaigns the signed-in user has created, fetched from a server endpoint by a POST
 * that carries the stored email as user_id, and offers floating buttons that open the screens for
 * adding new ones. onCreateView wires the views and buttons, then calls fetch_comp. The response
 * callback of fetch_comp parses the JSON into Store_Compaign_values rows, builds a new adapter and
 * toggles the empty-state image and text. The request queue is created on the first fetch and
 * stopped in onDestroy.
 */
package com.brireren.rewardingapp.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.startapp.sdk.adsbase.StartAppAd;
import com.brireren.rewardingapp.Activities.AddDownload;
import com.brireren.rewardingapp.Activities.AddVideoUrl;
import com.brireren.rewardingapp.Adapters.Compaign_Adapter;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;
import com.brireren.rewardingapp.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compaign extends Fragment {
    /**
     * Cleared at the start of each fetch_comp and refilled in the response callback; the adapter
     * is built around this same list object.
     */
    private List<Store_Compaign_values> mUserList = new ArrayList<>();
    SharedPreferences sharedpreferences;
    /**
     * Read from shared preferences in onCreateView and sent as the user_id form parameter of every
     * fetch.
     */
    String email;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String COINS = "coins";
    FloatingActionButton fab_1, fab_2, fab_3, fab_4;
    FloatingActionsMenu floatingActionsMenu;
    RecyclerView recyclerView;
    TextView text;
    ImageView img;
    private Compaign_Adapter allDataAdapter;
    /**
     * Created on the first call to fetch_comp so later fetches reuse one queue; stopped in
     * onDestroy.
     */
    RequestQueue mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View v= inflater.inflate(R.layout.fragment_compaign, container, false);

       sharedpreferences = v.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
       // With no stored email the literal text "null" becomes the value, so the request is still
       // sent with that as user_id.
       email = sharedpreferences.getString(EMAIL, "null");
       recyclerView = v.findViewById(R.id.recycler);
       recyclerView.setHasFixedSize(true);
       recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
       floatingActionsMenu = v.findViewById(R.id.floatingActionButton);
       fab_1 = v.findViewById(R.id.channel);
       fab_2 = v.findViewById(R.id.video);
       fab_3 = v.findViewById(R.id.web);
       fab_4 = v.findViewById(R.id.download);
       img = v.findViewById(R.id.img_home);
       text = v.findViewById(R.id.campaign_text);
       // The first three buttons all open AddVideoUrl and differ only in the "campaign" extra
       // ("Channel", "Video", "Web"); the fourth opens AddDownload with no extra.
       fab_1.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               Intent intent = new Intent(getContext(), AddVideoUrl.class);
               intent.putExtra("campaign", "Channel");
               startActivity(intent);
           }
       });
       fab_2.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               Intent intent = new Intent(getContext(), AddVideoUrl.class);
               intent.putExtra("campaign", "Video");
               startActivity(intent);
               // Of the four buttons, only the Video one also requests an interstitial ad, right
               // after starting the activity.
               StartAppAd.showAd(getActivity());

           }
       });
       fab_3.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               Intent intent = new Intent(getContext(), AddVideoUrl.class);
               intent.putExtra("campaign", "Web");
               startActivity(intent);
           }
       });
       fab_4.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               Intent intent = new Intent(getContext(), AddDownload.class);
               startActivity(intent);
           }
       });

       // Runs after all views are looked up, because the response callback writes into
       // recyclerView, text and img.
       fetch_comp();

        return v;
    }
    public void fetch_comp(){
        // Emptying the list before queuing the request keeps rows from an earlier fetch from being
        // added a second time.
        mUserList.clear();
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constant.MY_COMPAIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expected shape: a top-level object holding a "response" object with
                            // a boolean "error" and a "data" array; a missing key throws
                            // JSONException and ends in the failure toast.
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("myresponce", "onResponse: " + response);
                            JSONObject data=jsonObject.getJSONObject("response");
                            // When the server reports an error, nothing on screen changes, not
                            // even the empty-state views.
                            if (!data.getBoolean("error")) {
                                JSONArray jMyCampain = data.getJSONArray("data");

                                for (int i = 0; i < jMyCampain.length(); i++) {
                                    JSONObject jCompaign = jMyCampain.getJSONObject(i);
                                    Store_Compaign_values storeCompaignValues = new Store_Compaign_values();
                                    // optString returns a default instead of throwing, so a record
                                    // with missing fields still becomes a row.
                                    storeCompaignValues.key = jCompaign.optString("id");
                                    storeCompaignValues.type = jCompaign.optString("type");
                                    // This response carries no subscribe value, so the field is
                                    // set blank.
                                    storeCompaignValues.subscribe = "";
                                    storeCompaignValues.video_url = jCompaign.optString("url");
                                    storeCompaignValues.user_id = jCompaign.optString("user_id");
                                    storeCompaignValues.views = jCompaign.optString("views");
                                    storeCompaignValues.minutes = jCompaign.optString("minute");
                                    storeCompaignValues.total_coins_cost = jCompaign.optString("coin_cost");
                                    mUserList.add(storeCompaignValues);
                                }
                                // A new adapter is created on every successful response rather
                                // than reusing the old one.
                                allDataAdapter = new Compaign_Adapter(mUserList,getContext());
                                recyclerView.setAdapter(allDataAdapter);
                                allDataAdapter.notifyDataSetChanged();
                                // The image and text show only when the server returned zero
                                // campaigns, for example an empty "data" array.
                                if (mUserList.isEmpty()) {
                                    text.setVisibility(View.VISIBLE);
                                img.setVisibility(View.VISIBLE);
                            } else {
                                    text.setVisibility(View.GONE);
                                    img.setVisibility(View.GONE);
                            }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Uploaded Fail,Try Agian Later", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on network failures and error status codes; the list keeps
                        // whatever it held.
                        Toast.makeText(getActivity(), "Error: Try again Later", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("user_id", email);
                return parms;
            }
        };
        mRequestQueue.add(myReq);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from being dispatched after the fragment is
        // gone.
        if (mRequestQueue != null) mRequestQueue.stop();
    }



}
