/*
 * Drives the customer's like, favourite, follow, review and seller-app screens under Robolectric
 * against sBackend, and checks each action both in the views and in what sBackend recorded. Each
 * test creates a customer with newCustomer, opens a screen with start, and moves on through
 * follow, which builds the next activity from the exact intent the current one launched. Checks
 * that depend on loaded data poll with waitUntil instead of asserting once. The helpers
 * drawerItem, count, shopsOf, allText and mine turn views or sBackend records into strings, sets
 * or counts that the tests compare.
 */
package com.gartefen.main.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.AvailableToReviewActivity;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.activity.FavoritesActivity;
import com.gartefen.main.activity.InterestActivity;
import com.gartefen.main.activity.MyReviewFeedActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.activity.ReviewsActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.activity.SubscriptionsActivity;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.request.cart.CheckoutNowRequest;
import com.gartefen.main.model.request.profile.FollowRequest;
import com.gartefen.main.model.request.review.AddUpdateReviewRequest;
import com.gartefen.main.model.request.shop.UpdateOrderStatusRequest;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ErrorResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes, favourites, shop page, subscriptions, reviews, seller app. */
public class ShopAndReviewTest extends BackendTest {


    /** Buys one item now (pickup, cash) and confirms it delivered, through the stand-in's order handling. */
    private static void deliveredOrder(String productId, String skuId, String shopId) {
        // Buys quantity 1 of the given sku; any result other than an OrderResponse fails here,
        // with the response text in the message. The status update must come second because it
        // needs the order id from this checkout.
        Object order = send(new CheckoutNowRequest(new Cart.Item(productId, skuId, 1), shopId, null,
                DeliveryType.PICKUP, PaymentType.CASH, System.currentTimeMillis(), "", null));
        assertTrue("checkout refused: " + order, order instanceof OrderResponse);
        // Marking the order DELIVERED is what the review tests need;
        // writesEditsAndDeletesProductReview waits for the submit bar that appears for a delivered
        // product.
        Object delivered = send(new UpdateOrderStatusRequest(((OrderResponse) order).getId(), "DELIVERED"));
        assertTrue("delivery refused: " + delivered, !(delivered instanceof ErrorResponse));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready for findViewById and clicks when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The activity started next from the activity, built and shown; the interests onboarding that
     * the main screen opens for a new customer meanwhile is passed over.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // launch; this is how the interests onboarding is skipped.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && InterestActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // A null intent means the click launched nothing; it is checked before the class
        // comparison so the failure names the source activity.
        assertTrue("nothing started from " + from, next != null);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built from the recorded intent itself, so the extras set by the source
        // activity reach it.
        return start(type, next);
    }

    /** The drawer item of the main screen with the title. */
    private static View drawerItem(Activity main, int titleRes) {
        ViewGroup menu = main.findViewById(R.id.menuItemList);
        String title = main.getString(titleRes);
        // Rows label themselves with either titleTextView or textView; both are tried, rows with
        // neither are skipped, and the first row whose text equals the resolved string resource
        // wins.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            TextView text = item.findViewById(R.id.titleTextView);
            if (text == null) {
                text = item.findViewById(R.id.textView);
            }
            if (text != null && title.contentEquals(text.getText())) {
                return item;
            }
        }
        // No matching row fails the test instead of returning null.
        throw new AssertionError("no drawer item " + title);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so waitUntil can poll it before loading
        // finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The shops of the products a feed list holds. */
    private static java.util.Set<String> shopsOf(RecyclerView list) {
        // A TreeSet sorts and removes duplicate owner ids, so toString gives a stable form: a feed
        // of five products from s3 prints as "[s3]".
        java.util.Set<String> shops = new java.util.TreeSet<>();
        // The cast assumes a FeedAdapter; any other adapter throws ClassCastException.
        for (ProductCard item : ((FeedAdapter) list.getAdapter()).getItems()) {
            shops.add(item.getOwnerId());
        }
        return shops;
    }

