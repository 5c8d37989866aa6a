/*
 * Collects an email address, checks it locally, and asks the server to send a password-recovery
 * email. One click listener does the validation and sends the request. The keyboard Done action
 * reuses that listener, but only while the button is enabled and visible. The button is disabled
 * while the request runs and re-enabled in both the success and failure callbacks. On success the
 * screen is left through the activity's back action.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.request.authorization.EmailCodeRequest;
import com.gartefen.main.model.request.authorization.LoginRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

public class PasswordResetEmailFragment extends Fragment {

    /*
        Views
     */

    private EditText emailEditText;
    /**
     * The enabled state of this button is the only sign that a request is in flight, and the Done
     * handler reads it before reusing the click listener.
     */
    Button nextButton;

    /*
        Constructor
     */

    public static PasswordResetEmailFragment newInstance() {
        // No arguments are set, so each instance starts with an empty email field.
        PasswordResetEmailFragment fragment = new PasswordResetEmailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_password_reset_email, container, false);

        // Init toolbar
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);

        emailEditText.requestFocus();

        // Checks run in order: empty first, then format. Either failure shows a toast, puts error
        // text on the field and moves focus back to it, and sends nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get email
                final String email = emailEditText.getText().toString();

                // Validate email
                if (email.isEmpty()) {
                    AlertHelper.toast(R.string.error_empty_field);

                    // Highlight field
                    emailEditText.setError("wrong_input");
                    emailEditText.requestFocus();
                } else if (!LoginRequest.isEmail(email)) {
                    AlertHelper.toast(R.string.error_email_format);

                    // Highlight field
                    emailEditText.setError("wrong_input");
                    emailEditText.requestFocus();
                } else {
                    // Disable button
                    nextButton.setEnabled(false);

                    // Send request
                    Corretto.send(new EmailCodeRequest(email), new UiCallback() {
                        // The button is re-enabled before leaving, so it is usable again if this
                        // fragment comes back into view.
                        @Override
                        public void onSuccessMainThread(Object response) {
                            // Show message
                            AlertHelper.toast(R.string.mail_for_password_recovery_sent);
                            // Enable button
                            nextButton.setEnabled(true);
                            // Go back
                            if (getActivity() != null) {
                                // The response can arrive after the fragment has been detached.
                                // getActivity() then returns null and navigation is skipped.
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            // Re-enabling after the server's error has been reported lets the user
                            // correct the address and retry.
                            AlertHelper.serverErrorHandle(response);
                            // Enable button
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }
        };

        // Set IME Action
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled. Returning false for any other action leaves it
                // to the default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // While a request is running the button is disabled, so pressing Done again
                    // does nothing and returns false.
                    if (nextButton.isEnabled() && nextButton.getVisibility() == View.VISIBLE) {
                        listener.onClick(nextButton);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        nextButton.setOnClickListener(listener);

        return rootView;
    }
}
