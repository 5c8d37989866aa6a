/*
 * Opens one transaction in a TransactionFragment. The caller's TransactionResponse travels through
 * the intent as a JSON string and is parsed back into an object before the fragment is built.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.TransactionFragment;
import com.gartefen.main.model.response.TransactionResponse;
import com.gartefen.main.util.library.Json;

public class TransactionActivity extends AppCompatActivity {

    private static final String ARG_TRANSACTION = "transaction";

    public static Intent buildIntent(Context context, TransactionResponse transaction) {
        Intent intent = new Intent(context, TransactionActivity.class);
        // Stored as JSON text under ARG_TRANSACTION; onCreate reads the same key and parses it
        // with the same Json helper.
        intent.putExtra(ARG_TRANSACTION, Json.toJson(transaction));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        final TransactionResponse transaction = Json.fromJson(getIntent().getStringExtra(ARG_TRANSACTION), TransactionResponse.class);

        final Fragment fragment = TransactionFragment.newInstance(transaction);
        // commitAllowingStateLoss places the fragment even if the activity state was already
        // saved, but then this change is not kept in that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

    }

}
