/*
 * Keeps values keyed by route strings in two layers: an in-memory cache in front of an SQLite
 * table reached through ORMLite, where each value is stored as JSON together with its class name.
 * Reads check the cache first and fill it from the table on a miss. Writes compare against the
 * current value, store a clone, and post a DataEvent on the event bus so registered watchers
 * receive the new value. A second entry under each route extended by Path.SYNC holds sync state:
 * true while a sync runs, and null or an ErrorResponse once it ends. Saver and ListSaver are
 * server callbacks that write responses into the store and then reset that sync entry.
 */
package com.gartefen.main.util.reactive;

import android.content.Context;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.gartefen.main.App;
import com.gartefen.main.model.Identifiable;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.DataBaseHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.server.BaseCallback;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import xyz.truenight.latte.Latte;
import xyz.truenight.utils.MemoryCache;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

@SuppressWarnings({"unchecked", "unused"})
public class Data {
    private static final String TAG = "ReactiveData";

    // Process-wide cache keyed mostly by route strings. A cached null does not stop lookups: get()
    // treats it as a miss and reads the database again.
    private static final MemoryCache CACHE = new MemoryCache();

    // The isRegistered check lets this be called repeatedly without registering the same watcher
    // on the bus twice.
    static <T> Watcher<T> listen(Watcher<T> watcher) {
        if (!Bus.eventing().isRegistered(watcher)) {
            Bus.eventing().register(watcher);
        }
        return watcher;
    }

    // Registers the watcher, then pushes it the current value at once, so a new subscriber does
    // not wait for the next change.
    static <T> Watcher<T> subscribe(Watcher<T> watcher) {
        return notify(listen(watcher));
    }

    static <T> void unsubscribe(Watcher<T> watcher) {
        Bus.eventing().unregister(watcher.clear());
    }

    public static <T> T getClone(Watcher<T> watcher) {
        return getClone(watcher.route());
    }

    public static <T> T get(Watcher<T> watcher) {
        return get(watcher.route());
    }

    public static <T> T getClone(Route<T> route) {
        return getClone(route.toList());
    }

    public static <T> T get(Route<T> route) {
        return get(route.toList());
    }

    public static <T> T getClone(Route route, Route... path) {
        return getClone(Route.route(route, path));
    }

    public static <T> T get(Route route, Route... path) {
        return get(Route.route(route, path));
    }

    // The whole route is joined into the key, but only the last segment's type is used to decode
    // the stored JSON.
    public static <T> T getClone(List<Route> route) {
        return getClone(Route.asString(route), Utils.last(route).getType());
    }

    public static <T> T get(List<Route> route) {
        return get(Route.asString(route), Utils.last(route).getType());
    }

    /**
     * Global get method
     */
    public static <T> T getClone(Object key, Type type) {
        T data = get(key, type);
        return Latte.clone(data);
    }

    /**
     * Global get method
     */
    public static <T> T get(Object key, Type type) {
        // On a cache miss the row is decoded with the caller's type and cached, even when the
        // result is null.
        T val = (T) CACHE.get(key);
        if (val == null) {
            val = ReactiveDataBaseHelper.get(Utils.string(key), type);
            CACHE.put(key, val);
        }
        return val;
    }

    /**
     * check this data element on null
     */
    private static boolean isNull(Object key) {
        // Returns true only when neither the cache nor the database has a value. The database read
        // here decodes with the stored class name, not a caller type.
        return CACHE.get(key) == null && dataFromDb(key) == null;
    }

    /**
     * Modify data under modifier's route
     */
    public static <T> void modify(Modifier<T> modifier) {
        if (modifier == null) {
            throw new IllegalArgumentException();
        }
        // The value is cloned before onModify. If onModify changed the cached instance in place,
        // saveInternal would compare that object with itself, find them equal, and skip the save.
        T data = getClone(modifier.route());
        try {
            // Exceptions from onModify or from saving are logged and swallowed. When onModify
            // throws, nothing is written and Loader is not woken.
            T newData = modifier.onModify(data);
            Data.saveAndUpdate(newData, modifier.route());
        } catch (Exception ex) {
            Log.w(TAG, "Can't MODIFY data ON \"" + Route.asString(modifier.route()) + "\"", ex);
        }
    }

