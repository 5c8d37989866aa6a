/*
 * Checks rules the core classes rely on. It tests how server error codes map to response codes and
 * whether Picture subclasses survive a JSON round trip. It also tests that UserStorage keeps
 * values across instances and drops a key when null is saved. Finally it checks how
 * SimpleLocation.update merges two locations and whether Credentials keeps every cookie put from
 * several threads at once.
 */
package com.gartefen.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartefen.main.model.Picture;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.library.Json;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the core classes that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void serverErrorsMapToTheirCodes() {
        ErrorResponse known = Json.fromJson("{\"code\":3003,\"message\":\"no delivery\"}", ErrorResponse.class);
        assertEquals(ResponseCodes.DELIVERY_TYPE_MISSING, known.getType());
        // A code with no known mapping must still parse and fall back to UNKNOWN_ERROR rather than
        // fail.
        ErrorResponse unknown = Json.fromJson("{\"code\":987654,\"message\":\"?\"}", ErrorResponse.class);
        assertEquals(ResponseCodes.UNKNOWN_ERROR, unknown.getType());
    }

    @Test
    public void picturesKeepTheirClassThroughJson() {
        List<Picture> pictures = new ArrayList<>();
        pictures.add(new PictureInfo("img1", new ArrayList<>(Arrays.asList("http://x/url-640.jpg"))));
        // The base class Picture is passed in both directions, and the element must come back as a
        // PictureInfo with its image id, not just as a Picture.
        String json = Json.toJson(pictures, new TypeToken<List<Picture>>() {
        }.getType(), Picture.class);
        List<Picture> back = Json.fromJson(json, new TypeToken<List<Picture>>() {
        }.getType(), Picture.class);
        assertTrue(back.get(0) instanceof PictureInfo);
        assertEquals("img1", ((PictureInfo) back.get(0)).getImageId());
    }

    @Test
    public void storageKeepsValuesAcrossInstances() {
        // Each step uses a new UserStorage, so the value has to live in storage shared between
        // instances, not in one object.
        new UserStorage().saveObject("location", SimpleLocation.MOSCOW);
        SimpleLocation read = new UserStorage().getObject("location", SimpleLocation.class);
        assertEquals(SimpleLocation.MOSCOW, read);
        // Saving null must remove the key entirely, so contains reports false rather than finding
        // a null entry.
        new UserStorage().saveObject("location", null);
        assertTrue(!new UserStorage().contains("location"));
    }

    @Test
    public void locationUpdateKeepsTextTheOtherLacks() {
        // Chosen starts as a copy of MOSCOW; geocoded sets coordinates and a line but no city.
        // After update, latitude and line come from geocoded while the city stays MOSCOW's.
        SimpleLocation chosen = new SimpleLocation(SimpleLocation.MOSCOW);
        SimpleLocation geocoded = new SimpleLocation();
        geocoded.latitude = 55.0;
        geocoded.longitude = 37.0;
        geocoded.line = "Tverskaya 1";
        chosen.update(geocoded);
        assertEquals(55.0, chosen.latitude, 0);
        assertEquals("Tverskaya 1", chosen.line);
        assertEquals(SimpleLocation.MOSCOW.city, chosen.city);
    }

    @Test
    public void cookiesPutAtOnceAreAllKept() throws Exception {
        // Four threads each put 50 cookies under their own prefix, such as c2-17, so all 200 names
        // differ. Any lost put makes the final size smaller, assuming no cookies were stored
        // before the test.
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            String prefix = "c" + t + "-";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50; i++) {
                    Credentials.putCookie(prefix + i, "v");
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Every thread is joined before the size is read, so the count covers all puts.
            thread.join();
        }
        assertEquals(threads.length * 50, Credentials.getCookie().size());
    }
}
