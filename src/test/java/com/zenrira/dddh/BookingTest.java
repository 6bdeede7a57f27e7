/*
 * Exercises the booking form against a stub server: each test seeds an approved drinker with day
 * and night price windows, signs in a booking user with a set balance, writes the drinker's row
 * into the "infodata" preferences the form opens on, and waits until dates, prices and balance
 * have loaded. Helpers tap pickers by touch offsets, fill fields and submit, and the tests compare
 * the screen's labels, joined with '|', and the orders the stub recorded. Covered are the seek-bar
 * ranges derived from the windows, closed-slot and low-balance refusals, the order of field
 * checks, and the minute-to-clock helper.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.clickPastDoubleClickGuard;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.replyData;
import static com.zenrira.dddh.TestSupport.signInNewUser;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.touch;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.index.activitys.OrderNowActivity;
import com.zenrira.dddh.mine.view.PickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * WEEK indexes weekday names from Monday at 0; HOURS is the duration text the form shows once
     * the price reply has arrived.
     */
    static final String DRINKER = "13900000001", ME = "13800000002", WEEK = "一二三四五六日", HOURS = "白天:4小时,晚上:3小时";
    static final long WAIT = 30000;

    /**
     * Dates come from the Asia/Shanghai zone, so near midnight they can differ from the machine's
     * local date.
     */
    static LocalDate day(int plus) {
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(plus);
    }

    private static JSONArray arr(Object... v) {
        return new JSONArray(Arrays.asList(v));
    }

    /** Day from dayFrom to 22:00, 4 h, 200, today and tomorrow only; night 19:00 to nightTo, 3 h, 300, every day. */
    static void prices(int dayOpen, int nightOpen, String dayFrom, String nightTo) throws Exception {
        // week lists all seven day names for the night period, while days holds only today's and
        // tomorrow's: getDayOfWeek() gives 1 for Monday to 7 for Sunday, so a Wednesday, 3, picks
        // WEEK index 2.
        JSONArray week = new JSONArray(), days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            week.put("周" + WEEK.charAt(i));
            if (i < 2) {
                days.put("周" + WEEK.charAt(day(i).getDayOfWeek().getValue() - 1));
            }
        }
        // Sent as the drinker with operate W; calling this again after the form has loaded, as the
        // field-order test does, changes only what later requests see.
        StubServer.call(DRINKER, "1053", new JSONObject().put("operate", "W").put("d_time", arr(dayFrom, "22:00"))
                .put("d_hours", 4).put("d_price", 200).put("d_open_status", dayOpen).put("d_period", days)
                .put("n_time", arr("19:00", nightTo)).put("n_hours", 3).put("n_price", 300)
                .put("n_open_status", nightOpen).put("n_period", week).toString());
    }

    /** An approved drinker, a booking user with that balance signed in, the form opened on the drinker's row. */
    static OrderNowActivity open(int nightOpen, double money) throws Exception {
        return open(nightOpen, money, "10:00", "02:00");
    }

    static OrderNowActivity open(int nightOpen, double money, String dayFrom, String nightTo) throws Exception {
        TestSupport.startServer();
        drinker(DRINKER, "北京市", 30, null);
        prices(1, nightOpen, dayFrom, nightTo);
        signInNewUser(ME);
        StubServer.setMoney(ME, money);

        // JSONArray.join quotes string items, so the quotes are stripped before splitting:
        // ["a","b"] joins to "a","b" with quotes and then splits to a and b, which become the
        // application's total list.
        String services = replyData(null, "1000", null).getJSONArray("service").join(",");
        DrinkApplication.getInstance().setTotalList(new ArrayList<>(Arrays.asList(
                new TotalBean(null, null, null, null, null, Arrays.asList(services.replace("\"", "").split(","))))));
        // With only DRINKER added, the first row of page 1 of the 1007 list is that drinker; its
        // fields are committed synchronously into "infodata" before the form is built.
        JSONObject row = new JSONObject(StubServer.call(null, "1007", "{\"list_type\":\"DL\",\"page\":1,\"orderby\":\"hot\"}"))
                .getJSONArray("data").getJSONObject(0);
        DrinkApplication.getInstance().getSharedPreferences("infodata", 0).edit().putString("id", row.getString("did"))
                .putString("name", row.getString("nick_name")).putString("age", row.getString("age"))
                .putString("love", row.getString("hot_level")).putString("image", row.getString("avatar_src")).commit();

        OrderNowActivity act = Robolectric.buildActivity(OrderNowActivity.class).setup().get();
        // myMoney is private, so it is read by reflection to tell whether the balance reply has
        // arrived.
        Field balance = OrderNowActivity.class.getDeclaredField("myMoney");
        balance.setAccessible(true);
        // Waits for all three replies: the third date label, the duration text set by the price
        // reply, and a non-null balance.
        TestSupport.awaitUntil(() -> {
            try {
                return text(act, R.id.order_radio3).equals(day(2).toString()) && text(act, R.id.order_fw).equals(HOURS)
                        && balance.get(act) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, WAIT);
        return act;
    }

    static void tapItem(Dialog d, int id, int steps) {
        PickerView p = d.findViewById(id);
        // Runs queued main-looper work first; the touch point depends on the picker's measured
        // width and height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One step is taken as 40 dp below the picker's centre, so at density 2 steps 2 touches
        // 160 px under the middle; down and up at the same point make a tap.
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f + steps * 40 * p.getResources().getDisplayMetrics().density;
        touch(p, x, y, x, y);
    }

    static void pickService(Activity act, int steps) throws InterruptedException {
        clickPastDoubleClickGuard(act.findViewById(R.id.order_servi));
        // The dialog that tap opened is the latest one Robolectric recorded.
        Dialog d = ShadowDialog.getLatestDialog();
        tapItem(d, R.id.pickerView3, steps);
        d.findViewById(R.id.hour_sure).performClick();
    }

    static void pickArea(Activity act) throws InterruptedException {
        clickPastDoubleClickGuard(act.findViewById(R.id.order_area));
        Dialog d = ShadowDialog.getLatestDialog();
        // These offsets are the ones the first test expects to yield 河北省-唐山市.
        tapItem(d, R.id.province_picker, 2);
        tapItem(d, R.id.city_picker, 1);
        d.findViewById(R.id.city_sure).performClick();
    }

    /** Service, today, day time, area and address filled in. */
    static void fillForm(Activity act) throws InterruptedException {
        pickService(act, 1);
        click(act, R.id.order_radio1);
        click(act, R.id.day_check);
        pickArea(act);
        type(act, R.id.order_detail, "人民路1号");
    }

    /**
     * Each label is followed by '|', so the result always ends with one and an empty label shows
     * as nothing between two bars.
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(text(a, id)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void bookingFormShowsDrinkerLoadsPricesAndCreatesTheOrder() throws Exception {
        OrderNowActivity act = open(1, 1000);
        JSONObject dr = storedUser(DRINKER);
        assertEquals(dr.getString("nick_name") + "|" + dr.getString("hot_level") + "|" + dr.getString("age") + "|",
                texts(act, R.id.order_name, R.id.order_love, R.id.order_age));
        assertEquals(day(0) + "|" + day(1) + "|" + day(2) + "|", texts(act, R.id.order_radio1, R.id.order_radio2, R.id.order_radio3));
        assertEquals("10:00|22:00|19:00|02:00|" + HOURS + "|",
                texts(act, R.id.order1, R.id.order2, R.id.order3, R.id.order4, R.id.order_fw));
        SeekBar daySeek = act.findViewById(R.id.order_day_seek), nightSeek = act.findViewById(R.id.order_night_seek);
        // Each bar's maximum is its window minus the slot length in minutes: day 10:00 to 22:00 is
        // 720 less 240 = 480, night 19:00 to 02:00 is 420 less 180 = 240.
        assertEquals("480 240", daySeek.getMax() + " " + nightSeek.getMax());

        pickService(act, 1);
        pickArea(act);
        assertEquals("朋友聚会|河北省-唐山市|", texts(act, R.id.order_service, R.id.order_addr));
        click(act, R.id.order_radio2);
        click(act, R.id.night_check);
        // The night slot starts at the window's opening, 19:00, and runs its 3 hours; moving the
        // bar 90 minutes shifts it to 20:30-23:30.
        assertEquals(day(1) + "|晚上|19:00-22:00|300|", texts(act, R.id.order_date, R.id.order_dn, R.id.order_time, R.id.order_total_money));
        nightSeek.setProgress(90);
        assertEquals("20:30-23:30", text(act, R.id.order_time));
        // Day and night exclude each other: ticking day clears night and resets the time to
        // 10:00-14:00, and the 1000 balance covers the 200 price, so the shortage label stays
        // empty.
        click(act, R.id.day_check);
        assertFalse(((CheckBox) act.findViewById(R.id.night_check)).isChecked());
        assertEquals("白天|10:00-14:00|200||", texts(act, R.id.order_dn, R.id.order_time, R.id.order_total_money, R.id.order_nomoney));
        daySeek.setProgress(90);
        assertEquals("11:30-15:30", text(act, R.id.order_time));

        type(act, R.id.order_detail, "人民路1号");
        type(act, R.id.order_des, "两位客人");
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        // The order list gaining an order_number means the order request was recorded; the second
        // date was picked, so s_date is tomorrow.
        TestSupport.awaitUntil(() -> StubServer.orders().contains("order_number"), WAIT);
        JSONObject o = new JSONArray(StubServer.orders()).getJSONObject(0);
        assertEquals(Arrays.asList("朋友聚会", day(1).toString(), "daytime", "11:30-15:30", "河北省-唐山市", "人民路1号", "两位客人",
                        "200", "wait_pay", storedUser(ME).getString("uid")),
                Arrays.asList(o.getString("service"), o.getString("s_date"), o.getString("day_type"), o.getString("service_time"),
                        o.getString("service_area"), o.getString("s_address"), o.getString("other_msg"),
                        o.getString("total_price"), o.getString("status"), o.getString("uid")));
    }

    @Test
    public void dayAndNightBoxesRefuseClosedPartsAndMarkPriceAboveBalance() throws Exception {
        // Night closed and a balance of 100, below the 200 day price.
        OrderNowActivity act = open(0, 100);
        CheckBox dayBox = act.findViewById(R.id.day_check);
        dayBox.performClick();
        assertToast("请先选择日期");
        // The third date is the day after tomorrow, outside the day period of today and tomorrow
        // set by prices, so the day box is refused and stays unticked.
        click(act, R.id.order_radio3);
        dayBox.performClick();
        assertToast("该代喝师" + day(2) + "白天未开启服务");
        assertFalse(dayBox.isChecked());
        click(act, R.id.order_radio1);
        click(act, R.id.night_check);
        assertToast("该代喝师夜晚未开启服务");

        dayBox.performClick();
        // Today is in the day period, so the slot is accepted but marked as above the balance.
        assertEquals("白天|200|(余额不足)|", texts(act, R.id.order_dn, R.id.order_total_money, R.id.order_nomoney));
        int toasts = ShadowToast.shownToastCount();
        // Choosing to pay from a balance that is too low leaves its box unticked and shows no
        // toast.
        clickPastDoubleClickGuard(act.findViewById(R.id.order_money));
        assertFalse(((CheckBox) act.findViewById(R.id.order_money_check1)).isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Picking another date clears the chosen slot.
        click(act, R.id.order_radio2);
        assertFalse(dayBox.isChecked());
        assertEquals(day(1).toString(), text(act, R.id.order_date));
    }

    @Test
    public void theServersWindowsSetTheSlotsAndALaterChoiceUndoesAnEarlierOne() throws Exception {
        // A 09:00 day start and a midnight night end give 780 less 240 = 540 and 300 less 180 =
        // 120.
        OrderNowActivity act = open(1, 250, "09:00", "00:00");
        SeekBar daySeek = act.findViewById(R.id.order_day_seek), nightSeek = act.findViewById(R.id.order_night_seek);
        assertEquals("540 120", daySeek.getMax() + " " + nightSeek.getMax());
        Field balance = OrderNowActivity.class.getDeclaredField("myMoney");
        balance.setAccessible(true);
        Object money = balance.get(act);
        balance.set(act, null); // as before the balance reply: paying from it is blocked, not a crash
        click(act, R.id.order_radio1);
        click(act, R.id.night_check);
        // With no balance known, the night slot is marked as short whatever its price.
        assertEquals("晚上|19:00-22:00|(余额不足)|", texts(act, R.id.order_dn, R.id.order_time, R.id.order_nomoney));
        balance.set(act, money);
        click(act, R.id.day_check);
        // Restoring 250 covers the 200 day price, so the mark disappears and paying from the
        // balance can be ticked.
        assertEquals("白天|09:00-13:00||", texts(act, R.id.order_dn, R.id.order_time, R.id.order_nomoney));
        daySeek.setProgress(90);
        assertEquals("10:30-14:30", text(act, R.id.order_time));
        clickPastDoubleClickGuard(act.findViewById(R.id.order_money));
        assertTrue(((CheckBox) act.findViewById(R.id.order_money_check1)).isChecked());
        click(act, R.id.order_radio2);
        // A new date clears both the slot label and its time.
        assertEquals("||", texts(act, R.id.order_dn, R.id.order_time));
    }

    @Test
    public void bookNowChecksFieldsInOrderThenShowsTheServerRefusal() throws Exception {
        OrderNowActivity act = open(1, 1000);
        View buy = act.findViewById(R.id.order_buynow);
        // Each tap is refused at the first missing field, in the order service, date, slot, area,
        // detailed address.
        clickPastDoubleClickGuard(buy);
        assertToast("服务类型不能为空");
        clickPastDoubleClickGuard(act.findViewById(R.id.order_servi));
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming without touching the picker is refused and keeps the dialog open; only cancel
        // closes it.
        d.findViewById(R.id.hour_sure).performClick();
        assertToast("请手动选择其中一项");
        assertTrue(d.isShowing());
        d.findViewById(R.id.hour_cencel).performClick();
        assertFalse(d.isShowing());
        pickService(act, 0);
        clickPastDoubleClickGuard(buy);
        assertToast("日期不能为空");
        click(act, R.id.order_radio1);
        clickPastDoubleClickGuard(buy);
        assertToast("请选择白天服务或晚上服务");
        click(act, R.id.day_check);
        clickPastDoubleClickGuard(buy);
        assertToast("服务区域不能为空");
        pickArea(act);
        clickPastDoubleClickGuard(buy);
        assertToast("详细地址不能为空");

        type(act, R.id.order_detail, "人民路1号");
        // The day part is closed on the server after the form loaded, so the local checks pass and
        // the refusal comes from the order reply, naming today, with no order stored.
        prices(0, 1, "10:00", "02:00");
        clickPastDoubleClickGuard(buy);
        awaitToast("该代喝师" + day(0) + "白天未开启服务", WAIT);
        assertEquals("[]", StubServer.orders());
    }

    @Test
    public void timeFromIntAddsMinutesAndWrapsPastMidnight() {
        // The first argument is minutes added to the whole hour given by the second, wrapping past
        // 24: 23:00 plus 70 minutes gives 00:10 and plus 150 gives 01:30.
        assertEquals("0:00|11:30|09:05|00:10|01:30", OrderNowActivity.getTimeFromInt(0, 10) + "|"
                + OrderNowActivity.getTimeFromInt(90, 10) + "|" + OrderNowActivity.getTimeFromInt(5, 9) + "|"
                + OrderNowActivity.getTimeFromInt(70, 23) + "|" + OrderNowActivity.getTimeFromInt(150, 23));
    }
}
