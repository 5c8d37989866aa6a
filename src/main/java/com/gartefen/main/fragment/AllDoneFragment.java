/*
 * Shows a completion screen with two ways out. The authorization button starts
 * App.startAuthorization and, in its callback, finishes the host activity only if the fragment is
 * still attached; the next button finishes the activity at once.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.App;
import com.gartefen.main.R;

public class AllDoneFragment extends Fragment {

    public static AllDoneFragment newInstance() {
        AllDoneFragment fragment = new AllDoneFragment();
        return fragment;
    }

    public AllDoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_done, container, false);

        View authButton = rootView.findViewById(R.id.authorizationButton);
        View nextButton = rootView.findViewById(R.id.nextButton);

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The callback may run after the fragment has been detached, so
                        // getActivity can return null here.
                        Activity activity = AllDoneFragment.this.getActivity();
                        if (activity != null)
                            activity.finish();
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllDoneFragment.this.getActivity().finish();
            }
        });

        return rootView;
    }
}
