/*
 * First step of changing the phone number. The user picks a country and types a number, and
 * onGetCodeClick asks the server through Corretto for a CHANGE_PHONE confirmation code. A
 * CountryPicker dialog opens when the country name or dial code field is tapped. It rewrites those
 * two fields and the length limit of the phone field. On success, the returned token, the number
 * as typed with its dial code, and the old phone from the arguments go to
 * ChangePhoneSecondFragment, which is added on top in the same container.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gartefen.main.R;
import com.gartefen.main.dialog.CountryPicker;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.CountryPickerListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.Locale;

public class ChangePhoneFragment extends Fragment {

    private static final String ARG_PHONE = "phone";

    /**
     * Read from the arguments in onCreate and passed unchanged to the second step. It stays null
     * when the fragment has no arguments.
     */
    private String mOldPhone;

    EditText phoneEditText;

    EditText countryName;

    EditText dealCode;

    public static ChangePhoneFragment newInstance(String phone) {
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    public ChangePhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOldPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_phone_first, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        countryName = (EditText) rootView.findViewById(R.id.countryName);
        dealCode = (EditText) rootView.findViewById(R.id.dealCode);
        phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });

        // One picker is created per view creation. The single listener l opens it from both the
        // country name and the dial code field.
        final CountryPicker picker = new CountryPicker(getActivity());
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        };

        // The starting country is fixed. Its name comes from Locale in the device's display
        // language, and the phone field is limited to 10 characters for it.
        String country = "RU";
        Locale loc = new Locale("", country);
        countryName.setText(loc.getDisplayCountry());
        if (country.equals("RU")) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(10);
            phoneEditText.setFilters(fArray);
        }

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                if (code.equals("RU")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(10);
                    phoneEditText.setFilters(fArray);

                } else {
                    InputFilter[] fArray = new InputFilter[0];
                    phoneEditText.setFilters(fArray);

                }

                countryName.setText(name);
                dealCode.setText(dialCode);
                picker.dismiss();
            }
        });

        countryName.setOnClickListener(l);
        dealCode.setOnClickListener(l);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardHelper.showKeyboard(phoneEditText);
    }

    public void onGetCodeClick() {
        // The dial code and the number are joined as typed. For example, "+7" and "9123456789"
        // give "+79123456789". This unstripped form is what the second step receives and shows.
        final String phone =  dealCode.getText().toString() + phoneEditText.getText().toString();
        // Only digits are sent, so "+79123456789" goes out as "79123456789".
        Corretto.sendAsync(new PhoneCodeRequest(phone.replaceAll("[^0-9]", ""), "CHANGE_PHONE"), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object object) {
                phoneEditText.setEnabled(true);
                String token = ((CodeResponse) object).getToken();
                // commitAllowingStateLoss lets the transaction go through even if the activity has
                // already saved its state by the time the callback runs. The token, the typed
                // phone and the old phone become the new fragment's arguments.
                getFragmentManager().beginTransaction().add(R.id.container,
                        ChangePhoneSecondFragment.newInstance(token, phone, mOldPhone)).
                        addToBackStack(PasswordResetSecondFragment.class.getSimpleName()).commitAllowingStateLoss();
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
        // The field is disabled right after the request is queued. Each of the three callbacks
        // re-enables it.
        phoneEditText.setEnabled(false);
    }

}
