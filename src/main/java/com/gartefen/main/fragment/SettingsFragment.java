/*
 * Builds the settings screen: about, offer and web page links, a feedback email, an update-check
 * switch, a version line, a rating bar and a login/logout entry, each wired to IntentStarter,
 * CommonStorage or Credentials. Most rows only start another activity, while the update switch and
 * the rating bar write straight to CommonStorage. The login/logout label is refreshed in onResume
 * because the login state can change while another screen is in front.
 */
package com.gartefen.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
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

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.interfaces.Consumer;

public class SettingsFragment extends Fragment {

  TextView logoutTextView;
  TextView aboutTextView;
  TextView aboutLabel;
  TextView webTextView;
  TextView feedbackTextView;
  TextView offerTextView;

  public static SettingsFragment newInstance() {
    SettingsFragment fragment = new SettingsFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

    Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
    ViewHelper.setToolbar(getActivity(), mainToolbar);

    aboutTextView = (TextView) rootView.findViewById(R.id.aboutTextView);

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

    // The update-check switch is hidden in the Google Play build; otherwise it shows and writes
    // the stored CommonStorage flag.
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

    logoutTextView = (TextView) rootView.findViewById(R.id.logout);
    logoutTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        logout();
      }
    });

    aboutLabel = (TextView) rootView.findViewById(R.id.aboutLabel);
    aboutLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAbout();
      }
    });

    // Version line, e.g. version name "1.0" and code 5 in a debug build give "v1.0 build 5 debug "
    // followed by the device id; tapping it copies only the device id to the clipboard.
    aboutTextView.setText(String.format("v%s build %d %s", App.getInstance().getVersionName(),
        App.getInstance().getVersionCode(),
        (App.getInstance().isDebug() ? "debug " : "") + DeviceInfo.getDeviceId()));

    aboutTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        ClipboardManager clipboard =
            (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Device ID", DeviceInfo.getDeviceId());
        clipboard.setPrimaryClip(clip);
      }
    });

    AppCompatRatingBar ratingBarView = (AppCompatRatingBar) rootView.findViewById(R.id.ratingBar);
    // The stored rating is applied before the listener is attached, so restoring it neither stores
    // it again nor opens email or the store page.
    int ratingValue  = CommonStorage.getRating();
    ratingBarView.setRating(ratingValue);
    ratingBarView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // Only user changes are stored, and the float is truncated, so 3.5 would be saved as 3.
        if (fromUser) {
          CommonStorage.setRating((int) rating);
        }

        // Ratings 1 to 3 open an email with an apology subject and 4 to 5 open the Google Play
        // page; 0, or a value between 3 and 4 such as 3.5, opens nothing.
        if (rating >= 1 && rating <= 3) {

          IntentStarter.sendEmail(
              getActivity(),
              "support@company.example",
              App.getInstance().getString(R.string.low_rating_apology),
              "");

        } else if (rating >= 4 && rating <= 5) {

          IntentStarter.showGooglePlayPage(getActivity());
        }
      }
    });

    return rootView;
  }

  @Override
  public void onResume() {

    super.onResume();
    // Runs on every resume, so returning from an authorization started here shows the new login
    // state.
    updateLogoutButton();
  }

  private void updateLogoutButton() {

    logoutTextView.setText(Credentials.isLoggedIn() ? R.string.logout : R.string.login);
  }

  void showAbout() {

    IntentStarter.openPageInBrowser(getActivity(), getString(R.string.about_link));
  }

  void showWebVersion() {
    IntentStarter.openPageInBrowser(getActivity(), "http://company.example/");
  }

  /**
   * The subject holds the app name and its version code so feedback can be matched to a build.
   */
  void showFeedback() {
    IntentStarter.sendEmail(
        getActivity(),
        "support@company.example",
        App.getInstance().getAppName() + " build " + App.getInstance().getVersionCode(),
        "");
  }

  void showOffer() {
    IntentStarter.openPageInBrowser(getActivity(), getString(R.string.offer_link));
  }

  /**
   * When logged in, the label stays disabled until logout completes so it cannot be tapped twice,
   * and the host activity is then closed if still attached; when logged out the same label starts
   * authorization instead.
   */
  void logout() {

    if (Credentials.isLoggedIn()) {
      logoutTextView.setEnabled(false);

      Credentials.logout(new Consumer<Boolean>() {
        @Override
        public void consume(Boolean isLogged) {

          logoutTextView.setEnabled(true);
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
      });
    } else {

      App.startAuthorization(getActivity(), null);
    }
  }
}
