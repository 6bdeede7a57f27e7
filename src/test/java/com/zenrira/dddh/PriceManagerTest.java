/*
 * Checks the price settings screen of a drinker account. It has ten rows, five for day and five
 * for night (time window, hours, price, weekly period and status), and each row opens a dialog
 * that validates its own input. Helpers map a row index to its clickable row and its text, turn
 * the wheel pickers with simulated taps, and confirm each dialog. The save button reports the
 * first empty row in order, so the first test fills the rows one at a time and asserts each next
 * toast, then reads the result back from the stub server and from a freshly opened screen.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.awaitUntil;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenrira.dddh.mine.activitys.PriceManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PriceManagerTest {
    private static final String ME = "13800000011";
    /**
     * ROWS and TEXTS are parallel: index i is the same row, 0 to 4 for day and 5 to 9 for night,
     * as the save toasts show.
     */
    private static final int[] ROWS = {R.id.price_rel0, R.id.price_rel1, R.id.price_rel2, R.id.price_rel3, R.id.price_rel4,
            R.id.price_rel5, R.id.price_rel6, R.id.price_rel7, R.id.price_rel8, R.id.price_rel9};
    private static final int[] TEXTS = {R.id.price_text0, R.id.price_text1, R.id.price_text2, R.id.price_text3,
            R.id.price_text4, R.id.price_text5, R.id.price_text6, R.id.price_text7, R.id.price_text8, R.id.price_text9};
    private PriceManagerActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.drinker(ME, "杭州", 30, null);
        TestSupport.signIn(ME);
        // Opened once per test; the first test opens it again after saving to check the reload.
        screen = TestSupport.open(PriceManagerActivity.class, null);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private Dialog open(int row) throws InterruptedException {
        click(screen.findViewById(ROWS[row]));
        return ShadowDialog.getLatestDialog();
    }

    // taps the wheel one item below its centre k times (at the centre when k is 0)
    private static void pick(Dialog d, int picker, int k) {
        View wheel = d.findViewById(picker);
        // The tap point is the wheel's centre, or 40 dp below it converted to pixels with the
        // display density.
        float y = wheel.getHeight() / 2f + (k == 0 ? 0
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, wheel.getResources().getDisplayMetrics()));
        // Math.max makes k of 0 still tap once, and a centre tap counts as a choice: the end
        // picked with 0 in dialogsRefuseIncompleteChoices is accepted as set.
        for (int i = 0; i < Math.max(k, 1); i++) {
            touch(wheel, 50, y, 50, y);
        }
    }

    /**
     * start and end are tap counts, not times, and the same counts mean different times on day and
     * night rows: window(0, 0, 3) gives 10:00-14:00 and window(5, 5, 6) gives 23:00-01:00.
     */
    private void window(int row, int start, int end) throws InterruptedException {
        Dialog d = open(row);
        pick(d, R.id.pickerView1, start);
        pick(d, R.id.pickerView2, end);
        d.findViewById(R.id.time_sure).performClick();
    }

    private void hours(int row, int k) throws InterruptedException {
        Dialog d = open(row);
        // Also a tap count: hours(1, 3) shows 4 and hours(6, 5) shows 2.
        pick(d, R.id.pickerView3, k);
        d.findViewById(R.id.hour_sure).performClick();
    }

    private void price(int row, String title, String price) throws InterruptedException {
        Dialog d = open(row);
        // The title differs between day and night, which confirms that the right dialog opened.
        assertEquals(title, TestSupport.text(d, R.id.choice_title));
        ((TextView) d.findViewById(R.id.price_num)).setText(price);
        d.findViewById(R.id.price_sure).performClick();
    }

    /**
     * Boxes are ticked in the order given, but the stored order doesn't follow it: 5, 1, 3 is
     * saved as 一 三 五.
     */
    private void tick(int row, int sure, int... boxes) throws InterruptedException {
        Dialog d = open(row);
        for (int id : boxes) {
            d.findViewById(id).performClick();
        }
        d.findViewById(sure).performClick();
    }

    private String text(int row) {
        return TestSupport.text(screen, TEXTS[row]);
    }

    private String rows() {
        // Joins all ten row texts, each followed by |, so empty rows show as empty fields, as in
        // |||||24:00-01:00|1||||.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TEXTS.length; i++) {
            sb.append(text(i)).append('|');
        }
        return sb.toString();
    }

    private void save(String toast) throws InterruptedException {
        click(screen.findViewById(R.id.price_keep));
        // The check is immediate because validation fails before any request; the successful save
        // uses awaitToast instead.
        assertToast(toast);
    }

    @Test
    public void newDrinkerFillsEveryRowSavesAndReadsItBack() throws Exception {
        save("白天时段不能为空");
        window(0, 0, 3);
        save("白天服务时长不能为空");
        hours(1, 3);
        save("白天服务价格不能为空");
        price(2, "白天时段价格", "80");
        save("白天服务周期不能为空");
        tick(3, R.id.period_sure, R.id.period_box5, R.id.period_box1, R.id.period_box3);
        save("白天状态不能为空");
        tick(4, R.id.status_sure, R.id.status_radio1);
        save("晚上时段不能为空");
        window(5, 5, 6);
        save("晚上服务时长不能为空");
        hours(6, 5);
        save("晚上服务价格不能为空");
        price(7, "晚上时段价格", "120");
        save("晚上服务周期不能为空");
        tick(8, R.id.period_sure, R.id.period_box7, R.id.period_box6);
        save("晚上状态不能为空");
        tick(9, R.id.status_sure, R.id.status_radio2);
        assertEquals("10:00-14:00|4|¥80|周 一 三 五|开启|23:00-01:00|2|¥120|周 六 日|关闭|", rows());
        // The static period arrays already hold the chosen days in weekday order before the save.
        assertEquals("[\"一\",\"三\",\"五\"][\"六\",\"日\"]",
                "" + PriceManagerActivity.dayPeriodArray + PriceManagerActivity.nightPeriodArray);

        click(screen.findViewById(R.id.price_keep));
        awaitToast("保存资料成功");
        JSONObject me = storedUser(ME);
        // Hours and price are stored as numbers, 开启 as 1 and 关闭 as 0, and the window as a
        // two-element array.
        assertEquals("{\"d_hours\":4,\"d_open_status\":1,\"d_price\":80,\"d_time\":[\"10:00\",\"14:00\"],"
                + "\"d_period\":[\"一\",\"三\",\"五\"]}", me.getJSONObject("daytime_price").toString());
        assertEquals("{\"n_hours\":2,\"n_open_status\":0,\"n_price\":120,\"n_time\":[\"23:00\",\"01:00\"],"
                + "\"n_period\":[\"六\",\"日\"]}", me.getJSONObject("night_price").toString());

        // A new screen loads the saved values from the server, so the test polls until row 0 shows
        // them.
        screen = TestSupport.open(PriceManagerActivity.class, null);
        awaitUntil(() -> text(0).equals("10:00-14:00"), 10000);
        // After the reload each period day is followed by a space, and this assertion pins that
        // form.
        assertEquals("10:00-14:00|4|¥80|周 一 三 五 |开启|23:00-01:00|2|¥120|周 六 日 |关闭|", rows());
    }

    @Test
    public void dialogsRefuseIncompleteChoices() throws Exception {
        // The hours row will not open before its time window is chosen.
        open(1);
        assertToast("请先选择白天时段");
        open(6);
        assertToast("请先选择晚上时段");

        Dialog d = open(0);
        d.findViewById(R.id.time_sure).performClick();
        assertToast("请选择结束时间");
        // Six taps on the start wheel and a centre tap on the end wheel give a start that isn't
        // before the end.
        pick(d, R.id.pickerView1, 6);
        pick(d, R.id.pickerView2, 0);
        d.findViewById(R.id.time_sure).performClick();
        assertToast("开始时间不能大于或等于结束时间");
        // Cancelling leaves row 0 empty, as the final rows check shows.
        d.findViewById(R.id.time_cencel).performClick();

        // Fills the night window so that the night hours row can open; with 6 and 6 it reads
        // 24:00-01:00.
        window(5, 6, 6);
        d = open(6);
        d.findViewById(R.id.hour_sure).performClick();
        assertToast("请选择服务时长");
        pick(d, R.id.pickerView3, 3);
        d.findViewById(R.id.hour_sure).performClick();
        d = open(2);
        ((TextView) d.findViewById(R.id.price_num)).setText("  ");
        d.findViewById(R.id.price_sure).performClick();
        assertToast("请输入价格");
        assertTrue(d.isShowing());
        d = open(3);
        d.findViewById(R.id.period_sure).performClick();
        assertToast("请选择周期");
        assertTrue(d.isShowing());
        // Only the night window and the night hours were accepted.
        assertEquals("|||||24:00-01:00|1||||", rows());
    }
}
