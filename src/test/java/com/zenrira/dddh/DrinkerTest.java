/*
 * Robolectric tests of the drinker's own screen, ReplaceDrinkActivity. The first test builds all
 * of its state through the test server before signing in: a second drinker asks to join and is
 * accepted, daytime hours are set, and a guest books an order. It then checks the status, the
 * order badges and the sister list, reloads after the order's status changes, switches to rest,
 * and follows two rows. The second test checks that an applicant who is not yet approved gets a
 * refusal toast and a resting, badge-free screen.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PASSWORD;
import static com.zenrira.dddh.TestSupport.applicant;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.awaitUntil;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.closeAll;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.open;
import static com.zenrira.dddh.TestSupport.replyData;
import static com.zenrira.dddh.TestSupport.signIn;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.zenrira.dddh.mine.activitys.MySisterActivity;
import com.zenrira.dddh.mine.activitys.PriceManagerActivity;
import com.zenrira.dddh.mine.activitys.ReplaceDrinkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrinkerTest {
    /**
     * These are the account keys on the test server. SISTER and GUEST act only through direct
     * server calls and never open a screen.
     */
    private static final String ME = "13800000001", SISTER = "13800000002", GUEST = "13800000003";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so closeAll always runs between tests.
        closeAll();
    }

    @Test
    public void drinkerSeesStatusCountsAndSistersAndSwitchesToRest() throws Exception {
        String me = "" + drinker(ME, "杭州", 30, null);
        drinker(SISTER, "杭州", 30, null);
        // The request sent from the sister's account, naming me by did, puts the entry into my
        // "add_me" list that the next line reads.
        StubServer.call(SISTER, "1056", "{\"did\":\"" + me + "\"}");
        String addId = replyData(ME, "1055", null).getJSONArray("add_me").getJSONObject(0).getString("add_id");
        // Accepting with operate "Y" is what makes the sister appear as the single row awaited
        // below.
        StubServer.call(ME, "1057", "{\"operate\":\"Y\",\"add_id\":\"" + addId + "\"}");
        // Only the daytime schedule is open: d_open_status 1 on all seven days. The night schedule
        // has status 0 and no days.
        StubServer.call(ME, "1053", "{\"operate\":\"W\",\"d_time\":[\"10:00\",\"16:00\"],\"d_hours\":2,\"d_price\":80,"
                + "\"d_period\":[\"一\",\"二\",\"三\",\"四\",\"五\",\"六\",\"日\"],\"d_open_status\":1,"
                + "\"n_time\":[\"20:00\",\"24:00\"],\"n_hours\":2,\"n_price\":90,\"n_period\":[],\"n_open_status\":0}");
        StubServer.createUser(GUEST, PASSWORD);
        // The date is taken in the Asia/Shanghai zone, so s_date is that zone's current day even
        // if the JVM runs elsewhere. The order number is kept so its status can be changed later.
        String order = replyData(GUEST, "1060", "{\"did\":\"" + me + "\",\"service\":\"商务宴请\",\"s_date\":\""
                + LocalDate.now(ZoneId.of("Asia/Shanghai")) + "\",\"day_type\":\"daytime\",\"service_time\":\"2\","
                + "\"service_area\":\"西湖\",\"s_address\":\"湖滨路1号\"}").getString("order_number");
        signIn(ME);

        ActivityController<ReplaceDrinkActivity> shown = Robolectric.buildActivity(ReplaceDrinkActivity.class).setup();
        ReplaceDrinkActivity screen = shown.get();
        RecyclerView sisters = screen.findViewById(R.id.rep_list);
        // The list fills from a background reply, so the test polls for up to 10 seconds instead
        // of asserting at once.
        awaitUntil(() -> sisters.getAdapter().getItemCount() == 1, 10000);
        Switch work = screen.findViewById(R.id.rep_switch);
        assertEquals("我是代喝师", text(screen, R.id.header_title));
        assertEquals("可接单", text(screen, R.id.rep_status));
        assertTrue(work.isChecked());
        // With one open order, the first badge shows "1" and the second stays invisible.
        assertEquals("1", text(screen, R.id.drink_text1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drink_text1).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.drink_text2).getVisibility());
        assertEquals(1, sisters.getChildCount());
        StubServer.setOrderStatus(order, "in_process"); // paid meanwhile: the reload hides the first badge
        // Walking the controller through restart makes the screen reload in its restart and resume
        // callbacks. After the reload, the paid order moves from the first badge to the second.
        shown.pause().stop().restart().start().resume();
        awaitUntil(() -> screen.findViewById(R.id.drink_text1).getVisibility() == View.INVISIBLE, 10000);
        assertEquals("1", text(screen, R.id.drink_text2));

        // The status text changes at once. The server update arrives later, so the test polls the
        // stored user for work_on 0.
        click(work);
        assertEquals("休息中", text(screen, R.id.rep_status));
        awaitUntil(() -> StubServer.user(ME).contains("\"work_on\":0"), 10000);
        // A freshly opened screen shows that the rest state now comes from the server and not from
        // the first screen's views.
        ReplaceDrinkActivity again = open(ReplaceDrinkActivity.class, null);
        RecyclerView list = again.findViewById(R.id.rep_list);
        awaitUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals("休息中", text(again, R.id.rep_status));
        assertFalse(((Switch) again.findViewById(R.id.rep_switch)).isChecked());

        click(again.findViewById(R.id.rep_rel2));
        assertEquals(PriceManagerActivity.class.getName(), started(again));
        click(again.findViewById(R.id.rep_rel4));
        assertEquals(MySisterActivity.class.getName(), started(again));
        // The first controller was left resumed; this ends its lifecycle.
        shown.pause().stop().destroy();
    }

    @Test
    public void applicantNotYetApprovedIsRefused() throws Exception {
        // The applicant is registered but never approved, so the server refuses the drinker
        // screen's request.
        applicant(ME, "杭州", 30);
        signIn(ME);
        ReplaceDrinkActivity screen = open(ReplaceDrinkActivity.class, null);
        awaitToast("您还不是代喝师");
        assertEquals("休息中", text(screen, R.id.rep_status));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.drink_text1).getVisibility());
    }
}
