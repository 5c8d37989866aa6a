package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SetPhoneFragment;

/**
 * Phone confirmation a seller must pass before a pending action runs; started for result by
 * App.startAuthorization. SetPhoneFragment finishes it with RESULT_OK once the phone is set.
 */
public class SetPhoneActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, SetPhoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SetPhoneFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
