/*
 * Shows one full-page image whose drawable id is passed through the fragment arguments under "ID".
 */
package com.zalrotra.bluebean.activity.welcome.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrotra.bluebean.R;

public class PageFragment extends Fragment {
    private int imageResId;

    /**
     * The id goes into the arguments Bundle, which the fragment keeps when it is recreated.
     */
    public static PageFragment newInstance(int id) {
        PageFragment pp = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", id);
        pp.setArguments(bundle);
        return pp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.alpha_pagerlast, null);
        ImageView img = (ImageView) v.findViewById(R.id.plast_iv);
        try {
            // If the arguments are missing, the error is logged and imageResId keeps its previous
            // value, 0 on a fresh instance. That value is still passed to setImageResource.
            imageResId = getArguments().getInt("ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        img.setImageResource(imageResId);
        return v;
    }

}
