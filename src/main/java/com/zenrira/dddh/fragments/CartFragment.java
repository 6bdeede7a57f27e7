/*
 * Tab page whose view is only fragment_cart, inflated without attaching it to the container, since
 * the fragment system adds the returned view itself.
 */
package com.zenrira.dddh.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrira.dddh.R;

/**
 * 第二个标签页, 只显示 fragment_cart.
 */
public class CartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }
}
