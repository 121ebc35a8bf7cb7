/*
 * Checks that Tags_Adapter keeps each Tags object's checked field and its row's check box in step,
 * whether the row or the box is clicked. It also checks that a reused holder follows the tag it is
 * rebound to.
 */
package com.brireren.rewardingapp.Adapters;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Tags;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Tags_AdapterTest {

    @Test
    public void rowAndBoxBothToggleTheTag() {
        Context context = RuntimeEnvironment.getApplication();
        Tags tag = new Tags("music");
        Tags_Adapter adapter = new Tags_Adapter(Arrays.asList(new Tags("news"), tag), context);
        Tags_Adapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        CheckBox box = holder.itemView.findViewById(R.id.check_item);
        assertEquals("music", ((TextView) holder.itemView.findViewById(R.id.tag_name)).getText().toString());

        // Two row clicks and then two box clicks each flip the state, giving true, false, true,
        // false. The field and the box must agree after every click.
        boolean[] expected = {true, false, true, false};
        for (int i = 0; i < expected.length; i++) {
            (i < 2 ? holder.itemView : box).performClick();
            assertEquals(expected[i], tag.checked);
            assertEquals(expected[i], box.isChecked());
        }

        // the holder is reused for another, unchecked tag after the box was ticked
        holder.itemView.performClick();
        // Rebinding to position 0 must clear the box for the unchecked "news" tag, and the next
        // row click must toggle that tag, not "music".
        adapter.onBindViewHolder(holder, 0);
        assertFalse(box.isChecked());
        holder.itemView.performClick();
        assertTrue(adapter.values.get(0).checked);
    }
}
