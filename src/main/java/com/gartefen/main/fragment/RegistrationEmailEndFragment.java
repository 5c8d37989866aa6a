/*
 * Second step of email registration: it collects a name and a password for an email passed in at
 * creation, then sends them to the server. Watchers on both text fields and the checkbox call
 * maybeEnabled(), so the next button is enabled only while all three inputs are valid. Clicking
 * next sends an EmailRegisterRequest with Corretto and locks the inputs until a callback arrives.
 * On success the user id and role are stored in Credentials, and the hosting activity finishes
 * with RESULT_OK.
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
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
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

public class RegistrationEmailEndFragment extends Fragment {
    /**
     * The email is stored and read back under this key in the arguments Bundle, so newInstance and
     * onCreate must use the same constant.
     */
    private static final String ARG_EMAIL = "phone";

    /**
     * Email taken from the arguments; it is sent as-is in the register request, since the email
     * field in this layout is hidden.
     */
    private String mEmail;

    EditText nameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    CheckBox rulesCheckBox;
    Button nextButton;
    TextView rulesLinkTextView;


    public RegistrationEmailEndFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the email into the arguments Bundle rather than a field, so the value is still
     * available when the framework recreates the fragment through the empty constructor.
     */
    public static RegistrationEmailEndFragment newInstance(String email) {
        RegistrationEmailEndFragment fragment = new RegistrationEmailEndFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was built without newInstance; mEmail then
        // stays null and the request is sent with a null email.
        if (getArguments() != null) {
            mEmail = getArguments().getString(ARG_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_registration_third, container, false);
        nameEditText = (EditText) rootView.findViewById(R.id.nameEditText);
        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        rulesCheckBox = (CheckBox) rootView.findViewById(R.id.rulesCheckBox);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        rulesLinkTextView = (TextView) rootView.findViewById(R.id.rulesLinkTextView);


        // The email was entered in the previous step, so only name and password are shown here.
        emailEditText.setVisibility(View.GONE);
        ViewHelper.setClearNonPasswordCharsListener(passwordEditText);


        String agree = getString(R.string.i_agree);
        String andAgree = getString(R.string.agree_with_personal_data);
        final String linkAgrement = getString(R.string.terms_of_use);
        final String linkPrivacy = getString(R.string.privacy);

        // Builds one string in the order "agree", terms link, "and agree", privacy link, ending
        // with a period; the two link texts are later located inside it to attach click spans.
        SpannableString agreement = new SpannableString(TextUtils.concat(agree, " ", linkAgrement, " ", andAgree, " ", linkPrivacy, "."));
        // Tapping the terms-of-use text opens the agreement link in a browser instead of toggling
        // the checkbox.
        ViewHelper.setOnClick(agreement, linkAgrement, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentStarter.openPageInBrowser(getActivity(), getString(R.string.agreement_link));
            }
        });

        ViewHelper.setOnClick(agreement, linkPrivacy, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentStarter.openPageInBrowser(getActivity(), getString(R.string.offer_link));
            }
        });

        rulesCheckBox.setText(agreement);
        // LinkMovementMethod is required for the ClickableSpans in the checkbox label to receive
        // taps.
        rulesCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // Unchecking always disables next; checking re-runs the full check, because the name or
        // password may still be invalid.
        rulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maybeEnabled();
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        // Next starts disabled; only maybeEnabled() can turn it on.
        nextButton.setEnabled(false);
        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString().trim();
                // A trimmed password of fewer than 6 characters, or one with a character outside
                // the pattern, disables next. The same rule is repeated in the focus listener and
                // in maybeEnabled(), so any change to it must be made in all three places.
                if (password.length() < 6 || !password.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+"))
                    nextButton.setEnabled(false);
                else {
                    maybeEnabled();
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The error is shown only when focus leaves the field, so the user is not flagged
                // while still typing.
                if (!hasFocus) {
                    String password = passwordEditText.getText().toString().trim();
                    if (password.length() < 6 || !password.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+")) {
                        passwordEditText.setError("manual_unset" + "wrong_input");

                    }
                } else {
                    passwordEditText.setError("no_error");

                }
            }
        });
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                // A name made only of spaces trims to empty and counts as missing.
                if (name.isEmpty()) {
                    nameEditText.setError("manual_unset");
                    nextButton.setEnabled(false);
                } else {
                    nameEditText.setError("no_error");
                    maybeEnabled();
                }
            }
        });
        // Marks the name field as unset from the start, because the watcher runs only after the
        // first edit.
        nameEditText.setError("manual_unset");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = passwordEditText.getText().toString().trim();
                final String name = nameEditText.getText().toString().trim();

                // Name and password are trimmed, so leading or trailing spaces are never sent.
                Corretto.sendAsync(new EmailRegisterRequest(name, mEmail, password), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        UserIdResponse idResponse = (UserIdResponse) response;
                        Credentials.setUserId(idResponse.getId(), idResponse.getRole());
                        // The fragment may be detached by the time the reply arrives; the
                        // analytics event, authorization completion and activity finish then
                        // happen only while it is still attached.
                        if (getActivity() != null) {
                            Analytics.registered();
                            App.authorizationComplete();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        nextButton.setEnabled(true);
                        nameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        // On failure maybeEnabled() is used instead of simply enabling next, so
                        // the button comes back only if the inputs are still valid.
                        maybeEnabled();
                        nameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }
                });
                // Inputs are locked right after the request is queued, so next cannot send a
                // second request; both callbacks unlock them.
                nextButton.setEnabled(false);
                nameEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
            }
        });
        return rootView;
    }

    /**
     * Enables next only when all three checks pass: a valid password, a non-empty trimmed name,
     * and the checked rules box. For example, a password of "abc12" (5 characters) disables next,
     * whatever the name and checkbox say.
     */
    private void maybeEnabled() {
        String password = passwordEditText.getText().toString().trim();
        if (password.length() < 6 || !password.matches("[A-z0-9\\+\\. -@%\\$#\\*&~`\\?]+"))
            nextButton.setEnabled(false);
        else {
            String name = nameEditText.getText().toString().trim();
            if (name.isEmpty())
                nextButton.setEnabled(false);
            else {
                if (!rulesCheckBox.isChecked()) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        }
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
