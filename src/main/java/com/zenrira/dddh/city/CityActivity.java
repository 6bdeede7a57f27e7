/*
 * Builds one ListView over the cities list: positions 0 and 1 are placeholder entries for the
 * located city and the hot-city grid, and every later row is a city read from assets. The location
 * row's text follows locateState and locatedCity, which come from DrinkApplication at start or
 * from a one-shot AMap location request; tapping the row after a failure retries the request. Taps
 * on the location row, a hot city or a city row all end in selectCity.
 */
package com.zenrira.dddh.city;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.city.model.LocateState;
import com.zenrira.dddh.city.utils.PinyinUtils;
import com.zenrira.dddh.city.view.WrapHeightGridView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择城市: the located city under "定位", the hot cities under "热门", then every city of
 * assets/cities.txt grouped by the first letter of its pinyin. A tap stores the city in
 * DrinkApplication and closes the screen (IndexFragment shows it in onResume).
 */
public class CityActivity extends SwipBackActivity implements AdapterView.OnItemClickListener, AMapLocationListener {
    private static final String DATA_FILE = "cities.txt";
    // Rows 0 and 1 are the located city and the hot cities; PinyinUtils maps "0" to 定位, "1" to 热门.
    private static final int TYPE_LOCATE = 0;
    private static final int TYPE_HOT = 1;
    /**
     * Every position from 2 on shares this type; getItemViewType relies on TYPE_LOCATE and
     * TYPE_HOT being equal to their positions.
     */
    private static final int TYPE_CITY = 2;

    @ViewInject(R.id.header_title)
    private TextView header_title;
    @ViewInject(R.id.city_list)
    private ListView city_list;

    /**
     * Index i is list position i: the two placeholders, then the file's cities in file order. The
     * list is not sorted here, so the letter groups only come out right if the file is already
     * ordered by pinyin.
     */
    private final List<City> cities = new ArrayList<City>();
    /**
     * Hot city names sorted by their rank field and shown by HotAdapter.
     */
    private final List<String> hotCities = new ArrayList<String>();
    private CityAdapter adapter;

    /**
     * Holds a LocateState value, set to LOCATING by startLocation and to SUCCESS or FAILED by
     * onCreate or onLocationChanged.
     */
    private int locateState;
    private String locatedCity;
    /**
     * Set by startLocation; onLocationChanged and onDestroy destroy it and clear it to null.
     */
    private AMapLocationClient locationClient;

    /**
     * Row model; pinyin drives the letter header through PinyinUtils.getFirstLetter.
     */
    private static class City {
        final String name;
        final String pinyin;

        City(String name, String pinyin) {
            this.name = name;
            this.pinyin = pinyin;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        DrinkApplication.getInstance().addActivity(this);
        // header_title and city_list are filled by the injection in setContentView, so they can
        // only be used after that call.
        header_title.setText("选择城市");
        loadCities();
        adapter = new CityAdapter();
        city_list.setAdapter(adapter);
        city_list.setOnItemClickListener(this);

        // A city already stored, for example by an earlier choice, is shown as located without a
        // new request.
        locatedCity = DrinkApplication.getInstance().getCity();
        if (TextUtils.isEmpty(locatedCity)) {
            startLocation();
        } else {
            locateState = LocateState.SUCCESS;
        }
    }

