/*
 * Hosts WithdrawFragment in the container of activity_withdraw. buildIntent gives the explicit
 * intent that callers use to open this screen.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.WithdrawFragment;

/**
 * Seller payout screen opened from the balance: withdrawal details and the withdraw request.
 */
public class WithdrawActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, WithdrawActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // A recreated activity gets its fragment back from the fragment manager. Adding a new one
        // then would replace it and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WithdrawFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
