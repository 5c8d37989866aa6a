package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

/**
 * Sign-up host opened from LoginFragment. The steps (RegistrationFirstFragment, then
 * RegistrationThirdFragment or RegistrationEmailEndFragment) are added to registrationContainer
 * through this fragment's child manager; the last step finishes the activity.
 */
public class RegistrationFragment extends Fragment {

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    public RegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar mainToolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.registrationContainer, RegistrationFirstFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
