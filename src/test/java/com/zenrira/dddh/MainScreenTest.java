/*
 * Robolectric tests of the main screen's bottom tabs and home page. The first test signs in a new
 * user, waits for the app-wide settings list and compares it with the server's reply. It then
 * finds the drinker in the hot grid inside a child fragment, opens the detail, and walks the tabs
 * with tab(), which checks radio state and fragment visibility together. The second test checks
 * the back key: a press more than two seconds after the first only shows the toast again, while
 * one within two seconds finishes the screen.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.closeAll;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.open;
import static com.zenrira.dddh.TestSupport.replyData;
import static com.zenrira.dddh.TestSupport.signInNewUser;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.storedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.fragments.CartFragment;
import com.zenrira.dddh.fragments.IndexFragment;
import com.zenrira.dddh.fragments.MessListFragment;
import com.zenrira.dddh.fragments.MineFragment;
import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.index.adapter.IndexBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * TABS and PAGES are parallel arrays: the button at index i shows the fragment of class
     * PAGES[i], which is added under its class name as tag.
     */
    private static final int[] TABS = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4};
    private static final Class<?>[] PAGES = {IndexFragment.class, CartFragment.class, MessListFragment.class,
            MineFragment.class};

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Converts to a List so it can be compared with the bean's list getters; List.equals checks
     * both the elements and their order.
     */
    private static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    // taps one bottom button and checks that only it is checked and only its page is shown
    private static void tab(MainActivity main, int i) throws InterruptedException {
        click(main, TABS[i]);
        for (int j = 0; j < TABS.length; j++) {
            assertEquals(i == j, ((RadioButton) main.findViewById(TABS[j])).isChecked());
            // A page that has never been shown has no fragment yet, so null counts as not visible.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(PAGES[j].getName());
            assertEquals(i == j, page != null && page.isVisible());
        }
    }

    @Test
    public void signedInUserSeesHomeWithSettingsAndDrinkersThenSwitchesTabs() throws Exception {
        drinker("13933338888", "上海", 30, null);
        // The drinker was created without a chosen nick name, so the expected name is read back
        // from the server.
        String drinker = storedUser("13933338888").getString("nick_name");
        MainActivity main = open(MainActivity.class, signInNewUser("13933337777"));

        Fragment home = main.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName());
        assertTrue(home.isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.bt1)).isChecked());
        TestSupport.awaitUntil(() -> !DrinkApplication.getInstance().getTotalList().isEmpty(), 10000);
        // The settings are requested again directly and serve as the expected values for the four
        // lists.
        JSONObject settings = replyData(null, "1000", "{}");
        TotalBean total = DrinkApplication.getInstance().getTotalList().get(0);
        assertEquals(strings(settings.getJSONArray("tag")), total.getTagList());
        assertEquals(strings(settings.getJSONArray("interest")), total.getInterList());
        assertEquals(strings(settings.getJSONArray("good")), total.getGoodList());
        assertEquals(strings(settings.getJSONArray("service")), total.getServiceList());

        // The home fragment is tagged with the empty string. The pager's first page is found under
        // FragmentPagerAdapter's "android:switcher:<pager id>:<position>" tag.
        Fragment hot = main.getSupportFragmentManager().findFragmentByTag("").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        GridView grid = hot.getView().findViewById(R.id.grid_view);
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 1, 10000);
        assertEquals(drinker, ((IndexBean) grid.getAdapter().getItem(0)).getNick_name());
        grid.performItemClick(null, 0, 0); // no fix yet, and the drinker never reported a position
        assertEquals(InfoDetailActivity.class.getName(), started(main));

        tab(main, 1);
        tab(main, 2);
        tab(main, 3);
        TextView name = main.findViewById(R.id.mine_name);
        // The 我的 page shows the phone masked, keeping the first three and last four digits.
        TestSupport.awaitUntil(() -> "139****7777".equals(name.getText().toString()), 10000);
        tab(main, 0);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // Timeline: the first press toasts. At about 2.1 s the window has passed, so the second
        // press only toasts again. At about 2.6 s, 0.5 s after the second press, the third press
        // finishes the screen.
        assertToast(main.getString(R.string.home_exit));
        assertFalse(main.isFinishing());
        Thread.sleep(2100);
        // Resetting makes the next assertToast check the second press's toast rather than the
        // first one.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertToast(main.getString(R.string.home_exit));
        assertFalse(main.isFinishing());
        Thread.sleep(500);
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        // the settings and lists still arriving after the close must not crash it
        TestSupport.awaitUntil(() -> !DrinkApplication.getInstance().getTotalList().isEmpty(), 10000);
    }
}
