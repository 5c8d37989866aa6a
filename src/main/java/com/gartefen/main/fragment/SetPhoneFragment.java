/*
 * Walks the user through changing the account phone number in two steps on one screen. First, the
 * typed number, prefixed with the picked dial code and reduced to digits, is sent in a code
 * request whose reply carries a token. A four-digit code field then appears, and filling it sends
 * the number, token and code together. On success the cached profile phone is updated and the host
 * activity finishes with RESULT_OK. A one-minute countdown, driven by App tick callbacks
 * registered in setDelay, shows the remaining seconds and then reveals the resend button, while
 * editing the number or picking another country returns the screen to the first step and stops the
 * countdown.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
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
import com.gartefen.main.model.request.authorization.ChangePhoneRequest;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.CountryPickerListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.Locale;

public class SetPhoneFragment extends Fragment implements App.OnTickListener {

  /**
   * Shows the dial code of the selected country with its flag on the left; its text is the prefix
   * of every number sent, and tapping it opens the country picker.
   */
  TextView dealCode;
  EditText phoneEditText;
  Button nextButton;
  TextView againButton;
  TextView againTextView;
  private EditText codeEditText;
  private TextView titleTextView;

  /**
   * Token from the latest code request reply; it is sent back with the entered code and replaced
   * each time a code is requested again.
   */
  private String mToken;

  public static SetPhoneFragment newInstance() {
    SetPhoneFragment fragment = new SetPhoneFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_password_reset_first, container, false);

    titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
    titleTextView.setText(R.string.change_phone);

    Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
    ViewHelper.setToolbar(getActivity(), mainToolbar);

    dealCode = (TextView) rootView.findViewById(R.id.dealCode);
    phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
    nextButton = (Button) rootView.findViewById(R.id.nextButton);
    againButton = (TextView) rootView.findViewById(R.id.againButton);
    againTextView = (TextView) rootView.findViewById(R.id.againTextView);
    codeEditText = (EditText) rootView.findViewById(R.id.codeEditText);

    phoneEditText.requestFocus();

    // The block below starts with RU selected by setting its length filter and flag; dealCode
    // keeps whatever text the layout gives it until a country is picked.
    final CountryPicker picker = new CountryPicker(getActivity());
    {
      String currencyCode = "RU";
      updateCountry(currencyCode);
      picker.setListener(new CountryPickerListener() {
        @Override
        public void onSelectCountry(String name, String code, String dialCode) {

          // Picking a country replaces the dial code, adjusts the input limit and flag, and drops
          // back to the first step, since any code already requested was for the old number.
          dealCode.setText(dialCode);
          updateCountry(code);
          updateStateToDefault();
          picker.dismiss();

        }
      });
    }

    dealCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        picker.show();

      }
    });

    phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the number makes a requested code stale, so the screen returns to the first
        // step.
        updateStateToDefault();
      }
    });

    final View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Dial code and number are joined and every non-digit removed, e.g. "+7" and "912
        // 345-67-89" give "79123456789"; the same expression in the code and resend handlers keeps
        // all three requests on the same string.
        final String phone =
            (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]",
                "");

        //Если введена пустая строка и при нажатии на кнопку "продолжить"
        if (phoneEditText.getText().toString().isEmpty()) {
          AlertHelper.toast(R.string.error_empty_field);
          phoneEditText.setError("wrong_input");//найти текст ошибки
          phoneEditText.requestFocus();
        } else {

          // Disabled while the request is in flight so repeated taps do not send several code
          // requests; both callbacks enable it again.
          nextButton.setEnabled(false);

          Corretto.sendAsync(new PhoneCodeRequest(phone, "CHANGE_PHONE"),
              new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {

                  nextButton.setEnabled(true);
                  // On success the next button is hidden and the code field shown, moving to the
                  // second step, and the resend countdown starts.
                  mToken = ((CodeResponse) response).getToken();
                  nextButton.setVisibility(View.GONE);
                  codeEditText.setVisibility(View.VISIBLE);
                  codeEditText.requestFocus();
                  setDelay();
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {

                  AlertHelper.serverErrorHandle(response);
                  nextButton.setEnabled(true);

                }
              });
        }
      }
    };

    codeEditText.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Fires only when the text is exactly four characters, so the request goes out as the last
        // digit is typed; clearing the field in updateStateToDefault gives length zero and sends
        // nothing.
        if (s.length() == 4) {

          final String code = s.toString();
          final String finalPhone =
              (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]",
                  "");

          // Pairs the entered code with mToken from the latest code request and the same
          // digits-only number.
          Corretto.send(new ChangePhoneRequest(finalPhone, mToken, code), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {

              // Writes the new number into the cached profile so screens reading Path.PROFILE see
              // it without reloading.
              Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                @Override
                public ProfileResponse onModify(ProfileResponse arg) {
                  arg.setPhone(finalPhone);
                  return arg;
                }
              });

              Corretto.session(new Runnable() {
                @Override
                public void run() {
                  // The fragment may be detached by the time this runs, so the activity is checked
                  // before it is finished with RESULT_OK.
                  if (getActivity() != null) {
                    phoneEditText.setEnabled(true);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                  }
                }
              });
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

    againButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Requests a new code for the current number and restarts the countdown at once, before
        // the reply arrives; the number field stays disabled until one of the three callbacks
        // enables it, so the number cannot change while this request is pending.
        final String phone =
            (dealCode.getText().toString() + phoneEditText.getText().toString()).replaceAll("[^0-9]",
                "");

        Corretto.sendAsync(new PhoneCodeRequest(phone, "CHANGE_PHONE"),
            new UiCallback() {

              @Override
              public void onSuccessMainThread(Object response) {

                phoneEditText.setEnabled(true);
                // Codes entered from now on are sent with this newer token.
                mToken = ((CodeResponse) response).getToken();
              }

              @Override
              public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
                phoneEditText.setEnabled(true);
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

    phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The keyboard Done action acts as a tap on the next button, but only in the first step
        // while no request is pending; otherwise false lets the default Done handling run.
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
   * Returns to the first step: next button shown, resend controls and code field hidden, code
   * cleared and the countdown stopped by unregistering from App ticks.
   */
  public void updateStateToDefault() {

    nextButton.setVisibility(View.VISIBLE);
    againButton.setVisibility(View.GONE);
    againTextView.setVisibility(View.GONE);
    codeEditText.setVisibility(View.GONE);
    codeEditText.setText(null);
    App.removeOnTickListener(this);

  }

  public void updateCountry(String isoCode) {

    updateEditFilter(isoCode);
    // E.g. "RU" becomes "flag_ru", the drawable name setFlag looks up; the ENGLISH locale keeps
    // lower-casing independent of the device language.
    String flagDrawableResID =
        "flag_" + isoCode.toLowerCase(java.util.Locale.ENGLISH);
    setFlag(flagDrawableResID);
  }

  /**
   * setFilters replaces all filters, so RU caps input at 10 characters and any other country's
   * empty array removes that cap again.
   */
  public void updateEditFilter(final String isoCode) {
    if (isoCode.equals("RU")) {
      final int maxLength = 10;
      InputFilter[] fArray = new InputFilter[1];
      fArray[0] = new InputFilter.LengthFilter(maxLength);
      phoneEditText.setFilters(fArray);
    } else {
      InputFilter[] fArray = new InputFilter[0];
      phoneEditText.setFilters(fArray);
    }
  }

  public void setFlag(String mDrawableName) {

    ViewHelper.setDrawableLeft(dealCode, IdealityUtils.getResId(mDrawableName));
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private long mStartMillis;
  /**
   * Countdown length of 60 000 ms before the resend button appears.
   */
  private static final long DELAY = 1000 * 60;

  /**
   * Starts or restarts the countdown: hides resend, records the start time and registers this
   * fragment for App ticks again so timing runs from the new mStartMillis.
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
   * Posts to the main looper because views may only be changed there; shows whole seconds left,
   * e.g. 15 400 ms elapsed gives (60000 - 15400) / 1000 = 44 after integer truncation.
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
          againTextView.setText(App.getInstance()
              .getString(R.string.request_code_text, (int) ((DELAY - (currentMillis - mStartMillis))
                  / 1000)));
        }
      }
    });
  }

  /**
   * Becomes true once a full minute has passed since mStartMillis, which tells App the countdown
   * is over.
   */
  @Override
  public boolean isCancel(long currentMillis) {
    return currentMillis - mStartMillis >= DELAY;
  }

  /**
   * The countdown is never interrupted early; it ends through isCancel or when
   * updateStateToDefault unregisters it.
   */
  @Override
  public boolean isInterrupted(long currentMillis) {
    return false;
  }

  /**
   * When the countdown ends, the seconds text gives way to the resend button, again on the main
   * thread and only while attached.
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
