/*
 * Holds three bindable flags for a loading screen: loading, empty and no-network. Each setter
 * stores its flag and then notifies data binding with a property id, so bound views read the
 * matching getter again.
 */
package com.gartefen.main.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class LoadViewModel extends BaseObservable {

    public boolean isLoading;
    public boolean isEmpty;
    public boolean isNoNetwork;

    @Bindable
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // Notifying after the assignment means the getter already returns the new value when
        // binding reads it again.
        notifyPropertyChanged(2);
    }

    @Bindable
    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
        notifyPropertyChanged(1);
    }

    @Bindable
    public boolean isNoNetwork() {
        return isNoNetwork;
    }

    public void setNoNetwork(boolean noNetwork) {
        isNoNetwork = noNetwork;
        notifyPropertyChanged(3);
    }
}
