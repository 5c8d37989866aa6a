package com.gartefen.main.model;

import java.lang.ref.WeakReference;

/**
 * A WeakReference that equals any other WeakEqualReference holding the same referent, so a fresh
 * wrapper finds a stored one in a list.
 */
public class WeakEqualReference<T> extends WeakReference<T> {

    public WeakEqualReference(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeakEqualReference)) {
            return false;
        }
        T referent = get();
        return referent != null && referent.equals(((WeakEqualReference<?>) o).get());
    }

    @Override
    public int hashCode() {
        T referent = get();
        return referent != null ? referent.hashCode() : 0;
    }
}
