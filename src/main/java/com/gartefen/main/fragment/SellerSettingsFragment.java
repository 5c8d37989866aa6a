/*
 * Builds a seller settings screen: account rows for email, phone and password kept in step with
 * the profile in the reactive store, an update-check toggle, web, feedback and offer links, a
 * rating bar, an about line and logout. onCreateView finds and wires every view and registers the
 * profile watcher. onClick routes taps on the account rows by view id to methods that push a
 * change fragment onto the back stack or, for an unconfirmed email, offer to resend a confirmation
 * mail. The other handlers start intents through IntentStarter or call Credentials.logout.
 */
package com.gartefen.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.ProfileActivity;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.authorization.EmailConfirmationRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;

public class SellerSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; the profile watcher rewrites the email and phone text views each
     * time profile data arrives.
     */
    private TextView emailTextView;
    private TextView phoneTextView;
    private TextView passwordTextView;
    private View emailView;
    private View phoneView;
    private View passwordView;

    public SellerSettingsFragment() {
    }

    public static SellerSettingsFragment newInstance() {
        SellerSettingsFragment fragment = new SellerSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_seller_settings, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // Hidden when App reports a Google Play build; otherwise it shows and writes the
        // CommonStorage flag for checking updates.
        CheckBox updatesCheckBox = (CheckBox) rootView.findViewById(R.id.updatesCheckBox);
        if (App.getInstance().isGooglePlayVersion()) {
            updatesCheckBox.setVisibility(View.GONE);
        } else {
            updatesCheckBox.setChecked(CommonStorage.isNeedToCheckUpdates());
            updatesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CommonStorage.setNeedToCheckUpdates(isChecked);
                }
            });
        }

        aboutTextView = (TextView) rootView.findViewById(R.id.aboutTextView);

        emailView = rootView.findViewById(R.id.emailView);
        emailTextView = (TextView) rootView.findViewById(R.id.emailTextView);
        passwordView = rootView.findViewById(R.id.passwordView);
        passwordTextView = (TextView) rootView.findViewById(R.id.passwordTextView);
        phoneView = rootView.findViewById(R.id.phoneView);
        phoneTextView = (TextView) rootView.findViewById(R.id.phoneTextView);

        // The password itself is never shown; the row always shows fixed dots.
        passwordTextView.setText(R.string.password_dots);

        // Both fields start with the warning icon until profile data reports the account as
        // confirmed.
        ViewHelper.setDrawableRight(phoneTextView, R.drawable.warning_square_middle);
        ViewHelper.setDrawableRight(emailTextView, R.drawable.warning_square_middle);

        // The email field's right drawable and the three rows all use this fragment as listener,
        // so their taps end up in onClick, which routes by view id.
        ViewHelper.setOnRightDrawableClick(emailTextView, this);
        emailView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        phoneView.setOnClickListener(this);

        // Captured as final so the anonymous watcher below can format the phone number.
        final Context context = getContext();
        // Each profile update rewrites both fields. An empty value clears the text and restores
        // the hint; a phone such as 123 is shown through the plus_phone format. The icon follows
        // the confirmed-accounts flags.
        Reactive.read(this, new Watcher<ProfileResponse>(Path.PROFILE) {
            @Override
            public void onData(@NonNull ProfileResponse data) {
                emailTextView.setText(data.getEmail());
                if (Utils.isEmpty(data.getEmail())) {
                    emailTextView.setHint(R.string.hint_email);
                } else {
                    emailTextView.setHint(null);
                }
                phoneTextView.setText(Utils.isEmpty(data.getPhone()) ? null
                        : context.getString(R.string.plus_phone, data.getPhone()));
                if (Utils.isEmpty(data.getPhone())) {
                    phoneTextView.setHint(R.string.phone_number);
                } else {
                    phoneTextView.setHint(null);
                }
                if (data.getConfirmedAccounts().isPhone()) {
                    ViewHelper.setDrawableRight(phoneTextView, R.drawable.checked_ok);
                } else {
                    ViewHelper.setDrawableRight(phoneTextView, R.drawable.warning_square_middle);
                }
                if (data.getConfirmedAccounts().isEmail()) {
                    ViewHelper.setDrawableRight(emailTextView, R.drawable.checked_ok);
                } else {
                    ViewHelper.setDrawableRight(emailTextView, R.drawable.warning_square_middle);
                }
            }
        });

        webTextView = (TextView) rootView.findViewById(R.id.webTextView);
        webTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebVersion();
            }
        });

        feedbackTextView = (TextView) rootView.findViewById(R.id.feedbackTextView);
        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedback();
            }
        });

        offerTextView = (TextView) rootView.findViewById(R.id.offerTextView);
        offerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffer();
            }
        });

        logoutImageView = rootView.findViewById(R.id.logout);
        logoutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // For example, version 1.2, code 34 in a debug build gives "v1.2 build 34 debug " followed
        // by the device id; release builds drop "debug ".
        aboutTextView.setText(String.format("v%s build %d %s", App.getInstance().getVersionName(),
                App.getInstance().getVersionCode(),
                (App.getInstance().isDebug() ? "debug " : "") + DeviceInfo.getDeviceId()));

        // Copies only the device id to the clipboard, not the whole about text.
        aboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Device ID", DeviceInfo.getDeviceId());
                clipboard.setPrimaryClip(clip);
            }
        });

        AppCompatRatingBar ratingBarView = (AppCompatRatingBar) rootView.findViewById(
                R.id.ratingBar);

        // The stored rating is applied before the listener is attached, so restoring it does not
        // trigger the follow-up below.
        int ratingValue = CommonStorage.getRating();
        ratingBarView.setRating(ratingValue);

        ratingBarView.setOnRatingBarChangeListener(new AppCompatRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes are stored, as an int, but the follow-up runs for any change.
                if (fromUser) {
                    CommonStorage.setRating((int) rating);
                }
                // A rating of 1 to 3 opens a support mail with the apology subject, and 4 to 5
                // opens the Google Play page. A rating of 0, or one between 3 and 4, matches
                // neither branch.
                if (rating >= 1 && rating <= 3) {
                    IntentStarter.sendEmail(getActivity(), "support@shop.example",
                            App.getInstance().getString(R.string.low_rating_apology), "");
                } else if (rating >= 4 && rating <= 5) {
                    IntentStarter.showGooglePlayPage(getActivity());
                }
            }
        });

        return rootView;
    }

    /**
     * Ids not listed, such as other views, fall through and do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.emailTextView:
                emailCheck();
                break;
            case R.id.emailView:
                changeEmail();
                break;
            case R.id.phoneView:
                changePhone();
                break;
            case R.id.passwordView:
                changePassword();
                break;
        }
    }

    /**
     * Does nothing until a profile is cached, since the current phone is handed to the change
     * screen. The new fragment is added over this one in R.id.container with a back-stack entry
     * named after its class. commitAllowingStateLoss lets the commit run even after state is
     * saved, at the risk of losing it.
     */
    public void changePhone() {
        ProfileResponse profile = Data.get(Path.PROFILE);
        if (profile != null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangePhoneFragment.newInstance(profile.getPhone()))
                    .addToBackStack(ChangePhoneFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Same add-and-back-stack pattern as changePhone, but with no profile needed.
     */
    public void changeEmail() {
        getFragmentManager().beginTransaction()
                .add(R.id.container, ChangeEmailFragment.newInstance())
                .addToBackStack(ChangeEmailFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    public void changePassword() {
        getFragmentManager().beginTransaction()
                .add(R.id.container, ChangePasswordFragment.newInstance())
                .addToBackStack(ChangePasswordFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Acts only when a profile is cached and its email is unconfirmed. Accepting the dialog sends
     * an EmailConfirmationRequest, and the main-thread callbacks show a "sent" toast, a server
     * error or a no-network toast.
     */
    public void emailCheck() {
        ProfileResponse profile = Data.get(Path.PROFILE);
        if (profile != null && !profile.getConfirmedAccounts().isEmail()) {
            new WarningDialog().setText(R.string.send_confirmation_email)
                    .setAcceptClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Corretto.send(new EmailConfirmationRequest(), new UiCallback() {
                                @Override
                                public void onSuccessMainThread(Object response) {
                                    Toast.makeText(App.getInstance(), R.string.sent,
                                            Toast.LENGTH_SHORT).show();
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
                    }).show(getFragmentManager());
        }
    }

    private void showProfile() {
        startActivity(ProfileActivity.buildIntent(getContext()));
    }

    private void showToBoxApplication() {
        IntentStarter.openOrInstall(App.getInstance(), "com.gartefen.app");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    TextView aboutTextView;

    TextView webTextView;

    TextView feedbackTextView;

    TextView offerTextView;

    View logoutImageView;

    /**
     * Opens the fixed web address in a browser.
     */
    void showWebVersion() {
        IntentStarter.openPageInBrowser(getActivity(), "http://shop.example/");
    }

    /**
     * The mail subject is the app name plus " build " plus the version code, e.g. "Shop build 34",
     * with an empty body.
     */
    void showFeedback() {
        IntentStarter.sendEmail(getActivity(), "support@shop.example",
                App.getInstance().getAppName() + " build " + App.getInstance().getVersionCode(), "");
    }

    void showOffer() {
        IntentStarter.openPageInBrowser(getActivity(), getString(R.string.offer_link));
    }

    /**
     * Runs only when logged in. The button stays disabled until Credentials.logout reports back,
     * so repeated taps cannot start a second logout. The callback's Boolean is ignored, and the
     * activity is finished only if the fragment is still attached.
     */
    void logout() {
        if (Credentials.isLoggedIn()) {
            logoutImageView.setEnabled(false);
            Credentials.logout(new Consumer<Boolean>() {
                @Override
                public void consume(Boolean arg) {
                    logoutImageView.setEnabled(true);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Opens the about_link string resource in a browser.
     */
    void showAbout() {
        IntentStarter.openPageInBrowser(getActivity(), getString(R.string.about_link));
    }
}
