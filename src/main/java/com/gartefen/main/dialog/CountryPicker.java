/*
 * Builds a dialog that lists a fixed table of countries. Each country is named in the default
 * locale and sorted with that locale's collator. Each row shows a flag found by resource name, the
 * country's name and its dial code. The sorted list is built once in the constructor and shared by
 * the adapter and the click handler, so a tapped position maps straight to its country. Taps do
 * nothing until setListener has been called.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.util.CountryPickerListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dial-code picker: a list of countries with their flag, name and dial code. A tap reports the
 * country to the listener; the listener dismisses the dialog.
 */
public class CountryPicker extends Dialog {

    /**
     * ISO 3166 alpha-2 code and dial code of every country offered.
     */
    private static final String[][] COUNTRIES = {
            {"RU", "+7"},
            {"KZ", "+7"},
            {"UA", "+380"},
            {"BY", "+375"},
            {"UZ", "+998"},
            {"KG", "+996"},
            {"TJ", "+992"},
            {"TM", "+993"},
            {"AM", "+374"},
            {"AZ", "+994"},
            {"GE", "+995"},
            {"MD", "+373"},
            {"EE", "+372"},
            {"LV", "+371"},
            {"LT", "+370"},
            {"CN", "+86"},
            {"HK", "+852"},
            {"TW", "+886"},
            {"MN", "+976"},
            {"KR", "+82"},
            {"JP", "+81"},
            {"US", "+1"},
            {"GB", "+44"},
            {"DE", "+49"},
            {"FR", "+33"},
            {"IT", "+39"},
            {"ES", "+34"},
            {"PL", "+48"},
            {"FI", "+358"},
            {"TR", "+90"},
            {"IL", "+972"},
    };

    /**
     * Read on each click, so it can be set at any time before the user taps.
     */
    private CountryPickerListener mListener;

    public CountryPicker(FragmentActivity activity) {
        super(activity);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country_picker_dialog);
        // The adapter and the click handler use this same sorted list, which keeps list positions
        // and countries in step.
        final List<Country> countries = getCountries();
        ListView listView = (ListView) findViewById(R.id.countryListView);
        listView.setAdapter(new CountryAdapter(countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes the sorted list, not COUNTRIES. For example, RU and KZ
                    // share +7 and each lands wherever its localized name sorts.
                    Country country = countries.get(position);
                    // Reports the localized name, ISO code and dial code, in that order.
                    mListener.onSelectCountry(country.mName, country.mCode, country.mDialCode);
                }
            }
        });
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    /**
     * Countries named in the device language, sorted by name.
     */
    private static List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            // A Locale with an empty language and only a region gives that region's name in the
            // default locale. For example, "DE" shows as "Germany" under English.
            String name = new Locale("", country[0]).getDisplayCountry();
            countries.add(new Country(name, country[0], country[1]));
        }
        // The default locale's collator orders names by that language's rules instead of by raw
        // UTF-16 code units, which String.compareTo would use.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                return collator.compare(lhs.mName, rhs.mName);
            }
        });
        return countries;
    }

    /**
     * The flag drawable named flag_[iso2], or 0 when there is none.
     */
    private static int getFlagResId(Context context, String code) {
        // getIdentifier returns 0 when no drawable has that name. Lowercasing with Locale.ENGLISH
        // avoids Turkish case rules, which would turn "IT" into a dotless "ıt".
        return context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH),
                "drawable", context.getPackageName());
    }

    private static class Country {
        private final String mName;
        private final String mCode;
        private final String mDialCode;

        Country(String name, String code, String dialCode) {
            mName = name;
            mCode = code;
            mDialCode = dialCode;
        }
    }

    private static class CountryAdapter extends BaseAdapter {
        private final List<Country> mCountries;

        CountryAdapter(List<Country> countries) {
            mCountries = countries;
        }

        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Country getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list never changes after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, and every field is rewritten below so nothing from a
            // previous country remains.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_picker_item, parent, false);
            }
            Country country = getItem(position);
            ImageView flag = (ImageView) view.findViewById(R.id.flagImageView);
            // The lookup by name runs on every bind and is not cached.
            int flagResId = getFlagResId(parent.getContext(), country.mCode);
            if (flagResId != 0) {
                flag.setImageResource(flagResId);
            } else {
                // Clears the image so a recycled row without a flag doesn't keep the previous
                // country's one.
                flag.setImageDrawable(null);
            }
            ((TextView) view.findViewById(R.id.nameTextView)).setText(country.mName);
            ((TextView) view.findViewById(R.id.dialCodeTextView)).setText(country.mDialCode);
            return view;
        }
    }
}
