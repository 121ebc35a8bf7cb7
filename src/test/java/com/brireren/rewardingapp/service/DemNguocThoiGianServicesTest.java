/*
 * Robolectric tests for the DemNguocThoiGianServices service, which shows floating views. start()
 * creates it and delivers one start command. The tests advance the main looper clock to follow the
 * countdown from the first floating view to the second. They check that the back button, or a
 * close-system-dialogs broadcast whose reason is homekey, starts NavigationActivity on page 2 in a
 * new task and stops the service.
 */
package com.brireren.rewardingapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemNguocThoiGianServicesTest {

    private static DemNguocThoiGianServices start() {
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(DemNguocThoiGianServices.class).create().startCommand(0, 1).get();
    }

    /**
     * Moves the main looper clock by ms before reading the text, so successive calls add up: 4500,
     * 6500 and then 15500 ms after start.
     */
    private static String after(long ms, View root, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertBackHome(DemNguocThoiGianServices s) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("pagechk"));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context
        // rather than an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void barCountsDownThenReturnViewButtonBringsAppBack() {
        DemNguocThoiGianServices s = start();
        assertTrue(s.mCurrentFloatingView.isAttachedToWindow());

        // The count reads 10 at 4.5 s and 9 at 6.5 s, while the second view is not yet attached.
        assertEquals("10", after(4500, s.mCurrentFloatingView, R.id.txt_time_required));
        assertEquals("9", after(2000, s.mCurrentFloatingView, R.id.txt_time_required));
        assertFalse(s.mTimerFloatingView.isAttachedToWindow());

        // By 15.5 s the first view is detached, and the second view, showing the subscribe
        // instruction, is attached.
        assertEquals("Please subscribe and like the channel", after(9000, s.mTimerFloatingView, R.id.sub_instruction));
        assertFalse(s.mCurrentFloatingView.isAttachedToWindow());
        assertTrue(s.mTimerFloatingView.isAttachedToWindow());

        s.mTimerFloatingView.findViewById(R.id.btn_back).performClick();
        assertBackHome(s);
    }

    @Test
    public void onlyHomeKeyReasonBringsAppBack() {
        DemNguocThoiGianServices s = start();
        // A broadcast with no reason and one with another reason must neither start an activity
        // nor stop the service.
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        s.sendBroadcast(close);
        s.sendBroadcast(new Intent(close).putExtra("reason", "globalactions"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(shadowOf(s).isStoppedBySelf());

        s.sendBroadcast(new Intent(close).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertBackHome(s);
    }
}
