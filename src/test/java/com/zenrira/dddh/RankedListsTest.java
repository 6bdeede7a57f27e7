/*
 * Tests the home screen's six ranked tabs of drinkers around a fixed location in 贵阳. Drinkers are
 * seeded on the stub server with TestSupport.drinker at chosen latitude offsets from LAT.
 * MainActivity is then built, and each tab's GridView is found through the ViewPager's child
 * fragment tags. Helpers click a tab, wait for its grid to reach an expected count, and tap a row,
 * checking the id written to the infodata preferences. The tests cover each tab's order, paging by
 * pulling up, and refreshing by pulling down.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.names;
import static com.zenrira.dddh.TestSupport.pull;
import static com.zenrira.dddh.TestSupport.rowText;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.storedUser;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.index.activitys.InfoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RankedListsTest {
    static final double LAT = 26.58, LON = 106.71;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // located earlier (HomeLocationTest covers the fix)
        DrinkApplication.getInstance().setCity("贵阳");
        DrinkApplication.getInstance().setLatitude(LAT);
        DrinkApplication.getInstance().setLongitude(LON);
    }

    private GridView page(int i) {
        Fragment lists = main.getSupportFragmentManager().findFragmentById(R.id.index_framelayout);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a page is
        // found only after it has been created; null means no page or no view yet.
        Fragment f = lists.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.grid_view);
    }

    private ViewGroup tabs() {
        // The tab strip's first child holds the tab views.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
    }

    private GridView show(int i, int rows) {
        tabs().getChildAt(i).performClick();
        assertEquals(i, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // Waits up to five seconds for the page to exist and hold exactly rows items.
        TestSupport.awaitUntil(() -> page(i) != null && page(i).getCount() == rows, 5000);
        return page(i);
    }

    private void tapRowOf(GridView grid, String name, int uid) {
        // getChildAt counts only views on screen, so the list position is turned into a child
        // index by subtracting the first visible position.
        int i = names(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
        // A tap writes the drinker's id into the infodata preferences.
        assertEquals("" + uid, main.getSharedPreferences("infodata", 0).getString("id", null));
    }

    @Test
    public void eachTabLoadsItsOrderAndATapOpensTheDrinker() throws Exception {
        // 0.09 degrees of latitude is about 10 km, the 10.km shown for 阿兰 below, and 0.01 degrees
        // is about 1.1 km.
        int a = drinker("13900000001", "贵阳", 25, "\"nick_name\":\"阿兰\",\"user_jiuliang\":\"一斤\"", LAT + 0.09, LON);
        drinker("13900000002", "贵阳", 26, "\"nick_name\":\"贝贝\"", LAT + 0.01, LON);
        int c = drinker("13900000003", "贵阳", 27, "\"nick_name\":\"彩云\",\"user_jiuliang\":\"两斤\"", LAT + 0.045, LON);
        // Given no coordinates, this drinker comes last on the 距离 tab.
        drinker("13900000004", "贵阳", 28, "\"nick_name\":\"丹丹\",\"user_jiuliang\":\"半斤\"");
        // With is_workon set to 0, 贝贝 is missing from the three names on the 空闲 tab.
        StubServer.call("13900000002", "1052", "{\"is_workon\":\"0\"}");
        for (String link : new String[]{"soucang", "soucang", "dianzan"}) { // two collects for 阿兰, a like for 彩云
            // Two collects put 阿兰 first on 热度 with a count of 2, and the like puts 彩云 first on 颜值.
            new URL("https://" + link + ".placeholder-app.example/?did=" + (link.equals("dianzan") ? c : a)).openStream().close();
        }

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] titles = {"热度", "距离", "酒量", "颜值", "新秀", "空闲"};
        // Each name is two characters, so an order's length divided by 2 is the expected row
        // count.
        String[] orders = {"阿兰彩云贝贝丹丹", "贝贝彩云阿兰丹丹", "彩云阿兰丹丹贝贝", "彩云阿兰贝贝丹丹", "丹丹彩云贝贝阿兰", "彩云阿兰丹丹"};
        assertEquals(6, tabs().getChildCount());
        for (int i = 5; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs().getChildAt(i)).getText().toString());
            assertEquals(orders[i], String.join("", names(show(i, orders[i].length() / 2))));
        }
        GridView hot = page(0);
        int age = storedUser("13900000001").getInt("age");
        // Row 0 of 热度 shows the stored age, the two collects and the distance, formatted as 10.km.
        assertEquals(age + " 2 10.km", rowText(hot, 0, R.id.index_age) + " " + rowText(hot, 0, R.id.index_hot) + " "
                + rowText(hot, 0, R.id.index_dis));
        TestSupport.awaitUntil(() -> page(1) != null && page(1).getCount() == 4, 5000);
        assertEquals("1.1km", rowText(page(1), 0, R.id.index_dis));

        tapRowOf(hot, "阿兰", a);
        SharedPreferences row = main.getSharedPreferences("infodata", 0);
        // The infodata entry holds the distance as 10.0 and is_workon as 1 for the tapped row.
        assertEquals("10.0 1 阿兰", row.getString("dis", "") + " " + row.getString("is_workon", "") + " " + row.getString("name", ""));
        assertEquals(InfoDetailActivity.class.getName(), started(main));
    }

    @Test
    public void pullUpAppendsTheNextPageTillEmptyAndPullDownStartsAgain() {
        // Eleven drinkers, each 0.01 degrees further away, give a 距离 tab whose first page holds
        // ten rows and whose second holds the eleventh, d10.
        for (int i = 0; i < 11; i++) {
            drinker("139000001" + (10 + i), "贵阳", 25, "\"nick_name\":\"d" + i + "\"", LAT + 0.01 * (i + 1), LON);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = show(1, 10);
        grid.setSelection(9);
        // A pull up is only handled at the bottom, so the grid is first scrolled until it can't
        // move further down.
        TestSupport.awaitUntil(() -> !grid.canScrollVertically(1), 2000);
        // A negative distance pulls up, and a positive one pulls down.
        pull((View) grid.getParent(), -400);
        TestSupport.awaitUntil(() -> grid.getCount() == 11, 5000);
        assertEquals("d10", names(grid).get(10));
        grid.setSelection(10);
        TestSupport.awaitUntil(() -> !grid.canScrollVertically(1), 2000);
        ShadowToast.reset(); // only a toast after this pull counts
        pull((View) grid.getParent(), -400);
        TestSupport.awaitUntil(() -> ShadowToast.showedToast("已加载全部数据"), 5000);
        // The empty page leaves the count at 11.
        assertEquals(11, grid.getCount());

        int newcomer = drinker("13900000199", "贵阳", 25, "\"nick_name\":\"新人\"", LAT + 0.001, LON);
        grid.setSelection(0);
        TestSupport.awaitUntil(() -> !grid.canScrollVertically(-1), 2000);
        // A pull down reloads from the first page: ten rows, with the nearest newcomer first.
        pull((View) grid.getParent(), 400);
        TestSupport.awaitUntil(() -> grid.getCount() == 10 && names(grid).get(0).equals("新人"), 5000);
        tapRowOf(grid, "新人", newcomer);
    }

    @Test
    public void pullDownOnTheMendedPagesShowsOnlyTheNewRows() {
        drinker("13900000201", "贵阳", 25, "\"nick_name\":\"老一\"", LAT + 0.02, LON);
        drinker("13900000202", "贵阳", 25, "\"nick_name\":\"老二\"", LAT + 0.03, LON);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 (酒量) starts with only the two older drinkers.
        GridView jl = show(2, 2);
        int n1 = drinker("13900000203", "贵阳", 25, "\"nick_name\":\"新一\"", LAT + 0.01, LON);
        pull((View) jl.getParent(), 400);
        assertEquals(0, jl.getCount()); // emptied at once: no stale row to tap before the reply
        TestSupport.awaitUntil(() -> jl.getCount() == 3, 5000);
        tapRowOf(jl, "新一", n1);

        GridView free = show(5, 3);
        int n2 = drinker("13900000204", "贵阳", 25, "\"nick_name\":\"新二\"", LAT + 0.001, LON);
        pull((View) free.getParent(), 400);
        assertEquals(0, free.getCount());
        TestSupport.awaitUntil(() -> free.getCount() == 4 && names(free).get(0).equals("新二"), 5000);
        tapRowOf(free, "新二", n2);

        tabs().getChildAt(1).performClick(); // loaded before the newcomers came
        TestSupport.awaitUntil(() -> page(1) != null && page(1).getCount() > 0, 5000);
        GridView near = page(1);
        pull((View) near.getParent(), 400);
        assertEquals(0, near.getCount());
        // The 距离 tab reloads to four rows: both old drinkers and both newcomers.
        TestSupport.awaitUntil(() -> near.getCount() == 4, 5000);
    }
}
