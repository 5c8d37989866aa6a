/*
 * Records visits and view or share events and sends them to the backend's analytic endpoints. A
 * visit id, the pending event queue and a date are kept in Storage, while mStarted lives only in
 * memory. start() opens a visit when the app is in the foreground and then flushes the queue.
 * Events are queued only after a visit has started in this process, and every save also starts
 * AnalyticsService. The service is stopped once the stored visit id and the queue are both empty.
 */
package com.gartefen.main.util.helper;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.gartefen.main.App;
import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.service.AnalyticsService;
import com.gartefen.main.util.library.Storage;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import xyz.truenight.utils.Utils;

public class ToboxAnalytics {

    private static final String VISIT = "visit";
    private static final String EVENTS = "events";
    /**
     * Set only by visit(); stays false until a visit starts in this process, and until then
     * detail, shopDetail and share drop their events.
     */
    private static boolean mStarted;
    private static Storage storage = new Storage();

    public static void start() {
        if (ViewHelper.isApplicationForeground(App.getInstance()))
            visit();
        dispatch();
    }

    /**
     * A fresh random id replaces any stored one, is reported at once, and resets the stored date
     * to 0.
     */
    private static String visit() {
        UUID visit = UUID.randomUUID();
        storage.saveString(VISIT, visit.toString());
        Corretto.send(new VisitRequest(visit));
        setDate(0);
        mStarted = true;
        return visit.toString();
    }

    private static String getVisit() {
        // Has side effects: with no stored id it starts a new visit, which sends a VisitRequest
        // and sets mStarted.
        return Utils.isEmpty(storage.getString(VISIT)) ?
                visit() :
                storage.getString(VISIT);
    }

    private static boolean isStarted() {
        return mStarted;
    }

    public static long getDate() {
        return storage.getLong("date");
    }

    public static void setDate(long date) {
        storage.saveLong("date", date);
    }

    private static List<Event> getPendingEvents() {
        return storage.getObject(EVENTS, new TypeToken<ArrayList<Event>>() {
        }.getType());
    }

    private static void savePendingEvents(List<Event> list) {
        // Starts AnalyticsService before the list is written, on every save.
        Intent intent = new Intent(App.getInstance(), AnalyticsService.class);
        App.getInstance().startService(intent);
        storage.saveObject(EVENTS, list);
    }

    private static void clearPendingEvents() {
        storage.saveObject(EVENTS, null);
        stopService();
    }

    /**
     * Matches by event id, not by position: with sent {A,B} and stored {A,B,C}, C is kept; with
     * stored {A,B} or nothing stored the queue is cleared.
     */
    private static void removePendingEvents(List<Event> sent) {
        HashSet<UUID> ids = new HashSet<>();
        for (Event event : sent)
            ids.add(event.id);
        List<Event> rest = new ArrayList<>();
        List<Event> current = getPendingEvents();
        if (current != null) {
            for (Event event : current)
                if (!ids.contains(event.id))
                    rest.add(event);
        }
        if (rest.isEmpty())
            clearPendingEvents();
        else
            storage.saveObject(EVENTS, rest);
    }

    private static void stopService() {
        // clearPendingEvents alone does not stop the service while a visit id is still stored;
        // clearVisit must run first.
        if (Utils.isEmpty(storage.getString(VISIT) )&&
                Utils.isEmpty(getPendingEvents())) {
            Intent intent = new Intent(App.getInstance(), AnalyticsService.class);
            App.getInstance().stopService(intent);
        }
    }

    public static void detail(ProductCardResponse data) {
        if (isStarted()) {
            // Reads the whole stored queue, adds one event through Utils.add and writes the full
            // list back.
            savePendingEvents(Utils.add(getPendingEvents(), Event.product(data.getId(), data.getOwnerId())));
        }
    }

    public static void shopDetail(String data) {
        if (isStarted()) {
            savePendingEvents(Utils.add(getPendingEvents(), Event.shop(data)));
        }
    }

    public static void share(String productId, String via) {
        if (isStarted()) {
            savePendingEvents(Utils.add(getPendingEvents(), Event.sharing(productId, via)));
        }
    }

    public static void dispatch() {
        // Success removes the sent events from the stored queue, keeping events added while the
        // request was in flight. Failure keeps it for the next dispatch.
        if (!Utils.isEmpty(getPendingEvents())) {
            // Snapshot of the queue at send time; only these ids are removed on success.
            final List<Event> sent = getPendingEvents();
            Corretto.send(new EventRequest(sent), new BaseCallback() {
                @Override
                public void onSuccess(Object response) {
                    removePendingEvents(sent);
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    //nothing
                }
            });
        } else {
            // An empty queue only tries to stop the service.
            stopService();
        }
    }

    public static void clearVisit() {
        // The next EventRequest will then start a new visit through getVisit.
        storage.remove(VISIT);
    }

    private static class Event {

        /**
         * Random id that removePendingEvents uses to find events already sent.
         */
        UUID id;
        String name;
        long time;
        HashMap<String, String> properties;

        Event(String name, HashMap<String, String> properties) {
            this.id = UUID.randomUUID();
            this.name = name;
            this.time = App.currentTimeMillis();
            this.properties = properties;
        }

        public static Event product(String id, String shopId) {
            HashMap<String, String> props = new HashMap<>();
            props.put("adv_id", id);
            props.put("shop_id", shopId);

            // Product views carry the ad id under adv_id and the owner id under shop_id.
            return new Event("product_view", props);
        }

        public static Event shop(String id) {
            HashMap<String, String> props = new HashMap<>();
            props.put("shop_id", id);

            return new Event("shop_view", props);
        }

        public static Event sharing(String id, String via) {
            HashMap<String, String> props = new HashMap<>();
            props.put("adv_id", id);
            props.put("type", via);

            return new Event("sharing", props);
        }
    }

    /**
     * Sends the new visit id in the Ahoy-Visit header together with device info.
     */
    private static class VisitRequest extends Request {

        VisitRequest(UUID id) {
            super(App.BACKEND.getHost() + "/analytic/visits");
            setProperty(new Info());
            putHeader("Ahoy-Visit", id);
            putHeader("Ahoy-Visitor", Analytics.getCid());
        }

        /**
         * Adds os_version, copied from DeviceInfo's field, and app_version from the app build to
         * the serialized body.
         */
        private class Info extends DeviceInfo {

            @SerializedName("os_version")
            private String mOsVersion = super.mOsVersion;

            @SerializedName("app_version")
            private String mAppVersion = App.getInstance().getBuild();
        }
    }

    private static class EventRequest extends Request {

        EventRequest(List<Event> events) {
            super(App.BACKEND.getHost() + "/analytic/events");
            setProperty(events);
            // getVisit runs here, so with no stored visit a VisitRequest is sent before this event
            // request.
            putHeader("Ahoy-Visit", getVisit());
            putHeader("Ahoy-Visitor", Analytics.getCid());

        }

    }
}