    /**
     * Modify cache under modifier's route
     */
    public static <T> void modifyCache(Modifier<T> modifier) {
        if (modifier == null) {
            throw new IllegalArgumentException();
        }
        // Same flow as modify(), but the result goes only to the cache; the database row keeps its
        // old value.
        T data = getClone(modifier.route());
        try {
            T newData = modifier.onModify(data);
            Data.saveToCacheAndUpdate(newData, modifier.route());
        } catch (Exception ex) {
            Log.w(TAG, "Can't MODIFY data ON \"" + Route.asString(modifier.route()) + "\"", ex);
        }
    }

    /**
     * Save data to memory and database and wake up Loader.
     */
    public static void saveAndUpdate(Object data, List<Route> route) {
        // Loader.request runs even when the value was equal to the stored one and nothing was
        // written.
        saveInternal(route, data);
        Loader.request(route);
    }

    /**
     * Save data to memory and database and wake up Loader.
     */
    public static void saveAndUpdate(Object data, Route route, Route... path) {
        saveAndUpdate(data, Route.route(route, path));
    }

    /**
     * Save data to memory and database.
     */
    public static <T> void save(T data, Route<T> route) {
        save(data, route.toList());
    }

    /**
     * Save data to memory and database.
     */
    public static void save(Object data, List<Route> route) {
        saveInternal(route, data);
    }

    /**
     * Save data to memory and database.
     */
    public static void save(Object data, Route route, Route... path) {
        save(data, Route.route(route, path));
    }

    /**
     * Save data to memory.
     */
    public static <T> void saveToCache(T data, Route<T> route) {
        saveToCache(data, route.toList());
    }

    /**
     * Save data to memory.
     */
    public static void saveToCache(Object data, List<Route> route) {
        saveInternalCache(route, data);
    }

    /**
     * Save data to memory.
     */
    public static void saveToCache(Object data, Route route, Route... path) {
        saveToCache(data, Route.route(route, path));
    }

    /**
     * Save data to memory and wake up Loader.
     */
    public static void saveToCacheAndUpdate(Object data, List<Route> route) {
        saveInternalCache(route, data);
        Loader.request(route);
    }

    /**
     * Save data to memory and wake up Loader.
     */
    public static void saveToCacheAndUpdate(Object data, Route... route) {
        saveToCacheAndUpdate(data, Route.toList(route));
    }

    private static void saveInternal(List<Route> route, Object data) {
        String routeString = Route.asString(route);
        // Writes only when Latte.equal reports a difference, so saving an equal value again posts
        // no event. A clone is stored, which keeps later edits to the caller's object out of the
        // store.
        if (!Latte.equal(Data.get(route), data)) {
			toDb(routeString, Latte.clone(data));
        }
    }

    // Stores the caller's object itself. Saver and ListSaver use this for response objects.
    private static void saveInternalNoClone(List<Route> route, Object data) {
        String routeString = Route.asString(route);
        if (!Latte.equal(Data.get(route), data)) {
            toDb(routeString, data);
        }
    }

    // Cache-only write: after clearCache() or a new process, get() falls back to whatever the
    // database still holds for this route.
    private static void saveInternalCache(List<Route> route, Object data) {
        String routeString = Route.asString(route);
        if (!Latte.equal(Data.get(route), data)) {
            toCache(routeString, Latte.clone(data));
        }
    }

    private static void saveInternalCacheNoClone(List<Route> route, Object data) {
        String routeString = Route.asString(route);
        if (!Latte.equal(Data.get(route), data)) {
            toCache(routeString, data);
        }
    }

