/*
 * Takes the new password, checks its length and characters locally, and sends it with the phone,
 * token and code received as arguments. On success it stores the returned user id and role, shows
 * a confirmation and closes the host activity with RESULT_OK. A server failure or network error
 * only shows a message and enables the button again. The button and the keyboard's done action
 * both go through onNextClick.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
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
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.authorization.PhoneResetPasswordRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

/**
 * Last password reset step. The phone, code token and code checked by the earlier steps are sent
 * with the new password; the server answers with a session, so the user ends up signed in and the
 * auth screen closes like after a login.
 */
public class PasswordResetThirdFragment extends Fragment {

    /**
     * Argument keys. onCreate reads the values back under the same names, so renaming a key on one
     * side loses its value.
     */
    private static final String ARG_PHONE = "phone";
    private static final String ARG_TOKEN = "token";
    private static final String ARG_CODE = "code";

    /**
     * Stay null if the fragment was created without arguments, and go into the request as they
     * are.
     */
    private String mPhone;
    private String mToken;
    private String mCode;

    private EditText mPasswordEditText;
    private Button mNextButton;

    /**
     * The phone comes with digits only, as the earlier steps send it.
     */
    public static PasswordResetThirdFragment newInstance(String phone, String token, String code) {
        PasswordResetThirdFragment fragment = new PasswordResetThirdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    public PasswordResetThirdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PHONE);
            mToken = getArguments().getString(ARG_TOKEN);
            mCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_reset_third, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        mPasswordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        mNextButton = (Button) rootView.findViewById(R.id.nextButton);

        ViewHelper.setClearNonPasswordCharsListener(mPasswordEditText);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits. Returning false for other actions leaves them to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextClick();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, so the keyboard comes back
        // each time.
        KeyboardHelper.showKeyboard(mPasswordEditText);
    }

    /**
     * Same password rule as registration and password change: at least 6 allowed characters.
     */
    private void onNextClick() {
        String password = mPasswordEditText.getText().toString();
        // An empty field gets its own message before the length and character check.
        if (password.isEmpty()) {
            AlertHelper.toast(R.string.error_empty_field);
            mPasswordEditText.requestFocus();
            return;
        }
        // Length is tested first, so "abc" fails without reaching the pattern. matches requires
        // the whole string to fit the character class.
        if (password.length() < 6 || !password.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+")) {
            AlertHelper.toast(R.string.error_short_password);
            // Marks the field as in error, while the toast carries the wording.
            mPasswordEditText.setError("");
            mPasswordEditText.requestFocus();
            return;
        }

        // Disabled while the request is in flight; every callback enables it again.
        mNextButton.setEnabled(false);
        // Constructor order is token, phone, code, then the new password.
        Corretto.sendAsync(new PhoneResetPasswordRequest(mToken, mPhone, mCode, password), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                mNextButton.setEnabled(true);
                // The success response for this request is cast to UserIdResponse.
                UserIdResponse idResponse = (UserIdResponse) response;
                // Saved before the activity check, so the credentials are stored even if the
                // screen has already closed.
                Credentials.setUserId(idResponse.getId(), idResponse.getRole());
                // Uses the application context, so the toast can show even after the fragment has
                // detached.
                Toast.makeText(App.getInstance(), R.string.new_password_is_set, Toast.LENGTH_SHORT).show();
                // The fragment may have detached before the response arrived. In that case the
                // activity is not finished here.
                if (getActivity() != null) {
                    App.authorizationComplete();
                    // RESULT_OK reports success to whatever started this activity for a result.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                mNextButton.setEnabled(true);
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                mNextButton.setEnabled(true);
                AlertHelper.noNetworkToast();
            }
        });
    }
}
