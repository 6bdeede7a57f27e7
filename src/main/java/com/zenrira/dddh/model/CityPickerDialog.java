/*
 * Lets the user pick a province and one of its cities from two linked wheels in a dialog, reading
 * the choices once from an asset file. The constructor loads the JSON into an ordered map before
 * building the views, so the province wheel can be filled at once and the first province
 * preselected. Turning the province wheel refills the city wheel and resets the city to that
 * province's first entry, while turning the city wheel only records the text. Confirm passes the
 * two current strings to the listener only when both are non-empty.
 */
package com.zenrira.dddh.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.view.PickerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province and city wheels over assets/provinces.json. The city wheel follows the chosen province;
 * confirm hands both to the listener and closes.
 */
public class CityPickerDialog implements View.OnClickListener {
    /**
     * Opened from the app's assets by loadData; its root must be an array of objects, each with a
     * "name" string and a "city" array of strings.
     */
    private static final String DATA_FILE = "provinces.json";

    public interface OnCityPickerListener {
        void onCityPicker(String province, String city);
    }

    private final Context context;
    private final OnCityPickerListener listener;
    private final Dialog dialog;
    private final PickerView provinceView;
    private final PickerView cityView;
    // 省份 -> 城市, in the file's order
    private final Map<String, List<String>> data = new LinkedHashMap<String, List<String>>();
    /**
     * Both stay empty when the file is missing or holds no provinces, and onClick relies on that
     * to refuse confirmation.
     */
    private String province = "";
    private String city = "";

    public CityPickerDialog(Context context, OnCityPickerListener listener) {
        this.context = context;
        this.listener = listener;
        // Must run before the wheels are filled below, because the province list is taken from
        // data.
        loadData();
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_city_picker);
        dialog.findViewById(R.id.city_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.city_sure).setOnClickListener(this);
        provinceView = (PickerView) dialog.findViewById(R.id.province_picker);
        cityView = (PickerView) dialog.findViewById(R.id.city_picker);

        cityView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                city = text;
            }
        });
        provinceView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // A re-select of the same province is ignored, so the city the user already turned
                // to is not reset to the first one.
                if (!text.equals(province)) {
                    province = text;
                    showCities();
                }
            }
        });
        // The LinkedHashMap keeps the file's order, so a file whose first object is province A
        // opens on A and A's first city.
        List<String> provinces = new ArrayList<String>(data.keySet());
        if (!provinces.isEmpty()) {
            province = provinces.get(0);
        }
        provinceView.setData(provinces);
        showCities();
    }

    /** Fills the city wheel with the chosen province's cities; the first one is chosen until the user turns it. */
    private void showCities() {
        // A province not in the map, such as the empty string when nothing loaded, gives an empty
        // wheel and city "" instead of a null list.
        List<String> cities = data.get(province);
        if (cities == null) {
            cities = new ArrayList<String>();
        }
        city = cities.isEmpty() ? "" : cities.get(0);
        // A new list is passed, so the wheel never holds the list stored in data.
        cityView.setData(new ArrayList<String>(cities));
    }

    private void loadData() {
        try {
            InputStream in = context.getAssets().open(DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // Read and parse failures are only logged; provinces put before a bad object stay in
            // data and remain selectable.
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray cityArray = obj.getJSONArray("city");
                List<String> cities = new ArrayList<String>();
                for (int j = 0; j < cityArray.length(); j++) {
                    cities.add(cityArray.getString(j));
                }
                // A repeated province name replaces the earlier city list but keeps that name's
                // first position in the map's order.
                data.put(obj.getString("name"), cities);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_cancel:
                dialog.dismiss();
                break;
            case R.id.city_sure:
                // Shows a toast and leaves the dialog open when nothing loaded or the chosen
                // province has no cities.
                if (province.length() == 0 || city.length() == 0) {
                    Toast.makeText(context, "请选择地区", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (listener != null) {
                    listener.onCityPicker(province, city);
                }
                dialog.dismiss();
                break;
        }
    }
}
