/*
 * Lets a fragment place itself into a container view, either replacing what is there with no
 * back-stack entry or adding on top with a back-stack entry named after its own class. Each
 * overload resolves a FragmentManager from an activity's support manager or from another
 * fragment's manager. Every call commits allowing state loss and returns this for chaining.
 * onBackPressed returns false here, so subclasses override it to report that they handled back.
 */
package com.gartefen.main.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class BaseFragment extends Fragment {

    public Fragment replace(FragmentActivity context, @IdRes int container) {
        return replace(context.getSupportFragmentManager(), container);
    }

    public Fragment replace(Fragment context, @IdRes int container) {
        // Uses the manager the given fragment belongs to, not its child manager.
        return replace(context.getFragmentManager(), container);
    }

    public Fragment replace(FragmentManager fragmentManager, @IdRes int container) {
        fragmentManager.beginTransaction().replace(container, this).commitAllowingStateLoss();
        return this;
    }

    public Fragment add(FragmentActivity context, @IdRes int container) {
        return add(context.getSupportFragmentManager(), container);
    }

    public Fragment add(Fragment context, @IdRes int container) {
        return add(context.getFragmentManager(), container);
    }

    public Fragment add(FragmentManager fragmentManager, @IdRes int container) {
        fragmentManager.beginTransaction().add(container, this).addToBackStack(getClass().getSimpleName()).commitAllowingStateLoss();
        return this;
    }

    public boolean onBackPressed() {
        return false;
    }
}
