/*
 * Checks StartActvity's first-launch guide and its later delayed start. The first launch shows a
 * three-page pager whose dots follow the page and whose enter button shows only on the last page;
 * entering stores "no" under "frist" in the "isFristStart" preferences. Later launches hide the
 * pager and open LoginActivity after a delay between 1.9 and 2.1 s, unless the activity is
 * destroyed first. The skip button also opens LoginActivity, which refuses an empty phone.
 */
package com.zenrira.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.activitys.StartActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the resource id Robolectric recorded for the dot image at index i, so dots are
     * compared by resource, not by pixels.
     */
    private static int dotRes(LinearLayout dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchShowsGuideThenLoginAndNextLaunchSkipsIt() {
        StartActvity start = Robolectric.buildActivity(StartActvity.class).setup().get();
        ViewPager pager = start.findViewById(R.id.vp_activity_start_viewpager);
        LinearLayout dots = start.findViewById(R.id.ll_activity_start_linearlayout);
        View enter = start.findViewById(R.id.btn_activity_start_into_main);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.mipmap.start_point_select, dotRes(dots, 0));
        // The enter button starts INVISIBLE, is GONE on the second page and only becomes VISIBLE
        // on the third.
        assertEquals(View.INVISIBLE, enter.getVisibility());

        pager.setCurrentItem(1);
        assertEquals(R.mipmap.start_point_normal, dotRes(dots, 0));
        assertEquals(R.mipmap.start_point_select, dotRes(dots, 1));
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("no", start.getSharedPreferences("isFristStart", 0).getString("frist", null));

        // The preference written above persists within the test, so this second launch takes the
        // delayed path.
        StartActvity again = Robolectric.buildActivity(StartActvity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.vp_activity_start_viewpager).getVisibility());
        // Nothing has started at 1.9 s; 0.2 s more passes the delay and LoginActivity starts,
        // which bounds the delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheTwoSecondsOpensNoLogin() {
        // Presets the flag so the first launch here goes straight to the delayed start.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFristStart", 0).edit().putString("frist", "no").commit();
        // Destroying the activity before the delay ends must keep the posted start from firing,
        // and 2.5 s of looper time runs well past it.
        StartActvity start = Robolectric.buildActivity(StartActvity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void skipOpensLoginWhichRefusesAnEmptyPhone() throws InterruptedException {
        StartActvity start = Robolectric.buildActivity(StartActvity.class).setup().get();
        // The skip button leaves the guide at once, from the first page.
        start.findViewById(R.id.btn_activity_start_tiaoguo).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.login),
                ((TextView) login.findViewById(R.id.header_title)).getText().toString());
        assertNotNull(login.findViewById(R.id.login_pass));
        ((TextView) login.findViewById(R.id.login_phone)).setText("");
        // TestSupport.click sleeps past the click guard before clicking.
        TestSupport.click(login, R.id.login_bt);
        assertEquals(app.getString(R.string.user_empty), ShadowToast.getTextOfLatestToast());
    }
}
