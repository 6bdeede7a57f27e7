/*
 * Drives ChoiceActivity against drinkers seeded on the StubServer and checks its keyword search
 * and its filter panel. Each test seeds users with TestSupport.drinker, then calls openFromHome,
 * which waits for the home screen's first load and replays the intent it fires. Searches, filter
 * submits and pulls all answer asynchronously, so counts are read inside awaitUntil or after a
 * toast, never right after the action. The choice field is shared by the helpers and is only set
 * once openFromHome has run.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.names;
import static com.zenrira.dddh.TestSupport.pull;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.index.activitys.ChoiceActivity;
import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.views.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    /**
     * Null until openFromHome runs, so visibility() and openBar() must only be called after it.
     */
    private ChoiceActivity choice;

    @Before
    public void setUp() {
        // Every test starts from an empty server, so the rows seeded in it are the only drinkers a
        // query can return.
        TestSupport.startServer();
    }

    private void openFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting up to 5 s for a non-empty total list keeps the click below from running before
        // the home screen's first reply has been handled.
        TestSupport.awaitUntil(() -> !DrinkApplication.getInstance().getTotalList().isEmpty(), 5000);
        click(main.findViewById(R.id.index_choice));
        // The intent the click started is fed into a fresh controller, so ChoiceActivity gets
        // exactly the extras MainActivity put on it.
        choice = Robolectric.buildActivity(ChoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private int visibility(int id) {
        return choice.findViewById(id).getVisibility();
    }

    // drags a thumb of the bar (range min..max) from one value to another
    private static void drag(RangeSeekBar bar, float min, float max, float from, float to) {
        // Maps a value to an x pixel, assuming a track inset by a 12 dp thumb radius on each side:
        // a bar 400 px wide at density 1 gives r = 12 and w = 376, so on the 18..40 age bar the
        // value 25.5 lands at 12 + 7.5 / 22 * 376 ≈ 140.2.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        float y = bar.getHeight() / 2f;
        float x0 = r + (from - min) / (max - min) * w, x1 = r + (to - min) / (max - min) * w;
        // The move and the up share the end point, so the bar sees a down, one move to x1 and a
        // release there.
        touch(bar, x0, y, x1, y, x1, y);
    }

    private RangeSeekBar openBar(int row, int bar) throws Exception {
        // Clicking the row opens its bar, which has no width until laid out; drag() needs the real
        // width to place the finger, hence the wait.
        click(choice.findViewById(row));
        RangeSeekBar seek = choice.findViewById(bar);
        TestSupport.awaitUntil(() -> seek.getWidth() > 0, 2000);
        return seek;
    }

    @Test
    public void searchShowsMatchesAndClearBringsBackTheFilters() throws Exception {
        // Two of the three nick names hold the keyword, so the search must return exactly those
        // two, in the order asserted below.
        drinker("13600000001", "贵阳", 25, "\"nick_name\":\"酒仙\"");
        drinker("13600000002", "贵阳", 25, "\"nick_name\":\"阿花\"");
        drinker("13600000003", "贵阳", 25, "\"nick_name\":\"小酒\"");
        openFromHome();
        TextView box = choice.findViewById(R.id.choice_search);
        box.setText("酒");
        GridView grid = choice.findViewById(R.id.grid_view);
        TestSupport.awaitUntil(() -> grid.getCount() == 2, 5000);
        assertEquals(Arrays.asList("酒仙", "小酒"), names(grid));
        // Waiting for the toast, rather than for a zero count, makes sure the empty reply has been
        // handled before the panel's views are checked.
        box.setText("无此人");
        awaitToast("已加载全部数据", 5000);
        assertEquals(0, grid.getCount()); // the last keyword's rows go too
        // While a keyword is in the box the refresh grid and the clear button show and the total
        // view is hidden; clearing swaps all three back.
        assertEquals(View.VISIBLE, visibility(R.id.refresh_gridView));
        assertEquals(View.GONE, visibility(R.id.choice_total));
        assertEquals(View.VISIBLE, visibility(R.id.choice_clear));

        click(choice.findViewById(R.id.choice_clear));
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.choice_total));
        assertEquals(View.GONE, visibility(R.id.refresh_gridView));
        assertEquals(View.GONE, visibility(R.id.choice_clear));
    }

    @Test
    public void filtersFeedTheQueryAndPullDownReplacesTheRows() throws Exception {
        // Shared traits; every other drinker below differs in exactly one sex, character, skill,
        // age, height or weight, so only the first passes all the filters set later.
        String traits = ",\"user_sex\":\"female\",\"user_xingge\":\"温柔\",\"user_techang\":\"划拳,唱歌\"";
        // fit is the uid later expected in the preferences when its row is tapped.
        int fit = drinker("13600000011", "贵阳", 30, "\"nick_name\":\"小美\"" + traits);
        drinker("13600000012", "贵阳", 30, "\"nick_name\":\"小丽\"" + traits.replace("温柔", "开朗"));
        drinker("13600000013", "贵阳", 30, "\"nick_name\":\"小强\"" + traits.replace("female", "male"));
        drinker("13600000014", "贵阳", 20, "\"nick_name\":\"小芳\"" + traits);
        drinker("13600000015", "贵阳", 30, "\"nick_name\":\"小雅\"" + traits.replace("划拳,", ""));
        // These two add a height and a weight, after the defaults drinker() writes first, that
        // fall outside the 160-190 cm and 40-55 kg ranges chosen below.
        drinker("13600000017", "贵阳", 30, "\"nick_name\":\"小高\"" + traits + ",\"user_height\":155");
        drinker("13600000018", "贵阳", 30, "\"nick_name\":\"小胖\"" + traits + ",\"user_weight\":60");
        openFromHome();
        ((TextView) choice.findViewById(R.id.choice_search)).setText("小强"); // a search first: the filter drops its rows
        GridView grid = choice.findViewById(R.id.grid_view);
        TestSupport.awaitUntil(() -> grid.getCount() == 1, 5000);
        // Clearing the search returns the screen to its filter panel before any filter is set.
        click(choice.findViewById(R.id.choice_clear));

        click(choice.findViewById(R.id.choice_radio3));
        assertFalse(((RadioButton) choice.findViewById(R.id.choice_radio1)).isChecked());
        // The age bar spans 18..40: the low thumb goes from 18 to 25.5 and then the high one from
        // 40 to 35.5, which the label shows as 25-35.
        drag(openBar(R.id.choice_rel0, R.id.rsb_1), 18, 40, 18, 25.5f);
        // The bar is already open, so it is looked up directly instead of clicking its row a
        // second time.
        drag(choice.findViewById(R.id.rsb_1), 18, 40, 40, 35.5f);
        assertEquals("25-35岁", text(choice, R.id.choice_age));
        // On the 150..190 height bar only the low thumb moves, to 160.5, giving 160-190cm.
        drag(openBar(R.id.choice_rel2, R.id.rsb_2), 150, 190, 150, 160.5f);
        assertEquals(View.GONE, visibility(R.id.choice_rel1));
        // On the 40..80 weight bar only the high thumb moves, from 80 to 55.5, giving 40-55kg.
        drag(openBar(R.id.choice_rel4, R.id.rsb_3), 40, 80, 80, 55.5f);
        assertEquals(View.GONE, visibility(R.id.choice_rel3));
        assertEquals("160-190cm", text(choice, R.id.choice_height));
        assertEquals("40-55kg", text(choice, R.id.choice_weight));
        click(choice.findViewById(R.id.choice_rel6));
        assertEquals(View.VISIBLE, visibility(R.id.choice_rel7));
        assertEquals(View.GONE, visibility(R.id.choice_rel5));
        click(((ViewGroup) choice.findViewById(R.id.radioGroup)).getChildAt(1));
        assertEquals("温柔", text(choice, R.id.choice_char));
        click(((ViewGroup) choice.findViewById(R.id.choice_grid)).getChildAt(0));

        // choice_right submits the filters and closes the panel opened through choice_rel6.
        click(choice.findViewById(R.id.choice_right));
        assertEquals(View.GONE, visibility(R.id.choice_rel7));
        // the adapter's own count: the grid keeps the search's until the reply tells it of the change
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 1, 5000);
        assertEquals(Arrays.asList("小美"), names(grid));
        // Tapping the row saves its uid under "id" in the "infodata" preferences and starts
        // InfoDetailActivity, which started() also takes off the list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("" + fit, choice.getSharedPreferences("infodata", 0).getString("id", null));
        assertEquals(InfoDetailActivity.class.getName(), started(choice));

        // A second drinker that fits, added after the query, so only a fresh pull-down can show
        // it.
        drinker("13600000016", "贵阳", 30, "\"nick_name\":\"小雪\"" + traits);
        // Pulling the grid's parent down 400 px reruns the query with the same filters.
        pull((View) grid.getParent(), 400);
        assertEquals(0, grid.getCount()); // emptied at once: no stale row to tap before the reply
        TestSupport.awaitUntil(() -> grid.getCount() == 2, 5000);
        assertEquals(Arrays.asList("小美", "小雪"), names(grid));
        ShadowToast.reset(); // only a toast after this pull counts
        // The upward pull asks for more rows; with both matches shown the reply brings only the
        // toast and the count stays 2.
        pull((View) grid.getParent(), -400);
        awaitToast("已加载全部数据", 5000);
        assertEquals(2, grid.getCount());
    }
}
