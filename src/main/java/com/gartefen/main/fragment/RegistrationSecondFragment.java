/*
 * Second registration step: it shows the phone from the previous step, counts down DELAY seconds
 * before a new code may be requested, and sends the entered code for confirmation once it is four
 * characters long. The token from newInstance is replaced by the token returned from each resend,
 * so a confirmation always uses the latest token. On a successful confirmation the top back-stack
 * entry is popped and the third step is added with a digits-only phone. A main-thread Handler
 * drives the countdown and is cleared in onDestroyView.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.SecondStep;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.request.authorization.PhoneConfirmRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

/**
 * A fragment to verify code.
 */
public class RegistrationSecondFragment extends Fragment {
    private static final String TAG = RegistrationSecondFragment.class.getSimpleName();
    private static final String ARG_TOKEN = "token";
    private static final String ARG_PHONE = "phone";
    /**
     * Counted in seconds, because each tick is reposted 1000 ms apart, so 60 ticks keep the resend
     * button hidden for about a minute.
     */
    private static final int DELAY = 60;
    private String mToken;
    private String mPhone;
    /**
     * Ticks elapsed in the current countdown; setDelay resets it to 0 and the Runnable compares it
     * against DELAY.
     */
    private int mCurrentSeconds;
    /**
     * Bound to the main looper so the countdown Runnable can touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mAgainButton;
    private TextView mAgainTextView;

    /**
     * Copies token and phone into the arguments bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static RegistrationSecondFragment newInstance(SecondStep secondStep) {
        RegistrationSecondFragment fragment = new RegistrationSecondFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, secondStep.getToken());
        args.putString(ARG_PHONE, secondStep.getPhone());
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationSecondFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mToken and mPhone stay null, while the click and text handlers below
        // call replaceAll on mPhone.
        if (getArguments() != null) {
            mToken = getArguments().getString(ARG_TOKEN);
            mPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_registration_second, container, false);
        EditText tempEdit = (EditText) rootView.findViewById(R.id.phoneEditText);
        // The lookups go through tempEdit, and final copies are kept because the anonymous
        // listeners below capture them.
        final EditText phoneEditText = tempEdit;
        tempEdit = (EditText) rootView.findViewById(R.id.codeEditText);
        final EditText codeEditText = tempEdit;
        // Both views are assigned before setDelay runs, since setDelay toggles their visibility
        // and its Runnable stops when either is null.
        mAgainButton = (TextView) rootView.findViewById(R.id.againButton);
        mAgainTextView = (TextView) rootView.findViewById(R.id.againTextView);
        setDelay();
        phoneEditText.setText(mPhone);
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the phone field hands back-navigation to the activity, which returns to
                // the previous step where the number can be changed.
                getActivity().onBackPressed();
            }
        });
        mAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-digits are stripped before sending, e.g. "+7 (900) 123-45-67" becomes
                // "79001234567"; the success response's token replaces mToken.
                Corretto.sendAsync(new PhoneCodeRequest(mPhone.replaceAll("[^0-9]", ""), "REGISTER"), new UiCallback() {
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

                    @Override
                    public void onNetworkErrorMainThread() {
                        AlertHelper.noNetworkToast();
                        phoneEditText.setEnabled(true);
                    }
                });
                // The countdown restarts at once rather than waiting for the response, and the
                // phone field stays disabled until any of the three callbacks re-enables it.
                setDelay();
                phoneEditText.setEnabled(false);
            }
        });
        ViewHelper.setClearZeroStartedTextListener(codeEditText);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request is sent each time the text length becomes exactly 4; a fifth character
                // sends nothing, and deleting back to four sends again.
                if(s.length() == 4) {
                    Corretto.sendAsync(new PhoneConfirmRequest(mToken, mPhone.replaceAll("[^0-9]", ""), s.toString()),
                            new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            phoneEditText.setEnabled(true);
                            // A null manager means the fragment is no longer attached, so no
                            // navigation happens.
                            FragmentManager supportFragmentManager = getFragmentManager();
                            if (supportFragmentManager == null)
                                return;
                            // The pop and the add go into separate transactions;
                            // commitAllowingStateLoss lets the add go through even if the callback
                            // arrives after the activity has saved its state.
                            supportFragmentManager.popBackStack();
                            supportFragmentManager
                                    .beginTransaction()
                                    .add(R.id.registrationContainer, RegistrationThirdFragment.newInstance(mPhone.replaceAll("[^0-9]", "")))
                                    .addToBackStack(RegistrationThirdFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            phoneEditText.setEnabled(true);
                            // An INVALID_PARAMETER response is shown as a wrong-code toast; every
                            // other error goes to the generic server handler.
                            if(response.getType() == ResponseCodes.INVALID_PARAMETER)
                                AlertHelper.toast(R.string.error_wrong_code);
                            else
                                AlertHelper.serverErrorHandle(response);
                        }

                        @Override
                        public void onNetworkErrorMainThread() {
                            AlertHelper.noNetworkToast();
                            phoneEditText.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    /**
     * Hides the resend button, shows the countdown text, resets the counter and posts a Runnable
     * that ticks once per second. Trace: runs 1 to 60 raise the counter and show 59 down to 0
     * remaining; on the next run the counter is 60 >= DELAY, so the button reappears and no
     * further tick is posted.
     */
    private void setDelay() {
        final Handler handler = mHandler;
        if(mAgainButton != null)
            mAgainButton.setVisibility(View.GONE);
        if(mAgainTextView != null)
            mAgainTextView.setVisibility(View.VISIBLE);
        mCurrentSeconds = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mAgainButton != null && mAgainTextView != null) {
                    if (mCurrentSeconds >= DELAY) {
                        mAgainButton.setVisibility(View.VISIBLE);
                        mAgainTextView.setVisibility(View.GONE);
                    } else {
                        ++mCurrentSeconds;
                        // The text is only updated while attached, but the counter still advances
                        // and the next tick is still posted.
                        if (getActivity() != null) {
                            String formattedString = App.getInstance().getString(
                                    R.string.request_code_text, (DELAY - mCurrentSeconds));
                            mAgainTextView.setText(formattedString);
                        }
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending tick, so the Runnable cannot touch the views of a
        // destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
