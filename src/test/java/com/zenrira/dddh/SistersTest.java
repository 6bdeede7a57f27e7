/*
 * Covers the screens for sisters: MySisterActivity's three lists (accepted sisters, requests sent
 * to the signed-in user, requests that user sent) and AddSisterActivity in its search and add
 * modes. Server state is built before any screen opens: drinker() makes the users, ask() and a
 * direct 1057 call make and accept requests, and signIn stores the session the screens use.
 * Screens are opened through TestSupport.open so the tearDown's closeAll destroys them and their
 * late replies reach no later test. After UI actions the server is read again with replyData.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.awaitUntil;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.closeAll;
import static com.zenrira.dddh.TestSupport.open;
import static com.zenrira.dddh.TestSupport.pull;
import static com.zenrira.dddh.TestSupport.replyData;
import static com.zenrira.dddh.TestSupport.signIn;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.touch;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.mine.activitys.AddSisterActivity;
import com.zenrira.dddh.mine.activitys.MySisterActivity;
import com.zenrira.dddh.pullswipelistview.pulltorefresh.RefreshTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SistersTest {
    /**
     * Phones of the signed-in user and four others, used as account keys on the server.
     */
    private static final String ME = "13800000021", RED = "13800000022", LAN = "13800000023", HUA = "13800000024",
            MEI = "13800000025";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Every user here is a drinker in one city with only a nick name in its profile; the uid comes
     * back as text because the request bodies embed it in JSON.
     */
    private static String drinker(String phone, String nick) {
        return "" + TestSupport.drinker(phone, "杭州", 30, "\"nick_name\":\"" + nick + "\"");
    }

    /**
     * Sends 1056 as from, naming did; the first test reads the resulting pending entry back from
     * the other user's "add_me" list in the 1055 reply.
     */
    private static void ask(String from, String did) {
        StubServer.call(from, "1056", "{\"did\":\"" + did + "\"}");
    }

    /**
     * The adapter count includes header and footer views, so both are subtracted to get the data
     * rows; that is also why the tests read the first sister from child 1.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text starts with
     * prefix, or null; used for the swipe menu's delete label and the refresh header's text, which
     * are found without ids.
     */
    private static TextView find(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock by ms and runs what falls due, for animations and delayed
     * posts.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsRequestsAnswersThemDeletesBySwipeAndRefreshes() throws Exception {
        String me = drinker(ME, "阿美");
        drinker(RED, "小红");
        drinker(LAN, "小兰");
        String hua = drinker(HUA, "小花");
        drinker(MEI, "小梅");
        ask(RED, me);
        // The first request is accepted over the API before the screen opens, so the user starts
        // with one sister; add_id is taken from the first add_me entry.
        String addId = replyData(ME, "1055", null).getJSONArray("add_me").getJSONObject(0).getString("add_id");
        StubServer.call(ME, "1057", "{\"operate\":\"Y\",\"add_id\":\"" + addId + "\"}");
        ask(LAN, me);
        ask(MEI, me);
        // The user also sends one request, so each of the three lists has content.
        ask(ME, hua);
        signIn(ME);

        MySisterActivity screen = open(MySisterActivity.class, null);
        ListView sisters = screen.findViewById(R.id.swipe_list);
        ListView toMe = screen.findViewById(R.id.sister_list1);
        ListView mine = screen.findViewById(R.id.sister_list2);
        // The lists fill from separate replies, so the wait holds until every count matches at
        // once.
        awaitUntil(() -> rows(sisters) == 1 && toMe.getCount() == 2 && mine.getCount() == 1, 10000);
        assertEquals("小红", text(sisters.getChildAt(1), R.id.sister_name));
        assertEquals("小兰", text(toMe.getChildAt(0), R.id.add_sister_name));
        assertEquals("小花", text(mine.getChildAt(0), R.id.add_sister_name));

        // Accepting moves the first incoming request into the sister list: sisters go from 1 to 2
        // and incoming from 2 to 1.
        toMe.getChildAt(0).findViewById(R.id.sister_yes).performClick();
        awaitUntil(() -> rows(sisters) == 2 && toMe.getCount() == 1, 10000);
        assertToast("已同意");
        assertEquals("小梅", text(toMe.getChildAt(0), R.id.add_sister_name));
        toMe.getChildAt(0).findViewById(R.id.sister_refuse).performClick();
        // Refusing leaves the sister count alone; waiting on the toast as well ensures the reply
        // was handled before the list is read.
        awaitUntil(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()) && rows(sisters) == 2, 10000);
        assertEquals(0, toMe.getCount());

        View row = sisters.getChildAt(1);
        // y is the middle of the first sister row; x starts 10 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, right = sisters.getWidth() - 10;
        // A 150 px drag to the left, ending with a move and an up at the same point, opens the
        // row's swipe menu.
        touch(sisters, right, y, right - 50, y, right - 150, y, right - 150, y);
        // After 300 ms the open animation is done and the menu's container sits shifted left by
        // exactly the delete button's width.
        idle(300);
        TextView delete = find(row, "删除");
        assertEquals(-delete.getWidth(), ((View) delete.getParent()).getTranslationX(), 0.1);
        // A tap 20 px from the right edge now hits the revealed delete button.
        touch(sisters, right - 20, y, right - 20, y);
        awaitToast("删除小姐妹成功");
        idle(300);
        assertEquals(1, rows(sisters));
        assertEquals("小兰", text(sisters.getChildAt(1), R.id.sister_name));
        // The server agrees: its 1055 reply now lists one sister.
        assertEquals(1, replyData(ME, "1055", null).getJSONArray("sisters").length());

        // No refresh has happened yet, so no refresh time is stored.
        assertEquals("", RefreshTime.getRefreshTime(screen));
        // A drag from 10 to 300 px down from the list's top, then a release, starts
        // pull-to-refresh, and the header shows its refreshing text at once.
        touch(sisters, 100, 10, 100, 40, 100, 300, 100, 300);
        assertNotNull(find(sisters, "正在刷新"));
        // After 2.1 s of looper time the refresh has finished and a time in MM-dd HH:mm form is
        // stored and shown in the header.
        idle(2100);
        String time = RefreshTime.getRefreshTime(screen);
        assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("最后更新: " + time, find(sisters, "最后更新").getText().toString());
    }

    @Test
    public void searchListsMatchesAndAddModeSendsRequests() throws Exception {
        drinker(ME, "阿美");
        String red = drinker(RED, "小红");
        // This nick name contains the previous one, so the keyword below matches two users and the
        // fourth user never matches.
        drinker(HUA, "小红花");
        drinker(LAN, "小兰");
        signIn(ME);
        MySisterActivity sisters = open(MySisterActivity.class, null);

        // The search button opens AddSisterActivity in search mode, checked by its title; the add
        // button later opens it in add mode.
        click(sisters.findViewById(R.id.sister_search));
        AddSisterActivity search = open(AddSisterActivity.class,
                shadowOf(sisters.getApplication()).getNextStartedActivity());
        assertEquals("搜索小姐妹", text(search, R.id.header_title));
        // A keyword with no match gives only the toast and leaves the refresh grid hidden.
        type(search, R.id.choice_search, "无此人");
        awaitToast("已加载全部数据");
        assertEquals(View.GONE, search.findViewById(R.id.refresh_gridView).getVisibility());
        type(search, R.id.choice_search, "小红");
        GridView grid = search.findViewById(R.id.grid_view);
        // getChildCount counts laid-out rows, so this also waits for the grid's layout pass, not
        // only for the adapter.
        awaitUntil(() -> grid.getChildCount() == 2, 10000);
        assertEquals("小红", text(grid.getChildAt(0), R.id.index_name));
        assertEquals("小红花", text(grid.getChildAt(1), R.id.index_name));
        // Rows in search mode carry no add button.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.add_bt).getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(InfoDetailActivity.class.getName(), started(search));
        assertEquals(red, search.getSharedPreferences("infodata", 0).getString("id", null));
        type(search, R.id.choice_search, "无此人");
        awaitUntil(() -> grid.getAdapter().getCount() == 0, 10000); // the last keyword's rows go too

        click(sisters.findViewById(R.id.sister_add));
        AddSisterActivity add = open(AddSisterActivity.class,
                shadowOf(sisters.getApplication()).getNextStartedActivity());
        assertEquals("添加小姐妹", text(add, R.id.header_title));
        type(add, R.id.choice_search, "小红");
        GridView found = add.findViewById(R.id.grid_view);
        awaitUntil(() -> found.getChildCount() == 2, 10000);
        // The pull-down reruns the same keyword search.
        pull((View) found.getParent(), 400);
        assertEquals(0, found.getCount()); // emptied at once: no stale row to tap before the reply
        awaitUntil(() -> found.getChildCount() == 2, 10000);
        View addButton = found.getChildAt(0).findViewById(R.id.add_bt);
        assertEquals(View.VISIBLE, addButton.getVisibility());
        // The first tap sends a request that appears in the other user's add_me list under the
        // sender's nick name; a second tap on the same row is refused with another toast.
        addButton.performClick();
        awaitToast("申请已发送");
        assertEquals("阿美", replyData(RED, "1055", null).getJSONArray("add_me").getJSONObject(0).getString("login_nickname"));
        addButton.performClick();
        awaitToast("已发送过申请");

        // Clearing empties the field, hides the clear button and drops the adapter's rows.
        View clear = add.findViewById(R.id.choice_clear);
        click(clear);
        assertEquals("", text(add, R.id.choice_search));
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(0, found.getAdapter().getCount());
    }
}
