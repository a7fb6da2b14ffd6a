package com.sybelia.model_hn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.model_hn.R;
import com.sybelia.model_lib.base.BaseFragment;

/**
 * The former shop tab, no longer placed in the bottom bar: the shop opens from Me after the SMS
 * code check. MainHnActivity still names it when it clears fragments.
 */
public class ShopFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        return view;
    }
}
