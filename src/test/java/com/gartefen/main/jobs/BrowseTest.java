/*
 * Robolectric tests that drive the main screen, its category feeds, search and feed filters
 * against the backend behind sBackend, inherited from BackendTest. Each test starts
 * NewMainActivity through startMain, works its views and compares the product ids the feed shows
 * with ids fetched from the backend by standIn. standIn POSTs the JSON the feed should send, with
 * the app's own session cookie, so both sides see the same user. The app and the tests share the
 * Data cache under Path.FEED and the cookies in Credentials. startMain, clickTab and feedList are
 * package-visible and CartTest reuses them.
 */
package com.gartefen.main.jobs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.SelectionActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.fragment.NewFeedFragment;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.SortField;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.request.feed.BestFeedRequest;
import com.gartefen.main.model.request.profile.SetInterestsRequest;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's offers and tabs, category feeds with paging, search, filter and sort. */
public class BrowseTest extends BackendTest {

    /** The main screen shows the offers; a tap opens the product, shop or selection it names. */
    @Test
    public void offerTapOpensWhatItNames() {
        // startMain returns only once the offers list has items, so the offers fetched next come
        // from the session the screen already used.
        NewMainActivity activity = startMain();
        // The first MAIN offer's refId names the product behind offer 0; fetching that product
        // gives the title its page must show.
        JsonObject first = standIn("/beta/search/offers", "{\"positions\":[{\"positionType\":\"MAIN\"}]}")
                .getAsJsonArray("results").get(0).getAsJsonObject();
        String title = standIn("/beta/ware-2/", "{\"id\":\"" + first.get("refId").getAsString() + "\"}")
                .get("title").getAsString();

        // clickOffer lays the list out before tapping, because an offscreen row has no view holder
        // to click.
        RecyclerView offers = activity.findViewById(R.id.recyclerView);
        clickOffer(offers, 0);
        // getNextStartedActivity removes the intent it returns, so each later check reads only the
        // intent its own tap started.
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // Robolectric records a started activity but does not run it, so the product page is built
        // from the intent to check that it loads.
        ProductActivity page = Robolectric.buildActivity(ProductActivity.class, product).setup().get();
        waitUntil("the offered product", () -> textOf(page.getWindow().getDecorView()).contains(title));
        // Only positions 1 and 3 are checked for shop and selection; position 2 is not asserted.
        clickOffer(offers, 1);
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickOffer(offers, 3);
        assertEquals(SelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A category tab opens its feed, which pages on scrolling; "My interests" follows the user's interests. */
    @Test
    public void categoryAndInterestsFeedsPage() {
        NewMainActivity activity = startMain();
        clickTab(activity.findViewById(R.id.categoryTabLayout), "For women");
        RecyclerView list = feedList(activity);
        // The first page holds 20 cards; scrolling to the last card must load a second page and
        // reach 40.
        waitUntil("first page", () -> count(list) >= 20);
        list.scrollToPosition(count(list) - 1);
        waitUntil("second page", () -> count(list) >= 40);
        // One 40-item request must equal the first 40 cards shown, so the two pages of 20 join
        // with no gap or repeat.
        List<String> women = ids(standIn("/beta/search/best", "{\"categoryId\":1,\"size\":40,\"from\":0}"));
        assertEquals(women, shownIds(list).subList(0, 40));

        // The interests are saved before the tab is picked; going back first leaves the category
        // feed so the "My interests" tab can be clicked.
        setInterests(FASHION);
        activity.onBackPressed();
        clickTab(activity.findViewById(R.id.categoryTabLayout), "My interests");
        RecyclerView interests = feedList(activity);
        List<String> interested = ids(standIn("/beta/search/interested", "{\"size\":20,\"from\":0}"));
        // With only FASHION set, the interest feed's first page equals the first 20 of category 1,
        // which ties that interest to that category.
        assertEquals(women.subList(0, 20), interested);
        // startsWith lets more pages have loaded than the 20 expected ids.
        waitUntil("fashion only", () -> startsWith(shownIds(interests), interested));
    }

    /** A query typed into the main screen's search opens a feed of the matches. */
    @Test
    public void searchFromMainScreenShowsMatches() {
        NewMainActivity activity = startMain();
        activity.findViewById(R.id.searchButton).performClick();
        // The search box's EditText is reached by a depth-first walk, as searchView holds it as a
        // nested child.
        EditText field = findEditText(activity.findViewById(R.id.searchView));
        field.setText("кеды");
        // The search is submitted the way the keyboard's search key submits it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = feedList(activity);
        List<String> expected = ids(standIn("/beta/search/best", "{\"searchText\":\"кеды\",\"size\":20,\"from\":0}"));
        // The query must yield a full page with p4 first, so the comparison below cannot pass on
        // an empty list.
        assertTrue(expected.toString(), expected.size() == 20 && expected.get(0).equals("p4"));
        waitUntil("the matches", () -> startsWith(shownIds(list), expected));
        // The feed's own view must echo the query text, not only the matching cards.
        View feed = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(textOf(feed), textOf(feed).contains("кеды"));
    }

    /** Price, colour and size filters narrow the feed; the nearest sort orders it from the device's location. */
    @Test
    public void filterByPriceColourSizeThenSortNearby() {
        NewMainActivity activity = startMain();
        setInterests(FASHION, MENS_STYLE);
        clickTab(activity.findViewById(R.id.categoryTabLayout), "My interests");
        RecyclerView list = feedList(activity);
        View feed = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitUntil("first page", () -> count(list) >= 20);
        // FILTER is a tab of the feed fragment's own tabLayout, not the main category tabs.
        clickTab(feed.findViewById(R.id.tabLayout), "FILTER");
        ((EditText) feed.findViewById(R.id.fromCountEditText)).setText("1000");
        ((EditText) feed.findViewById(R.id.toCountEditText)).setText("9000");
        // The colour grid lives in the activity, outside the feed view, so it is looked up through
        // the activity.
        feed.findViewById(R.id.colorView).performClick();
        waitUntil("colours", () -> count(activity.findViewById(R.id.colorsRecyclerView)) > 0);
        // Colours are matched by their stored value string, the same string sent under
        // attributes.color.
        pick(activity.findViewById(R.id.colorsRecyclerView), "-16777216");
        // applyTextView in the filterContainer fragment closes the picker; idling then finishes
        // that transaction before the size picker opens.
        activity.getSupportFragmentManager().findFragmentById(R.id.filterContainer).getView()
                .findViewById(R.id.applyTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feed.findViewById(R.id.sizeView).performClick();
        waitUntil("sizes", () -> count(activity.findViewById(R.id.sizesRecyclerView)) > 0);
        // The size type INT is picked before the size, since the size value "L INT" is matched
        // within the grid the type selects.
        pick(activity.findViewById(R.id.sizeTypeRecyclerView), "INT");
        pick(activity.findViewById(R.id.sizesRecyclerView), "L INT");
        activity.getSupportFragmentManager().findFragmentById(R.id.filterContainer).getView()
                .findViewById(R.id.applyTextView).performClick();
        // This applyTextView belongs to the feed view and is the tap that sends the filtered
        // request.
        feed.findViewById(R.id.applyTextView).performClick();
        // The request body the feed is expected to send; the nearby check reuses it with a
        // location appended.
        String filters = "\"costFrom\":1000,\"costTo\":9000,"
                + "\"attributes\":{\"color\":[\"-16777216\"],\"size\":[\"L INT\"]},\"size\":20,\"from\":0";
        List<String> filtered = ids(standIn("/beta/search/interested", "{" + filters + "}"));
        waitUntil("filtered feed", () -> startsWith(shownIds(list), filtered));

        // Nearest, seen from St Petersburg: that shop's goods come first.
        setLocation(activity, 59.93, 30.32);
        // setLocation runs before the sort is picked, so the nearby request already has a fix to
        // send.
        clickTab(feed.findViewById(R.id.tabLayout), "SORT");
        feed.findViewById(R.string.sort_by_nearby).performClick();
        // The location goes as strings with five decimals: 59.93 is sent as "59.93000".
        List<String> nearby = ids(standIn("/beta/search/nearby",
                "{" + filters + ",\"location\":{\"lat\":\"59.93000\",\"lon\":\"30.32000\"}}"));
        waitUntil("nearest first", () -> startsWith(shownIds(list), nearby));
        // p10 coming first and the list differing from the filtered one show that the sort changed
        // the order.
        assertTrue(nearby.toString(), nearby.get(0).startsWith("p10") && !nearby.equals(filtered));
    }

    /**
     * The rules under the feeds: a feed link's price pair is put right (inverted: the lower bound
     * drops to 0; beyond the cap: both reset) before the feed asks for it; the request picks its
     * endpoint, sort and location from the filters, pages by 20 and renews its seed only on reset.
     */
    @Test
    public void feedRulesHoldForPriceRangeFiltersAndPaging() {
        startMain();
        // The link asks for category 1 from 5000 to 3000, an inverted pair.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)
                .putExtra(ModalActivity.ARG_OPEN_CHAT_LINK, true).putExtra(ModalActivity.ARG_CATEGORY_ID, 1)
                .putExtra(ModalActivity.ARG_PRICE_FROM, 5000).putExtra(ModalActivity.ARG_PRICE_TO, 3000);
        // Opening the link applies its filters and opens the category feed.
        NewMainActivity linked = Robolectric.buildActivity(NewMainActivity.class, link).setup().get();
        RecyclerView list = feedList(linked);
        // With the inverted pair the feed must match a request with only costTo 3000.
        List<String> cheap = ids(standIn("/beta/search/best", "{\"categoryId\":1,\"costTo\":3000,\"size\":20,\"from\":0}"));
        waitUntil("women's goods up to 3000", () -> startsWith(shownIds(list), cheap));
        // The inverted lower bound is stored as 0 in the feed filters.
        assertEquals(Integer.valueOf(0), Data.get(Path.FEED_PRICE_FROM));
        // putExtra changes the same link intent: from 100 to 2000000 is above the cap, so both
        // bounds reset.
        Robolectric.buildActivity(NewMainActivity.class, link.putExtra(ModalActivity.ARG_PRICE_FROM, 100)
                .putExtra(ModalActivity.ARG_PRICE_TO, 2000000)).setup();
        assertEquals(Integer.valueOf(0), Data.get(Path.FEED_PRICE_FROM));
        // The reset upper bound is 1000000, the cap.
        assertEquals(Integer.valueOf(1000000), Data.get(Path.FEED_PRICE_TO));

        // Clearing Path.FEED drops the link's filters, so the request below starts from no
        // filters.
        Data.removeAll(Path.FEED);
        BestFeedRequest request = new BestFeedRequest(-1000);
        // With no filters the request targets the interest feed.
        assertEquals("/beta/search/interested", request.getUrl());
        // A query, a lower price and a cost sort are stored in the cache; prepare reads them back
        // into the request.
        Data.saveToCache("кеды", Path.FEED_QUERY);
        Data.saveToCache(500, Path.FEED_PRICE_FROM);
        Data.saveToCache(SortField.COST_DESC, Path.FEED_SORT_FIELD);
        request.prepare();
        JsonObject body = JsonParser.parseString(request.getPropertyString()).getAsJsonObject();
        // A query moves the request to the best endpoint.
        assertEquals("/beta/search/best", request.getUrl());
        // COST_DESC splits into sortField COST and sortOrder DESC; the unset upper bound is absent
        // and prints as null, so the list reads [500, null, COST, DESC, 0].
        assertEquals("[500, null, COST, DESC, 0]", Arrays.asList(num(body, "costFrom"), num(body, "costTo"),
                str(body, "sortField"), str(body, "sortOrder"), num(body, "from")).toString());
        long seed = body.get("seed").getAsLong();
        // next moves from by one page of 20 and keeps the seed, so pages of one pass share an
        // order.
        request.next();
        body = JsonParser.parseString(request.getPropertyString()).getAsJsonObject();
        assertEquals(20, body.get("from").getAsInt());
        assertEquals(seed, body.get("seed").getAsLong());
        // reset goes back to from 0 and draws a new seed.
        request.reset();
        body = JsonParser.parseString(request.getPropertyString()).getAsJsonObject();
        assertTrue(body.get("from").getAsInt() == 0 && body.get("seed").getAsLong() != seed);

        // A fix is set before NEARBY is stored, so prepare finds a location to send.
        setLocation(linked, 55.75, 37.61);
        Data.saveToCache(SortField.NEARBY, Path.FEED_SORT_FIELD);
        request.prepare();
        body = JsonParser.parseString(request.getPropertyString()).getAsJsonObject();
        // NEARBY moves the request to its own endpoint; sortField is left out and location.lat
        // carries "55.75000".
        assertEquals("/beta/search/nearby", request.getUrl());
        assertEquals("[null, 55.75000]", Arrays.asList(str(body, "sortField"),
                body.getAsJsonObject("location").get("lat").getAsString()).toString());
        // Leaving NEARBY for POPULAR must drop the location object that the previous prepare
        // added.
        Data.saveToCache(SortField.POPULAR, Path.FEED_SORT_FIELD);
        request.prepare();
        assertTrue(request.getPropertyString(), !request.getProperties().has("location"));
    }

    /**
     * Interest ids sent by setInterests; the feed assertions above rely on the backend knowing
     * them.
     */
    private static final UUID FASHION = UUID.fromString("5d1b1e64-0000-4000-8000-000000000001");
    private static final UUID MENS_STYLE = UUID.fromString("5d1b1e64-0000-4000-8000-000000000002");

    /** Sets the session's interests through the app's own request. */
    private static void setInterests(UUID... interests) {
        // The flag is written on the main thread and read by the waitUntil condition.
        AtomicBoolean saved = new AtomicBoolean();
        Corretto.sendAsync(new SetInterestsRequest(new HashSet<>(Arrays.asList(interests))), new UiCallback<Object>() {
            @Override
            public void onSuccessMainThread(Object result) {
                saved.set(true);
            }

            @Override
            public void onFailureMainThread(ErrorResponse error) {
                // Throwing here fails the test at once on a rejected request, not just leaving the
                // flag false.
                throw new AssertionError(error);
            }
        });
        // Returns only after the backend has accepted the interests, so later feeds already
        // reflect them.
        waitUntil("interests saved", saved::get);
    }

    private static Object num(JsonObject o, String key) {
        // An absent key gives null, printed as "null" in the joined list; getAsLong prints whole
        // numbers with no decimal part.
        return o.has(key) ? o.get(key).getAsLong() : null;
    }

    private static String str(JsonObject o, String key) {
        // An absent key gives null, as in num.
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    /** Grants the location permissions and gives GPS a fresh fix at the point. */
    private static void setLocation(Context context, double lat, double lon) {
        // Both location permissions are granted on the application, the context the app checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        // GPS is enabled and holds the fix as its last known location, the fix the app then reads.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // ---- helpers ----

    private static boolean startsWith(List<String> shown, List<String> expected) {
        // The size check keeps subList from throwing while fewer cards are shown than expected;
        // the answer is false until enough have loaded.
        return shown.size() >= expected.size() && shown.subList(0, expected.size()).equals(expected);
    }

    /** Taps the item of a selection grid whose value is the given one. */
    private static void pick(RecyclerView grid, String value) {
        // The grid's adapter is taken as a SelectionAdapter and its items as
        // Attribute.AttributeValue; another type throws ClassCastException.
        com.gartefen.main.adapter.SelectionAdapter<?, ?> adapter = (com.gartefen.main.adapter.SelectionAdapter<?, ?>) grid.getAdapter();
        List<?> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (value.equals(((com.gartefen.main.model.Attribute.AttributeValue) items.get(i)).getValue())) {
                // Laying the grid out at 480 by 2000 makes holders exist for the rows to click.
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 2000);
                // A header row shifts every item down by one adapter position.
                grid.findViewHolderForAdapterPosition(i + (adapter.hasHeader() ? 1 : 0)).itemView.performClick();
                // Idling runs the work the tap posted before the next step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match lists the items seen, to show what the grid held.
        throw new AssertionError("no " + value + " in " + items);
    }

    static NewMainActivity startMain() {
        // setup takes the activity through create, start and resume.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView offers = screen.findViewById(R.id.recyclerView);
        // "For men" and a non-empty offers list both mark a loaded main screen.
        waitUntil("main screen", () -> textOf(screen).contains("For men")
                && offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
        return activity;
    }

    static void clickTab(TabLayout tabs, String text) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab titles are CharSequences, so they are compared with contentEquals.
            if (text.contentEquals(tabs.getTabAt(i).getText())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No tab with that title fails the test with its text.
        throw new AssertionError("no tab " + text);
    }

    private static void clickOffer(RecyclerView offers, int position) {
        // The scroll sets the target before layout, so the layout binds that row.
        offers.scrollToPosition(position);
        offers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        offers.layout(0, 0, 480, 4000);
        // The tap goes to the row's imageView, not the row itself.
        offers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
    }

    static RecyclerView feedList(NewMainActivity activity) {
        // The feed fragment replaces the container's fragment in a transaction, so it is awaited
        // before its view is read.
        waitUntil("the feed", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewFeedFragment);
        Fragment feed = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The list is returned as soon as the fragment is there; it may still be empty.
        return feed.getView().findViewById(R.id.recyclerView);
    }

    private static int count(RecyclerView list) {
        // 0 for a missing list or adapter lets wait conditions run before the feed is bound.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static List<String> shownIds(RecyclerView list) {
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ProductCard card = adapter.getItemAt(i);
            // Positions with no card are skipped, so the ids line up with the backend's results
            // array.
            if (card != null) {
                ids.add(card.getId());
            }
        }
        return ids;
    }

    private static EditText findEditText(View view) {
        // Depth-first: the first EditText in child order is returned, or null if there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> ids(JsonObject feed) {
        List<String> ids = new ArrayList<>();
        // Ids are read from results in order, so lists from the backend and from the screen
        // compare position by position.
        for (JsonElement e : feed.getAsJsonArray("results")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** POSTs JSON straight to the stand-in, in the app's own session. */
    private static JsonObject standIn(String path, String json) {
        try {
            // The app's cookies are joined with "; " into one Cookie header, the backend's session
            // for this user.
            HttpURLConnection c = post(path, json, String.join("; ", Credentials.getCookie().values()));
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body.
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any network or parse error fails the test.
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection post(String path, String json, String cookie) throws Exception {
        // Every path is sent under /api on the backend's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(sBackend.baseUrl() + "/api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Writing the body sends the request; the caller reads the answer.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
