/*
 * Lets the user search for an address and pick one result as the location of the pending address
 * action. Each change of query text runs SuggestionsFilter, which geocodes the text on Filter's
 * worker thread, sorts the results by distance from the device location and hands them to the list
 * adapter on the UI thread. Tapping a result copies its line into the search box and records it as
 * mSelectedLocation. The action button is enabled only while the query text equals that line.
 * Pressing the button writes the choice into a copy of the pending action in UserStorage and
 * leaves through back navigation.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import com.gartefen.main.R;
import com.gartefen.main.adapter.LocationListAdapter;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.GoogleGeocoder;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.ViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("deprecation")
public class SearchAddressFragment extends Fragment implements View.OnClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, Filter.FilterListener {

    SearchView searchView;
    ListView list;
    FloatingActionButton selectLocationActionButton;
    private LocationListAdapter mAdapter;

    private SuggestionsFilter mSuggestionsFilter = new SuggestionsFilter();

    /**
     * Result last tapped in the list. It stays null until a tap, and while it is null
     * selectLocation leaves the stored action unchanged.
     */
    private SimpleLocation mSelectedLocation;

    /**
     * Builds a new action from the pending one, sets its location to the chosen result and stores
     * it back in UserStorage. Back navigation runs whether or not anything was chosen.
     */
    public void selectLocation(){
        if (mSelectedLocation !=null) {
            AddressAction action = new AddressAction(UserStorage.getPendingAddressAction());
            action.getLocation().set(mSelectedLocation);
            UserStorage.setPendingAddressAction(action);
        }
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_address, container, false);

        list = (ListView) rootView.findViewById(R.id.list);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);

        selectLocationActionButton = (FloatingActionButton) rootView.findViewById(R.id.selectLocationActionButton);
        selectLocationActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
        rootView.findViewById(R.id.cancelSearchTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        setupSearchView();


        mAdapter = new LocationListAdapter(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleLocation item = mAdapter.getItem(position);
                // The selection is recorded before the query text is replaced, so the enable check
                // below compares the new text against this result.
                mSelectedLocation = item;
                searchView.setQuery(mSelectedLocation.line, false);
                updateEnableButton(searchView.getQuery().toString());
            }
        });


        // Prefills the box with the pending action's current location line. mSelectedLocation is
        // not set here, so the button stays disabled until the user taps a result.
        SimpleLocation location = new AddressAction(UserStorage.getPendingAddressAction()).getLocation();
        if (location != null) {
            searchView.setQuery(location.line, false);
        }
        // The button starts hidden, and FloatingActionButton.show() runs 200 ms later through a
        // Handler on the thread that creates the view.
        selectLocationActionButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectLocationActionButton.show();
            }
        }, 200);
        return rootView;
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(this);
        searchView.setOnCloseListener(this);
        ViewHelper.setUpSearchView(searchView, R.string.enter_the_address);
        // Expands the search field at once instead of leaving only the search icon.
        searchView.setIconified(false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onClose() {
        // Returning true consumes the close event, so SearchView skips its own close handling.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView; the list already follows every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSuggestionsFilter.filter(newText);
        updateEnableButton(newText);
        return true;
    }

    /**
     * Enables the button only for non-empty text equal to the selected line. With no selection the
     * dereference throws, and the catch leaves the button disabled. Example: after tapping a
     * result whose line is "Main St 5", typing one more character makes the texts differ and
     * disables the button again.
     */
    private void updateEnableButton(String newText) {
        boolean enable;
        try {
            enable = !newText.isEmpty() && newText.equals(mSelectedLocation.line);
        } catch (Exception e) {
            enable = false;
        }
        selectLocationActionButton.setEnabled(enable);
    }

    @Override
    public void onFilterComplete(int count) {
    }

    public void cancelSearch() {
        getActivity().onBackPressed();
    }


    private class SuggestionsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence query) {
            FilterResults result = new FilterResults();
            ArrayList<SimpleLocation> filteredList = GoogleGeocoder.getLocations(GoogleGeocoder.geocodeTen(query.toString()));
            final SimpleLocation location = LocationHelper.getMyLocation(getActivity());
            Collections.sort(filteredList,new Comparator<SimpleLocation>() {
                @Override
                public int compare(SimpleLocation lhs, SimpleLocation rhs) {
                    int compareTo = 0;
                    // Without a device location every pair compares equal, and because
                    // Collections.sort is stable the geocoder's order is kept.
                    if (location != null) {
                        Double dl = LocationHelper.distanceBetween(lhs.latitude, lhs.longitude, location.getLatitude(), location.getLongitude());
                        Double dr = LocationHelper.distanceBetween(rhs.latitude, rhs.longitude, location.getLatitude(), location.getLongitude());
                        compareTo = dl.compareTo(dr);
                    }
                    return compareTo;
                }
            });
            result.values = filteredList;
            result.count = filteredList.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the adapter's rows with the sorted list built in
            // performFiltering.
            mAdapter.update((ArrayList<SimpleLocation>) results.values);
        }
    }


    /**
     * Performs a blocking request on the calling thread and returns the response body decoded as
     * UTF-8. It returns null when building the URL, connecting or reading throws an IOException.
     */
    public static String getStringFromURL(String src) {
        String string = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            string = streamToString(input);
        } catch (IOException ignored) {

        }
        return string;
    }

    /**
     * Copies the stream into a string in chunks of 1024 chars, decoded as UTF-8. The finally block
     * closes the stream even when reading fails and drops any error from close, while a read error
     * still propagates to the caller.
     */
    public static String streamToString(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return writer.toString();
    }
}
