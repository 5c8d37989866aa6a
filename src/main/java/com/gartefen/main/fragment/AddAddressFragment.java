/*
 * Screen for adding or editing a delivery address. getAddress stores a pending AddressAction in
 * UserStorage and pushes a new fragment, and onCreateView reads that action back to prefill name
 * and phone and to look up a suggestion. Query text flows through the debouncer into suggestion
 * requests, and set copies the applied suggestion's postal code, country, city and line into
 * fields. On save these and the edit texts form a SimpleLocation that check validates; anonymous
 * users get it stored locally, while others send it to the server and patch the cached profile's
 * address list.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchView;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.adapter.SuggestionsAdapter;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.model.address.AddressSuggestionRequest;
import com.gartefen.main.model.request.profile.UpdateProfileAddressRequest;
import com.gartefen.main.model.response.AddressSuggestionResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.UpdateAddressResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import xyz.truenight.utils.Debouncer;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Tracer;

/**
 * Class is used to add delivery address
 */
public class AddAddressFragment extends Fragment {
    @BindView(R.id.searchView) SearchView searchView;
    @BindView(R.id.nameEditText) RegularEditText nameEditText;
    @BindView(R.id.phoneEditText) RegularEditText phoneEditText;
    @BindView(R.id.cancelButton) Button cancelButton;
    @BindView(R.id.saveButton) Button saveButton;
    @BindView(R.id.errorTextView) TextView errorTextView;
    /**
     * Starts as an empty string, not null; set and updateFields overwrite it, and a failed country
     * lookup leaves it null.
     */
    private String countryCode = "";
    /**
     * These four hold the parts of the last suggestion applied by set and stay null until one
     * arrives.
     */
    private String address;
    private String country;
    private String postal;
    private String city;

    private Debouncer<String> updater;
    /**
     * Maps each country's display name in the default locale to its ISO code, e.g. "Germany" to
     * "DE" under an English locale, so that country names in suggestions can be turned into codes.
     */
    private HashMap<String, String> countries;
    /**
     * Last suggestion passed to set; check refuses to save while it is null or below house level.
     */
    private AddressSuggestionResponse.Suggestion mCurrentSuggestion;
    private SuggestionsAdapter mSuggestionsAdapter;

