/*
 * Edits the account email, checking the text field on every change. The Next button is enabled
 * only when the trimmed address is non-empty and matches the pattern. Next sends that address in a
 * ChangeEmailRequest and, on success, sets the email on the stored PROFILE through a Modifier and
 * leaves the screen. On failure the button comes back and the server error is shown. Views are
 * found by hand with findViewById rather than through bindings.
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
import com.gartefen.main.model.request.authorization.ChangeEmailRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularEditText;
import com.gartefen.main.view.SimpleTextWatcher;

public class ChangeEmailFragment extends Fragment {
    private RegularEditText emailEditText;
    private RegularButton nextButton;

    public static ChangeEmailFragment newInstance() {
        ChangeEmailFragment fragment = new ChangeEmailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_email, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        emailEditText = (RegularEditText) rootView.findViewById(R.id.newEmailEditText);

        nextButton = (RegularButton) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        emailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed so that leading and trailing spaces neither count as content nor break
                // the pattern check.
                String email = s.toString().trim();
                if (email.isEmpty()) {
                    // Empty input and a pattern failure set different error markers on the custom
                    // edit text; both disable Next.
                    emailEditText.setError("manual_unset");
                    nextButton.setEnabled(false);
                } else if (!email.matches("([A-z0-9\\+\\. -]+)@([A-z0-9\\+\\. -]+)\\.([A-z0-9\\+ -]+)")) {
                    emailEditText.setError("manual_unsetwrong_input");
                    nextButton.setEnabled(false);
                } else {
                    emailEditText.setError("no_error");
                    // Re-reads the field instead of using s, repeating the same two checks on its
                    // current text.
                    maybeEnabled();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs each time the screen comes back, so the keyboard is raised again after
        // returning from another screen.
        KeyboardHelper.showKeyboard(emailEditText);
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
        // Sends the same trimmed text that the watcher validated.
        final String email = emailEditText.getText().toString().trim();
        // Stays disabled until one of the callbacks runs, so a second tap cannot send a second
        // request.
        nextButton.setEnabled(false);

        Corretto.sendAsync(
                new ChangeEmailRequest(email),
                new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        nextButton.setEnabled(true);
                        Toast.makeText(App.getInstance(), R.string.new_email_is_set, Toast.LENGTH_SHORT).show();
                        // The stored profile is changed through a Modifier rather than fetched
                        // again, and only its email is touched.
                        Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                            @Override
                            public ProfileResponse onModify(ProfileResponse arg) {
                                arg.setEmail(email);
                                return arg;
                            }
                        });
                        // getActivity() is null if the fragment was detached before the response
                        // arrived.
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        nextButton.setEnabled(true);
                        AlertHelper.serverErrorHandle(response);
                    }
                }
        );
    }

    /**
     * Applies the same rules as the text watcher but sets no error marker.
     */
    private void maybeEnabled() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            nextButton.setEnabled(false);
        } else if (!email.matches("([A-z0-9\\+\\. -]+)@([A-z0-9\\+\\. -]+)\\.([A-z0-9\\+ -]+)")) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
}
