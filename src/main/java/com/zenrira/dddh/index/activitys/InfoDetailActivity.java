/*
 * Shows a detail page for one entry chosen through stored preferences. onCreate inflates the
 * layout, initView sets the header and registers the swipe listener, and initData reads id, dis
 * and is_workon from the "infodata" preferences, greys out the order button when is_workon is "0",
 * and loads a web page built from id and dis. Links tapped inside the page are matched by
 * substring against three fixed hosts and answered with a toast instead of navigating. Pull to
 * refresh reruns initData, and the order button opens OrderNowActivity unless
 * Tools.isFastDoubleClick() reports a repeat tap.
 */
package com.zenrira.dddh.index.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.model.Tools;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class InfoDetailActivity extends SwipBackActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.header_title)
    private TextView head_title;
    @ViewInject(R.id.info_bt)
    private Button info_bt;
    @ViewInject(R.id.info_web)
    private WebView webView;
    @ViewInject(R.id.info_swipe)
    private SwipeRefreshLayout info_swipe;

    /**
     * These fields hold the values from the last initData run, and each refresh overwrites them.
     */
    SharedPreferences sharedata;
    private String id;
    private String dis;
    private String is_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView and initData because both of them use the
        // injected views from this layout.
        setContentView(R.layout.activity_info_detail);
        initView();
        initData();

    }


    private void initData() {
        sharedata = getSharedPreferences("infodata", Context.MODE_PRIVATE);
        // A missing key falls back to the empty string, so the page URL then carries empty did and
        // distance values.
        id = sharedata.getString("id", "");
        dis = sharedata.getString("dis", "");
        is_work = sharedata.getString("is_workon", "");
        // Only the exact string "0" disables the button. Any other value, including empty, leaves
        // the button as the layout defines it, and nothing shown switches it back on after a
        // refresh.
        if (is_work.equals("0")) {
            info_bt.setBackgroundResource(R.drawable.gray_color_shape);
            info_bt.setClickable(false);
        }
        // JavaScript is turned on before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.placeholder-app.example/api/Daihe?did=" + id + "&distance=" + dis);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order and the first match wins, so a URL containing two
                // markers only gets the first toast. Returning true for every URL stops the
                // WebView from following any link, so unmatched links do nothing.
                if (parseScheme(url)) {
                    //点赞

                    ShowToast("点赞");

                } else if (parseAdd(url)) {
                    //收藏

                    ShowToast("收藏");

                } else if (parseShare(url)) {
                    //分享

                    ShowToast("分享");
                }
                return true;
            }
        });
    }

    public boolean parseAdd(String url) {
        // contains matches the marker anywhere in the URL, not only as a prefix. parseShare and
        // parseScheme test the same way.
        if (url.contains("https://soucang.placeholder-app.example")) {
            return true;
        }
        return false;
    }
    public boolean parseShare(String url) {
        if (url.contains("https://fenxiang.placeholder-app.example")) {
            return true;
        }
        return false;
    }
    public boolean parseScheme(String url) {
        if (url.contains("https://dianzan.placeholder-app.example")) {
            return true;
        }
        return false;
    }

    @Event({R.id.back, R.id.info_bt})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();

                break;
            case R.id.info_bt:
                // The start is skipped when Tools.isFastDoubleClick() returns true, so a quick
                // second tap does not open a second order screen.
                if (!Tools.isFastDoubleClick()) {

                    startActivity(new Intent(this, OrderNowActivity.class));
                }
                break;
        }
    }

    private void initView() {
        head_title.setText("代喝师详情");

        info_swipe.setOnRefreshListener(this);

    }


    @Override
    public void onRefresh() {
        initData();
        // The refresh reloads the preferences and the page, then hides the spinner at once without
        // waiting for the page to finish loading.
        info_swipe.setRefreshing(false);
    }
}
