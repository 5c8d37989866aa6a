package com.gartefen.main.util.reactive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.truenight.utils.Utils;

/**
 * Static entry point of the reactive store. Watchers added with an owner object are stored under
 * that owner, so release(owner) can drop all of them at once.
 */
public class Reactive {

    /**
     * Если данных от сервера нет, загружаем, и передаем при получении
     *
     * @param object  caller for mapping
     * @param readers readers
     */
    public static void read(Object object, Watcher<?>... readers) {
        for (Watcher<?> reader : readers) {
            readOne(object, reader);
        }
    }

    /**
     * Same as readOne(reader), but the returned watcher is also registered under object.
     */
    public static <T> Watcher readOne(Object object, Watcher<T> reader) {
        return add(object, readOne(reader));
    }

    /**
     * Если данных от сервера нет, загружаем, и передаем при получении
     *
     * @param readers readers
     */
    public static void read(Watcher<?>... readers) {
        for (Watcher<?> reader : readers) {
            readOne(reader);
        }
    }

    public static <T> Watcher readOne(Watcher<T> reader) {
        // Loading is started before subscribing, so a value that is missing from the cache arrives
        // later through the same watcher.
        request(reader.route());

        return watchOne(reader);
    }

    /**
     * Если данные имеются в кеше, передаем их, иначе только ждем поступления данных от сервера
     *
     * @see Reactive#request
     */
    public static void watch(Object object, Watcher<?>... subscribers) {
        for (Watcher<?> subscriber : subscribers) {
            // Subscribes and records the watcher under object, so release(object) can remove it.
            add(object, Data.subscribe(subscriber));
        }
    }

    public static <T> Watcher watchOne(Object object, Watcher<T> subscriber) {
        return add(object, Data.subscribe(subscriber));
    }

    /**
     * Если данные имеются в кеше, передаем их, иначе только ждем поступления данных от сервера
     *
     * @see Reactive#request
     */
    public static void watch(Watcher<?>... subscribers) {
        for (Watcher<?> subscriber : subscribers) {
            Data.subscribe(subscriber);
        }
    }

    public static <T> Watcher watchOne(Watcher<T> subscriber) {
        return Data.subscribe(subscriber);
    }

    /**
     * Постоянно следим за данными
     */
    public static void listen(Object object, Watcher<?>... listeners) {
        for (Watcher<?> listener : listeners) {
            Watcher<?> watcher = Data.listen(listener);
            add(object, watcher);
        }
    }

    /**
     * Постоянно следим за данными
     */
    public static void listen(Watcher<?>... listeners) {
        for (Watcher<?> listener : listeners) {
            Data.listen(listener);
        }
    }

    /**
     * Постоянно следим за данными
     */
    public static <T> Watcher listenOne(Object object, Watcher<T> listener) {
        Watcher<T> watcher = Data.listen(listener);
        return add(object, watcher);
    }

    /**
     * Постоянно следим за данными
     */
    public static <T> Watcher listenOne(Watcher<T> listener) {
        return Data.listen(listener);
    }

    /**
     * обновить объект по маршруту
     */
    public static void request(Route object, Route... path) {
        request(Route.route(object, path));
    }

    public static void request(List<Route> route) {
        Loader.request(route);
    }

    /**
     * Adds the watcher to the owner's list, creating the list when the owner has none yet.
     */
    public static <T> Watcher add(Object object, Watcher<T> watcher) {
        WATCHER_MAP.put(object, Utils.add(WATCHER_MAP.get(object), watcher));
        return watcher;
    }

    public static void release(Watcher reader) {
        Data.unsubscribe(reader);
    }

    /**
     * Unsubscribes every watcher of the owner and removes the entry. An owner with no entry is
     * left as it is.
     */
    public static void release(Object object) {
        List<Watcher> watchers = WATCHER_MAP.get(object);
        if (!Utils.isEmpty(watchers)) {
            for (Watcher watcher : watchers) {
                Data.unsubscribe(watcher);
            }
        }
        WATCHER_MAP.remove(object);
    }

    /**
     * Static and keyed by owner. Entries hold their owners until release(owner) is called.
     */
    private static final Map<Object, List<Watcher>> WATCHER_MAP = new LinkedHashMap<>();
}