    /** Reads "name,pinyin[,n]" lines; a third field marks a hot city and gives its place among them. */
    private void loadCities() {
        // Maps name to rank; a name given a rank twice keeps the last rank and appears once among
        // the hot cities.
        final Map<String, Integer> hotRanks = new HashMap<String, Integer>();
        cities.clear();
        hotCities.clear();
        // The placeholders fill positions 0 and 1 so the file's cities start at TYPE_CITY, and
        // their pinyin values produce the 定位 and 热门 headers.
        cities.add(new City("定位", "0"));
        cities.add(new City("热门", "1"));
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(DATA_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped, and so are lines with
                    // fewer than two fields.
                    if (line.length() == 0 || line.startsWith("#")) continue;
                    // Example: "贵阳,guiyang,3" adds 贵阳 as a city and as hot city rank 3;
                    // "贵阳,guiyang" adds it only as a city.
                    String[] parts = line.split(",");
                    if (parts.length < 2) continue;
                    cities.add(new City(parts[0].trim(), parts[1].trim()));
                    if (parts.length > 2) {
                        try {
                            hotRanks.put(parts[0].trim(), Integer.parseInt(parts[2].trim()));
                        } catch (NumberFormatException e) {
                            // not a hot city
                        }
                    }
                }
            } finally {
                // The reader is closed in finally, so a read error still releases the asset stream
                // before the outer catch runs.
                reader.close();
            }
        } catch (IOException e) {
            // On failure the list keeps the placeholders and whatever was read before it, so the
            // screen still opens.
            e.printStackTrace();
        }
        hotCities.addAll(hotRanks.keySet());
        // Ascending by rank: ranks 2, 1 and 5 come out as 1, 2, 5.
        Collections.sort(hotCities, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return hotRanks.get(a) - hotRanks.get(b);
            }
        });
    }

    /**
     * Header letter for a row, computed from its pinyin each time it is needed.
     */
    private String letterAt(int position) {
        return PinyinUtils.getFirstLetter(cities.get(position).pinyin);
    }

    private void startLocation() {
        locateState = LocateState.LOCATING;
        // Clearing the city and refreshing first makes the row show the locating text while the
        // request runs.
        locatedCity = null;
        if (adapter != null) adapter.notifyDataSetChanged();
        if (locationClient != null) {
            // A client left over from an earlier request is destroyed before a new one replaces
            // it.
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Address data is requested so the result carries a city name, and once mode gives a
        // single result.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        String city = aMapLocation == null ? null : aMapLocation.getCity();
        // A null result, coordinates of exactly 0,0 or an empty city name all count as failure.
        if (aMapLocation == null || (aMapLocation.getLongitude() == 0 && aMapLocation.getLatitude() == 0)
                || TextUtils.isEmpty(city)) {
            locateState = LocateState.FAILED;
        } else {
            // "贵阳市" -> "贵阳", as IndexFragment stores it
            locatedCity = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
            locateState = LocateState.SUCCESS;
        }
        // Refreshes the location row; the client is then released because only one fix was
        // requested.
        adapter.notifyDataSetChanged();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private void selectCity(String name) {
        // Only the city name is stored; the coordinates in DrinkApplication stay as they were.
        DrinkApplication.getInstance().setCity(name);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // TYPE_HOT rows are not handled here because their grid takes its own taps; a location row
        // that is still locating ignores the tap.
        switch (adapter.getItemViewType(position)) {
            case TYPE_LOCATE:
                if (locateState == LocateState.SUCCESS) {
                    selectCity(locatedCity);
                } else if (locateState == LocateState.FAILED) {
                    startLocation();
                }
                break;
            case TYPE_CITY:
                selectCity(cities.get(position).name);
                break;
        }
    }

    @Event(R.id.back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the client here stops a pending request from calling back into a finished
        // activity.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    private class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types so ListView only recycles a row into a row of the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: positions 0 and 1 map to themselves, and position 7 maps to TYPE_CITY.
            return position < TYPE_CITY ? position : TYPE_CITY;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled view already has the layout for its type, so inflation only happens for
            // new views.
            if (convertView == null) {
                int layout = type == TYPE_LOCATE ? R.layout.item_city_locate
                        : type == TYPE_HOT ? R.layout.item_city_hot : R.layout.item_city;
                convertView = getLayoutInflater().inflate(layout, parent, false);
            }
            // 字母分组: the header shows on the first row of each group
            TextView letter = (TextView) convertView.findViewById(R.id.city_letter);
            String current = letterAt(position);
            // Example: rows with letters G, G, H show headers on the first G and on H; every row
            // layout must contain city_letter.
            boolean first = position == 0 || !current.equals(letterAt(position - 1));
            letter.setText(current);
            letter.setVisibility(first ? View.VISIBLE : View.GONE);

            if (type == TYPE_LOCATE) {
                TextView locate = (TextView) convertView.findViewById(R.id.city_locate);
                if (locateState == LocateState.SUCCESS) {
                    locate.setText(locatedCity);
                } else if (locateState == LocateState.FAILED) {
                    locate.setText("定位失败, 点击重试");
                } else {
                    locate.setText("正在定位...");
                }
            } else if (type == TYPE_HOT) {
                WrapHeightGridView grid = (WrapHeightGridView) convertView.findViewById(R.id.city_hot_grid);
                // A recycled hot row already has its grid adapter and listener, and both read
                // hotCities directly, so they are not replaced.
                if (grid.getAdapter() == null) {
                    grid.setAdapter(new HotAdapter());
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The grid position indexes hotCities in rank order.
                            selectCity(hotCities.get(position));
                        }
                    });
                }
            } else {
                TextView name = (TextView) convertView.findViewById(R.id.city_name);
                name.setText(cities.get(position).name);
            }
            return convertView;
        }
    }

    /**
     * Grid cells for the hot cities, in the same order as hotCities.
     */
    private class HotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hotCities.size();
        }

        @Override
        public Object getItem(int position) {
            return hotCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_city_hot_grid, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.city_hot_name)).setText(hotCities.get(position));
            return convertView;
        }
    }
}
