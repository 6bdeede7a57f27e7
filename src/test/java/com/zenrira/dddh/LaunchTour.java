/*
 * Drives the launch path from the start screen through skip, sign-in and the four bottom tabs,
 * printing the visible text of each screen. Robolectric only records the intents a screen sends,
 * so next() builds the following activity from the recorded intent. settle() gives replies time to
 * arrive, and collect() walks the view tree depth-first to gather text.
 */
package com.zenrira.dddh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrira.dddh.activitys.StartActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start command (README): launches the app from its launcher under Robolectric, against the
 * server stand-in, and prints what each screen shows. Not part of the test run (no "Test" suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTour {

    @Test
    public void tour() throws Exception {
        TestSupport.startServer();
        StubServer.createUser("13800000000", "PASSWORD");
        Activity screen = Robolectric.buildActivity(StartActvity.class).setup().get();
        print(screen);
        screen.findViewById(R.id.btn_activity_start_tiaoguo).performClick();
        screen = next(screen);
        print(screen);
        // Sign-in replies in the background, so the wait ends once the login screen has recorded
        // the activity it wants to start.
        TestSupport.click(screen, R.id.login_bt);
        // The copy is effectively final, so the lambda can use it while screen is reassigned.
        Activity login = screen;
        TestSupport.awaitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        screen = next(login);
        for (int tab : new int[]{R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4}) {
            TestSupport.click(screen.findViewById(tab));
            settle();
            print(screen);
        }
    }

    /** Lets the replies of the screen's requests arrive for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one.
        // The code assumes a screen was started; with no intent, the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity, instead
            // of failing later in buildActivity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
        collect(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are printed.
        // Empty text is left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