    /**
     * Walks the tree depth-first and collects the text of every TextView, one per line. A
     * RecyclerView has children only for laid-out items, so rows that were never bound are not in
     * the result.
     */
    private static String allText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void likeFromProductPage() {
        String user = newCustomer();
        ProductActivity product = start(ProductActivity.class,
                ProductActivity.buildIntent(RuntimeEnvironment.getApplication(), "p3", false));
        TextView likes = product.findViewById(R.id.likeCountTextView);
        waitUntil("the product", () -> "Туфли на каблуке".contentEquals(((TextView) product.findViewById(R.id.nameTextView)).getText()));
        // Non-digits are stripped before parsing, so a label such as "12 likes" becomes 12; a
        // label with no digits would throw NumberFormatException.
        int before = Integer.parseInt(likes.getText().toString().replaceAll("\\D", ""));
        // The colour is recorded so the test can confirm that the liked state also changes the
        // colour.
        int colourBefore = likes.getCurrentTextColor();
        // The seller's tools stay hidden on a customer's page.
        for (int tool : new int[]{R.id.eyeImageView, R.id.editImageView, R.id.deleteImageView}) {
            // isShown is also false when an ancestor is hidden, so this passes however the
            // seller's tools are hidden.
            assertTrue(!product.findViewById(tool).isShown());
        }

        product.findViewById(R.id.likeView).performClick();
        // The view checks run only after sBackend has recorded the like, so the count is compared
        // after the response: it must rise by exactly one.
        waitUntil("the like in the stand-in", () -> sBackend.likes(user).contains("p3"));
        assertTrue(likes.isSelected());
        assertNotEquals(colourBefore, likes.getCurrentTextColor());
        assertEquals(before + 1, Integer.parseInt(likes.getText().toString().replaceAll("\\D", "")));
    }

    @Test
    public void favouriteShowsInDrawerList() {
        String user = newCustomer();
        // The main screen is built first through its controller and kept alive, so it can be
        // paused and resumed after the product page.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ProductActivity product = start(ProductActivity.class,
                ProductActivity.buildIntent(RuntimeEnvironment.getApplication(), "p2", false));
        ImageView star = product.findViewById(R.id.favoritesImageView);
        waitUntil("the product", () -> "Платье вечернее".contentEquals(((TextView) product.findViewById(R.id.nameTextView)).getText()));
        // getCurrent gives the drawable for the current state; the later assertNotSame compares
        // references to detect the state change.
        Drawable shownBefore = star.getDrawable().getCurrent();
        star.performClick();
        waitUntil("the favourite in the stand-in", () -> sBackend.favorites(user).contains("p2"));
        assertTrue(star.isSelected());
        assertNotSame(shownBefore, star.getDrawable().getCurrent());

