/*
 * Lets the user change their password. The screen reads the current and the new password, checks
 * both locally, and only when both pass sends a ChangePasswordRequest through Corretto.
 * onCreateView wires the two fields and the button, onResume opens the keyboard on the
 * old-password field, and onNextClick does the checks and the request. The next button stays
 * disabled from the moment a request is sent until one of the three UiCallback methods runs, so
 * this screen has only one request in flight at a time.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.authorization.ChangePasswordRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularEditText;

public class ChangePasswordFragment extends Fragment {

    private RegularEditText oldPasswordEditText;
    private RegularEditText newPasswordEditText;
    private RegularButton nextButton;

    /**
     * Takes no arguments, so the fragment is created without an arguments Bundle and holds no
     * state beyond its views.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        oldPasswordEditText = (RegularEditText) rootView.findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (RegularEditText) rootView.findViewById(R.id.newPasswordEditText);
        nextButton = (RegularButton) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        ViewHelper.setClearNonPasswordCharsListener(oldPasswordEditText);
        ViewHelper.setClearNonPasswordCharsListener(newPasswordEditText);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardHelper.showKeyboard(oldPasswordEditText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onNextClick() {

        // Both fields are checked before returning, so one tap flags every invalid field. If both
        // fail, focus ends on the new-password field because it asks for focus last.
        boolean needToReturn = false;

        String password = oldPasswordEditText.getText().toString();
        // A password is rejected when it is shorter than 6 characters or when any character is
        // outside the regex class. For example, "abc12" fails on length alone.
        if (password.length() < 6 || !password.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+")) {
            oldPasswordEditText.setError("");
            oldPasswordEditText.requestFocus();
            needToReturn = true;
        }

        String newPassword = newPasswordEditText.getText().toString();
        if (newPassword.length() < 6 || !newPassword.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+")) {
            newPasswordEditText.setError("");
            newPasswordEditText.requestFocus();
            needToReturn = true;
        }

        if (needToReturn)
            return;

        // Disabling here blocks a second tap from sending a duplicate request. Each of the
        // callbacks below turns the button back on.
        nextButton.setEnabled(false);

        Corretto.sendAsync(new ChangePasswordRequest(password, newPassword), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object object) {
                Toast.makeText(App.getInstance(), R.string.new_password_is_set, Toast.LENGTH_SHORT).show();
                // The response can arrive after the fragment has been detached, so the back press
                // only happens while an activity is still attached.
                if (getActivity() != null)
                    getActivity().onBackPressed();
                nextButton.setEnabled(true);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                nextButton.setEnabled(true);
            }

            @Override
            public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
                nextButton.setEnabled(true);
            }
        });
    }

}
