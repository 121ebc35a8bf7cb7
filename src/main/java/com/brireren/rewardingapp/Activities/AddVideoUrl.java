/*
 * Takes a link for a new campaign and passes it on, under the "url" extra, to the screen for the
 * kind named by the "campaign" extra. Channel and Video each have their own screen. Any other
 * value, including a missing extra, opens Web_Campaign.
 */
package com.brireren.rewardingapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.brireren.rewardingapp.R;

public class AddVideoUrl extends AppCompatActivity {

    EditText et_url;
    String campaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_url);
        campaign = getIntent().getStringExtra("campaign");
        et_url = findViewById(R.id.et_url);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = et_url.getText().toString().trim();
                // A link of only spaces trims to empty and is refused here, so the activity stays
                // open.
                if (url.equals("")) {
                    et_url.setError("Link");
                    return;
                }
                Intent intent;
                if ("Channel".equals(campaign)) {
                    intent = new Intent(AddVideoUrl.this, AddChannelCampaign.class);
                } else if ("Video".equals(campaign)) {
                    intent = new Intent(AddVideoUrl.this, AddVideoCampaign.class);
                } else {
                    intent = new Intent(AddVideoUrl.this, Web_Campaign.class);
                }
                intent.putExtra("url", url);
                startActivity(intent);
                // Finishing removes this screen, so leaving the next screen does not return here.
                finish();
            }
        });
    }
}
