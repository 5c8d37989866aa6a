/*
 * Runs the phone-verification step of password reset on one screen. The chosen country, which
 * starts as RU, sets the flag and the length limit of the number field. Next sends a code request
 * built from the digits of the dial-code label plus the number, keeps the returned token, swaps
 * the button for a code field and starts a 60-second countdown through App's tick listeners.
 * Typing a 4-character code checks it with that token and, on success, opens
 * PasswordResetThirdFragment. Editing the number or picking a country resets the screen and stops
 * the countdown. onTick and onCancel post their view changes to the main looper.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.CountryPicker;
import com.gartefen.main.model.request.authorization.CodeCheckRequest;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.CountryPickerListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.Locale;

public class PasswordResetFirstFragment extends Fragment implements App.OnTickListener {

    /**
     * Countdown length in milliseconds: 60 × 1000 = 60,000 ms. It is compared with wall-clock
     * differences in isCancel and onTick.
     */
    private static final long DELAY = 60 * 1000L;

    /*
        Views
     */

    TextView dealCode;
    /**
     * Its text is appended after the dial-code label to form the number that is sent.
     */
    EditText phoneEditText;
    /**
     * Hidden once a code has been sent and shown again by updateStateToDefault. The Done key only
     * acts while it is visible.
     */
    Button nextButton;
    TextView againButton;
    TextView againTextView;
    private EditText codeEditText;

    /**
     * Replaced by each successful code request, from Next or from the resend link, so a code check
     * always uses the most recent token.
     */
    private String mToken;

    /*
        Time
     */

    private long mStartMillis;

    /*
        Constructor
     */

    public static PasswordResetFirstFragment newInstance() {
        PasswordResetFirstFragment fragment = new PasswordResetFirstFragment();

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
        final View rootView = inflater.inflate(R.layout.fragment_password_reset_first, container, false);

        // Init toolbar
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        dealCode = (TextView) rootView.findViewById(R.id.dealCode);
        phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        againButton = (TextView) rootView.findViewById(R.id.againButton);
        againTextView = (TextView) rootView.findViewById(R.id.againTextView);
        codeEditText = (EditText) rootView.findViewById(R.id.codeEditText);

        // Default
        phoneEditText.requestFocus();

        // Country picker
        final CountryPicker picker = new CountryPicker(getActivity());

        // Default country
        final String defaultCountryCode = "RU";

        // Init state
        updateCountry(defaultCountryCode);

        // Set listener
        picker.setListener(new CountryPickerListener() {
            // The dial code goes into the label because every request prefixes the entered number
            // with this label's text.
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                dealCode.setText(dialCode);

                updateCountry(code);
                // A code already sent belongs to the previous number, so the code field and
                // countdown are cleared.
                updateStateToDefault();

                // Dismiss picker
                picker.dismiss();
            }
        });

        // Add click listener on text view
        dealCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show dialog
                picker.show();
            }
        });

        // Reset state when the phone changes
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStateToDefault();
            }
        });

        // Builds the phone number by stripping non-digits from dial code plus number, e.g. "+7"
        // and "912 345-67-89" become "79123456789". Only the number field itself is checked for
        // emptiness.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get phone and deal code
                String phone = dealCode.getText().toString() +
                        phoneEditText.getText().toString();
                // Remove all but numbers
                final String phoneToSend = phone.replaceAll("[^0-9]", "");

                // Validate phone
                if (phoneEditText.getText().toString().isEmpty()) {
                    AlertHelper.toast(R.string.error_empty_field);

                    phoneEditText.setError("wrong_input");
                    phoneEditText.requestFocus();
                } else {
                    // Disable button
                    nextButton.setEnabled(false);

                    // Send request
                    Corretto.sendAsync(new PhoneCodeRequest(phoneToSend, "RESET_PASS"), new UiCallback() {
                        // The button is re-enabled while it is being hidden, so it is ready when
                        // updateStateToDefault shows it again.
                        @Override
                        public void onSuccessMainThread(Object response) {
                            // Enable button
                            nextButton.setEnabled(true);

                            // Get token
                            mToken = ((CodeResponse) response).getToken();

                            // Hide button
                            nextButton.setVisibility(View.GONE);

                            codeEditText.setVisibility(View.VISIBLE);
                            codeEditText.requestFocus();

                            // Starts the resend countdown from the moment the code was sent.
                            setDelay();
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            // Nothing is shown or hidden, so the user stays on the button state
                            // and can press Next again.
                            AlertHelper.serverErrorHandle(response);
                            // Enable button
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }
        };

        codeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires every time the text becomes exactly 4 characters long. Deleting back down
                // to 4 therefore sends another check.
                if (s.length() == 4) {
                    final String code = s.toString();

                    // Get phone and deal code
                    String phone = dealCode.getText().toString() +
                            phoneEditText.getText().toString();
                    // Remove all but numbers
                    final String finalPhone = phone.replaceAll("[^0-9]", "");

                    // The number is rebuilt the same way as in Next. Any edit to it resets the
                    // screen, so it matches the number the code was sent to.
                    Corretto.sendAsync(new CodeCheckRequest(mToken, finalPhone, code),
                            new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            phoneEditText.setEnabled(true);

                            // The next step is added on top of this fragment and recorded on the
                            // back stack, so Back returns here. commitAllowingStateLoss lets the
                            // commit go through even if the activity's state was already saved
                            // when the response arrived.
                            getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container, PasswordResetThirdFragment.newInstance(finalPhone, mToken, code))
                                    .addToBackStack(PasswordResetThirdFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            AlertHelper.serverErrorHandle(response);
                            // Each callback re-enables the number field, which the resend link
                            // disables while its request runs.
                            phoneEditText.setEnabled(true);
                        }

                        @Override
                        public void onNetworkErrorMainThread() {
                            AlertHelper.noNetworkToast();
                            phoneEditText.setEnabled(true);
                        }
                    });
                }
            }
        });

        // Add listener for againButton
        againButton.setOnClickListener(new View.OnClickListener() {
            // Sends a new code request for the current number and restarts the countdown at once,
            // without waiting for the reply. The number field stays disabled until one of the
            // callbacks re-enables it.
            @Override
            public void onClick(View v) {
                // Get phone and deal code
                String phone = dealCode.getText().toString() +
                        phoneEditText.getText().toString();
                // Remove all but numbers
                final String phoneToSend = phone.replaceAll("[^0-9]", "");

                Corretto.sendAsync(new PhoneCodeRequest(phoneToSend, "RESET_PASS"), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        // Only the token is replaced; the code field and its contents stay as they
                        // are.
                        phoneEditText.setEnabled(true);
                        // Get token
                        mToken = ((CodeResponse) response).getToken();
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        phoneEditText.setEnabled(true);
                    }

                    @Override
                    public void onNetworkErrorMainThread() {
                        AlertHelper.noNetworkToast();
                        phoneEditText.setEnabled(true);
                    }
                });

                // Change elements
                setDelay();

                // Disable phone EditText
                phoneEditText.setEnabled(false);
            }
        });

        // Set IME Action
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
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

    /**
     * Runs on every change to the number and on every country pick. Clearing the code text leaves
     * length 0, so the code watcher sends nothing. Removing the tick listener stops countdown
     * updates.
     */
    public void updateStateToDefault() {
        // Show button
        nextButton.setVisibility(View.VISIBLE);

        // Hide other elements
        againButton.setVisibility(View.GONE);
        againTextView.setVisibility(View.GONE);
        codeEditText.setVisibility(View.GONE);
        // Clear editText
        codeEditText.setText(null);

        // Remove listener
        App.removeOnTickListener(this);
    }

    /**
     * The drawable name comes from the country code, e.g. "RU" gives "flag_ru". Locale.ENGLISH
     * keeps the lower-casing independent of the device language.
     */
    public void updateCountry(String countryCode) {
        updateEditFilter(countryCode);

        // Set country flag
        String drawableName = "flag_" +
                countryCode.toLowerCase(Locale.ENGLISH);

        setFlag(drawableName);
    }

    /**
     * For RU the number field is capped at 10 characters. Any other country gets an empty filter
     * array, which removes every filter, including an earlier cap.
     */
    public void updateEditFilter(String countryCode) {
        // Russia
        if (countryCode.equals("RU")) {
            int maxLength = 10;
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            phoneEditText.setFilters(fArray);
        } else {
            InputFilter[] fArray = new InputFilter[0];
            phoneEditText.setFilters(fArray);
        }
    }

    public void setFlag(String drawableName) {
        // IdealityUtils.getResId turns the drawable name into the resource id shown to the left of
        // the dial code.
        ViewHelper.setDrawableLeft(dealCode, IdealityUtils.getResId(drawableName));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Resetting the start time restarts the countdown. Removing the listener before adding it
     * keeps a single registration when this runs more than once.
     */
    private void setDelay() {
        if (againButton != null) {
            againButton.setVisibility(View.GONE);
        }

        mStartMillis = System.currentTimeMillis();

        App.removeOnTickListener(this);
        App.addOnTickListener(this);
    }

    /**
     * Remaining seconds = (60,000 − elapsed ms) / 1000, cut down to a whole number, e.g. 12,500 ms
     * elapsed gives 47,500 / 1000 = 47. Nothing is updated once the fragment has no activity.
     */
    @Override
    public void onTick(final long currentMillis) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (againTextView.getVisibility() != View.VISIBLE) {
                        againTextView.setVisibility(View.VISIBLE);
                    }

                    againTextView.setText(
                            App.getInstance().getString(
                                    R.string.request_code_text,
                                    (int) ((DELAY - (currentMillis - mStartMillis)) / 1000)));
                }
            }
        });
    }

    @Override
    public boolean isCancel(long currentMillis) {
        // True once 60,000 ms or more have passed since setDelay.
        return (currentMillis - mStartMillis) >= DELAY;
    }

    @Override
    public boolean isInterrupted(long currentMillis) {
        // This fragment never asks for the countdown to stop early.
        return false;
    }

    @Override
    public void onCancel(long currentMillis) {
        // When the countdown ends, the resend link is shown and the countdown text is hidden,
        // unless the fragment has been detached.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    againButton.setVisibility(View.VISIBLE);
                    againTextView.setVisibility(View.GONE);
                }
            }
        });
    }
}
