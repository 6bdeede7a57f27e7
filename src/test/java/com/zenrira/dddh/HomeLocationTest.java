/*
 * Robolectric tests of how the home screen locates the device and uses the result. homeAt seeds
 * the LocationManager's last GPS fix and a Geocoder answer, hands that Geocoder to
 * AMapLocationClient, and builds MainActivity. The tests then wait for the city label, the values
 * in DrinkApplication and the user stored by the test server. Other cases cover a (0,0) fix
 * treated as a failure, a fix with no city, a fix that arrives after the home is destroyed, the
 * city picker round trip, and the radio buttons that swap fragments.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.city.CityActivity;
import com.zenrira.dddh.index.fragments.PersonlFragment;
import com.zenrira.dddh.index.fragments.ShopFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {
    private static final String PHONE = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so a test can drive the home's lifecycle later, for example stopping it
     * while the picker is in front and resuming it afterwards.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        TestSupport.startServer();
        int uid = StubServer.createUser(PHONE, "pw1234");
        // The uid stored here is the one the first test expects to see with the location on the
        // server.
        app.getSharedPreferences("userdata", 0).edit().putInt("uid", uid).commit();
    }

    @After
    public void tearDown() {
        // The Geocoder is set statically on AMapLocationClient, so it is cleared here; otherwise
        // one test's address would answer the next test's lookups.
        AMapLocationClient.setGeocoder(null);
    }

    // the device's last known fix and what the Geocoder finds there; then the home opens
    private MainActivity homeAt(double lat, double lon, String city, String address) {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // The GPS provider is enabled so that its last known fix, set below, is the one offered to
        // the client.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Geocoder geocoder = new Geocoder(app);
        Address found = new Address(Locale.CHINA);
        found.setLocality(city);
        found.setAddressLine(0, address);
        // Every reverse lookup on this Geocoder returns this single address.
        shadowOf(geocoder).setFromLocation(List.of(found));
        AMapLocationClient.setGeocoder(geocoder);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    @Test
    public void aFixShowsTheCityAndReportsItWithTheUid() throws Exception {
        TextView city = homeAt(26.58, 106.71, "贵阳市", "贵阳市云岩区中华北路1号").findViewById(R.id.index_city);
        TestSupport.awaitUntil(() -> "贵阳市".equals(city.getText().toString()), 5000);
        DrinkApplication da = DrinkApplication.getInstance();
        // The app keeps the city without its trailing 市: the Geocoder's "贵阳市" becomes "贵阳", while
        // the label keeps the full name.
        assertEquals("贵阳 26.58 106.71", da.getCity() + " " + da.getLatitude() + " " + da.getLongitude());
        // A new user is stored with "lat":null, so the wait ends once the report has reached the
        // server.
        TestSupport.awaitUntil(() -> !StubServer.user(PHONE).contains("\"lat\":null"), 5000);
        JSONObject me = storedUser(PHONE);
        assertEquals(26.58, me.getDouble("lat"), 1e-9);
        assertEquals(106.71, me.getDouble("lon"), 1e-9);
        assertEquals("贵阳市", me.getString("city"));
        assertEquals("贵阳市云岩区中华北路1号", me.getString("address"));
    }

    @Test
    public void aFixAtZeroZeroFailsAndStoresNothing() {
        // A fix at exactly latitude 0 and longitude 0 must end in the 定位失败 toast, an empty label,
        // a null city, latitude 0 and no report to the server.
        MainActivity main = homeAt(0, 0, "", "");
        TestSupport.awaitUntil(() -> ShadowToast.showedToast("定位失败"), 5000);
        assertEquals("", text(main, R.id.index_city));
        assertNull(DrinkApplication.getInstance().getCity());
        assertEquals(0, DrinkApplication.getInstance().getLatitude(), 0);
        assertTrue(StubServer.user(PHONE).contains("\"lat\":null"));
    }

    @Test
    public void aFixWithNoCityStillStoresThePlace() {
        homeAt(26.58, 106.71, null, "某处");
        // With a null locality the coordinates are still kept, and the city becomes the empty
        // string rather than null.
        TestSupport.awaitUntil(() -> DrinkApplication.getInstance().getLatitude() == 26.58, 5000);
        assertEquals("", DrinkApplication.getInstance().getCity());
    }

    @Test
    public void aFixArrivingAfterTheHomeClosedIsDropped() throws InterruptedException {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // no fix known yet: the client asks for one
        home.pause().stop().destroy();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.58);
        fix.setLongitude(106.71);
        // The fix is delivered only after destroy. The loop then gives the main looper 50 rounds
        // of 10 ms, about half a second, so any listener still registered would have run.
        shadowOf(lm).simulateLocation(fix);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Latitude is still 0, which shows the late fix was dropped.
        assertEquals(0, DrinkApplication.getInstance().getLatitude(), 0);
    }

    @Test
    public void cityLabelOpensThePickerWhoseChoiceTheHomeShows() throws InterruptedException {
        MainActivity main = homeAt(26.58, 106.71, "贵阳市", "贵阳市云岩区");
        TextView label = main.findViewById(R.id.index_city);
        // Waiting for the app's city makes sure the fix has been processed before the picker reads
        // it for its first row.
        TestSupport.awaitUntil(() -> "贵阳".equals(DrinkApplication.getInstance().getCity()), 5000);
        TestSupport.click(label);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
        // The home is paused and stopped while the picker is in front, as it would be on a device.
        home.pause().stop();

        CityActivity picker = Robolectric.buildActivity(CityActivity.class, next).setup().get();
        ListView list = picker.findViewById(R.id.city_list);
        TestSupport.awaitUntil(() -> list.getChildCount() > 3, 2000);
        // Row 0 is the located city and row 1 is the hot-city header. Row 2 opens the A group, so
        // row 3 is the second A city.
        assertEquals("定位 贵阳", text(list.getChildAt(0), R.id.city_letter) + " " + text(list.getChildAt(0), R.id.city_locate));
        assertEquals("热门", text(list.getChildAt(1), R.id.city_letter));
        assertEquals("A", text(list.getChildAt(2), R.id.city_letter));
        // Row 3 shares row 2's letter, so its own letter header is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.city_letter).getVisibility());
        String name = text(list.getChildAt(3), R.id.city_name);
        // Choosing a city finishes the picker and sets the app's city; resuming the home must then
        // copy that city into the label.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(picker.isFinishing());
        assertEquals(name, DrinkApplication.getInstance().getCity());
        home.restart().start().resume();
        assertEquals(name, label.getText().toString());
    }

    @Test
    public void shopRadioSwapsTheListsForTheShop() {
        // The (0,0) fix fails, so no location update interferes with the fragment checks.
        MainActivity main = homeAt(0, 0, "", "");
        CompoundButton lists = main.findViewById(R.id.index_radio1), shop = main.findViewById(R.id.index_radio2);
        TestSupport.awaitUntil(() -> frame(main) instanceof PersonlFragment, 2000);
        shop.performClick();
        TestSupport.awaitUntil(() -> frame(main) instanceof ShopFragment, 2000);
        assertFalse(lists.isChecked());
        lists.performClick();
        TestSupport.awaitUntil(() -> frame(main) instanceof PersonlFragment, 2000);
        assertFalse(shop.isChecked());
    }

    /**
     * Returns whichever fragment currently fills the home's frame, or null before one is added.
     */
    private static Object frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.index_framelayout);
    }
}
