/*
 * Robolectric tests of the drinker detail screen, which reads the tapped drinker's id, distance
 * and work flag from the "infodata" preferences and loads a web page for that drinker. Each test
 * registers a drinker on the test server, writes those preferences and builds the activity. The
 * first test fetches the loaded page itself, sends each link through the WebViewClient, pulls to
 * refresh and taps the book button. The second checks that a resting drinker's button is grey and
 * starts nothing.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.pull;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.index.activitys.OrderNowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DrinkerDetailTest {

    @Before
    public void setUp() {
        // The server must be up before drinker() can register anyone and before the screen loads
        // its page.
        TestSupport.startServer();
    }

    // what a list row's tap leaves in "infodata", then the screen
    private static InfoDetailActivity open(int did, String dis, String workOn) {
        // Mode 0 is MODE_PRIVATE, and commit() writes synchronously, so the values are in place
        // before the activity's onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("infodata", 0).edit()
                .putString("id", "" + did).putString("dis", dis).putString("is_workon", workOn).commit();
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, such as the page load, before
        // the caller inspects the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    // a finger's tap (a view made unclickable ignores it), spaced from earlier clicks for xUtils
    private static void tap(View v) throws InterruptedException {
        // The sleep is real time, so every tap adds at least 350 ms to the test.
        Thread.sleep(350);
        // Down and up land on the same centre point, so the gesture is a tap and not a drag. A
        // view with zero size would be touched at (0,0).
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDrinkersPageWhoseLinksAnswerAndBooks() throws Exception {
        int did = drinker("13700000001", "贵阳", 24, "\"nick_name\":\"如意\"", 26.6, 106.7);
        InfoDetailActivity detail = open(did, "1.23", "1");
        WebView web = detail.findViewById(R.id.info_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.placeholder-app.example/api/Daihe?did=" + did + "&distance=1.23", url);
        // The shadow WebView only records the URL and renders nothing, so the test downloads the
        // page itself to check its content and links.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h2>如意</h2>") && page.contains("距离 1.23km"));
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">").matcher(page);
        List<String> toasts = new ArrayList<>();
        while (link.find()) {
            // Every link must be intercepted (the call returns true) and show a toast, so the
            // toast list follows the order of the links in the page.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("点赞", "收藏", "分享"), toasts);

        List<String> loads = new ArrayList<>();
        // The chrome client is installed only after the first load's callbacks have run, so the
        // list collects only what the refresh's reload reports, which must be the same URL.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                loads.add(title);
            }
        });
        SwipeRefreshLayout swipe = detail.findViewById(R.id.info_swipe);
        // The drag must be long enough to start the spinner; onRefresh is then called by hand.
        pull(swipe, 600);
        assertTrue(swipe.isRefreshing());
        detail.onRefresh(); // the layout calls it when its spinner animation ends, which needs real drawing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(url), loads);
        assertFalse(swipe.isRefreshing());

        // This uses a real touch rather than performClick, so the tap is ignored when the button
        // has been made unclickable.
        tap(detail.findViewById(R.id.info_bt));
        assertEquals(OrderNowActivity.class.getName(), started(detail));
    }

    @Test
    public void bookingIsGreyAndDeadWhileTheDrinkerRests() throws Exception {
        InfoDetailActivity detail = open(drinker("13700000002", "贵阳", 24, "\"nick_name\":\"休息\""), "", "0");
        View book = detail.findViewById(R.id.info_bt);
        // getCreatedFromResId tells which drawable resource the background was inflated from.
        assertEquals(R.drawable.gray_color_shape, shadowOf(book.getBackground()).getCreatedFromResId());
        tap(book);
        // started() gives null here because nothing was launched.
        assertNull(started(detail));
    }
}
