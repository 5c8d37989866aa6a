package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;

/**
 * Sign-in stack shown over AuthPreviewFragment. It starts on LoginFragment, and the registration
 * and password reset screens that LoginFragment opens stack up in this fragment's own container,
 * so back in AuthActivity walks through them before returning to the preview.
 */
public class AuthFragment extends Fragment {

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    public AuthFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored children come back with the child manager's state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
