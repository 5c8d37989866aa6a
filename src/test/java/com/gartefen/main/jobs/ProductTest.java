/*
 * Robolectric tests that open the main screen, follow the activities it starts, and check the
 * visible text against sBackend's catalogue. follow links each step: it drains an activity's queue
 * of started intents until it finds one for the wanted class, then builds that activity, so tests
 * can chain the main screen to a feed to a product. Deep links enter through notification, which
 * puts the link text in the main screen's messageText extra. PlacesShadow replaces Geocoder with
 * two fixed places, and only the nearby test installs it through @Config.
 */
package com.gartefen.main.jobs;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.NearbyActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.PromotionFeedActivity;
import com.gartefen.main.activity.SearchAddressActivity;
import com.gartefen.main.activity.SelectionActivity;
import com.gartefen.main.model.response.Selection;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.fragment.GalleryFragment;
import com.gartefen.main.fragment.MapFragment;
import com.gartefen.main.fragment.NewFeedFragment;
import com.gartefen.main.util.helper.ToboxAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discounts, selections, nearby, the product page and deep links. */
public class ProductTest extends BackendTest {

    /** Starts the next activity of the type that the given one started (skipping others it started). */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes each intent it returns, so intents for other classes, or
        // with no component, are dropped here and cannot be followed later.
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName())));
        // A null here means the queue ran out before an intent for the class turned up.
        assertTrue("no " + type.getSimpleName() + " started", next != null);
        // setup() moves the new activity through create, start and resume, so its views exist when
        // it is returned.
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * The tab strip is the TabLayout's first child, and clicking the tab view at the index selects
     * it as a user tap would.
     */
    static void clickTab(TabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    /** Taps the list item at the position (the feeds take taps through a touch listener). */
    static void tapItem(RecyclerView list, int position) {
        // findViewByPosition gives null for an item that is not laid out, so the position must be
        // on screen. The item's left and top are relative to the list, so x and y give its centre
        // in the list's own coordinates.
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // A down and an up event at the same point, 50 ms apart, are sent to the list itself so
        // that its touch listener sees a tap.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil("the tap", () -> true);
    }

    static Intent notification(String text) {
        // Fixed ids "u-buyer" and "u-seller" with a null last argument. The tests vary only the
        // messageText extra, which holds the link text.
        Intent intent = NewMainActivity.buildIntent(RuntimeEnvironment.getApplication(), "u-buyer", "u-seller", null);
        intent.putExtra("messageText", text);
        return intent;
    }

    @Test
    public void discountsTabShowsProductsOnSaleNowAndSoon() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitUntil("the category tabs", () -> textOf(main.getWindow().getDecorView()).contains("Electronics"));
        // Tab 1 of the category tabs starts PromotionFeedActivity instead of changing the feed in
        // place, and follow picks that start up.
        clickTab(main.findViewById(R.id.categoryTabLayout), 1);
        PromotionFeedActivity promo = follow(main, PromotionFeedActivity.class).get();
        ViewPager pager = promo.findViewById(R.id.pager);
        waitUntil("the discounts now", () -> textOf(pager.getChildAt(0)).contains("Наушники беспроводные"));
        String now = textOf(pager.getChildAt(0));
        clickTab(promo.findViewById(R.id.tabLayout), 1);
        // The second page may not exist until its tab is selected, so the child count is checked
        // before getChildAt(1).
        waitUntil("the discounts soon", () -> pager.getChildCount() > 1 && textOf(pager.getChildAt(1)).contains("Кружка"));
        String soon = textOf(pager.getChildAt(1));
        // The stand-in's promotions: p1 and p5 run now, p10 and p12 start later.
        assertTrue(now, now.contains("Платье летнее\n2 390") && !now.contains("Куртка") && !now.contains("Кружка"));
        assertTrue(soon, soon.contains("Куртка демисезонная") && !soon.contains("Платье летнее"));
    }

    @Test
    public void selectionOpensFromItsLink() {
        // The link sits inside the notification text, and the main screen is expected to start
        // SelectionActivity for it.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
                notification("Подборка: http://gartefen.com/feed/selection/gadgets")).setup().get();
        SelectionActivity selection = follow(main, SelectionActivity.class).get();
        View screen = selection.getWindow().getDecorView();
        waitUntil("the selection", () -> textOf(screen).contains("Зарядное устройство"));
        String text = textOf(screen);
        // startsWith requires the selection's title to be the first text on the screen.
        assertTrue(text, text.startsWith("Гаджеты\n") && text.contains("Наушники-вкладыши") && !text.contains("Платье"));

        // A selection handed over whole loads the same feed by its hash tag.
        View passed = Robolectric.buildActivity(SelectionActivity.class, SelectionActivity.buildIntent(
                RuntimeEnvironment.getApplication(), Json.fromJson("{\"hashTag\":\"gadgets\",\"title\":\"Гаджеты\"}",
                        Selection.class))).setup().get().getWindow().getDecorView();
        // Built from a Selection object instead of a link, this screen must show the same product
        // as the link path.
        waitUntil("the selection handed over", () -> textOf(passed).contains("Зарядное устройство"));
    }

    /** The Geocoder stand-in: a few known places, found by name and by the nearest point. */
    @Implements(Geocoder.class)
    public static class PlacesShadow {
        /**
         * Builds an Address with a Russian locale, one address line, and coordinates given in
         * degrees.
         */
        static Address place(String city, String line, double lat, double lon) {
            Address a = new Address(new Locale("ru", "RU"));
            a.setCountryName("Россия");
            a.setCountryCode("RU");
            a.setLocality(city);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lon);
            return a;
        }

        /**
         * Two fixed places; PLACES[0] is also the starting candidate for the nearest-point search.
         */
        static final Address[] PLACES = {
                place("Москва", "Тверская ул., 1", 55.7575, 37.6136),
                place("Санкт-Петербург", "Невский пр., 22", 59.9357, 30.3260)};

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Matches when the lowercased "locality line" text contains the lowercased query. An
            // empty query finds nothing, max is ignored, and the query "Невский" matches only the
            // second entry.
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                if (!name.isEmpty() && (a.getLocality() + " " + a.getAddressLine(0)).toLowerCase().contains(name.toLowerCase())) {
                    found.add(a);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Picks the place with the smallest plain Euclidean distance in degrees; ties keep the
            // earlier one. For a point at (59.9, 30.3) the distances are about 8.41 and 0.044, so
            // the second place wins. The list always has exactly one entry.
            Address best = PLACES[0];
            for (Address a : PLACES) {
                if (Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon) < Math.hypot(best.getLatitude() - lat, best.getLongitude() - lon)) {
                    best = a;
                }
            }
            List<Address> found = new ArrayList<>();
            found.add(best);
            return found;
        }
    }

    @Test
    @Config(shadows = PlacesShadow.class)
    public void nearbyFollowsTheAddressChosenOnTheMap() {
        // The controller is kept so the nearby screen can be paused and resumed around the address
        // search.
        ActivityController<NearbyActivity> controller = Robolectric.buildActivity(NearbyActivity.class).setup();
        NearbyActivity nearby = controller.get();
        RecyclerView feed = nearby.findViewById(R.id.recyclerView);
        waitUntil("nearby products", () -> feed.getAdapter().getItemCount() >= 12);
        // Moscow first: the nearest shops are Moscow's.
        assertTrue(textOf(feed), textOf(feed).startsWith("Модный дом") || textOf(feed).startsWith("Гаджет Плюс"));

        nearby.findViewById(R.id.distanceTextView).performClick();
        waitUntil("the map", () -> nearby.findViewById(R.id.customAddressLayout) != null);
        nearby.findViewById(R.id.customAddressLayout).performClick();
        nearby.findViewById(R.id.editCustomLocationImageView).performClick();
        // Pauses the nearby screen before the search activity starts, as leaving it would, so that
        // resume() later runs with the chosen address.
        controller.pause();
        SearchAddressActivity search = follow(nearby, SearchAddressActivity.class).get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("Невский", false);
        ListView places = search.findViewById(R.id.list);
        // Exactly one place must match, which the PlacesShadow query above guarantees.
        waitUntil("the places found", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        View select = search.findViewById(R.id.selectLocationActionButton);
        assertTrue(select.isEnabled());
        select.performClick();
        // Pressing select must finish the search screen and hand the place back.
        assertTrue(search.isFinishing());

        controller.resume();
        waitUntil("the address on the map", () -> textOf(nearby.findViewById(R.id.addressTextView)).contains("Санкт-Петербург"));
        nearby.findViewById(R.id.selectLocationActionButton).performClick();
        // After the map choice, the feed must reload for the new address, so its first shop
        // changes.
        waitUntil("products near the address", () -> feed.getAdapter().getItemCount() >= 12
                && textOf(feed).startsWith("Уютный дом"));
    }

    @Test
    public void productPageShowsPhotosSkusSellerMapAndShares() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitUntil("the category tabs", () -> textOf(main.getWindow().getDecorView()).contains("Electronics"));
        clickTab(main.findViewById(R.id.categoryTabLayout), 1);
        PromotionFeedActivity promo = follow(main, PromotionFeedActivity.class).get();
        RecyclerView feed = ((ViewPager) promo.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.recyclerView);
        // Both counts must be 2 so that item 0 has a laid-out view for tapItem.
        waitUntil("the discounts", () -> feed.getAdapter().getItemCount() == 2 && feed.getChildCount() == 2);
        tapItem(feed, 0);
        ProductActivity product = follow(promo, ProductActivity.class).get();
        View screen = product.getWindow().getDecorView();
        // The map opens from the cached shop only, so the shop must have loaded too.
        waitUntil("the product and its shop", () -> textOf(screen).contains("Модный дом")
                && textOf(screen).contains("Наличными") && Data.get(Path.SHOP, Path.id("s1")) != null);
        String text = textOf(screen);
        assertTrue(text, text.startsWith("Платье летнее\n2 390") && text.contains("Курьер по Москве 1-2 дня"));
        RecyclerView colours = product.findViewById(R.id.colorsRecyclerView);
        assertEquals(2, colours.getAdapter().getItemCount());

        ViewPager photos = product.findViewById(R.id.imageViewPager);
        // The first photo opens the gallery and the location view opens the map. Back is pressed
        // after each, so the next step starts from the product page.
        photos.getChildAt(0).performClick();
        waitUntil("the gallery", () -> hasFragment(product, GalleryFragment.class));
        product.onBackPressed();
        product.findViewById(R.id.location).performClick();
        waitUntil("the map", () -> hasFragment(product, MapFragment.class));
        product.onBackPressed();

        product.findViewById(R.id.shareImageView).performClick();
        Intent share = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://store.example/product/p1"));
        // Analytics are dispatched on a separate thread, and the wait polls the backend until the
        // sharing event arrives.
        new Thread(ToboxAnalytics::dispatch).start();
        waitUntil("the share event", () -> sBackend.analytics().toString().contains("sharing"));
        assertTrue(sBackend.analytics().toString().contains("p1"));
    }

    /**
     * Checks isAdded so that a fragment still listed but no longer added does not count.
     */
    static boolean hasFragment(FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void categoryLinkInNotificationOpensFilteredFeed() {
        // The category link carries a price range, and the main screen answers it by starting
        // another NewMainActivity, which follow picks up.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
                notification("http://gartefen.com/feed/category/247?costFrom=1000&costTo=5000")).setup().get();
        NewMainActivity linked = follow(main, NewMainActivity.class).get();
        View feed = linked.findViewById(R.id.container);
        waitUntil("the linked feed", () -> hasFragment(linked, NewFeedFragment.class)
                && textOf(feed).contains("Наушники беспроводные\n3 990"));
        String text = textOf(feed);
        // Electronics from 1000 to 5000, as the link asks: no cheaper accessories, nothing from other categories.
        assertTrue(text, text.contains("Electronics\nFILTER") && text.contains("Price\n1000\n5000\n")
                && !text.contains("Чехол") && !text.contains("Наушники-вкладыши") && !text.contains("Платье"));
    }

    /** Opens the main screen from a notification with the text and starts what it opened of the type. */
    static <T extends Activity> T openFromNotification(String text, Class<T> type) {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, notification(text)).setup().get();
        return follow(main, type).get();
    }

    @Test
    public void productShopCartAndChinaLinksOpenTheirScreens() {
        // A cart item is added first so that the cart link below has something to list.
        newCustomer();
        CartTest.putInCart("p7", "p7-g", 1);

        View product = openFromNotification("Смотрите: http://gartefen.com/product/p5", ProductActivity.class)
                .getWindow().getDecorView();
        waitUntil("the linked product", () -> textOf(product).contains("Гаджет Плюс"));
        assertTrue(textOf(product), textOf(product).startsWith("Наушники беспроводные\n"));

        // Only the shop id in the path matters here, so the check expects that shop's title and
        // products and none of another shop's.
        View shop = openFromNotification("http://tobox.ru/shop/s3", ShopActivity.class).getWindow().getDecorView();
        waitUntil("the linked shop", () -> textOf(shop).contains("Футболка хлопковая\n1 490"));
        assertTrue(textOf(shop), textOf(shop).startsWith("Уютный дом\nТовары для дома") && !textOf(shop).contains("Гаджет Плюс"));

        RecyclerView cart = openFromNotification("Корзина: http://web.tobox.ru/cart", CartActivity.class)
                .findViewById(R.id.recyclerView);
        waitUntil("the linked cart", () -> cart.getAdapter() != null && textOf(cart).contains("Чехол для телефона"));

        // A link with /cn/ before the product path must still open the product page.
        View china = openFromNotification("http://tobox.hk/cn/product/p10", ProductActivity.class)
                .getWindow().getDecorView();
        waitUntil("the product linked with /cn/", () -> textOf(china).contains("Уютный дом"));
        assertTrue(textOf(china), textOf(china).startsWith("Куртка демисезонная\n"));
    }
}
