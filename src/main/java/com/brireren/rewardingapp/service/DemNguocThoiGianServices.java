/*
 * Shows floating overlays over other apps that run a countdown and then offer a way back into the
 * app. onCreate inflates two overlay views, registers a receiver for system dialog closes and
 * attaches the countdown view at the bottom of the screen. onStartCommand then schedules a
 * 10-second timer that begins counting about five seconds later. When the timer ends, the
 * countdown view is swapped for a draggable return view that shares the same layout params.
 * Pressing home or recents, or the back button, opens NavigationActivity and stops the service,
 * and onDestroy detaches whichever overlay is still attached.
 */
package com.brireren.rewardingapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brireren.rewardingapp.Activities.NavigationActivity;
import com.brireren.rewardingapp.R;

public class DemNguocThoiGianServices extends Service {
    public View mCurrentFloatingView;
    public View mTimerFloatingView;
    public WindowManager mWindowManager;
    public static int index = -1;
    /**
     * Seconds the timer runs for; onStartCommand resets it to 10 before building the timer, so 30
     * is used only if createCountdownTimer is called earlier.
     */
    public long thoi_gian_con_lai = 30;
    public CountDownTimer countDownTimer;
    public static String v_id = "";

    public TextView time_text_view;
    public TextView sub_instruction_textview;
    private LinearLayout overlayButtonLayout, timerLayout;
    private Button btn_back;
    private RelativeLayout coverLayout;
    /**
     * One params object serves both overlays and is changed in place by the drag handler, so a
     * drag also moves the return view's stored position.
     */
    public WindowManager.LayoutParams mParams;
    private Context context;
    private IntentFilter intentFilter;
    private CloseSystemDialogsReceiver broadcastReceiver;
    /**
     * Static, so it is shared across service instances; it is set when the countdown ends and
     * nothing here resets it.
     */
    public static boolean isFinnish = false;
    /**
     * Services are created on the main thread, so this handler posts to the main looper and its
     * runnables may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS, whose reason extra says why system dialogs closed;
     * only the home key, dream and recent apps reasons send the user back to the app.
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_DREAM = "dream";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason extra are ignored.
            if (reason != null) {
                Log.e("Floating", "action:" + action + ",reason:" + reason);
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                        || reason.equals(SYSTEM_DIALOG_REASON_DREAM)
                        || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    openNavigationActivity();
                    // reason is pressed home or recent button
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After 500 ms the timer is rebuilt for 10 seconds and the label shows 10, but nothing
        // starts yet; the views exist because onCreate runs before onStartCommand.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                thoi_gian_con_lai = 10;
                time_text_view.setText(String.valueOf(thoi_gian_con_lai));
                createCountdownTimer();
            }
        }, 500L);

        // After 5000 ms the timer starts, so the label holds 10 for about 4.5 seconds first; the
        // null check covers a timer not yet built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer == null) {
                    createCountdownTimer();
                }
                countDownTimer.start();
            }
        }, 5000L);

        // Each start command posts both runnables again, which rebuilds and restarts the timer.
        return super.onStartCommand(intent, flags, startId);
    }


    public void createCountdownTimer() {
        // a second start replaces the running timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration is seconds times 1000 with one tick per second, e.g. 10 seconds gives 10000 ms.
        countDownTimer = new CountDownTimer(thoi_gian_con_lai * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 9500 ms left shows 9.
                time_text_view.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                try {

                    // Set before the swap so it holds even if removing or adding a view throws.
                    isFinnish = true;
                    // Swaps the countdown overlay for the return overlay, reusing mParams so the
                    // new view appears at the same bottom position.
                    mWindowManager.removeView(mCurrentFloatingView);
                    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    mWindowManager.addView(mTimerFloatingView, mParams);
                    sub_instruction_textview.setText("Please subscribe and like the channel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("Floating", "Floating service oncreate");

        super.onCreate();
        // The application context outlives this service; registering and unregistering both use it
        // so the two calls pair up.
        context = getApplicationContext();
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Inflated with no parent because the window manager, not a view tree, hosts these views.
        mCurrentFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        mTimerFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_return_app_view, null);

        time_text_view = mCurrentFloatingView.findViewById(R.id.txt_time_required);
        sub_instruction_textview = mTimerFloatingView.findViewById(R.id.sub_instruction);
        overlayButtonLayout = mTimerFloatingView.findViewById(R.id.overlay_button_layout);
        timerLayout = mCurrentFloatingView.findViewById(R.id.timer_layout);

        coverLayout = mCurrentFloatingView.findViewById(R.id.cover);
        // The cover takes taps aimed at the countdown overlay and only answers them with a hint
        // toast.
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.sub_instruction4), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        broadcastReceiver = new CloseSystemDialogsReceiver();
        registerCloseReceiver();

        // From API 26 apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE; either type
        // needs the draw-over-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input stays with whatever window lies beneath.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // FILL_HORIZONTAL spans the screen width and BOTTOM anchors the view, so y counts upward
        // from the bottom edge.
        mParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mCurrentFloatingView, mParams);

        mCurrentFloatingView.setVisibility(View.VISIBLE);

        btn_back = mTimerFloatingView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigationActivity();
            }
        });

        final View timerLayoutContainerView = mTimerFloatingView.findViewById(R.id.root_container);
        // An alias of mParams, not a copy, so drags change the shared params.
        final WindowManager.LayoutParams paramsReturnView = mParams;
        // Lets the user drag the return view around the screen
        timerLayoutContainerView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Remembers the window and finger positions at touch-down; moves are
                        // measured against them.
                        initialX = paramsReturnView.x;
                        initialY = paramsReturnView.y;
                        Log.d("floating", "down: " + initialX + " / " + initialY);
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //calculate new x y position
                        paramsReturnView.x = initialX - (int) (event.getRawX() - initialTouchX);
                        paramsReturnView.y = initialY - (int) (event.getRawY() - initialTouchY);
                        Log.d("floating", "move: " + paramsReturnView.x + " / " + paramsReturnView.y);
                        // Only the return view is moved, since the listener sits on its root
                        // container.
                        mWindowManager.updateViewLayout(mTimerFloatingView, paramsReturnView);
                        return true;
                }
                // Other actions are left unhandled.
                return false;
            }
        });

        Log.d("Floating", "Floating service oncreate end");
    }

    public void openNavigationActivity() {
        Intent openNavigationIntent = new Intent(DemNguocThoiGianServices.this, NavigationActivity.class);
        openNavigationIntent.putExtra("pagechk", "2");
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP reuses an
        // existing NavigationActivity by clearing activities above it.
        openNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openNavigationIntent);
        // Stopping leads to onDestroy, which removes the overlays and cancels the timer.
        stopSelf();// stop floating service
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            unregisterCloseReceiver();
            // the delayed runnables would build and start a timer after destroy
            handler.removeCallbacksAndMessages(null);
            // Which overlay is attached depends on whether the timer finished, and removing a
            // detached view throws, so each removal checks attachment first.
            if (mCurrentFloatingView != null && mCurrentFloatingView.isAttachedToWindow()) {
                mWindowManager.removeView(mCurrentFloatingView);
            }
            if (mTimerFloatingView != null && mTimerFloatingView.isAttachedToWindow()) {
                mWindowManager.removeView(mTimerFloatingView);
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerCloseReceiver() {
        // Guard for a call before onCreate has built the receiver.
        if (broadcastReceiver != null) {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public void unregisterCloseReceiver() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

}
