/*
 * Robolectric tests of adding to the cart, editing the cart, checkout with and without online
 * payment, and buying one item now, all against the backend behind sBackend. Each test acts
 * through the app's screens or helpers and then checks both the views and the backend, whose
 * cart(userId) is a JSON string and orders(userId) a list of strings, searched for fragments such
 * as "\"amount\":2". putInCart and emptyCart set the cart up through RequestHelper; holders and
 * holder lay a list out tall so its rows bind; dialog finds shown dialog fragments; checkOutByCard
 * drives a cart to the PayDialog; redirectOf reads where the payment page redirects. Tests share
 * the session in Credentials and the Data cache, so several clear them first.
 */
package com.gartefen.main.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.adapter.AddressSelectAdapter;
import com.gartefen.main.adapter.CartAdapter;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.fragment.ProductFragment;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
import com.gartefen.main.model.request.product.AddUpdateProductRequest;
import com.gartefen.main.model.request.product.DeleteProductRequest;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.dialog.PayDialog;
import com.lapism.searchview.SearchView;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.server.Corretto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add to cart, the cart, checkout with payment, buy now. */
public class CartTest extends BackendTest {


    /**
     * The list is measured 1000 wide and at most 2000 high, then laid out at its measured height
     * so the row has a holder to click.
     */
    static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A product opened from a feed card of the main screen goes into the cart with the
     * chosen SKU, and the main screen confirms it with a link to the cart.
     */
    @Test
    public void addsProductWithChosenSkuToCart() {
        // Each test that calls newCustomer starts a user of its own, so no cart lines carry over.
        String userId = newCustomer();
        NewMainActivity main = BrowseTest.startMain();
        ImageView cartIcon = main.findViewById(R.id.cartView).findViewById(R.id.imageView);
        // The cart icon must have its image.
        assertTrue(cartIcon.getDrawable() != null);
        BrowseTest.clickTab(main.findViewById(R.id.categoryTabLayout), "For women");
        RecyclerView feed = BrowseTest.feedList(main);
        // Children must exist as well as items, so tapItem finds a laid-out row.
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        String productId = ((FeedAdapter) feed.getAdapter()).getItemAt(0).getId();
        ProductTest.tapItem(feed, 0);
        waitUntil("the product page", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView colors = screen.findViewById(R.id.colorsRecyclerView);
        RecyclerView sizes = screen.findViewById(R.id.sizesRecyclerView);
        waitUntil("the product", () -> colors.getAdapter().getItemCount() > 0 && sizes.getAdapter().getItemCount() > 0);
        View add = screen.findViewById(R.id.addToCartView);
        // The first tap comes before a colour and a size are chosen; only the second, after both
        // picks, is followed by the cart check.
        add.performClick();
        clickItem(colors, 0);
        clickItem(sizes, 0);
        // Frames wait for the clock, so the panel's fade stays where a user sees it.
        ShadowChoreographer.setPaused(true);
        add.performClick();
        // The line is found by the product id under advId in the backend's cart.
        waitUntil("the cart line", () -> sBackend.cart(userId).contains("\"advId\":\"" + productId + "\""));
        View added = main.findViewById(R.id.addedToCartPanel);
        waitUntil("the added-to-cart panel", () -> added.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.toCart).performClick();
        // The panel's link must lead to CartActivity.
        ProductTest.follow(main, CartActivity.class);
    }

    /** Puts one SKU into the signed-in user's cart as the product page does, and waits for it. */
    static void putInCart(String productId, String skuId, int count) {
        // The counter reads 0 while pending, 1 on success and -1 on failure.
        AtomicInteger done = new AtomicInteger();
        RequestHelper.increaseFromProduct(productId, skuId, count, quantity -> done.set(1), () -> done.set(-1));
        waitUntil("adding " + skuId, () -> done.get() != 0);
        // A failed add fails here, not at a later step.
        assertEquals(1, done.get());
    }

    /** Lays the list out tall enough to hold every row and returns its holders of the class. */
    @SuppressWarnings("unchecked")
    static <T> List<T> holders(RecyclerView list, Class<T> type) {
        // A 20000-high layout binds every row, so no holder is missing for lack of room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<T> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Holders of other row types, and null ones, fail isInstance and are left out.
            if (type.isInstance(holder)) {
                result.add((T) holder);
            }
        }
        return result;
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, Class<?> type) {
        List<?> all = holders(list, type);
        // No row of the type fails with the type's name.
        assertTrue("no " + type.getSimpleName(), !all.isEmpty());
        return (RecyclerView.ViewHolder) all.get(0);
    }

