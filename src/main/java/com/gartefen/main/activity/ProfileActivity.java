package com.gartefen.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ProfileFragment;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;

public class ProfileActivity extends AppCompatActivity {

    private boolean mActive;

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        return intent;
    }

    @Override
    public void onStop() {
        super.onStop();
        mActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        reloadUi();
    }

    public void hideKeyboard() {
        KeyboardHelper.hideKeyboard(ViewHelper.getRootView(this));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling closes or pops the screen.
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Hides the keyboard and swaps in a fresh ProfileFragment, first removing whatever the
     * container holds. Both commits allow state loss, so either may be dropped if state was
     * already saved.
     */
    public void reloadUi() {
        hideKeyboard();
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (curFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(curFragment).commitAllowingStateLoss();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProfileFragment.newInstance())
                .commitAllowingStateLoss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns this activity typed as a plain Activity.
     */
    public Activity getActivity() {
        return this;
    }

}
