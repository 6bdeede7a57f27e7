/*
 * Shows the message list screen by inflating its layout, and holds no state or click handling.
 * attachToRoot is false because the fragment manager adds the view itself.
 */
package com.zenrira.dddh.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrira.dddh.R;

public class MessListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mess_list, container, false);
    }
}
