/*
 * Second step of changing the phone number. It shows the number chosen in the first step, takes
 * the code the user received, and allows a resend after a countdown. A 60-second countdown run by
 * mHandler on the main looper keeps the resend button hidden until it ends. Resending restarts the
 * countdown and replaces mToken with the server's new token. When the code field reaches four
 * characters, a ChangePhoneRequest is sent with the old phone, the digits of the new phone, the
 * current token and the code. On success, the cached profile in Data is updated and the activity
 * is backed out twice. onDestroyView clears mHandler so the countdown stops with the view.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.authorization.ChangePhoneRequest;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

import xyz.truenight.utils.Utils;

public class ChangePhoneSecondFragment extends Fragment {

    private static final String ARG_TOKEN = "token";
    private static final String ARG_PHONE = "phone";
    private static final String ARG_OLD_PHONE = "old_phone";

    /**
     * Length of the resend countdown, in one-second ticks.
     */
    private static final int DELAY = 60;

    /**
     * Starts as the token from the arguments. Each successful resend overwrites it, so
     * ChangePhoneRequest always carries the latest one.
     */
    private String mToken;
    private String mPhone;
    private String mOldPhone;
    TextView againButton;
    TextView againTextView;
    /**
     * Ticks elapsed in the current countdown. setDelay resets it and its runnable advances it.
     */
    private int mCurrentSeconds;
    /**
     * Bound to the main looper, so every countdown tick can touch views directly. onDestroyView
     * clears everything posted to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ChangePhoneSecondFragment newInstance(String hash, String phone, String oldPhone) {
        ChangePhoneSecondFragment fragment = new ChangePhoneSecondFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, hash);
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_OLD_PHONE, oldPhone);
        fragment.setArguments(args);
        return fragment;
    }

    public ChangePhoneSecondFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mToken = getArguments().getString(ARG_TOKEN);
            mPhone = getArguments().getString(ARG_PHONE);
            mOldPhone = getArguments().getString(ARG_OLD_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_phone_second, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        final EditText phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
        againButton = (TextView) rootView.findViewById(R.id.againButton);
        againTextView = (TextView) rootView.findViewById(R.id.againTextView);
        final EditText codeEditText = (EditText) rootView.findViewById(R.id.codeEditText);


        // Called after againButton and againTextView are assigned, so the first tick can hide the
        // button and show the countdown text.
        setDelay();

        phoneEditText.setText(mPhone);
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shown number presses back, so the number can be edited on the screen
                // below.
                getActivity().onBackPressed();
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend uses the digits of mPhone and the same CHANGE_PHONE type as the first
                // step.
                Corretto.sendAsync(new PhoneCodeRequest(mPhone.replaceAll("[^0-9]", ""), "CHANGE_PHONE"), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object object) {
                        phoneEditText.setEnabled(true);
                        mToken = ((CodeResponse) object).getToken();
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
                // The resend button is only visible after the previous countdown has stopped
                // rescheduling. Restarting here therefore never runs two countdowns at once.
                setDelay();
                phoneEditText.setEnabled(false);
            }
        });

        ViewHelper.setClearZeroStartedTextListener(codeEditText);

        codeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request goes out each time the text becomes exactly four characters long.
                // Deleting a character and typing it again sends another request.
                if (s.length() == 4) {
                    String code = s.toString();
                    final String newPhoneNumber = mPhone.replaceAll("[^0-9]", "");
                    Corretto.sendAsync(new ChangePhoneRequest(mOldPhone, newPhoneNumber, mToken, code), new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object object) {
                            Toast.makeText(App.getInstance(), R.string.new_phone_is_set, Toast.LENGTH_SHORT).show();
                            Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                                @Override
                                public ProfileResponse onModify(ProfileResponse arg) {
                                    // The cached profile gets the digits-only number, the same
                                    // value that was sent to the server.
                                    arg.setPhone(newPhoneNumber);
                                    return arg;
                                }
                            });
                            if(Utils.isEmpty(mOldPhone))
                                Corretto.session();
                            // The activity is fetched once and pressed back twice: once to leave
                            // this screen and once for the screen beneath it. Nothing happens if
                            // the fragment has already been detached.
                            if (getActivity() != null) {
                                FragmentActivity activity = getActivity();
                                activity.onBackPressed();
                                activity.onBackPressed();
                            }
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            AlertHelper.serverErrorHandle(response);
                        }

                        @Override
                        public void onNetworkErrorMainThread() {
                            AlertHelper.noNetworkToast();
                        }
                    });
                }
            }
        });

        return rootView;
    }

    /**
     * Resets the counter, swaps the button for the text and posts a runnable that reposts itself
     * every second. Trace: the first run moves 0 to 1 and shows 59. Each later run steps down
     * until the run that moves 59 to 60 shows 0. The next run, about 60 seconds in, sees 60 and
     * shows the button instead of rescheduling.
     */
    private void setDelay() {
        final Handler handler = mHandler;

        if (againButton != null)
            againButton.setVisibility(View.GONE);
        if (againTextView != null)
            againTextView.setVisibility(View.VISIBLE);


        mCurrentSeconds = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable does nothing until both countdown views exist.
                if (againButton == null || againTextView == null)
                    return;

                // Once DELAY is reached, the chain ends because nothing is posted again.
                if (mCurrentSeconds >= DELAY) {
                    againButton.setVisibility(View.VISIBLE);
                    againTextView.setVisibility(View.GONE);
                } else {
                    mCurrentSeconds++;

                    // The text is only refreshed while the fragment is attached. The counter and
                    // the rescheduling continue either way.
                    if (getActivity() != null)
                        againTextView.setText(App.getInstance().getString(R.string.request_code_text, DELAY - mCurrentSeconds));

                    handler.postDelayed(this, 1000);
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
        // Removing every pending callback stops the countdown chain, so no tick touches views
        // after they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