    /**
     * Method is used to open the screen for adding or editing a delivery address
     *
     * @param fragment A fragment whose fragment manager shows the screen
     * @param address  Address to edit
     * @param position Position in the list which subject to editing
     */
    public static void getAddress(Fragment fragment, Address address, int position) {
        // add keeps the caller's fragment underneath, and addToBackStack lets onBackPressed pop
        // this screen; commitAllowingStateLoss commits even after state is saved, so the
        // transaction can be lost on restore.
        fragment.getFragmentManager().beginTransaction()
                .add(R.id.container, newInstance(position, address))
                .addToBackStack(AddAddressFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private static Fragment newInstance(int position, Address address) {
        // Any position above -1 means edit: position 0 or 2 gives EDIT, and -1 gives ADD.
        AddressAction.Action action = position > -1 ? AddressAction.Action.EDIT : AddressAction.Action.ADD;
        // The fragment gets no arguments. The action is shared through UserStorage, where
        // updateFields, check and getLocationFromFields read it, so it must be stored before the
        // view is created.
        UserStorage.setPendingAddressAction(new AddressAction(action, address, position));
        return new AddAddressFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countries = new HashMap<>();
        for (String iso : Locale.getISOCountries()) {
            Locale l = new Locale("", iso);
            countries.put(l.getDisplayCountry(), iso);
        }
        // The consumer receives text passed to updater.update and sends it as an address
        // suggestion request; failures are ignored.
        updater = new Debouncer<>(700L, new Consumer<String>() {
            @Override
            public void consume(String data) {
                Corretto.send(new AddressSuggestionRequest(data), new UiCallback<AddressSuggestionResponse>() {
                    @Override
                    public void onSuccessMainThread(AddressSuggestionResponse response) {
                        set(Utils.first(response.getSuggestionList()));
                        // The adapter is created in onCreateView, so a response that arrives
                        // before then finds it null.
                        if (mSuggestionsAdapter != null)
                            mSuggestionsAdapter.changeDataSet(response.getSuggestionList());
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_delivery_address, container, false);
        ButterKnife.bind(this, rootView);
        searchView.setArrowOnly(false);
        searchView.setHint(R.string.address_search_hint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling; only text
                // changes drive requests.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                updater.update(newText);
                return true;
            }
        });
        searchView.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                KeyboardHelper.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
        // The adapter is kept in a field so that the item listener and the debounced callback
        // refresh the same list.
        searchView.setAdapter(mSuggestionsAdapter = new SuggestionsAdapter(getContext()));
        mSuggestionsAdapter.addOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tapped item replaces whatever the debounced response applied, and its value is
                // written back into the query.
                AddressSuggestionResponse.Suggestion item = mSuggestionsAdapter.getItemAt(position);
                set(item);
                searchView.setQuery(item.getValue() + " ", false);
            }
        });
        ViewHelper.setEmptyWarningListener(phoneEditText);
        ViewHelper.setEmptyWarningListener(nameEditText);
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        updateFields();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled against repeated taps. Each branch of selectLocation and sendAddress
                // enables it again: failed validation, the anonymous save, and both server
                // replies.
                saveButton.setEnabled(false);
                selectLocation();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(ViewHelper.getRootView(getActivity()));
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * An empty suggestion list gives a null item, which leaves the fields as they are.
     */
    private void set(AddressSuggestionResponse.Suggestion item) {
        if (item == null)
            return;
        mCurrentSuggestion = item;
        AddressSuggestionResponse.Data data = item.getData();
        errorTextView.setText(getErrorText(data));
        // Fias level above 7 without a flat gets yellow as a hint; everything else gets red. For
        // example, level 8 with no flat gives yellow with the flat hint, level 5 gives red asking
        // for a house, and level 8 with a flat shows no text.
        if (Utils.isEmpty(data.getFlatWithType()) && data.getFiasLevel() > 7) {
            errorTextView.setTextColor(ViewHelper.getColor(R.color.yellow));
        } else {
            errorTextView.setTextColor(ViewHelper.getColor(R.color.red));
        }
        postal = data.getPostalCode();
        country = data.getCountry();
        // Looks up the display name in countries; a name missing from the default locale's list
        // gives null, which check later reports as a missing country.
        countryCode = fromCountry(data.getCountry());
        city = data.getCityWithType();
        address = data.getAddress();
    }

    /**
     * Levels 8 and up with no flat suggest adding one, and levels below 8 demand a house. A
     * level-8 address that has a flat returns null, which clears the text.
     */
    private String getErrorText(AddressSuggestionResponse.Data data) {
        if (data.getFiasLevel() >= 8 && Utils.isEmpty(data.getFlatWithType())) {
            return ViewHelper.getString(R.string.you_can_enter_flat);
        } else if (data.getFiasLevel() < 8) {
            return ViewHelper.getString(R.string.you_should_enter_house);
        }
        return null;
    }

    private String fromCountry(String country) {
        return countries.get(country);
    }

    /**
     * This method represents logic of selecting address.
     */
    public void selectLocation() {
        SimpleLocation location = getLocationFromFields();
        Tracer.print("address = " + location);

        // check returns true when something is missing, so this branch enables saving again and
        // stays on the screen.
        if (check(location)) {
            saveButton.setEnabled(true);
        } else {
            KeyboardHelper.hideKeyboard(ViewHelper.getRootView(getActivity()));
            Tracer.print("address = " + location.line);
            final Address newAddress = location.getDeliveryAddress();
            // Anonymous users skip the server: the address goes into local data, and name and
            // phone are stored only when none was saved before, so existing values are kept.
            if (Credentials.isAnonymous()) {
                saveButton.setEnabled(true);
                Toast.makeText(App.getInstance(), R.string.your_address_was_updated, Toast.LENGTH_SHORT).show();
                Data.save(newAddress, Path.ANONYMOUS_ADDRESS);
                if (Utils.isEmpty(Data.<String>get(Path.ANONYMOUS_NAME))) {
                    Data.save(newAddress.getFullname(), Path.ANONYMOUS_NAME);
                }
                if (Utils.isEmpty(Data.<String>get(Path.ANONYMOUS_PHONE))) {
                    Data.save(newAddress.getPhone(), Path.ANONYMOUS_PHONE);
                }

                getActivity().onBackPressed();
            } else {
                sendAddress(location, newAddress);
            }
        }
    }

    /**
     * Method is used to send delivery address
     *
     * @param location instance of {@link SimpleLocation}
     * @param address  Obtained delivery address
     */
    public void sendAddress(final SimpleLocation location, final Address address) {
        Corretto.send(new UpdateProfileAddressRequest(address), new UiCallback<UpdateAddressResponse>() {
            @Override
            public void onSuccessMainThread(UpdateAddressResponse data) {
                Toast.makeText(App.getInstance(), R.string.your_address_was_updated, Toast.LENGTH_SHORT).show();
                saveButton.setEnabled(true);
                // A null id marks a new address, which takes its id from the response and is
                // appended to the cached profile; any other address replaces its cached entry.
                if (address.getId() == null) {
                    address.setId(data.getId());
                    addAddress(address);
                } else {
                    updateAddress(address);
                }
                location.setAddressId(address.getIdFullData());
                getActivity().onBackPressed();
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                saveButton.setEnabled(true);
                // On failure the error is shown and the screen stays open with saving enabled.
                AlertHelper.serverErrorHandle(response);
            }
        });
    }

    /**
     * This method allows to add a new delivery address to address list in the profile data
     *
     * @param newAddress New delivery address
     */
    public void addAddress(final Address newAddress) {
        // The modifier receives the cached profile at Path.PROFILE and returns it with the address
        // appended to the end of its list.
        Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
            @Override
            public ProfileResponse onModify(ProfileResponse arg) {
                arg.getAddressList().add(newAddress);
                return arg;
            }
        });
    }

    /**
     * This method allows to perform a change of the existing delivery address data in the profile
     *
     * @param newAddress New delivery address
     */
    public void updateAddress(final Address newAddress) {
        Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
            @Override
            public ProfileResponse onModify(ProfileResponse arg) {
                // replace finds the old entry through Address.equals, so the edited address must
                // match it under that equality.
                replace(arg.getAddressList(), newAddress);
                return arg;
            }
        });
    }

    /**
     * Checks for emptiness of address fields
     *
     * @param location instance of {@link SimpleLocation}
     * @return True if any of the fields is not completed, false if all fields are filled
     */
    public boolean check(SimpleLocation location) {
        // Rules run in order and only the first failure is toasted: suggestion chosen, house
        // level, name, phone, postal code, country code, city, then line. Failures on name and
        // phone also open the keyboard on that field.
        if (mCurrentSuggestion == null) {
            AlertHelper.toast(R.string.select_address);
        } else if (mCurrentSuggestion.getData().getFiasLevel() < 8) {
            AlertHelper.toast(R.string.enter_house_number);
        } else if (Utils.safe(location.recipientName).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_full_name);
            KeyboardHelper.showKeyboard(nameEditText);
        } else if (Utils.safe(location.recipientPhone).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_phone);
            KeyboardHelper.showKeyboard(phoneEditText);
        } else if (Utils.safe(location.postal).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_postal);
        } else if (Utils.safe(location.countryCode).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_country);
        } else if (Utils.safe(location.city).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_city);
        } else if (Utils.safe(location.line).trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_address);
        } else {
            // On success check also fills an empty title: editing position 2 gives the
            // address_number_val text with "2", and adding gives the hint_address text. The result
            // is inverted, so false means valid.
            if (Utils.safe(location.title).trim().isEmpty()) {
                int position = UserStorage.getPendingAddressAction().getPosition();
                if (position != -1) {
                    location.title = getString(R.string.address_number_val, String.valueOf(position));
                } else {
                    location.title = getString(R.string.hint_address);
                }
            }
            return false;
        }
        return true;
    }

    private void replace(List<Address> addressList, Address newAddress) {
        // Keeps the entry's place: an address found at index 3 is removed and the new object is
        // put back at 3.
        int position = addressList.indexOf(newAddress);
        addressList.remove(newAddress);
        addressList.add(position, newAddress);
    }

    @NonNull
    private SimpleLocation getLocationFromFields() {
        SimpleLocation location = new SimpleLocation();
        // Starts from the pending action's location, then overwrites the address parts with
        // suggestion data and name and phone with the edit texts; every other value comes from the
        // pending location.
        location.set(UserStorage.getPendingAddressAction().getLocation());
        location.line = address;
        location.postal = postal;
        location.country = country;
        location.countryCode = countryCode;
        location.city = city;
        location.recipientPhone = phoneEditText.getText().toString();
        location.recipientName = nameEditText.getText().toString();
        return location;
    }

    private void updateFields() {
        // With no stored location the fields stay empty and no request is sent.
        SimpleLocation location = UserStorage.getPendingAddressAction().getLocation();
        if (location != null) {
            countryCode = Utils.ifOnly(!TextUtils.isEmpty(location.countryCode), location.countryCode);
            if (!TextUtils.isEmpty(location.recipientPhone)) {
                phoneEditText.setText(location.recipientPhone);
            }
            if (!TextUtils.isEmpty(location.recipientName)) {
                nameEditText.setText(location.recipientName);
            }
            // The comma goes in only when both city and line are non-empty, e.g. city "Paris" and
            // line "Main 5" give "Paris, Main 5".
            String query = location.city + Utils.ifOnly(!Utils.isEmpty(location.city) && !Utils.isEmpty(location.line), ", ") + location.line;
            searchView.setQuery(query, false);

            // The prefilled query is looked up right away, without the debouncer, so an edited
            // address gets a current suggestion and passes check without retyping; the suggestion
            // list itself is not refreshed.
            Corretto.send(new AddressSuggestionRequest(query), new UiCallback<AddressSuggestionResponse>() {
                @Override
                public void onSuccessMainThread(AddressSuggestionResponse response) {
                    set(Utils.first(response.getSuggestionList()));
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {

                }
            });
        }
    }
}
