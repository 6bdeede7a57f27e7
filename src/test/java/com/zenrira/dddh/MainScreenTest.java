package com.zenrira.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.fragments.CartFragment;
import com.zenrira.dddh.fragments.IndexFragment;
import com.zenrira.dddh.fragments.MessListFragment;
import com.zenrira.dddh.fragments.MineFragment;
import com.zenrira.dddh.index.adapter.IndexBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final int[] TABS = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4};
    private static final Class<?>[] PAGES = {IndexFragment.class, CartFragment.class, MessListFragment.class,
            MineFragment.class};
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    // taps one bottom button and checks that only it is checked and only its page is shown
    private static void tab(MainActivity main, int i) throws InterruptedException {
        Thread.sleep(350);
        main.findViewById(TABS[i]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int j = 0; j < TABS.length; j++) {
            assertEquals(i == j, ((RadioButton) main.findViewById(TABS[j])).isChecked());
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(PAGES[j].getName());
            assertEquals(i == j, page != null && page.isVisible());
        }
    }

    @Test
    public void signedInUserSeesHomeWithSettingsAndDrinkersThenSwitchesTabs() throws Exception {
        StubServer.createUser("13933338888", "pw");
        StubServer.call("13933338888", "1005", "{\"s_city\":\"上海\",\"s_sex\":\"女\",\"s_name\":\"李四\","
                + "\"s_idcode\":\"310101199001011234\",\"photos\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"],"
                + "\"pic_front_src\":\"f\",\"pic_back_src\":\"b\",\"qtype\":\"1\"}");
        assertTrue(StubServer.review("13933338888", true, ""));
        String drinker = new JSONObject(StubServer.user("13933338888")).getString("nick_name");
        StubServer.createUser("13933337777", "pw7777");

        LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.login_phone)).setText("13933337777");
        ((TextView) login.findViewById(R.id.login_pass)).setText("pw7777");
        Thread.sleep(350);
        login.findViewById(R.id.login_bt).performClick();
        TestSupport.awaitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());

        Fragment home = main.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName());
        assertTrue(home.isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.bt1)).isChecked());
        TestSupport.awaitUntil(() -> !DrinkApplication.getInstance().getTotalList().isEmpty(), 10000);
        JSONObject settings = new JSONObject(StubServer.call(null, "1000", "{}")).getJSONObject("data");
        TotalBean total = DrinkApplication.getInstance().getTotalList().get(0);
        assertEquals(strings(settings.getJSONArray("tag")), total.getTagList());
        assertEquals(strings(settings.getJSONArray("interest")), total.getInterList());
        assertEquals(strings(settings.getJSONArray("good")), total.getGoodList());
        assertEquals(strings(settings.getJSONArray("service")), total.getServiceList());

        Fragment hot = main.getSupportFragmentManager().findFragmentByTag("").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        GridView grid = hot.getView().findViewById(R.id.grid_view);
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 1, 10000);
        assertEquals(drinker, ((IndexBean) grid.getAdapter().getItem(0)).getNick_name());

        tab(main, 1);
        tab(main, 2);
        tab(main, 3);
        TextView name = main.findViewById(R.id.mine_name);
        TestSupport.awaitUntil(() -> "139****7777".equals(name.getText().toString()), 10000);
        tab(main, 0);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(500);
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        // the settings and lists still arriving after the close must not crash it
        TestSupport.awaitUntil(() -> !DrinkApplication.getInstance().getTotalList().isEmpty(), 10000);
    }
}