    /**
     * Common remove method.
     */
    private static void removeInternal(String route) {
        // Deletes only when the route has a value in the cache or the database. toDb with null
        // removes the row, caches null and posts a null event.
        if (!isNull(route)) {
            toDb(route, null);
        }
    }

    /**
     * Send updated data to memory, database and subscribers.
     */
    private static void toDb(String routeString, Object data) {
        // put() logs its own failures instead of throwing, so the cache update and event still
        // happen when the database write fails.
        ReactiveDataBaseHelper.put(routeString, data);
        toCache(routeString, data);
    }

    /**
     * Sending updated data to memory and subscribers.
     */
    private static void toCache(String routeString, Object data) {
        CACHE.put(routeString, data);
        // Every cache write posts a DataEvent carrying the route string; this is how watchers
        // learn of changes.
        notify(routeString, data);
    }

    private static <T> T dataFromDb(Object key) {
        return ReactiveDataBaseHelper.get(Utils.string(key));
    }

    /**
     * Watcher notification with current data, done off the main thread.
     */
    private static <T> Watcher<T> notify(final Watcher<T> watcher) {
        // On the main thread, the cache and database read is handed to Watcher.execute; on any
        // other thread it runs inline.
        if (isMainThread()) {
            Watcher.execute(new Runnable() {
                @Override
                public void run() {
                    notifyWatcher(watcher);
                }
            });
        } else {
            notifyWatcher(watcher);
        }
        return watcher;
    }

