/*
 * Helpers shared by the Robolectric tests for seeding users on the StubServer, driving screens and
 * waiting for asynchronous replies. Tests run on a paused main looper, so waiting means idling it
 * over and over in awaitUntil, on which the toast, dialog and image waits are built. Users are
 * built in layers: applicant makes the account and sends the application, drinker approves it and
 * can add a profile and a position, and signIn logs in through the real LoginActivity. Controllers
 * made by open stay in OPENED until closeAll destroys them, which tests do in their tearDown.
 */
package com.zenrira.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrira.dddh.activitys.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Helpers shared by the tests: the server stand-in and its users, waiting for replies on the main looper, screen access. */
public final class TestSupport {
    /** The phone of a test's own user, and the password of every user made here. */
    public static final String PHONE = "13912345678", PASSWORD = "pw123456";
    /**
     * Static and shared across tests in the JVM; closeAll empties it, so controllers from a test
     * that skips closeAll are destroyed by the next call.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts the server stand-in (once per JVM) and empties its state, so each test begins with no users. */
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until cond holds; fails the test when it still does not after timeoutMs. */
    public static void awaitUntil(BooleanSupplier cond, long timeoutMs) {
        // The deadline is wall-clock time, since idle() does not move the looper clock; a 5000 ms
        // timeout is 5,000,000,000 ns.
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            // Idling first runs what is already posted, so a condition met by pending tasks passes
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                // The 10 ms sleep gives other threads real time to post their work before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the runner still sees the
                // interruption.
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting", e);
            }
        }
    }

    /** A user who asked (1005) to become a drinker, as a woman of that age in that city; returns the uid. */
    public static int applicant(String phone, String city, int age) {
        int uid = StubServer.createUser(phone, PASSWORD);
        // The id code carries the birth year as the current year minus age, so an age read from it
        // matches the argument.
        StubServer.call(phone, "1005", "{\"s_city\":\"" + city + "\",\"s_sex\":\"female\",\"s_name\":\"王芳\",\"s_idcode\":\"110101"
                + (LocalDate.now().getYear() - age) + "01011234\",\"photos\":[\"/1\",\"/2\",\"/3\",\"/4\",\"/5\",\"/6\"],"
                + "\"pic_front_src\":\"/f\",\"pic_back_src\":\"/b\",\"qtype\":\"1\"}");
        return uid;
    }

    /** An approved applicant (free_worker, taking orders) with a 1046 profile unless null, at (lat, lon) when given. */
    public static int drinker(String phone, String city, int age, String profile, double... latLon) {
        int uid = applicant(phone, city, age);
        // The review must report success, so the user is approved before the profile call.
        assertTrue(StubServer.review(phone, true, null));
        if (profile != null) {
            // The profile is inserted after the defaults with no comma of its own, so it must
            // start with a field; extra fields need their own leading commas.
            StubServer.call(phone, "1046", "{\"user_height\":165,\"user_weight\":50," + profile + "}");
        }
        // A position is sent only when exactly two numbers are given; any other count sets none.
        if (latLon.length == 2) {
            StubServer.call(phone, "1038", "{\"lat\":" + latLon[0] + ",\"lon\":" + latLon[1] + ",\"city_name\":\"" + city + "\"}");
        }
        return uid;
    }

    /** What the stand-in stores for that user. */
    public static JSONObject storedUser(String phone) throws Exception {
        return new JSONObject(StubServer.user(phone));
    }

    /** The "data" object of one API reply, asked as that user (null: anonymous). */
    public static JSONObject replyData(String phone, String action, String json) throws Exception {
        return new JSONObject(StubServer.call(phone, action, json)).getJSONObject("data");
    }

    /** Signs in through LoginActivity (XutilRequest keeps the session); returns the MainActivity intent it starts. */
    public static Intent signIn(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clearNextStartedActivities(); // an intent left from before must not pass for the login's
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pass, PASSWORD);
        click(login, R.id.login_bt);
        // Waits for the start intent rather than a toast; peeking leaves it on the list for the
        // return line.
        awaitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new plain user with that phone, signed in; returns the MainActivity intent. */
    public static Intent signInNewUser(String phone) throws InterruptedException {
        StubServer.createUser(phone, PASSWORD);
        return signIn(phone);
    }

    /** Builds and shows an activity that closeAll() destroys, so that it stops taking replies meant for later screens. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        OPENED.add(c);
        return c.setup().get();
    }

    /** Destroys the activities open() showed. */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            // Activities a test already destroyed are skipped, so destroy is not run on them
            // twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    /** Clicks 350 ms after the last click (xUtils3 drops one within 300 ms, wall clock), then runs what it posted. */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(350);
        v.performClick();
        // Idling runs what the click posted on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** click() on the view with that id. */
    public static void click(Activity a, int id) throws InterruptedException {
        click(a.findViewById(id));
    }

    /** click() with the clock moved 600 ms first, past the 500 ms of Tools.isFastDoubleClick too. */
    public static void clickPastDoubleClickGuard(View v) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(v);
    }

    /** One finger: down at the first point (x, y), moving through the middle ones, up at the last. */
    public static void touch(View v, float... xy) {
        // All events share one downTime and event times step by the array index, so with three
        // points the DOWN, MOVE and UP come at t, t+2 and t+4.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // With one point the only event is a DOWN and no UP follows; an odd count of floats
            // reads past the array's end.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /** A pull on a refresh layout at a finger's pace: dy > 0 pulls down, dy < 0 pulls up. */
    public static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts from the layout's centre, so it must be measured; a pull of 400 moves in four 100
        // px steps 16 ms apart and lifts at +400 after 80 ms.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The text of the TextView with that id in an activity, a dialog or a view. */
    public static String text(Object screen, int id) {
        // Anything neither an Activity nor a Dialog is cast to View, so other types throw
        // ClassCastException.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Puts text into the field with that id. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Whether the view with that id is VISIBLE. */
    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the view with that id in a grid's row, as its adapter makes it. */
    public static String rowText(GridView grid, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so it
        // works for rows off screen and before layout.
        return text(grid.getAdapter().getView(row, null, grid), id);
    }

    /** The nick names of a drinker grid's rows. */
    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Uses the grid's own count, which can lag the adapter's until the grid is told of a
        // change.
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(rowText(grid, i, R.id.index_name));
        }
        return names;
    }

    /** The class name of the next activity started (null when none), taken off the list. */
    public static String started(Activity a) {
        // getNextStartedActivity removes the intent, so a second call returns the next one or
        // null.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Asserts the text of the latest toast. */
    public static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Waits up to 10 s for the latest toast to say text. */
    public static void awaitToast(String text) {
        awaitToast(text, 10000);
    }

    /** Waits up to timeoutMs for the latest toast to say text. */
    public static void awaitToast(String text, long timeoutMs) {
        awaitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), timeoutMs);
    }

    /** Waits for a showing dialog that holds the view with that id, and returns it. */
    public static Dialog awaitDialog(int id) {
        // Only the latest dialog is checked; an older one holding the id does not count.
        awaitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the picture Picasso delivers (not a layout's src), moving the clock past its dispatcher's batching delay. */
    public static void awaitImage(ImageView v) {
        awaitUntil(() -> {
            // Each check moves the looper clock 100 ms first, so the wait advances looper time as
            // well as real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The class is matched by simple name rather than by a class reference.
            return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        }, 10000);
    }

    /** The gallery's answer to ACTION_PICK: a PNG in the cache dir behind a MediaStore-like row of the columns asked (path, name). */
    public static Intent galleryPick(Activity a) throws Exception {
        // nanoTime in the name gives each pick in a test its own file.
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery/images/" + f.getName());
        // The content resolver returns this cursor for the uri; column 0 yields the file path and
        // any other index the file name.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Always reports a row, so callers read it without checking a count.
                return true;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? f.getPath() : f.getName();
            }

            @Override
            public void close() {
            }
        });
        return new Intent().setData(uri);
    }
}
