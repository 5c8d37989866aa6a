/*
 * Runs the login screen, where the user signs in with a phone number or an email address plus a
 * password. Two fields are shared state: mTypeEmail picks the mode and mCountryCode picks the
 * country. updateType, updateEditFilter and updateCountry read them to reconfigure the input
 * field, and the login listener reads them to build the identifier. Input is checked locally, then
 * sent as a LoginRequest through Corretto.sendAsync. On success the returned user id and role go
 * to Credentials, App is told authorization finished, and the host activity finishes with
 * RESULT_OK. Other controls push registration or password-reset fragments, or open social sign-in
 * dialogs.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.CountryPicker;
import com.gartefen.main.model.SocialNetworkType;
import com.gartefen.main.model.request.authorization.LoginRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.CountryPickerListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.Locale;

/**
 * Views are looked up in onViewCreated, and updateType, updateEditFilter and updateCountry use
 * them, so those methods must not run before the view exists.
 */
public class LoginFragment extends Fragment {

    private EditText mPhoneEmailEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private TextView resetPassword;
    private TextView dealCode;

    /**
     * Each of these icons opens the social sign-in dialog for its network.
     */
    private ImageView vk, facebook, odnoklassniki;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * False means phone mode, where the dial code shown in dealCode is put in front of the typed
     * number when logging in.
     */
    private boolean mTypeEmail = false;
    /**
     * Country code chosen in the picker; it sets the phone length limit and the flag drawable
     * name, and updateCountry calls toLowerCase on it, so it must be non-null first.
     */
    private String mCountryCode;

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar mainToolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        mPhoneEmailEditText = (EditText) view.findViewById(R.id.phoneEmailEditText);
        mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        mLoginButton = (Button) view.findViewById(R.id.loginButton);
        dealCode = (TextView) view.findViewById(R.id.dealCode);
        final View createTextView = view.findViewById(R.id.createTextView);
        final View changeTypeButton = view.findViewById(R.id.changeTypeButton);

