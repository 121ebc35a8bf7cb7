/*
 * Lets the user buy a website-views campaign. The passed url loads in a JavaScript-enabled
 * WebView, and a dialog picks a view count from 1 to 50, priced by calculate at 10 coins per view.
 * On Done, if the coin balance cached in shared preferences covers the price, a
 * Store_Compaign_values record goes under rewarding-app/User-Videos. The reduced balance is then
 * written to the preferences and to every Users-data entry whose user_id matches the stored email.
 * The Done handler reads the price back from the total_coins text, so calculate must run whenever
 * set_view changes.
 */
package com.brireren.rewardingapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;

public class Web_Campaign extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    WebView webView;
    RelativeLayout rlt1_spinner;
    TextView set_view,web_coins;
    TextView total_coins;
    ImageView back;
    String url;
    Button done;
    /**
     * Coin balance read once in onCreate from preferences; it is not refreshed while the screen is
     * open.
     */
    int coins_check=0;
    FirebaseDatabase database;
    DatabaseReference reference;
    Store_Compaign_values values;
    SharedPreferences sharedpreferences;
    public static final String SHARED_PREFS = "sharedprefs";
    public static final String EMAIL = "email";
    public static final String COINS="coins";
    SharedPreferences.Editor editor;
    /**
     * Holds the stored email, or the string "null" if none is saved; used as user_id in the record
     * and as the key for the balance update.
     */
    String channel=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web__campaign);

        url=getIntent().getStringExtra("url");

        sharedpreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        channel = sharedpreferences.getString(EMAIL, "null");

        database= FirebaseDatabase.getInstance();
        reference=database.getReference("rewarding-app").child("User-Videos");
        values=new Store_Compaign_values();


        rlt1_spinner= findViewById(R.id.number_web_view);
        done=findViewById(R.id.btn_done);
        webView=findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        set_view=findViewById(R.id.set_web_view);

        total_coins=findViewById(R.id.total_coins_count_web);
        back=findViewById(R.id.back);
        web_coins=findViewById(R.id.web_coins);


        // The balance is stored as text; chkuser writes it back as an integer string, which this
        // parse expects.
        coins_check=Integer.parseInt(sharedpreferences.getString(COINS,"0"));
        TextView coin_set=findViewById(R.id.web_coins);
        coin_set.setText(coins_check+"");



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlt1_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberViews();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price text is parsed as a double and truncated; calculate always writes a
                // rounded whole number, so 25 views gives "250" and a balance of 400 passes this
                // check.
                int totalcoins=(int) Double.parseDouble(total_coins.getText().toString());
                if (coins_check>=totalcoins){
                    // Copies the current UI values into the shared values object before it is
                    // pushed.
                    getValues();
                    // push() adds a child with a generated key. The balance is deducted only if
                    // the write succeeds, for example 400 − 250 = 150 is passed to chkuser.
                    reference.push().setValue(values, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                            if (error != null) {
                                Toast.makeText(Web_Campaign.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int coins=coins_check-(Integer.parseInt(total_coins.getText().toString()));
                            chkuser(channel,coins+"");
                        }
                    });
                    // The toast and finish() run right after the write is requested, without
                    // waiting for onComplete.
                    Toast.makeText(Web_Campaign.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(Web_Campaign.this, "not enough Coins", Toast.LENGTH_SHORT).show();
                }
            }
        });
        calculate();

    }

    /**
     * The type "Web" is what Compaign_Adapter matches to show a website campaign card.
     */
    private void getValues() {
        values.setViews(set_view.getText().toString());
        values.setTotal_coins_cost(total_coins.getText().toString());
        values.setWeb_url(url);
        values.setUser_id(channel);
        values.setType("Web");

    }

    /**
     * The picker is limited to 1..50, starts at 25 and does not wrap. The chosen value reaches
     * set_view, and the price is recalculated, only when "select" is tapped; "cancel" leaves both
     * unchanged.
     */
    public void NumberViews(){
        final Dialog d = new Dialog(Web_Campaign.this);
        d.setContentView(R.layout.number_picker_dialog);
        TextView text_select=d.findViewById(R.id.text_select);
        TextView text_cancel=d.findViewById(R.id.text_cancel);
        final NumberPicker np = d.findViewById(R.id.number_pick);
        np.setMaxValue(50);
        np.setMinValue(1);
        np.setValue(25);

        np.setWrapSelectorWheel(false);
        // onValueChange below is empty, so scrolling the picker has no effect until "select" is
        // tapped.
        np.setOnValueChangedListener(this);
        text_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_view.setText(String.valueOf(np.getValue()));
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
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Price = views × 10, rounded, for example "25" → 250.0 → "250". At onCreate it prices
     * whatever count the layout starts with.
     */
    public void calculate(){

        Double total;
        total=Double.parseDouble(set_view.getText().toString())*10.0;
        total_coins.setText(Math.round(total)+"");

    }
    /**
     * Queries Users-data once for entries whose user_id equals email. On a match it caches the new
     * balance locally, then sets user_coins on each matching entry. snapshot.getRef() is the
     * Users-data reference, so child(key) addresses each match. With no match nothing is updated
     * and no toast appears.
     */
    public void chkuser(String email,final String coin_get){
        DatabaseReference reference1;
        FirebaseDatabase firebase;

        firebase= FirebaseDatabase.getInstance();
        reference1=firebase.getReference("rewarding-app").child("Users-data");

        reference1.orderByChild("user_id").equalTo(email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    editor.putString(COINS, coin_get);
                    editor.apply();

                    for (DataSnapshot dataxx : snapshot.getChildren()) {
                        String key = dataxx.getKey();

                        snapshot.getRef().child(key).child("user_coins").setValue(coin_get);

                    }
                    Toast.makeText(Web_Campaign.this, "Uploaded Data", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(Web_Campaign.this, "Error: Try again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
