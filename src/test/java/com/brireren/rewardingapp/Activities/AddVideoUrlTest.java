/*
 * Robolectric tests for AddVideoUrl. One helper enters a link and clicks Next. The tests then
 * check which screen was started, the trimmed url extra, and whether the activity finished.
 */
package com.brireren.rewardingapp.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import com.brireren.rewardingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddVideoUrlTest {

    private static AddVideoUrl open(String campaign, String link) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddVideoUrl.class).putExtra("campaign", campaign);
        AddVideoUrl a = Robolectric.buildActivity(AddVideoUrl.class, in).setup().get();
        ((EditText) a.findViewById(R.id.et_url)).setText(link);
        a.findViewById(R.id.btn_next).performClick();
        return a;
    }

    @Test
    public void linkOpensTheScreenForTheCampaignKind() {
        // "Web" has no branch of its own and exercises the fallback to Web_Campaign.
        String[] kinds = {"Channel", "Video", "Web"};
        Class<?>[] screens = {AddChannelCampaign.class, AddVideoCampaign.class, Web_Campaign.class};
        for (int i = 0; i < kinds.length; i++) {
            // The surrounding spaces test the trim, and the url extra must come out without them.
            AddVideoUrl a = open(kinds[i], " https://youtu.be/bobVideo001 ");
            // Each pass builds a new activity, so the next started intent belongs to this
            // iteration alone.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("https://youtu.be/bobVideo001", next.getStringExtra("url"));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void emptyLinkOnlyMarksTheField() {
        AddVideoUrl a = open("Video", "");

        assertNotNull(((EditText) a.findViewById(R.id.et_url)).getError());
        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
