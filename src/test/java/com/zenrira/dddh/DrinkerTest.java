package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.app.MessageProxy;
import com.zenrira.dddh.mine.activitys.MySisterActivity;
import com.zenrira.dddh.mine.activitys.PriceManagerActivity;
import com.zenrira.dddh.mine.activitys.ReplaceDrinkActivity;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrinkerTest {
    private static final String ME = "13800000001", SISTER = "13800000002", GUEST = "13800000003", PW = "pw1234";

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    // screens stay registered for replies until destroyed, so each test closes the ones it opened
    @After
    public void tearDown() {
        closeAll();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        OPENED.add(c);
        return c.setup().get();
    }

    static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    static String user(String phone, boolean drinker) throws Exception {
        int uid = StubServer.createUser(phone, PW);
        StubServer.call(phone, "1005", "{\"s_city\":\"杭州\",\"s_sex\":\"female\",\"s_name\":\"王芳\","
                + "\"s_idcode\":\"330102199001011234\",\"photos\":[\"/1\",\"/2\",\"/3\",\"/4\",\"/5\",\"/6\"],"
                + "\"pic_front_src\":\"/f\",\"pic_back_src\":\"/b\",\"qtype\":\"1\"}");
        if (drinker) {
            StubServer.review(phone, true, null);
        }
        return "" + uid;
    }

    static void login(String phone) {
        boolean[] in = {false};
        Handler.Callback cb = m -> in[0] = true;
        MessageProxy.register(cb, 1003);
        RequestParams p = new RequestParams();
        p.addBodyParameter("action", "1003");
        p.addBodyParameter("data", "{\"phone_number\":\"" + phone + "\",\"login_pswd\":\"" + PW + "\"}");
        XutilRequest.getInstance().RuqestInfor(p);
        awaitUntil(() -> in[0], 10000);
        MessageProxy.unregister(cb);
    }

    static void click(View v) throws InterruptedException {
        Thread.sleep(350);
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String started(Activity a) {
        return shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    static void awaitToast(String text) {
        awaitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    // one finger: down at the first point, moves through the middle ones, up at the last
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    static JSONObject data(String phone, String action, String json) throws Exception {
        return new JSONObject(StubServer.call(phone, action, json)).getJSONObject("data");
    }

    @Test
    public void drinkerSeesStatusCountsAndSistersAndSwitchesToRest() throws Exception {
        String me = user(ME, true);
        user(SISTER, true);
        StubServer.call(SISTER, "1056", "{\"did\":\"" + me + "\"}");
        String addId = data(ME, "1055", null).getJSONArray("add_me").getJSONObject(0).getString("add_id");
        StubServer.call(ME, "1057", "{\"operate\":\"Y\",\"add_id\":\"" + addId + "\"}");
        StubServer.call(ME, "1053", "{\"operate\":\"W\",\"d_time\":[\"10:00\",\"16:00\"],\"d_hours\":2,\"d_price\":80,"
                + "\"d_period\":[\"一\",\"二\",\"三\",\"四\",\"五\",\"六\",\"日\"],\"d_open_status\":1,"
                + "\"n_time\":[\"20:00\",\"24:00\"],\"n_hours\":2,\"n_price\":90,\"n_period\":[],\"n_open_status\":0}");
        StubServer.createUser(GUEST, PW);
        data(GUEST, "1060", "{\"did\":\"" + me + "\",\"service\":\"商务宴请\",\"s_date\":\""
                + LocalDate.now(ZoneId.of("Asia/Shanghai")) + "\",\"day_type\":\"daytime\",\"service_time\":\"2\","
                + "\"service_area\":\"西湖\",\"s_address\":\"湖滨路1号\"}");
        login(ME);

        ReplaceDrinkActivity screen = open(ReplaceDrinkActivity.class, null);
        RecyclerView sisters = screen.findViewById(R.id.rep_list);
        awaitUntil(() -> sisters.getAdapter().getItemCount() == 1, 10000);
        Switch work = screen.findViewById(R.id.rep_switch);
        assertEquals("我是代喝师", text(screen, R.id.header_title));
        assertEquals("可接单", text(screen, R.id.rep_status));
        assertTrue(work.isChecked());
        assertEquals("1", text(screen, R.id.drink_text1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drink_text1).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.drink_text2).getVisibility());
        assertEquals(1, sisters.getChildCount());

        click(work);
        assertEquals("休息中", text(screen, R.id.rep_status));
        awaitUntil(() -> StubServer.user(ME).contains("\"work_on\":0"), 10000);
        ReplaceDrinkActivity again = open(ReplaceDrinkActivity.class, null);
        RecyclerView list = again.findViewById(R.id.rep_list);
        awaitUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals("休息中", text(again, R.id.rep_status));
        assertFalse(((Switch) again.findViewById(R.id.rep_switch)).isChecked());

        click(again.findViewById(R.id.rep_rel2));
        assertEquals(PriceManagerActivity.class.getName(), started(again));
        click(again.findViewById(R.id.rep_rel4));
        assertEquals(MySisterActivity.class.getName(), started(again));
    }

    @Test
    public void applicantNotYetApprovedIsRefused() throws Exception {
        user(ME, false);
        login(ME);
        ReplaceDrinkActivity screen = open(ReplaceDrinkActivity.class, null);
        awaitToast("您还不是代喝师");
        assertEquals("休息中", text(screen, R.id.rep_status));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.drink_text1).getVisibility());
    }
}
