/*
 * First registration step: the user gives either a phone number with a country dial code or an
 * email, and the fragment switches between the two modes. In email mode a valid address opens
 * RegistrationEmailEndFragment. In phone mode a PhoneCodeRequest gets a token and shows the code
 * field; typing a 4-character code sends PhoneConfirmRequest with that token, and success opens
 * RegistrationThirdFragment. A 60-second resend countdown runs through App's tick listeners
 * (onTick, isCancel, onCancel) and shows againButton when it expires. Social icons open social
 * registration dialogs.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.request.authorization.PhoneConfirmRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.CountryPickerListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.Locale;

import xyz.truenight.utils.log.Tracer;

public class RegistrationFirstFragment extends Fragment implements App.OnTickListener {
    /**
     * Resend cooldown in milliseconds, i.e. 60 seconds.
     */
    private static final long DELAY = 60000;


    TextView dealCode;
    EditText phoneEditText;
    Button nextButton;
    private EditText codeEditText;
    TextView againButton;
    TextView againTextView;

    /**
     * ISO country code of the selected country; it picks the flag drawable and decides whether the
     * 10-character phone limit applies.
     */
    private String mCountryCode;
    /**
     * True for email mode, false for phone mode; it changes the meaning of the shared input field
     * and which handler the next button calls.
     */
    private boolean mTypeEmail;
    private ImageView facebook;
    private ImageView vk;
    private ImageView odnoklassniki;
    /**
     * Token returned by the most recent code request; the confirm request sends it with the code,
     * and a resend replaces it.
     */
    private String mToken;
    /**
     * Time at which the current countdown started; the countdown callbacks measure elapsed time
     * from it.
     */
    private long mStartMillis;

    public RegistrationFirstFragment() {
        // Required empty public constructor
    }

    public static RegistrationFirstFragment newInstance() {
        RegistrationFirstFragment fragment = new RegistrationFirstFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_registration_first, container, false);

        dealCode = (TextView) rootView.findViewById(R.id.dealCode);
        phoneEditText = (EditText) rootView.findViewById(R.id.phoneEmailEditText);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        View changeTypeButton = rootView.findViewById(R.id.changeTypeButton);
        codeEditText = (EditText) rootView.findViewById(R.id.codeEditText);
        againButton = (TextView) rootView.findViewById(R.id.againButton);
        againTextView = (TextView) rootView.findViewById(R.id.againTextView);
        facebook = (ImageView) rootView.findViewById(R.id.facebook);
        odnoklassniki = (ImageView) rootView.findViewById(R.id.odnoklassniki);
        vk = (ImageView) rootView.findViewById(R.id.vk);

        final CountryPicker picker = new CountryPicker(getActivity());

        // The default country is set before updateCountry() and updateType(), which both read
        // mCountryCode.
        mCountryCode = "RU";

        updateCountry();
        updateType();

        // Choosing a country updates the dial code and flag, and resets any pending code step,
        // because a code sent to the old number no longer applies.
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                dealCode.setText(dialCode);
                mCountryCode = code;
                updateCountry();
                updateStateToDefault();
                picker.dismiss();
            }
        });


        // Any edit to the number cancels the code step and the countdown, so the next button
        // returns for the new input.
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStateToDefault();
            }
        });

        dealCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        // Flips the mode and relabels the button to offer the other mode; updateType() then clears
        // the field and changes its input type.
        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeEmail = !mTypeEmail;
                ((Button) v).setText(mTypeEmail ? R.string.sign_up_via_phone : R.string.sign_up_via_email);
                updateType();
            }
        });

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeEmail) {
                    onEmailRegisterClick();
                } else {
                    onPhoneRegisterClick();
                }
            }
        };
        // The keyboard's Done action acts like the next button, but only while next is both
        // enabled and visible, so it does nothing during the code step.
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
        codeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm request is sent as soon as the text reaches exactly 4 characters;
                // longer or shorter input sends nothing.
                if (s.length() == 4) {
                    final String code = s.toString();

                    // The full number is the dial code plus the typed text with all non-digits
                    // removed, e.g. "+7" and "9001234567" give "79001234567".
                    String phone = (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]", "");
                    final String finalPhone = phone;
                    Corretto.sendAsync(new PhoneConfirmRequest(mToken, phone, code), new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            phoneEditText.setEnabled(true);
                            if (getFragmentManager() == null)
                                return;
                            // commitAllowingStateLoss lets the transaction run even if the reply
                            // arrives after state was saved.
                            getFragmentManager().beginTransaction()
                                    .add(R.id.registrationContainer, RegistrationThirdFragment.newInstance(finalPhone))
                                    .addToBackStack(RegistrationThirdFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            AlertHelper.serverErrorHandle(response);
                            phoneEditText.setEnabled(true);
                        }
                    });
                }
            }
        });

        // Resend asks for a new code for the same number, restarts the countdown, and locks the
        // number field until the reply arrives.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]", "");
                Corretto.sendAsync(new PhoneCodeRequest(phone, "REGISTER"), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        phoneEditText.setEnabled(true);
                        mToken = ((CodeResponse) response).getToken();
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        phoneEditText.setEnabled(true);
                    }
                });
                setDelay();
                phoneEditText.setEnabled(false);
            }
        });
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
        return rootView;
    }

    /**
     * The raw, untrimmed field text is checked and passed on, so surrounding spaces reach
     * LoginRequest.isEmail and the next fragment.
     */
    private void onEmailRegisterClick() {
        final String email = phoneEditText.getText().toString();
        Tracer.print(email);
        if (email.isEmpty()) {
            AlertHelper.toast(R.string.error_empty_field);
            phoneEditText.setError("wrong_input");
            phoneEditText.requestFocus();
        } else {
            boolean valid = LoginRequest.isEmail(email);
            if (!valid) {
                AlertHelper.toast(R.string.error_email_format);
                phoneEditText.setError("wrong_input");
                phoneEditText.requestFocus();
            } else {
                // On a valid address the next step is added on top with a back-stack entry, so
                // Back returns to this screen.
                nextButton.setEnabled(true);
                getFragmentManager().beginTransaction()
                        .add(R.id.registrationContainer, RegistrationEmailEndFragment.newInstance(email))
                        .addToBackStack(RegistrationEmailEndFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The empty check looks at the typed text, not the combined number, because the dial code
     * alone would never be empty.
     */
    private void onPhoneRegisterClick() {
        String phone = (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]", "");
        if (phoneEditText.getText().toString().isEmpty()) {
            AlertHelper.toast(R.string.error_empty_field);
            phoneEditText.setError("wrong_input");
            phoneEditText.requestFocus();
        } else {
            // Next is disabled while the request is in flight, and each callback turns it back on.
            nextButton.setEnabled(false);
            Corretto.sendAsync(new PhoneCodeRequest(phone, "REGISTER"), new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {
                    nextButton.setEnabled(true);
                    mToken = ((CodeResponse) response).getToken();
                    // On success next is hidden and the code field takes its place; it reappears
                    // only through updateStateToDefault().
                    nextButton.setVisibility(View.GONE);
                    codeEditText.setVisibility(View.VISIBLE);
                    codeEditText.requestFocus();
                    setDelay();
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    // A null response or any code other than 7 marks the number field as wrong;
                    // for code 7 only the server error handler runs.
                    if (response == null || response.getCode() != 7){
                        phoneEditText.setError("wrong_input");
                        phoneEditText.requestFocus();
                    }

                    nextButton.setEnabled(true);
                }

                // A network failure shows a toast and re-enables next without marking the field.
                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                    nextButton.setEnabled(true);

                }
            });
        }
    }

    /**
     * Returns to the number-entry state and unregisters the countdown, so a running timer stops
     * updating hidden views.
     */
    public void updateStateToDefault() {
        nextButton.setVisibility(View.VISIBLE);
        againButton.setVisibility(View.GONE);
        againTextView.setVisibility(View.GONE);
        codeEditText.setVisibility(View.GONE);
        codeEditText.setText(null);
        App.removeOnTickListener(this);
    }

    public void updateCountry() {
        updateEditFilter();

        // The flag drawable name comes from the lowercased country code, e.g. "RU" gives
        // "flag_ru".
        String drawableName = "flag_" + mCountryCode.toLowerCase(Locale.ENGLISH);
        setFlag(drawableName);
    }

    public void updateEditFilter() {
        // A 10-character limit applies only to Russian phone input; every other case clears the
        // filters, so switching to email mode drops the limit.
        if (mCountryCode.equals("RU") && !mTypeEmail) {
            final InputFilter[] fArray = new InputFilter[1];
            int maxLength = 10;
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            phoneEditText.setFilters(fArray);
        } else {
            phoneEditText.setFilters(new InputFilter[0]);
        }
    }

    /**
     * Both branches clear the field, because text from one mode is not valid in the other;
     * updateEditFilter() is called again because it depends on mTypeEmail.
     */
    public void updateType() {
        if (mTypeEmail) {
            dealCode.setVisibility(View.GONE);
            phoneEditText.setHint(R.string.hint_email);
            phoneEditText.setText(null);
            updateEditFilter();
            phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            dealCode.setVisibility(View.VISIBLE);
            phoneEditText.setHint(R.string.hint_phone);
            phoneEditText.setText(null);
            updateEditFilter();
            phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Limits phone input to the digits 0-9.
            phoneEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }

    }

    public void setFlag(String drawableName) {
        ViewHelper.setDrawableLeft(dealCode, IdealityUtils.getResId(drawableName));
    }

    /**
     * Removing before adding keeps a single registration when a code is requested again, while
     * mStartMillis restarts the countdown.
     */
    private void setDelay() {
        if (againButton != null) {
            againButton.setVisibility(View.GONE);
        }
        mStartMillis = System.currentTimeMillis();
        App.removeOnTickListener(RegistrationFirstFragment.this);
        App.addOnTickListener(RegistrationFirstFragment.this);
    }

    /**
     * Changes are posted to the main looper so that view updates run on the UI thread, whichever
     * thread calls onTick.
     */
    @Override
    public void onTick(final long currentMillis) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (againTextView.getVisibility() != View.VISIBLE) {
                        againTextView.setVisibility(View.VISIBLE);
                    }
                    // Remaining seconds equal (DELAY minus elapsed) / 1000, truncated; for
                    // example, 15000 ms after the start this shows 45.
                    againTextView.setText(App.getInstance().getString(R.string.request_code_text, (int) (((DELAY - (currentMillis - mStartMillis)) / 1000))));
                }
            }
        });
    }

    /**
     * The countdown ends once 60000 ms or more have passed since mStartMillis.
     */
    @Override
    public boolean isCancel(long currentMillis) {
        return currentMillis - mStartMillis >= DELAY;
    }

    @Override
    public boolean isInterrupted(long currentMillis) {
        // The countdown is never interrupted early; it stops only through isCancel or removal.
        return false;
    }

    /**
     * When the countdown ends, the countdown text gives way to the resend button, and only while
     * the fragment is attached.
     */
    @Override
    public void onCancel(long currentMillis) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
