/*
 * Shows the splash layout as a fragment, inflating it without attaching because the fragment
 * manager adds the returned view to the container itself.
 */
package com.telrano.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.grinning.gama.fsmj.R;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, container, false);
    }

}
