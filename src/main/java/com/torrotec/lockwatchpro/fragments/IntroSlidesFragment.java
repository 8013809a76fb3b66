package com.torrotec.lockwatchpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slide of the intro, showing the layout it was made with.
 */
public class IntroSlidesFragment extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static IntroSlidesFragment newInstance(int layoutResId) {
        IntroSlidesFragment introSlidesFragment = new IntroSlidesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        introSlidesFragment.setArguments(args);
        return introSlidesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
