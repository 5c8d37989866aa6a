/*
 * Handles code entry for a phone number and token received as arguments. A 60-second countdown
 * runs on a main-looper Handler; when it ends a resend link appears, which requests a new code,
 * replaces the token and restarts the countdown. Entering 4 characters sends a check with the
 * current token; on success one back-stack entry is popped and PasswordResetThirdFragment is
 * added. Tapping the number field goes back to the previous screen. onDestroyView clears every
 * pending handler callback.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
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
import com.gartefen.main.model.request.authorization.CodeCheckRequest;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

public class PasswordResetSecondFragment extends Fragment {

    private static final String ARG_TOKEN = "token";
    private static final String ARG_PHONE = "phone";

    /**
     * Counted in seconds; one is used up on each handler run, which happens every 1000 ms.
     */
    private static final int DELAY = 60;

    /*
        Views
     */

    TextView againButton;
    TextView againTextView;
    // Seconds counted since the code was requested
    private int mCurrentSeconds;
    /**
     * One handler is shared by every countdown run so that onDestroyView can cancel them all with
     * a single call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /*
        Parameters
     */

    private String mToken;
    /**
     * May contain formatting. Every request strips it to digits first.
     */
    private String mPhone;

    /*
        Constructor
     */

    public static PasswordResetSecondFragment newInstance(SecondStep state) {
        // Token and phone are stored in the arguments Bundle and read back in onCreate.
        PasswordResetSecondFragment fragment = new PasswordResetSecondFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, state.getToken());
        args.putString(ARG_PHONE, state.getPhone());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both the token and the phone stay null.
        if (getArguments() != null) {
            mToken = getArguments().getString(ARG_TOKEN);
            mPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_password_reset_second, container, false);

        // Init toolbar
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        againButton = (TextView) rootView.findViewById(R.id.againButton);
        againTextView = (TextView) rootView.findViewById(R.id.againTextView);
        final EditText phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
        EditText codeEditText = (EditText) rootView.findViewById(R.id.codeEditText);

        // Called after the views are bound, so its null checks pass and the countdown text is
        // visible at once.
        setDelay();

        phoneEditText.setText(mPhone);
        // The number cannot be edited here; tapping it goes back to the screen where it was
        // entered.
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Add listener for againButton
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends a new code request for the stored number and restarts the countdown at
                // once. The number field is disabled until a callback re-enables it.
                Corretto.sendAsync(new PhoneCodeRequest(mPhone.replaceAll("[^0-9]", ""),
                        "RESET_PASS"), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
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

        // Only correct code
        ViewHelper.setClearZeroStartedTextListener(codeEditText);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends a check every time the text becomes exactly 4 characters, using whatever
                // token the latest resend returned.
                if (s.length() == 4) {
                    final String code = s.toString();

                    Corretto.sendAsync(new CodeCheckRequest(mToken,
                            mPhone.replaceAll("[^0-9]", ""), code), new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            phoneEditText.setEnabled(true);

                            // If the fragment has been detached by the time the response arrives,
                            // the manager is null and no navigation happens.
                            FragmentManager fragmentManager = getFragmentManager();
                            if (fragmentManager == null) {
                                return;
                            }
                            // Pops the most recent back-stack entry before adding the next step
                            // with its own back-stack entry.
                            fragmentManager.popBackStack();

                            fragmentManager
                                    .beginTransaction()
                                    .add(R.id.container,
                                            PasswordResetThirdFragment.newInstance(
                                                    mPhone.replaceAll("[^0-9]", ""),
                                                    mToken,
                                                    code))
                                    .addToBackStack(PasswordResetThirdFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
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
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    /**
     * The first run happens right away: the count rises to 1 and shows 60 − 1 = 59. Each later
     * run, 1000 ms apart, subtracts one more. The run after the count reaches 60 swaps the text
     * for the resend link and stops posting.
     */
    private void setDelay() {
        final Handler handler = mHandler;
        if (againButton != null) {
            againButton.setVisibility(View.GONE);
        }
        if (againTextView != null) {
            againTextView.setVisibility(View.VISIBLE);
        }
        mCurrentSeconds = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The chain only advances while both views are bound.
                if (againButton != null && againTextView != null) {
                    if (mCurrentSeconds >= DELAY) {
                        againButton.setVisibility(View.VISIBLE);
                        againTextView.setVisibility(View.GONE);
                    } else {
                        mCurrentSeconds++;
                        // Without an activity the text update is skipped, but the count keeps
                        // going.
                        if (getActivity() != null) {
                            againTextView.setText(
                                    App.getInstance().getString(
                                            R.string.request_code_text, DELAY - mCurrentSeconds));
                        }
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending countdown so it never touches views from a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
