/*
 * Keeps the host activity, taken in onAttach, in mBaseActivity for subclasses, and returns the
 * public view field from onCreateView. A subclass must therefore assign view before the framework
 * asks for it, or the fragment shows no UI.
 */
package com.g4b.shiminrenzheng.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    protected FragmentActivity mBaseActivity;
    public View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }
}
