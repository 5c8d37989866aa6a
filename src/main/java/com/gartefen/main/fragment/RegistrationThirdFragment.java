/*
 * Third registration step: it collects name, email and password, requires the terms checkbox whose
 * label carries two clickable links, and registers the phone passed to newInstance. Each field
 * watcher and the checkbox handle their own input and then call maybeEnabled, which rechecks every
 * condition before Next is enabled. Pressing Next locks the form and sends a register request. On
 * success the user id and role are stored and, if the fragment is still attached, the activity
 * finishes with RESULT_OK. The fields receive the fixed error strings "manual_unset",
 * "manual_unsetwrong_input" and "no_error" for empty, invalid and valid states.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.authorization.PhoneRegisterRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

public class RegistrationThirdFragment extends Fragment {
    private static final String ARG_PHONE = "phone";
    private String mPhone;
    /**
     * These views are assigned in onCreateView and read by the listeners and maybeEnabled, so
     * maybeEnabled may only run after onCreateView.
     */
    EditText nameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    CheckBox rulesCheckBox;
    TextView rulesLinkTextView;
    Button nextButton;
    /**
     * The second step passes the phone already stripped to digits.
     */
    public static RegistrationThirdFragment newInstance(String phone) {
        RegistrationThirdFragment fragment = new RegistrationThirdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationThirdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_third, container, false);
        nameEditText = (EditText)rootView.findViewById(R.id.nameEditText);
        emailEditText = (EditText)rootView.findViewById(R.id.emailEditText);
        passwordEditText = (EditText)rootView.findViewById(R.id.passwordEditText);
        rulesCheckBox = (CheckBox) rootView.findViewById(R.id.rulesCheckBox);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        rulesLinkTextView = (TextView) rootView.findViewById(R.id.rulesLinkTextView);
        ViewHelper.setClearNonPasswordCharsListener(passwordEditText);
        String agree = getString(R.string.i_agree);
        String andAgree = getString(R.string.agree_with_personal_data);
        String termsOfUse = getString(R.string.terms_of_use);
        String privacy = getString(R.string.privacy);
        // The text reads agree, termsOfUse, andAgree, privacy, then a period. The terms and privacy
        // substrings get their own click handlers.
        SpannableString agreement = new SpannableString(TextUtils.concat(agree, " ", termsOfUse, " ", andAgree, " ", privacy, "."));

        ViewHelper.setOnClick(agreement, termsOfUse, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentStarter.openPageInBrowser(getActivity(), getString(R.string.agreement_link));
            }
        });

        ViewHelper.setOnClick(agreement, privacy, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentStarter.openPageInBrowser(getActivity(), getString(R.string.offer_link));
            }
        });

        rulesCheckBox.setText(agreement);
        // Without LinkMovementMethod the ClickableSpans in the label would not receive taps.
        rulesCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        rulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking reruns the full form check instead of enabling Next directly;
                // unchecking disables it at once.
                if(isChecked)
                    maybeEnabled();
                else
                    nextButton.setEnabled(false);
            }
        });
        // Next starts disabled because all fields start empty and the checkbox unchecked.
        nextButton.setEnabled(false);
        emailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Trimming makes a whitespace-only entry count as empty.
                String str = text.toString().trim();
                if(str.isEmpty()) {
                    emailEditText.setError("manual_unset");
                    nextButton.setEnabled(false);
                }
                else if(!str.matches("([A-z0-9\\+\\. -]+)@([A-z0-9\\+\\. -]+)\\.([A-z0-9\\+ -]+)")) {
                    emailEditText.setError("manual_unsetwrong_input");
                    nextButton.setEnabled(false);
                }
                else {
                    emailEditText.setError("no_error");
                    maybeEnabled();
                }
            }
        });
        // Set up front because the watcher only runs once the text changes.
        emailEditText.setError("manual_unset");
        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String str = text.toString().trim();
                // At least 6 characters after trimming; " -@" is a range from space to "@",
                // covering digits and most ASCII punctuation. "abc12" fails on length, while
                // "abc123" passes.
                if(str.length() < 6 || !str.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+"))
                    nextButton.setEnabled(false);
                else
                    maybeEnabled();
            }
        });
        // The invalid-password marker appears only when focus leaves the field, and regaining
        // focus clears it.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String pass = passwordEditText.getText().toString().trim();
                    if(pass.length() < 6 || !pass.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+"))
                        passwordEditText.setError("manual_unsetwrong_input");
                } else
                    passwordEditText.setError("no_error");
            }
        });
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String str = text.toString().trim();
                if(str.isEmpty()) {
                    nameEditText.setError("manual_unset");
                    nextButton.setEnabled(false);
                }
				else {
                    nameEditText.setError("no_error");
                    maybeEnabled();
                }
            }
        });
        // Set up front for the same reason as the email field, since the watcher only reacts to
        // changes.
        nameEditText.setError("manual_unset");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are trimmed exactly as during validation, so what is sent matches
                // what was checked.
                String password = passwordEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                String name = nameEditText.getText().toString().trim();
                Corretto.sendAsync(new PhoneRegisterRequest(mPhone, name, email, password), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        UserIdResponse userIdResponse = (UserIdResponse) response;
                        // Credentials are stored even if the fragment has detached; only the
                        // analytics, completion and finish steps need an activity.
                        Credentials.setUserId(userIdResponse.getId(), userIdResponse.getRole());
                        if(getActivity() != null) {
                            Analytics.registered();
                            App.authorizationComplete();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        nextButton.setEnabled(true);
                        emailEditText.setEnabled(true);
                        nameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        // Next is restored through maybeEnabled, so it reflects the current field
                        // and checkbox state.
                        maybeEnabled();
                        emailEditText.setEnabled(true);
                        nameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }

                    @Override
                    public void onNetworkErrorMainThread() {
                        AlertHelper.noNetworkToast();
                        maybeEnabled();
                        emailEditText.setEnabled(true);
                        nameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }
                });
                // The form stays disabled while the request is in flight. Every callback
                // re-enables the fields and Next, which the failure callbacks recheck first.
                nextButton.setEnabled(false);
                emailEditText.setEnabled(false);
                nameEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
            }
        });
        return rootView;
    }

    /**
     * Checks in order the password rule, a non-empty email, the email pattern, a non-empty name
     * and the checkbox; the first failure disables Next and returns. The rules repeat the
     * watchers', so the result does not depend on which field changed last. Example: valid email
     * and name with the box checked but password "abc12" stops at the first check.
     */
    private void maybeEnabled() {
        String pass = passwordEditText.getText().toString().trim();
        if(pass.length() < 6 || !pass.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+")) {
            nextButton.setEnabled(false);
            return;
        }
        String email = emailEditText.getText().toString().trim();
        if(email.isEmpty()) {
            nextButton.setEnabled(false);
            return;
        }
        if(!email.matches("([A-z0-9\\+\\. -]+)@([A-z0-9\\+\\. -]+)\\.([A-z0-9\\+ -]+)")) {
            nextButton.setEnabled(false);
            return;
        }
        String name = nameEditText.getText().toString().trim();
        if(name.isEmpty()) {
            nextButton.setEnabled(false);
            return;
        }
        if(!rulesCheckBox.isChecked()) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
