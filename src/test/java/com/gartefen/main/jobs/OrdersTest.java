/*
 * Robolectric tests that drive a buyer's order list and single-order page against the test backend
 * in sBackend, supplied by BackendTest. Orders are made through the app's own cart requests
 * (freshOrder, order), and asSeller switches to a seller session to move an order's status.
 * openOrder opens an OrderActivity and waits for the order number to appear, and orderList finds
 * the order fragment's list. Every test needs a signed-in buyer first, because order, openOrder
 * and the checks on sBackend.orders all read Credentials.getUserId(). Tests poll with waitUntil
 * until a condition on the screen or the backend holds.
 */
package com.gartefen.main.jobs;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.activity.OrdersActivity;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.model.OrderStatus;
import com.gartefen.main.model.request.cart.CheckoutRequest;
import com.gartefen.main.model.request.cart.SetDeliveryTypeRequest;
import com.gartefen.main.model.request.cart.SetPaymentTypeRequest;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.storage.Credentials;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.activity.ReviewsActivity;
import com.gartefen.main.adapter.OrderAdapter;
import com.gartefen.main.dialog.PayDialog;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.OrderFragment;
import com.gartefen.main.model.request.shop.UpdateOrderStatusRequest;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders by status, and an order's page. */
public class OrdersTest extends BackendTest {

    /** A new customer with one pickup, cash order from shop s2; returns the order. */
    static OrderResponse freshOrder() {
        // newCustomer comes first so the cart and the checkout belong to a new buyer with no
        // earlier orders; later checks read that buyer's first stored order.
        newCustomer();
        CartTest.putInCart("p6", "p6-k", 1);
        send(new SetDeliveryTypeRequest("s2", 1));
        send(new SetPaymentTypeRequest("s2", 1));
        // The checkout for shop s2 carries the current time and an empty list, and the returned
        // OrderResponse supplies the order id, number and shop id that the tests use later.
        return send(new CheckoutRequest("s2", System.currentTimeMillis(), new ArrayList<>()));
    }

    /** The signed-in buyer's pickup order of one SKU from the shop, paid by the type given. */
    static OrderResponse order(String shopId, String productId, String skuId, int paymentType) {
        // Unlike freshOrder, this creates no customer, so the caller must already be signed in.
        // The delivery and payment types are set for the same shop id that the checkout then
        // names.
        CartTest.putInCart(productId, skuId, 1);
        send(new SetDeliveryTypeRequest(shopId, 1));
        send(new SetPaymentTypeRequest(shopId, paymentType));
        return send(new CheckoutRequest(shopId, System.currentTimeMillis(), new ArrayList<>()));
    }

