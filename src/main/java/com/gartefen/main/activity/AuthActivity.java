package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.AuthPreviewFragment;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;

import java.util.List;

/**
 * Sign-in screen, started for result by App.startAuthorization. It opens on the video preview;
 * the login, registration and reset fragments finish it with RESULT_OK once a session is stored,
 * and App.authorizationComplete then runs the pending action.
 */
public class AuthActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // On recreation the fragment manager restores the preview and whatever was added over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AuthPreviewFragment())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The sign-in and registration steps live in the child managers of AuthFragment and
     * RegistrationFragment, so back first steps back inside the topmost of those.
     */
    @Override
    public void onBackPressed() {
        KeyboardHelper.hideKeyboard(ViewHelper.getRootView(this));
        if (!popChildBackStack(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * Pops one entry from the deepest child back stack under the topmost visible fragment of
     * manager. Returns false when none of them has an entry.
     */
    private static boolean popChildBackStack(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                FragmentManager childManager = fragment.getChildFragmentManager();
                if (popChildBackStack(childManager)) {
                    return true;
                }
                if (childManager.getBackStackEntryCount() > 0) {
                    childManager.popBackStack();
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
