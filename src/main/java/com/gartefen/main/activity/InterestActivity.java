/*
 * Opens the interest screen and chooses between filling in a profile and picking interests. The
 * choice rests on gender, birthday and interest values read from Data when the activity is
 * created.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.InterestFragment;
import com.gartefen.main.fragment.InterestSelectionFragment;
import com.gartefen.main.model.Gender;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.util.Set;
import java.util.UUID;

public class InterestActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, InterestActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewHelper.setToolbar(this, toolbar);
        Gender gender = Data.get(Path.GENDER);
        String birthday = Data.get(Path.BIRTHDAY);
        Set<UUID> interest = Data.get(Path.INTEREST);

        // All three values must be present and the interest set must be non-empty. For example, a
        // stored gender and birthday with an empty set still counts as not set.
        boolean isSet = gender != null && birthday != null && interest != null && !interest.isEmpty();

        // An incomplete profile goes to InterestFragment. A complete one goes straight to
        // InterestSelectionFragment, created with false.
        if (!isSet) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, InterestFragment.newInstance())
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, InterestSelectionFragment.newInstance(false))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
