package com.gartefen.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SearchAddressFragment;

/**
 * Address search opened by the location pickers. SearchAddressFragment writes the choice into
 * the pending address action in UserStorage and closes the screen; the caller reads it on resume.
 */
public class SearchAddressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SearchAddressFragment())
                    .commitAllowingStateLoss();
        }
    }
}