    /** Runs the step signed in as the seller (a session of its own), then returns to the buyer. */
    static void asSeller(String phone, Runnable step) {
        // Saves the buyer's cookies, id and role before signIn replaces the session, so they can
        // be put back once the step has run.
        HashMap<String, String> cookies = Credentials.getCookie();
        String userId = Credentials.getUserId();
        String role = Credentials.getUserRole();
        // Drops the cached data under the USER path so the seller session does not start with the
        // buyer's cached entries.
        Data.removeAll(Path.USER);
        signIn(phone, "seller123");
        step.run();
        // Clears the seller's cached user data, then restores the saved cookies and id. If step
        // throws, these lines are not reached and the seller stays signed in.
        Data.removeAll(Path.USER);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            Credentials.putCookie(cookie.getKey(), cookie.getValue());
        }
        Credentials.setUserId(userId, role);
    }

    /**
     * Builds the page for the current user and the order's shop and order id, with the last flag
     * set to false. Seeing the order number in the page text is taken as proof that the order has
     * loaded.
     */
    static OrderActivity openOrder(OrderResponse order) {
        OrderActivity page = Robolectric.buildActivity(OrderActivity.class, OrderActivity.buildIntent(
                RuntimeEnvironment.getApplication(), Credentials.getUserId(), order.getShopId(), order.getOrderId(), false))
                .setup().get();
        waitUntil("the order page", () -> textOf(page.getWindow().getDecorView()).contains(order.getOrderNum()));
        return page;
    }

    /**
     * Returns the recycler view of the first OrderFragment among the activity's fragments, and
     * fails the test if none is attached.
     */
    static RecyclerView orderList(FragmentActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no order fragment");
    }

    @Test
    public void paysAnOrderFromItsPage() throws Exception {
        newCustomer();
        // Payment type 2 differs from freshOrder's type 1, and with this type the test expects a
        // pay button on the order page.
        OrderResponse order = order("s1", "p1", "p1-b-m", 2);
        OrderActivity page = openOrder(order);
        View screen = page.getWindow().getDecorView();
        waitUntil("the pay button", () -> screen.findViewById(R.id.payOrderButton).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.payOrderButton).performClick();
        waitUntil("the pay dialog", () -> CartTest.dialog(page, PayDialog.class) != null);
        android.webkit.WebView web = CartTest.dialog(page, PayDialog.class).getView().findViewById(R.id.webView);
        String redirect;
        // The backend reports the order as paid only while redirectOf reads the payment page URL.
        // The finally block turns this off again even if that call throws, so later tests do not
        // see paid orders.
        sBackend.setPaid(true);
        try {
            redirect = CartTest.redirectOf(shadowOf(web).getLastLoadedUrl());
        } finally {
            sBackend.setPaid(false);
        }
        // Hands the redirect to the dialog's WebViewClient as if the payment page had navigated
        // there, and the page should then hide its pay button.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitUntil("the pay button gone", () -> screen.findViewById(R.id.payOrderButton).getVisibility() == View.GONE);
        // get(0) is this order because the new buyer has no other.
        assertTrue(sBackend.orders(Credentials.getUserId()).get(0).contains("\"paid\":true"));
    }

    @Test
    public void confirmsDeliveryThenReviewsAndContactsTheShop() {
        OrderResponse order = freshOrder();
        String userId = Credentials.getUserId();
        // The status change is sent from the shop's seller account, and asSeller puts the buyer
        // session back before the page opens.
        asSeller("79990000002", () -> send(new UpdateOrderStatusRequest(order.getOrderId(), "IN_TRANSIT")));
        OrderActivity page = openOrder(order);
        View screen = page.getWindow().getDecorView();
        // textOf joins the view texts with newlines, so this checks that the product row shows
        // price 990 and quantity 1 on consecutive lines.
        assertTrue(textOf(screen), textOf(screen).contains("990\n× 1 pcs\n"));
        TextView status = screen.findViewById(R.id.orderStatusTextView);
        assertEquals(page.getString(R.string.order_in_transit), status.getText().toString());

        screen.findViewById(R.id.deliveredButton).performClick();
        // Idling the main looper lets the confirmation dialog be shown before its accept button is
        // looked up.
        shadowOf(page.getMainLooper()).idle();
        CartTest.dialog(page, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        // First waits until the stored order JSON carries status 4, then until the on-screen
        // status label changes to the delivered text.
        waitUntil("the delivery confirmed", () -> sBackend.orders(userId).get(0).contains("\"status\":4"));
        waitUntil("the delivered status shown", () -> page.getString(R.string.order_delivered).contentEquals(status.getText()));

        RecyclerView list = orderList(page);
        // getNextStartedActivity removes each intent as it returns it, so the second assertion
        // sees only what the rating view started.
        CartTest.holder(list, OrderAdapter.ProductItemViewHolder.class).itemView.findViewById(R.id.reviewButton).performClick();
        assertEquals(ReviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        CartTest.holder(list, OrderAdapter.FooterViewHolder.class).itemView.findViewById(R.id.ratingView).performClick();
        assertEquals(ReviewsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // After openMessages the pager must be on page 1, and the loop below requires a resumed
        // ChatFragment that has a view.
        page.openMessages();
        shadowOf(page.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        boolean chat = false;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            chat |= f instanceof ChatFragment && f.isResumed() && f.getView() != null;
        }
        assertTrue(chat);
    }

    /** The counter text on the tab, or "" while it is hidden. */
    static String counterOf(TabLayout tabs, int position) {
        // The tab strip is the TabLayout's first child, and the tab view at the position is
        // searched for its counter.
        TextView counter = ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).findViewById(R.id.countTextView);
        // A missing counter and a hidden one both give "", which is what a tab with no orders is
        // compared against.
        return counter == null || counter.getVisibility() != View.VISIBLE ? "" : counter.getText().toString();
    }

    @Test
    public void listsMyOrdersByStatus() {
        newCustomer();
        // Two orders are made: p1 from s1 with payment type 2, which the seller then marks PAID,
        // and p6 from s2 with type 1, which stays as checked out.
        OrderResponse paid = order("s1", "p1", "p1-b-m", 2);
        asSeller("79990000001", () -> send(new UpdateOrderStatusRequest(paid.getOrderId(), "PAID")));
        OrderResponse order = order("s2", "p6", "p6-k", 1);
        FragmentActivity orders = ProfileTest.openFromDrawer(R.string.title_fragment_orders, OrdersActivity.class);
        View screen = orders.getWindow().getDecorView();
        // the stand-in's orders, counted per tab by status: the paid one counts under the first tab
        int[] expected = new int[5];
        // Rebuilds the expected count per tab from the stored orders. Each order's status code is
        // compared with every OrderStatus, and the tab of the one that matches gets one added; for
        // example, two orders that both map to tab 0 give {2,0,0,0,0}.
        for (String json : sBackend.orders(Credentials.getUserId())) {
            int code = JsonParser.parseString(json).getAsJsonObject().get("status").getAsInt();
            for (OrderStatus status : OrderStatus.values()) {
                expected[status.getTab()] += status.getCode() == code ? 1 : 0;
            }
        }
        // Confirms the test's premise that both orders fall under the first tab; otherwise the
        // counter checks below would test a different case.
        assertEquals(2, expected[0]);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Waiting for five tabs and a non-empty first counter ensures the counts have arrived
        // before they are compared.
        waitUntil("the counters", () -> tabs.getTabCount() == 5 && !counterOf(tabs, 0).isEmpty());
        for (int i = 0; i < 5; i++) {
            // A tab whose expected count is zero must show no counter at all.
            assertEquals("tab " + i, expected[i] > 0 ? String.valueOf(expected[i]) : "", counterOf(tabs, i));
        }
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil("the order in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && textOf(screen).contains(order.getOrderNum()));
        String text = textOf(screen);
        // Besides the in-process label, the second stored order must be the s2 order, so the check
        // relies on the backend keeping orders in creation order.
        assertTrue(text, text.contains(orders.getString(R.string.order_in_process))
                && sBackend.orders(Credentials.getUserId()).get(1).contains(order.getOrderId()));
    }

    @Test
    public void cancelsAnOrderFromItsPage() {
        OrderResponse order = freshOrder();
        // The page is built directly with shop "s2", the shop freshOrder checks out from, rather
        // than through openOrder.
        FragmentActivity page = Robolectric.buildActivity(OrderActivity.class, OrderActivity.buildIntent(
                RuntimeEnvironment.getApplication(), Credentials.getUserId(), "s2", order.getOrderId(), false))
                .setup().get();
        View screen = page.getWindow().getDecorView();
        waitUntil("the order page", () -> textOf(screen).contains(order.getOrderNum()));
        screen.findViewById(R.id.cancelTheOrderButton).performClick();
        // Idles so that the warning dialog opened by the cancel button exists before its accept
        // button is clicked.
        shadowOf(page.getMainLooper()).idle();
        CartTest.dialog(page, WarningDialog.class).getView().findViewById(R.id.acceptButton).performClick();
        String userId = Credentials.getUserId();
        // Waits for status 5 in the stored order, then for the cancelled text on the page.
        waitUntil("the cancellation", () -> sBackend.orders(userId).get(0).contains("\"status\":5"));
        waitUntil("the cancelled status shown", () -> textOf(screen).contains(page.getString(R.string.order_canceled)));
    }
}