        final CountryPicker picker = new CountryPicker(getActivity());
        // Set before updateCountry, which would throw on a null code; "RU" also switches on the
        // 10-character phone limit.
        mCountryCode = "RU";
        updateCountry();
        // With mTypeEmail still false, this starts the screen in phone mode and clears any
        // restored text in the field.
        updateType();
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                // Whatever text dealCode shows becomes the login prefix: if it shows "+7" and the
                // field holds "9001234567", the request gets "+79001234567".
                dealCode.setText(dialCode);
                mCountryCode = code;
                updateCountry();
                picker.dismiss();
            }
        });

        dealCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label names the mode the user can switch to next, and updateType
                // clears the field because phone and email input don't carry over.
                mTypeEmail = !mTypeEmail;
                ((Button) v).setText(mTypeEmail ? R.string.sign_in_via_phone : R.string.sign_in_via_email);
                updateType();
            }
        });

        final View passwordView = view.findViewById(R.id.passwordView);
        facebook = (ImageView) view.findViewById(R.id.facebook);
        odnoklassniki = (ImageView) view.findViewById(R.id.odnoklassniki);
        vk = (ImageView) view.findViewById(R.id.vk);
        resetPassword = (TextView) view.findViewById(R.id.resetPassword);

        ViewHelper.setClearNonPasswordCharsListener(mPasswordEditText);

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The surrounding password view's selected state mirrors the field's focus.
                passwordView.setSelected(hasFocus);
            }
        });

        createTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is added on top rather than replaced, and put on the back stack so
                // Back returns to this login form; commitAllowingStateLoss lets the commit go
                // through even after state was saved, at the cost that it may be lost on restore.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, RegistrationFragment.newInstance())
                        .addToBackStack(RegistrationFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setShowHideAnimationEnabled(false);
                }
                // Email mode opens the email reset screen, while phone mode opens the first screen
                // of the phone reset.
                if (mTypeEmail) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, PasswordResetEmailFragment.newInstance())
                            .addToBackStack(PasswordResetEmailFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, PasswordResetFirstFragment.newInstance())
                            .addToBackStack(PasswordResetFirstFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            }
        });

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared by the login button and the keyboard Done action, so both run the same
                // checks and request.
                String phoneOrEmail = mPhoneEmailEditText.getText().toString();
                if (!mTypeEmail) {
                    phoneOrEmail = dealCode.getText() + phoneOrEmail;
                }
                String password = mPasswordEditText.getText().toString();
                // Checks run in a fixed order and only the first failure is reported: empty
                // identifier, empty password, password under 6 characters, then identifier format.
                if (phoneOrEmail.isEmpty()) {
                    AlertHelper.toast(R.string.error_empty_field);
                    mPhoneEmailEditText.setError("wrong_input");
                    mPhoneEmailEditText.requestFocus();
                } else if (password.isEmpty()) {
                    AlertHelper.toast(R.string.error_empty_field);
                    mPasswordEditText.requestFocus();
                } else if (password.length() < 6) {
                    AlertHelper.toast(R.string.error_short_password);
                    mPasswordEditText.requestFocus();
                } else {
                    // The check matches the current mode, so an email typed while in phone mode
                    // fails as a bad phone number.
                    boolean valid = mTypeEmail ? LoginRequest.isEmail(phoneOrEmail) : LoginRequest.isPhone(phoneOrEmail);
                    if (!valid) {
                        AlertHelper.toast(mTypeEmail ? R.string.error_email_format : R.string.error_phone_format);
                        mPhoneEmailEditText.setError("wrong_input");
                        mPhoneEmailEditText.requestFocus();
                        return;
                    }

                    // Disabled while the request is in flight so repeated taps don't send
                    // duplicate logins; both callbacks enable it again.
                    mLoginButton.setEnabled(false);
                    Corretto.sendAsync(new LoginRequest(phoneOrEmail, password), new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            mLoginButton.setEnabled(true);
                            UserIdResponse idResponse = (UserIdResponse) response;
                            // Credentials are stored even if the fragment has since lost its
                            // activity; only the finish step needs the activity.
                            Credentials.setUserId(idResponse.getId(), idResponse.getRole());
                            // The response can arrive after the fragment is detached, when
                            // getActivity returns null.
                            if (getActivity() != null) {
                                App.authorizationComplete();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            mLoginButton.setEnabled(true);
                            // INVALID_PARAMETER is shown as a bad identifier on the input field,
                            // and every other error type goes to the generic server error handler.
                            if (response.getType() == ResponseCodes.INVALID_PARAMETER) {
                                AlertHelper.toast(R.string.error_phone_email_format);
                                mPhoneEmailEditText.setError("wrong_input");
                                mPhoneEmailEditText.requestFocus();
                            } else {
                                AlertHelper.serverErrorHandle(response);
                            }
                        }
                    });
                }
            }
        };

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done triggers login and returns true; other IME actions return false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.onClick(mLoginButton);
                    handled = true;
                }
                return handled;
            }
        });

        mLoginButton.setOnClickListener(listener);

        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.VK);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.FB);
            }
        });
        odnoklassniki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.OK);
            }
        });
    }

    /**
     * Builds the flag drawable name from the code, so "RU" becomes "flag_ru"; Locale.ENGLISH keeps
     * the lowercasing the same whatever the device locale.
     */
    public void updateCountry() {
        updateEditFilter();
        String drawableName = "flag_" + mCountryCode.toLowerCase(Locale.ENGLISH);
        setFlag(drawableName);
    }

    public void updateEditFilter() {
        // Only Russian phone input is capped at 10 characters; any other country, or email mode,
        // gets an empty filter array, which removes the previous limit.
        if (mCountryCode.equals("RU") && !mTypeEmail) {
            int maxLength = 10;
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            mPhoneEmailEditText.setFilters(fArray);
        } else {
            InputFilter[] fArray = new InputFilter[0];
            mPhoneEmailEditText.setFilters(fArray);
        }
    }

    /**
     * The filter is reapplied on each switch because its rule depends on mTypeEmail as well as the
     * country.
     */
    public void updateType() {
        if (mTypeEmail) {
            dealCode.setVisibility(View.GONE);
            mPhoneEmailEditText.setHint(R.string.hint_email);
            mPhoneEmailEditText.setText(null);
            updateEditFilter();
            mPhoneEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            dealCode.setVisibility(View.VISIBLE);
            mPhoneEmailEditText.setHint(R.string.hint_phone);
            mPhoneEmailEditText.setText(null);
            updateEditFilter();
            mPhoneEmailEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
            // Set after setInputType, which installs its own key listener, so that phone input
            // accepts only the digits 0 to 9.
            mPhoneEmailEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onViewCreated has assigned the field, hence the null check.
        if (isVisibleToUser && mPhoneEmailEditText != null) {
            mPhoneEmailEditText.requestFocus();
        }
    }

    public void setFlag(String drawableName) {
        // The flag appears as the left compound drawable of the dial-code view.
        ViewHelper.setDrawableLeft(dealCode, IdealityUtils.getResId(drawableName));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