        // Back on the main screen, to its drawer.
        main.pause().resume();
        drawerItem(main.get(), R.string.title_activity_favorites).performClick();
        FavoritesActivity favorites = follow(main.get(), FavoritesActivity.class);
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        // A new customer has no other favourites, so the list must hold exactly this one product.
        waitUntil("the favourites list", () -> count(list) == 1 && allText(list).contains("вечернее"));
    }

    @Test
    public void shopPageShowsInfoAndFollows() {
        String user = newCustomer();
        ShopActivity shop = start(ShopActivity.class, ShopActivity.buildIntent(RuntimeEnvironment.getApplication(), "s2"));
        RecyclerView products = shop.findViewById(R.id.recyclerView);
        TextView name = shop.findViewById(R.id.nameTextView);
        // Waits for both the shop name and at least one product, since they may arrive at
        // different times.
        waitUntil("the shop and its products", () -> "Гаджет Плюс".contentEquals(name.getText()) && count(products) > 0);
        assertTrue(allText(products), allText(products).contains("Наушники"));

        shop.findViewById(R.id.followView).performClick();
        waitUntil("the follow in the stand-in", () -> sBackend.follows(user).contains("s2"));
        // After the follow is recorded, the button's label must change to the unsubscribe string.
        waitUntil("the unsubscribe label", () -> shop.getString(R.string.unsubscribe)
                .contentEquals(((TextView) shop.findViewById(R.id.followTextView)).getText()));

        shop.findViewById(R.id.phone).performClick();
        // The phone click only records an ACTION_DIAL intent; the test checks its action and tel:
        // data without starting it.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:74950000002", dial.getDataString());
    }

    @Test
    public void subscriptionsShowFeedAndShopsOfFollowedShop() {
        String user = newCustomer();
        // The follow is sent directly as the current customer before any screen opens; the assert
        // confirms it is the customer's only follow.
        send(new FollowRequest("s3", true));
        assertEquals("[s3]", sBackend.follows(user).toString());

        NewMainActivity main = start(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        drawerItem(main, R.string.title_activity_subscriptions).performClick();
        SubscriptionsActivity subscriptions = follow(main, SubscriptionsActivity.class);
        ViewPager pager = subscriptions.findViewById(R.id.pager);
        // Assumes the pager's first child is the feed page; its list is read once that page
        // exists.
        RecyclerView feed = pager.getChildAt(0).findViewById(R.id.recyclerView);
        waitUntil("the followed shop's products", () -> count(feed) > 0);
        // Every product in the feed must belong to the single followed shop.
        assertEquals("[s3]", shopsOf(feed).toString());

        // Page 1 lists the followed shops; the whole pager's text is searched because the child
        // index of that page is not relied on.
        pager.setCurrentItem(1);
        waitUntil("the followed shops", () -> allText(subscriptions.findViewById(R.id.pager)).contains("Уютный дом"));
    }

    @Test
    public void readsShopReviewsFromRatingRow() {
        // One customer writes the shop review; the shop page is then opened after a second
        // newCustomer call.
        newCustomer();
        Review review = new Review("s1", ObjectOfReview.Type.SHOP);
        review.setRating(4);
        review.setBody("Fast and friendly");
        // A successful add answers with an ObjectOfReview; anything else fails the test.
        assertTrue(send(new AddUpdateReviewRequest(review)) instanceof ObjectOfReview);

        newCustomer();
        ShopActivity shop = start(ShopActivity.class, ShopActivity.buildIntent(RuntimeEnvironment.getApplication(), "s1"));
        // A rating above zero shows the shop data, including the new review, has loaded before the
        // rating row is clicked.
        waitUntil("the shop's rating", () -> ((RatingBar) shop.findViewById(R.id.ratingBar)).getRating() > 0);
        shop.findViewById(R.id.ratingView).performClick();
        ReviewsActivity reviews = follow(shop, ReviewsActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        // Counts every stored review of s1, not just the new one, so the list must show all of
        // them and the new text.
        long inStandIn = sBackend.reviews().stream().filter(r -> r.contains("\"entityId\":\"s1\"")).count();
        waitUntil("the reviews", () -> count(list) == inStandIn && allText(list).contains("Fast and friendly"));
        assertTrue(textOf(reviews.findViewById(R.id.textView)).contains("Модный дом"));
    }

    @Test
    public void writesEditsAndDeletesProductReview() throws Exception {
        String user = newCustomer();
        // A delivered order for this product is needed before the review bar appears.
        deliveredOrder("p4", "p4-w-38", "s1");
        ProductActivity product = start(ProductActivity.class,
                ProductActivity.buildIntent(RuntimeEnvironment.getApplication(), "p4", false));
        waitUntil("the product", () -> "Кеды белые".contentEquals(((TextView) product.findViewById(R.id.nameTextView)).getText()));
        product.findViewById(R.id.ratingView).performClick();
        ReviewsActivity reviews = follow(product, ReviewsActivity.class);
        View submit = reviews.findViewById(R.id.submitView);
        waitUntil("the submit bar for a delivered product", () -> submit.getVisibility() == View.VISIBLE);

        reviews.findViewById(R.id.submitButton).performClick();
        ReviewActivity write = follow(reviews, ReviewActivity.class);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) write.findViewById(R.id.titleEditText)).setText("Good shoes");
        ((EditText) write.findViewById(R.id.descriptionEditText)).setText("White and comfortable");
        RecyclerView photos = write.findViewById(R.id.recyclerView);
        // An empty form shows only the add-photo tile, so that tile is child 0.
        waitUntil("the add-photo tile", () -> photos.getChildCount() == 1);
        ProfileTest.pickAndCropPhoto(write, photos.getChildAt(0));
        // A second tile means the photo was added; the first tile's loader being GONE means its
        // upload finished.
        waitUntil("the photo uploaded", () -> photos.getChildCount() == 2
                && photos.getChildAt(0).findViewById(R.id.loader).getVisibility() == View.GONE);
        write.findViewById(R.id.submitButton).performClick();
        // Waits for both the stored review and the form closing, so the next click happens on the
        // reviews screen.
        waitUntil("the review in the stand-in", () -> mine(user).contains("White and comfortable") && write.isFinishing());
        // The stored JSON must carry the chosen rating and a pics entry whose imageId starts with
        // "img-".
        assertTrue(mine(user), mine(user).contains("\"rating\":4") && mine(user).contains("\"pics\":[{\"imageId\":\"img-"));

        // The same submit button on the same reviews screen now opens the customer's existing
        // review for editing.
        reviews.findViewById(R.id.submitButton).performClick();
        ReviewActivity edit = follow(reviews, ReviewActivity.class);
        EditText body = edit.findViewById(R.id.descriptionEditText);
        waitUntil("my review in the form", () -> "White and comfortable".contentEquals(body.getText()));
        // The form is edited only after both the text and the photo of the saved review have
        // loaded into it.
        waitUntil("its photo in the form", () -> ((RecyclerView) edit.findViewById(R.id.recyclerView)).getChildCount() == 2);
        body.setText("Comfortable, a bit small");
        edit.findViewById(R.id.submitButton).performClick();
        waitUntil("the edit in the stand-in", () -> mine(user).contains("a bit small") && edit.isFinishing());
        // Editing updates the review in place: the user id still appears in exactly one stored
        // review.
        assertEquals(1, sBackend.reviews().stream().filter(r -> r.contains(user)).count());

        reviews.findViewById(R.id.submitButton).performClick();
        ReviewActivity delete = follow(reviews, ReviewActivity.class);
        View deleteButton = delete.findViewById(R.id.deleteButton);
        // The delete button is waited for because it shows only once the form holds an existing
        // review.
        waitUntil("the delete button", () -> deleteButton.getVisibility() == View.VISIBLE);
        deleteButton.performClick();
        // mine returns an empty string once no review by this creator remains.
        waitUntil("the deletion in the stand-in", () -> mine(user).isEmpty() && delete.isFinishing());
    }

    @Test
    public void myReviewsOfferDeliveredProductAndShopAndListTheNewReview() {
        String user = newCustomer();
        deliveredOrder("p6", "p6-k", "s2");
        NewMainActivity main = start(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        drawerItem(main, R.string.my_reviews).performClick();
        MyReviewFeedActivity myReviews = follow(main, MyReviewFeedActivity.class);
        ViewPager pager = myReviews.findViewById(R.id.pager);
        // Idling the main looper lets the pager create its pages before getChildAt reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(0).findViewById(R.id.submitButton).performClick();
        AvailableToReviewActivity products = follow(myReviews, AvailableToReviewActivity.class);
        RecyclerView productList = products.findViewById(R.id.recyclerView);
        waitUntil("the product to review", () -> count(productList) == 1 && allText(productList).contains("Наушники-вкладыши"));
        // The only listed product is at position 0.
        ProductTest.tapItem(productList, 0);
        ReviewActivity productForm = follow(products, ReviewActivity.class);
        waitUntil("the product's review form", () -> allText(productForm.findViewById(R.id.container)).contains("Наушники-вкладыши"));

        // Page 1 offers shops; the looper is idled again so that page exists before getChildAt(1).
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View shopsPage = pager.getChildAt(1);
        shopsPage.findViewById(R.id.submitButton).performClick();
        AvailableToReviewActivity available = follow(myReviews, AvailableToReviewActivity.class);
        RecyclerView shops = available.findViewById(R.id.recyclerView);
        waitUntil("the shop to review", () -> count(shops) == 1 && allText(shops).contains("Гаджет Плюс"));

        // The view holder at position 0 exists only after layout; the wait above ensures the list
        // holds one shop.
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        ReviewActivity write = follow(available, ReviewActivity.class);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) write.findViewById(R.id.descriptionEditText)).setText("Great gadgets");
        write.findViewById(R.id.submitButton).performClick();
        waitUntil("the review in the stand-in", () -> mine(user).contains("Great gadgets"));

        // The main screen is still alive, so its drawer reopens the reviews feed, which loads
        // afresh and should now list the new review.
        drawerItem(main, R.string.my_reviews).performClick();
        MyReviewFeedActivity again = follow(main, MyReviewFeedActivity.class);
        ViewPager pager2 = again.findViewById(R.id.pager);
        pager2.setCurrentItem(1);
        waitUntil("the review in my list", () -> allText(pager2).contains("Great gadgets"));
    }

    @Test
    public void reviewWithoutStarsOrTextIsRefusedWithItsMessage() {
        String user = newCustomer();
        // The form is started directly with a new ADV review for p7, with no order behind it.
        ReviewActivity write = start(ReviewActivity.class,
                ReviewActivity.buildIntent(RuntimeEnvironment.getApplication(), new Review("p7", ObjectOfReview.Type.ADV)));
        ((EditText) write.findViewById(R.id.descriptionEditText)).setText("No stars given");
        write.findViewById(R.id.submitButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no rating set, the refusal toast is the enter_rating message.
        assertEquals(write.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());

        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(3);
        ((EditText) write.findViewById(R.id.descriptionEditText)).setText("   ");
        write.findViewById(R.id.submitButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(write.getString(R.string.enter_description), ShadowToast.getTextOfLatestToast());
        // After both refusals the button stays enabled, the form stays open, and nothing was
        // stored for the customer.
        assertTrue(write.findViewById(R.id.submitButton).isEnabled() && !write.isFinishing());
        assertEquals("", mine(user));
    }

    /** The user's reviews in the stand-in, as JSON. */
    private static String mine(String user) {
        // Matches the exact "creatorId" JSON pair and joins every match, so contains checks span
        // all of the user's reviews; no match gives an empty string.
        StringBuilder out = new StringBuilder();
        for (String review : sBackend.reviews()) {
            if (review.contains("\"creatorId\":\"" + user + "\"")) {
                out.append(review);
            }
        }
        return out.toString();
    }

    @Test
    public void drawerOpensSellerAppOrItsStorePage() {
        NewMainActivity main = start(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        View item = drawerItem(main, R.string.open_shop_menu);
        // The click goes to the button inside the row, not the row itself.
        item.findViewById(R.id.button).performClick();
        // The launched intent is read from the application's shadow rather than the main
        // activity's.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.gartefen.sellerapp", market.getDataString());
    }
}
