/*
 * Inflates fragment_shop and returns it as the page's view; no data, listeners or state are
 * involved.
 */
package com.zenrira.dddh.index.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrira.dddh.R;

/**
 * 首页的商家页, 只显示 fragment_shop.
 */
public class ShopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }
}
