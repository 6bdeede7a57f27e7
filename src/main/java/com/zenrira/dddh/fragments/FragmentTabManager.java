/*
 * Switches between tab fragments in one container by showing the selected tab's fragment and
 * hiding the others in a single transaction. Each FragmentTab holds its class, arguments and tag,
 * plus the fragment once it exists. Fragments are created on first selection and found again by
 * tag after the activity is recreated, and currentTag turns a repeated selection of the same tab
 * into a no-op.
 */
package com.zenrira.dddh.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * 底部标签页管理: setCurrent(tag) 显示该页 (首次创建), 隐藏其它页.
 */
public class FragmentTabManager {

    public static class FragmentTab {
        private final Class<?> clss;
        private final Bundle args;
        private final String tag;
        private Fragment fragment;

        public FragmentTab(Class<?> clss, Bundle args, String tag) {
            this.clss = clss;
            this.args = args;
            this.tag = tag;
        }
    }

    private final FragmentActivity activity;
    private final FragmentManager manager;
    private final List<FragmentTab> tabs;
    private final int containerId;
    private String currentTag;

    public FragmentTabManager(FragmentActivity activity, FragmentManager manager,
                              List<FragmentTab> tabs, int containerId) {
        this.activity = activity;
        this.manager = manager;
        this.tabs = tabs;
        this.containerId = containerId;
        // 界面重建时取回已有的页
        for (FragmentTab tab : tabs) {
            // After recreation the FragmentManager still holds the old fragments, and without this
            // lookup setCurrent would add a second copy of each.
            tab.fragment = manager.findFragmentByTag(tab.tag);
        }
    }

    public void setCurrent(String tag) {
        // A null tag or the tab already showing does nothing; currentTag starts null, so the first
        // call always runs.
        if (tag == null || tag.equals(currentTag)) {
            return;
        }
        FragmentTab current = null;
        for (FragmentTab tab : tabs) {
            // The loop does not stop at a match, so if tags repeat, the last matching tab wins.
            if (tag.equals(tab.tag)) {
                current = tab;
            }
        }
        if (current == null) {
            // An unknown tag is ignored and currentTag stays as it was.
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        for (FragmentTab tab : tabs) {
            if (tab != current && tab.fragment != null) {
                ft.hide(tab.fragment);
            }
        }
        if (current.fragment == null) {
            // The stored args become the new fragment's arguments.
            current.fragment = Fragment.instantiate(activity, current.clss.getName(), current.args);
            ft.add(containerId, current.fragment, current.tag);
        } else {
            ft.show(current.fragment);
        }
        // Allowing state loss lets a switch made after onSaveInstanceState commit instead of
        // throwing.
        ft.commitAllowingStateLoss();
        currentTag = tag;
    }
}