    static FragmentActivity openCart() {
        FragmentActivity cart = Robolectric.buildActivity(CartActivity.class,
                CartActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        // The cart is returned only once its list has rows.
        waitUntil("the cart", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return cart;
    }

    /** The shown dialog fragment of the class, or null. */
    static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Fragments are searched in the manager's order and the first of the type wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Empties the signed-in user's cart in the stand-in through the app's own removal. */
    static void emptyCart(String userId) {
        // The pattern reads advId and skuId in that key order from each cart line.
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\\{\"advId\":\"([^\"]+)\",\"skuId\":\"([^\"]+)\"").matcher(sBackend.cart(userId));
        // The cart string is read once, so the loop walks the lines present at the start.
        while (m.find()) {
            String adv = m.group(1), sku = m.group(2);
            AtomicInteger done = new AtomicInteger();
            RequestHelper.removeFromCard(adv, sku, count -> done.set(1));
            // A removal counts as done when its callback runs or the sku is gone from the backend.
            waitUntil("removing " + sku, () -> done.get() != 0 || !sBackend.cart(userId).contains(sku));
        }
    }

    @Test
    public void managesCartCountsTypesAddressAndComment() {
        // A fixed account is used, so its cart is emptied first and starts with only the two lines
        // below.
        signIn("79991234567", "buyer123");
        String userId = sBackend.userId("79991234567");
        emptyCart(userId);
        putInCart("p1", "p1-r-s", 1);
        putInCart("p3", "p3-k-38", 1);
        FragmentActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        waitUntil("both products", () -> holders(list, CartAdapter.ProductItemViewHolder.class).size() == 2);

        List<CartAdapter.ProductItemViewHolder> products = holders(list, CartAdapter.ProductItemViewHolder.class);
        // Holders come in list order, so index 0 is p1's line and index 1 is p3's.
        products.get(0).itemView.findViewById(R.id.increaseCountTextView).performClick();
        waitUntil("count 2", () -> sBackend.cart(userId).contains("\"amount\":2"));
        products.get(1).itemView.findViewById(R.id.deleteImageView).performClick();
        // Idling attaches the confirm dialog before it is looked up.
        shadowOf(cart.getMainLooper()).idle();
        dialog(cart, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        waitUntil("the removal", () -> !sBackend.cart(userId).contains("p3-k-38"));

        // Courier is stored as deliveryType 2 and card as paymentType 2.
        holder(list, CartAdapter.DeliveryTypeViewHolder.class).itemView.findViewById(R.id.courierView).performClick();
        waitUntil("courier", () -> sBackend.cart(userId).contains("\"deliveryType\":2"));
        holder(list, CartAdapter.PaymentTypeViewHolder.class).itemView.findViewById(R.id.cardView).performClick();
        waitUntil("card", () -> sBackend.cart(userId).contains("\"paymentType\":2"));

        // The address row opens the address list as the newest fragment, the last one in the
        // manager.
        holder(list, CartAdapter.AddressViewHolder.class).itemView.performClick();
        shadowOf(cart.getMainLooper()).idle();
        RecyclerView addresses = cart.getSupportFragmentManager().getFragments().get(
                cart.getSupportFragmentManager().getFragments().size() - 1).getView().findViewById(R.id.recyclerView);
        waitUntil("the addresses", () -> !holders(addresses, AddressSelectAdapter.AddressTitleViewHolder.class).isEmpty());
        holder(addresses, AddressSelectAdapter.AddressTitleViewHolder.class).itemView.performClick();
        waitUntil("the address", () -> sBackend.cart(userId).contains("profileAddressId"));
        // Back closes the address list and returns to the cart.
        cart.onBackPressed();
        shadowOf(cart.getMainLooper()).idle();

        CartAdapter.SummaryViewHolder summary = (CartAdapter.SummaryViewHolder) holder(list, CartAdapter.SummaryViewHolder.class);
        summary.itemView.findViewById(R.id.commentView).performClick();
        // The comment is typed into an AlertDialog, so its EditText is found by walking its
        // window.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(input.getWindow().getDecorView()).setText("Ring twice");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the comment", () -> sBackend.cart(userId).contains("Ring twice"));

        String shown = textOf(holder(list, CartAdapter.SummaryViewHolder.class).itemView);
        String stored = sBackend.cart(userId);
        // "4 780" is two p1 at 2 390 each, the price the anonymous test shows, once p3 is gone.
        assertTrue(shown, shown.contains("Ring twice") && shown.contains("4 780"));
        assertTrue(stored, stored.contains("\"amount\":2") && !stored.contains("p3"));
        assertTrue(textOf(holder(list, CartAdapter.AddressViewHolder.class).itemView).contains("Тверская"));
    }

    /** Checks the open cart out with pickup and card, past the no-comment warning, to the pay dialog. */
    static PayDialog checkOutByCard(String userId, FragmentActivity cart) {
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        waitUntil("the summary", () -> !holders(list, CartAdapter.SummaryViewHolder.class).isEmpty());
        // Pickup is stored as deliveryType 1 and card as paymentType 2.
        holder(list, CartAdapter.DeliveryTypeViewHolder.class).itemView.findViewById(R.id.pickupView).performClick();
        holder(list, CartAdapter.PaymentTypeViewHolder.class).itemView.findViewById(R.id.cardView).performClick();
        // The button reading go_to_payment shows the summary has been redrawn for card payment
        // before it is tapped.
        waitUntil("pickup and card", () -> sBackend.cart(userId).contains("\"deliveryType\":1")
                && sBackend.cart(userId).contains("\"paymentType\":2") && cart.getString(R.string.go_to_payment)
                .contentEquals(((TextView) holder(list, CartAdapter.SummaryViewHolder.class).itemView
                        .findViewById(R.id.checkoutButton)).getText()));
        holder(list, CartAdapter.SummaryViewHolder.class).itemView.findViewById(R.id.checkoutButton).performClick();
        // With no comment the checkout first shows a warning, which is accepted to go on.
        waitUntil("the no-comment warning", () -> dialog(cart, WarningDialog.class) != null);
        dialog(cart, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        waitUntil("the pay dialog", () -> dialog(cart, PayDialog.class) != null);
        return dialog(cart, PayDialog.class);
    }

    /** The payment stand-in's answer to the pay page: where its redirect sends the WebView. */
    static String redirectOf(String page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // The redirect is not followed, so its Location header can be read.
        c.setInstanceFollowRedirects(false);
        try {
            // getHeaderField sends the request and returns null if there is no Location header.
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void checksOutWithOnlinePaymentThatStaysUnpaid() throws Exception {
        String userId = newCustomer();
        // Each of the two payment tests uses one p1 line.
        putInCart("p1", "p1-b-m", 1);
        FragmentActivity cart = openCart();
        PayDialog pay = checkOutByCard(userId, cart);
        // The order exists and the line has left the cart before any payment is made.
        assertEquals(1, sBackend.orders(userId).size());
        assertTrue(sBackend.cart(userId), !sBackend.cart(userId).contains("p1-b-m"));

        android.webkit.WebView web = pay.getView().findViewById(R.id.webView);
        // The pay dialog's WebView last loaded the payment page, whose redirect decides the
        // outcome.
        String page = shadowOf(web).getLastLoadedUrl();
        String redirect = redirectOf(page);
        // With the backend's paid flag off, the page redirects to failure.
        assertTrue(redirect, redirect.contains("/payment/failure"));
        // The redirect is handed to the app's WebViewClient, as a WebView would hand it on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitUntil("the payment-canceled message", () -> {
            WarningDialog w = dialog(cart, WarningDialog.class);
            return w != null && w.getView() != null && textOf(w.getView()).contains(
                    cart.getString(R.string.payment_canceled));
        });
        // A canceled payment leaves the order unpaid.
        assertTrue(sBackend.orders(userId).get(0), sBackend.orders(userId).get(0).contains("\"paid\":false"));

        // Accepting the message starts OrderActivity.
        dialog(cart, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        shadowOf(cart.getMainLooper()).idle();
        android.content.Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
    }

    @Test
    public void checksOutWithOnlinePaymentTheGatewayReportsPaid() throws Exception {
        String userId = newCustomer();
        putInCart("p1", "p1-b-m", 1);
        FragmentActivity cart = openCart();
        android.webkit.WebView web = checkOutByCard(userId, cart).getView().findViewById(R.id.webView);
        String redirect;
        // The paid flag is on only for the redirect request and is turned off in finally, so later
        // tests see an unpaid default.
        sBackend.setPaid(true);
        try {
            redirect = redirectOf(shadowOf(web).getLastLoadedUrl());
        } finally {
            sBackend.setPaid(false);
        }
        assertTrue(redirect, redirect.contains("/payment/success"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        String wait = cart.getString(R.string.wait_for_payment_check);
        // Collects every WarningDialog showing the payment-check text, to count them.
        java.util.function.Supplier<List<WarningDialog>> shown = () -> {
            List<WarningDialog> all = new ArrayList<>();
            for (Fragment f : cart.getSupportFragmentManager().getFragments()) {
                if (f instanceof WarningDialog && f.getView() != null && textOf(f.getView()).contains(wait)) {
                    all.add((WarningDialog) f);
                }
            }
            return all;
        };
        waitUntil("the payment-check message", () -> !shown.get().isEmpty());
        // 1500 ms leaves time for a second handling of the redirect to show another message.
        long settle = System.currentTimeMillis() + 1500;
        waitUntil("a second handling, if any", () -> System.currentTimeMillis() > settle);
        // Exactly one message and a closed pay dialog mean the success redirect was handled once.
        assertEquals(1, shown.get().size());
        assertTrue(dialog(cart, PayDialog.class) == null);
        assertTrue(sBackend.orders(userId).get(0), sBackend.orders(userId).get(0).contains("\"paid\":true"));

        shown.get().get(0).getView().findViewById(R.id.acceptButton).performClick();
        shadowOf(cart.getMainLooper()).idle();
        FragmentActivity order = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        View screen = order.getWindow().getDecorView();
        // The regex keeps only the orderNum digits from the order's JSON.
        String num = sBackend.orders(userId).get(0).replaceAll(".*\"orderNum\":\"(\\d+)\".*", "$1");
        // The order screen shows the number and hides payOrderButton once the order is paid.
        waitUntil("the paid order, no longer payable", () -> textOf(screen).contains(num)
                && screen.findViewById(R.id.payOrderButton).getVisibility() == View.GONE);
    }

    @Test
    public void courierCheckoutWithoutAddressShowsItsMessage() {
        String userId = newCustomer();
        // The app keeps the last cart address per shop in memory; a new user on this JVM has none.
        Data.remove(Path.CART, Path.id("s1"), Path.ADDRESS);
        // The same courier-and-card set-up as managesCartCountsTypesAddressAndComment, here with
        // no address.
        putInCart("p4", "p4-w-38", 1);
        FragmentActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        waitUntil("the summary", () -> !holders(list, CartAdapter.SummaryViewHolder.class).isEmpty());
        holder(list, CartAdapter.DeliveryTypeViewHolder.class).itemView.findViewById(R.id.courierView).performClick();
        holder(list, CartAdapter.PaymentTypeViewHolder.class).itemView.findViewById(R.id.cardView).performClick();
        waitUntil("courier and card", () -> sBackend.cart(userId).contains("\"deliveryType\":2")
                && cart.getString(R.string.go_to_payment).contentEquals(((TextView) holder(list,
                CartAdapter.SummaryViewHolder.class).itemView.findViewById(R.id.checkoutButton)).getText()));
        holder(list, CartAdapter.SummaryViewHolder.class).itemView.findViewById(R.id.checkoutButton).performClick();
        shadowOf(cart.getMainLooper()).idle();
        // Checkout stops with the address_empty toast and creates no order.
        assertEquals(cart.getString(R.string.address_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(sBackend.orders(userId).isEmpty());
    }

    @Test
    public void buysOneItemNowFromItsPage() {
        String userId = newCustomer();
        FragmentActivity product = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.buildIntent(RuntimeEnvironment.getApplication(), "p2", false)).setup().get();
        RecyclerView colors = product.findViewById(R.id.colorsRecyclerView);
        RecyclerView sizes = product.findViewById(R.id.sizesRecyclerView);
        // More than one size is awaited because the second is picked.
        waitUntil("the product", () -> colors.getAdapter().getItemCount() > 0 && sizes.getAdapter().getItemCount() > 1);
        View buy = product.findViewById(R.id.checkoutView);
        // As on the add path, the first tap comes before the picks and the second after them.
        buy.performClick();
        clickItem(colors, 0);
        clickItem(sizes, 1);
        buy.performClick();
        // Buy now opens CartActivity with its own intent, which is built here to run it.
        android.content.Intent next = shadowOf(product).getNextStartedActivity();
        FragmentActivity now = Robolectric.buildActivity(CartActivity.class, next).setup().get();
        RecyclerView list = now.findViewById(R.id.recyclerView);
        waitUntil("the item", () -> list.getAdapter() != null
                && !holders(list, CartAdapter.SummaryViewHolder.class).isEmpty());
        holder(list, CartAdapter.DeliveryTypeViewHolder.class).itemView.findViewById(R.id.pickupView).performClick();
        // Cash is stored as paymentType 1.
        holder(list, CartAdapter.PaymentTypeViewHolder.class).itemView.findViewById(R.id.cashView).performClick();
        shadowOf(now.getMainLooper()).idle();
        holder(list, CartAdapter.SummaryViewHolder.class).itemView.findViewById(R.id.checkoutButton).performClick();
        // Idling attaches the warning before it is accepted.
        shadowOf(now.getMainLooper()).idle();
        dialog(now, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        waitUntil("the order", () -> !sBackend.orders(userId).isEmpty());
        String order = sBackend.orders(userId).get(0);
        // Colour 0 and size 1 of p2 resolve to the sku p2-k-l.
        assertTrue(order, order.contains("p2-k-l") && order.contains("\"deliveryType\":1")
                && order.contains("\"paymentType\":1"));
        waitUntil("the completed message", () -> {
            WarningDialog w = dialog(now, WarningDialog.class);
            return w != null && w.getView() != null
                    && textOf(w.getView()).contains(now.getString(R.string.checkout_complete));
        });
        // The bought item is not left in the cart.
        assertTrue(sBackend.cart(userId), !sBackend.cart(userId).contains("p2"));

        // A product that is gone ends the loading spinner with the error.
        FragmentActivity gone = Robolectric.buildActivity(CartActivity.class, CartActivity.buildIntent(
                RuntimeEnvironment.getApplication(), new Cart.Item("p-gone", "p-gone-s", 1))).setup().get();
        // Idling runs the posted load of the missing product.
        shadowOf(gone.getMainLooper()).idle();
        SwipeRefreshLayout spinner = gone.findViewById(R.id.swipeRefreshLayout);
        waitUntil("the error instead of the spinner", () -> !spinner.isRefreshing());
    }

    /** A product deleted since it went into the cart leaves the cart, and the other lines show. */
    @Test
    public void cartDropsAProductDeletedSinceItWasAdded() {
        signIn("79990000001", "seller123");
        // The seller makes a product of its own in shop s1, so it can delete it later.
        ProductCardResponse gone = send(new AddUpdateProductRequest(new SimpleProduct("Снят с продажи", "Создан тестом",
                new ArrayList<>(), false, new MoneyAmount(990), 11, "s1")));
        // nanoTime makes the email unique, so registering does not collide with an earlier run.
        String email = "cart-" + System.nanoTime() + "@mail.example";
        send(new EmailRegisterRequest("Cart Buyer", email, "secret12"));
        signIn(email, "secret12");
        // The new product's sku is its id followed by "-default".
        putInCart(gone.getId(), gone.getId() + "-default", 1);
        putInCart("p7", "p7-g", 1);
        // Deleting needs the seller's session, so the test switches users and then back.
        signIn("79990000001", "seller123");
        send(new DeleteProductRequest(gone.getId()));
        signIn(email, "secret12");
        String userId = Credentials.getUserId();
        RecyclerView list = openCart().findViewById(R.id.recyclerView);
        // The cart shows the remaining line once loaded.
        waitUntil("the other line", () -> textOf(list).contains("Чехол для телефона"));
        // Opening the cart also removes the deleted product's line from the backend.
        assertTrue(sBackend.cart(userId), !sBackend.cart(userId).contains(gone.getId()));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void anonymousCartCountsAndAddress() {
        // No sign-in: the first request gets an anonymous session, the address stays on the device.
        Credentials.logout();
        // Clearing the user data and the anonymous address keeps an earlier test's values out.
        Data.removeAll(Path.USER);
        Data.remove(Path.ANONYMOUS_ADDRESS);
        putInCart("p1", "p1-r-m", 1);
        AtomicInteger session = new AtomicInteger();
        // session runs the callback once the app has a session, here the anonymous one the first
        // request made.
        Corretto.session(session::incrementAndGet);
        waitUntil("the anonymous session", () -> session.get() > 0);
        String userId = Credentials.getUserId();
        assertTrue(Credentials.isAnonymous());

        FragmentActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        waitUntil("the product and total", () -> !holders(list, CartAdapter.SummaryViewHolder.class).isEmpty()
                && textOf(holder(list, CartAdapter.SummaryViewHolder.class).itemView).contains("2 390"));
        assertTrue(textOf(list).contains("Платье летнее"));
        CartAdapter.ProductItemViewHolder product = holders(list, CartAdapter.ProductItemViewHolder.class).get(0);
        product.increaseCountTextView.performClick();
        // The count text and the backend must both reach 2 before the total is read.
        waitUntil("count 2 and its total", () -> sBackend.cart(userId).contains("\"amount\":2")
                && "2".contentEquals(product.productCountTextView.getText()));
        // Two items at 2 390 total 4 780.
        assertTrue(textOf(holder(list, CartAdapter.SummaryViewHolder.class).itemView).contains("4 780"));
        product.decreaseCountTextView.performClick();
        waitUntil("count 1", () -> "1".contentEquals(product.productCountTextView.getText()));
        String total = textOf(holder(list, CartAdapter.SummaryViewHolder.class).itemView);
        // Back to one item the total is 2 390 again and 4 780 is gone.
        assertTrue(total, total.contains("2 390") && !total.contains("4 780"));
        assertTrue(sBackend.cart(userId).contains("\"amount\":1"));

        holder(list, CartAdapter.DeliveryTypeViewHolder.class).itemView.findViewById(R.id.courierView).performClick();
        // Choosing courier adds the address row, which is awaited before tapping.
        waitUntil("courier and its address row", () -> sBackend.cart(userId).contains("\"deliveryType\":2")
                && !holders(list, CartAdapter.AddressViewHolder.class).isEmpty());
        holder(list, CartAdapter.AddressViewHolder.class).itemView.performClick();
        shadowOf(cart.getMainLooper()).idle();
        View form = cart.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((SearchView) form.findViewById(R.id.searchView)).setQuery("Тверская ул", false);
        // The suggestion list sits inside the SearchView, so it is found by walking its children.
        RecyclerView suggestions = findList(form.findViewById(R.id.searchView));
        waitUntil("the suggestions", () -> suggestions.getAdapter().getItemCount() > 1);
        // The second suggestion is picked, which is why more than one is awaited.
        clickItem(suggestions, 1);
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Anna Guest");
        ((EditText) form.findViewById(R.id.phoneEditText)).setText("+79995550011");
        form.findViewById(R.id.saveButton).performClick();
        shadowOf(cart.getMainLooper()).idle();
        // Saving shows the your_address_was_updated toast.
        assertEquals(cart.getString(R.string.your_address_was_updated), ShadowToast.getTextOfLatestToast());
        String address = textOf(holder(list, CartAdapter.AddressViewHolder.class).itemView);
        // The address row shows the picked street and the name typed in the form.
        assertTrue(address, address.contains("Тверская ул, д2") && address.contains("Anna Guest"));
        assertTrue(sBackend.cart(userId), sBackend.cart(userId).contains("p1-r-m"));
    }

    static RecyclerView findList(View view) {
        // Depth-first: the first RecyclerView in child order is returned, or null if there is
        // none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static EditText findEdit(View view) {
        // Depth-first like findList: the first EditText in child order, or null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
