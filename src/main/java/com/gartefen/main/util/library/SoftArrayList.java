package com.gartefen.main.util.library;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps its items through soft references, so holding them here never keeps them alive.
 */
public class SoftArrayList<T> {

    private final List<SoftReference<T>> mList = new ArrayList<>();

    public synchronized void add(T item) {
        mList.add(new SoftReference<>(item));
    }

    /**
     * A snapshot of the items still alive; cleared references are dropped on the way.
     */
    public synchronized List<T> getList() {
        List<T> list = new ArrayList<>();
        Iterator<SoftReference<T>> iterator = mList.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next().get();
            if (item == null) {
                iterator.remove();
            } else {
                list.add(item);
            }
        }
        return list;
    }
}