    private static <T> void notifyWatcher(final Watcher<T> watcher) {
        // These events go straight to onEventBackgroundThread, not through the bus. A watcher that
        // follows sync state gets a second event for route + SYNC.
        T data = get(watcher);
        watcher.onEventBackgroundThread(new DataEvent(Route.asString(watcher.route()), data));
        if (watcher.isSyncWatching()) {
            Object syncData = get(Route.route(watcher.route(), Path.SYNC));
            watcher.onEventBackgroundThread(new DataEvent(Route.asString(Route.route(watcher.route(), Path.SYNC)), syncData));
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Send event for subscribers.
     */
    public static void notify(Route<?> route) {
        // Posts a null-data event for the route without changing any stored data.
        notify(route.toList(), null);
    }

    /**
     * Send event for subscribers.
     */
    public static <T> void notify(T data, Route route1, Route... route2) {
        notify(Route.route(route1, route2), data);
    }

    /**
     * Send event for subscribers.
     */
    static <T> void notify(List<Route> route, T data) {
        Bus.eventing().post(new DataEvent<T>(Route.asString(route), data));
        // In debug builds each event is logged, with its data serialized to JSON.
        if (App.getInstance().isDebug()) {
            Log.d(TAG, "Route: " + Route.asString(route) + "; Data: " + Json.toJson(data));
        }
    }

    /**
     * Send event for subscribers.
     */
    static <T> void notify(String route, T data) {
        Bus.eventing().post(new DataEvent<T>(route, data));
        if (App.getInstance().isDebug()) {
            Log.d(TAG, "Route: " + route + "; Data: " + Json.toJson(data));
        }
    }

    /**
     * Test before synchronization. If event was fired - and sync isn't started then start it.
     */
    static boolean shouldSync(List<Route> route, Route... eventRoute) {
        return shouldSync(route, Route.toList(eventRoute));
    }

    /**
     * Test before synchronization. If event was fired - and sync isn't started then start it.
     */
    static boolean shouldSync(List<Route> route, List<Route> eventRoute) {
        // True only when the event route matches this route and sync() manages to set the flag. A
        // false from sync() means a sync is already running.
        return Route.same(route, eventRoute) && sync(route);
    }

    /**
     * Test before synchronization. If event was fired - and sync isn't started then start it.
     */
    static boolean shouldSync(boolean fullSync, List<Route> route, Route... eventRoute) {
        return shouldSync(fullSync, route, Route.toList(eventRoute));
    }

    /**
     * Test before synchronization. If event was fired - and sync isn't started then start it.
     */
    static boolean shouldSync(boolean fullSync, List<Route> route, List<Route> eventRoute) {
        // Because && short-circuits, sync() runs, and the flag is set, only when the routes match
        // and fullSync is true.
        return Route.same(route, eventRoute) && fullSync && sync(route);
    }

    /**
     * Indicate start of synchronization.
     */
    static boolean sync(Route... route) {
        return sync(Route.toList(route));
    }

    /**
     * Indicate start of synchronization.
     */
    static boolean sync(List<Route> route) {
        // Works as test-and-set: when no sync is running it writes true under route + SYNC (cache
        // only) and returns true. When a sync is running it writes nothing and returns false.
        boolean success = true;
        boolean isSync = isSync(route);
        if (!isSync) {
            Data.saveInternalCache(Route.route(route, Path.SYNC), true);
        }
        // success never changes from true, so the result is just the negation of isSync.
        return isSync ? false : success;
    }

    static boolean isSync(Route... route) {
        return isSync(Route.toList(route));
    }

    static boolean isSync(List<Route> route) {
        Object data = Data.get(Route.route(route, Path.SYNC));
        // && binds tighter than ||, so the route counts as syncing for an unfinished Future or for
        // any Boolean, including false. Null, an ErrorResponse or a completed Future all count as
        // idle.
        return data instanceof Future && !((Future) data).isDone() || data instanceof Boolean;
    }

    /**
     * Indicate finish of synchronization.
     */
    static void syncAborted(Route... route) {
        syncAborted(Route.toList(route));
    }

    /**
     * Indicate finish of synchronization.
     */
    static void syncAborted(List<Route> route) {
        // Setting the SYNC entry to null ends the sync. The overload below stores the
        // ErrorResponse instead, which isSync also treats as idle but sync watchers can read.
        Data.saveInternalCache(Route.route(route, Path.SYNC), null);
    }

    static void syncAborted(List<Route> route, ErrorResponse response) {
        Data.saveInternalCache(Route.route(route, Path.SYNC), response);
    }

    /**
     * Remove method.
     */
    public static void remove(Route route, Route... path) {
        remove(Route.route(route, path));
    }

    /**
     * Remove method.
     */
    public static void remove(List<Route> route) {
        // Removal is a save of null: if a value exists, the row is deleted and null is cached and
        // posted. Loader is not woken.
        saveInternal(route, null);
    }

    /**
     * Remove all data under route.
     */
    public static void removeAll(Route route, Route... path) {
        removeAll(Route.route(route, path));
    }

    /**
     * Remove all data under route.
     */
    public static void removeAll(List<Route> route) {
        // Gathers routes from database rows whose key starts with this route string, and from
        // matching cache keys, then removes each one. The set removes duplicates where both layers
        // hold the same route.
        List<Item> itemList = ReactiveDataBaseHelper.getAll(Route.asString(route));
        Set<String> routes = new HashSet<String>();
        if (itemList != null) {
            for (Item item : itemList) {
                routes.add(item.mRoute);
            }
        }
        String routeString = Route.asString(route);
        // Cache-only entries, such as SYNC flags that never reached the database, are found only
        // through this key scan.
        for (Object key : CACHE.keySet()) {
            if (key instanceof String && ((String) key).startsWith(routeString)) {
                routes.add((String) key);
            }
        }
        for (String item : routes) {
            removeInternal(item);
        }
    }

    public static void removeFull(Route route, Route... path) {
        removeFull(Route.route(route, path));
    }

    public static void removeFull(List<Route> route) {
        // Clears both the value and its SYNC entry, each through the save-null path.
        remove(route);
        remove(Route.route(route, Path.SYNC));
    }

    public static void clearCache() {
        // Clears memory only. Later gets reload values from the database, while cache-only values
        // such as SYNC flags are gone.
        CACHE.clear();
    }

    public static class ReactiveDataBaseHelper extends DataBaseHelper {

        public static final String DATABASE_NAME = "data_tobox.db";
        //	database version
        private static final int DATABASE_VERSION = 1;

        private static final String TAG = ReactiveDataBaseHelper.class.getSimpleName();

        private static ReactiveDataBaseHelper INSTANCE;

        private static final AtomicInteger USAGE_COUNTER = new AtomicInteger(0);

        /**
         * Creates the single helper on first use under a class lock, using the application
         * context. Every call increments USAGE_COUNTER.
         */
        private static ReactiveDataBaseHelper getInstance() {
            if (INSTANCE == null) {
                synchronized (ReactiveDataBaseHelper.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new ReactiveDataBaseHelper(App.getInstance());
                    }
                }
            }
            ReactiveDataBaseHelper.USAGE_COUNTER.incrementAndGet();
            return INSTANCE;
        }

        private static void release() {
        }

        public ReactiveDataBaseHelper(Context context) {
            super(context, DATABASE_NAME, DATABASE_VERSION);
        }

        @Override
        protected Class[] getTablesClasses() {
            // Item is the only table this helper creates and manages.
            return new Class[]{Item.class};
        }

        /**
         * A null object deletes the row with this route key; any other object creates or replaces
         * it. Errors are logged and not rethrown.
         */
        public static void put(String route, final Object object) {
            final Item item = new Item(route, object);
            try {
                final Dao<Item, String> dao = ReactiveDataBaseHelper.getInstance().getDao(Item.class);
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (object != null) {
                            dao.createOrUpdate(item);
                        } else {
                            dao.delete(item);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "update data error", e);
            }
            ReactiveDataBaseHelper.release();
        }

        /**
         * Decodes with the class name stored in the row. Because _id is the id column, at most one
         * row matches. Returns null when there is no row or on any error, including a stored class
         * that cannot be loaded.
         */
        public static <T> T get(String route) {
            try {
                Dao<Item, String> dao = ReactiveDataBaseHelper.getInstance().getDao(Item.class);
                QueryBuilder<Item, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("_id", route);
                List<Item> items = queryBuilder.query();
                release();
                for (Item item : items) {
                    return (T) item.getData();
                }
            } catch (Exception e) {
                release();
                Log.e(TAG, "getClone data error", e);
            }
            return null;
        }

        /**
         * Same lookup as get(String), but decoding goes through Item.getData(Type), so the
         * caller's type usually decides the result.
         */
        public static <T> T get(String route, Type type) {
            try {
                Dao<Item, String> dao = ReactiveDataBaseHelper.getInstance().getDao(Item.class);
                QueryBuilder<Item, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("_id", route);
                List<Item> items = queryBuilder.query();
                for (Item item : items) {
                    return (T) item.getData(type);
                }
            } catch (Exception e) {
                Log.e(TAG, "getClone data error", e);
            } finally {
                release();
            }
            return null;
        }

        public static <T> List<Item> getAll(String route) {
            try {
                Dao<Item, String> dao = ReactiveDataBaseHelper.getInstance().getDao(Item.class);
                QueryBuilder<Item, String> queryBuilder = dao.queryBuilder();
                // Prefix match using SQL LIKE: any % or _ inside the route string also act as
                // wildcards.
                queryBuilder.where().like("_id", route + "%");
                return queryBuilder.query();
            } catch (Exception e) {
                Log.e(TAG, "getClone data error", e);
            } finally {
                release();
            }
            return null;
        }
    }

    @DatabaseTable(tableName = "data_items")
    private static class Item {

        /**
         * The route string is the primary key, so there is one row per route, and createOrUpdate
         * replaces an existing row.
         */
        @DatabaseField(id = true, columnName = "_id")
        private String mRoute;

        /**
         * Fully qualified class name of the stored object; it is used to decode when no specific
         * type is requested.
         */
        @DatabaseField(columnName = "class")
        private String mClass;

        @DatabaseField(columnName = "row")
        private String mRow;

        /**
         * No-argument constructor that ORMLite uses to build Items from query results.
         */
        Item() {
        }

        public Item(String route, Object object) {
            mRoute = route;
            // For a null object, class and JSON both stay null; such an Item only serves to delete
            // by key.
            if (object != null) {
                mClass = object.getClass().getName();
                mRow = Json.toJson(object);
            }
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private Object getData() {
            // A row without a class name decodes to null. An unknown class name becomes a
            // RuntimeException, which get(String) catches and turns into null.
            if (mClass == null) {
                return null;
            }
            Class dataType = null;
            try {
                dataType = Class.forName(mClass);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return Json.fromJson(mRow, dataType);
        }

        public Object getData(Type type) {
            // The caller's type wins unless it is exactly Object.class. Only then does the stored
            // class name supply the target type, so get(key, Object.class) still returns the
            // original class.
            if (mClass == null || !type.equals(Object.class)) {
                return Json.fromJson(mRow, type);
            }
            Class dataType = null;
            try {
                dataType = Class.forName(mClass);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return Json.fromJson(mRow, dataType);
        }
    }

    // Server callback that stores a response under its route, then clears the SYNC entry so isSync
    // reports idle. When mToCache is set, the response goes to the cache only.
    static class Saver<T> extends BaseCallback<T> {

        private final List<Route> mRoute;
        private final boolean mToCache;

        Saver(Route route, Route... route1) {
            this.mRoute = Route.route(route, route1);
            this.mToCache = false;
        }

        Saver(List<Route> route) {
            this.mRoute = route;
            this.mToCache = false;
        }

        Saver(boolean toCache, Route route, Route... route1) {
            this.mRoute = Route.route(route, route1);
            this.mToCache = toCache;
        }

        Saver(boolean toCache, List<Route> route) {
            this.mRoute = route;
            this.mToCache = toCache;
        }

        @Override
        public void onSuccess(T response) {
            if (mToCache) {
                // The response object is stored as is, without cloning.
                saveInternalCacheNoClone(mRoute, response);
            } else {
                saveInternalNoClone(mRoute, response);
            }
            // After the save, null is written to the SYNC entry; watchers of sync state then
            // receive a null event, which marks the end of the sync.
            Data.saveInternalCache(Route.route(mRoute, Path.SYNC), null);
        }

        @Override
        public void onFailure(ErrorResponse response) {
            // On failure the ErrorResponse replaces the SYNC flag. This ends the sync and leaves
            // the stored data unchanged.
            Data.saveInternalCache(Route.route(mRoute, Path.SYNC), response);
        }
    }

    // Stores each list element separately under route + Route.id(element id), never the list
    // itself. For example, a response of three items writes three entries and then clears SYNC.
    static class ListSaver<T extends Identifiable> extends BaseCallback<List<T>> {

        private final List<Route> mRoute;
        private final boolean mToCache;

        ListSaver(Route... route) {
            this.mRoute = Route.toList(route);
            this.mToCache = false;
        }

        ListSaver(List<Route> route) {
            this.mRoute = route;
            this.mToCache = false;
        }

        ListSaver(boolean toCache, Route... route) {
            this.mRoute = Route.toList(route);
            this.mToCache = toCache;
        }

        ListSaver(boolean toCache, List<Route> route) {
            this.mRoute = route;
            this.mToCache = toCache;
        }

        @Override
        public void onSuccess(List<T> response) {
            // Entries whose ids appear in the response are replaced; entries for ids missing from
            // the response are left as they were.
            for (T item : response) {
                saveItem(item.getId(), item);
            }
            Data.saveInternalCache(Route.route(this.mRoute, Path.SYNC), null);
        }

        private void saveItem(String itemId, T item) {
            if (this.mToCache) {
                saveInternalCacheNoClone(Route.route(this.mRoute, Route.id(itemId)), item);
            } else {
                saveInternalNoClone(Route.route(this.mRoute, Route.id(itemId)), item);
            }
        }

        @Override
        public void onFailure(ErrorResponse response) {
            Data.saveInternalCache(Route.route(this.mRoute, Path.SYNC), response);
        }
    }
}
