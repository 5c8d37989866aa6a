/*
 * Runs the seller-side screens under Robolectric against the backend that BackendTest provides.
 * Each test signs in, most often as the seller of shop s1, then builds an activity or hosts a
 * fragment in a bare ModalActivity. It acts on views and checks both the screen text and what the
 * backend now holds, through send(...) or sBackend. Replies arrive asynchronously, so steps wait
 * on waitUntil conditions, many of which idle the main looper themselves so queued UI work runs
 * between checks. Tests share the seeded shops, so products they create are deleted again, because
 * other tests count s1's products and read its hidden count.
 */
package com.gartefen.main.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.activity.EditProductActivity;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.activity.ProductManageActivity;
import com.gartefen.main.activity.SellerSettingsActivity;
import com.gartefen.main.activity.SetPhoneActivity;
import com.gartefen.main.activity.SubscribersActivity;
import com.gartefen.main.model.request.profile.FollowRequest;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.request.product.AddUpdateProductRequest;
import com.gartefen.main.model.request.product.DeleteProductRequest;
import com.gartefen.main.model.ProductId;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.request.attributes.SkuRequest;
import com.gartefen.main.model.request.feed.ShopFeedRequest;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.model.response.FeedResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.activity.WithdrawActivity;
import com.gartefen.main.activity.TransactionActivity;
import com.gartefen.main.fragment.TransactionListFragment;
import com.gartefen.main.model.request.shop.UpdateOrderStatusRequest;
import com.gartefen.main.model.request.wallet.TransactionListRequest;
import com.gartefen.main.model.response.TransactionResponse;
import android.support.v4.app.FragmentActivity;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.fragment.MessagesFragment;
import com.gartefen.main.fragment.OrdersFragment;
import com.gartefen.main.model.response.OrderResponse;
import android.support.design.widget.TabLayout;
import com.gartefen.main.fragment.WalletFragment;
import com.gartefen.main.fragment.AddShopAddressFragment;
import com.gartefen.main.fragment.ShopProfileFragment;
import com.gartefen.main.model.Message;
import com.gartefen.main.model.request.messages.SendMessageRequest;
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
import com.gartefen.main.model.request.wallet.WalletRequest;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.model.response.WalletResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seller jobs: the seller screens started directly after a seller signs in. */
public class SellerTest extends BackendTest {

    /**
     * Login that signInSeller uses before it loads shop s1.
     */
    private static final String SELLER = "79990000001";

    /**
     * Signs in and returns shop s1 as fetched at that moment, so its counts leave out anything a
     * test creates afterwards. A test that needs those later counts fetches the shop again.
     */
    private static ShopResponse signInSeller() {
        signIn(SELLER, "seller123");
        return send(new ShopRequest("s1"));
    }

    /**
     * The shop's products by state; the active tab lists the shop's products, its search
     * keeps the one of two new products that the text names, and its category popup keeps one
     * category's products.
     */
    @Test
    public void productManageListsShopProducts() {
        signInSeller();
        // The nanoTime suffix makes both titles unique. The search below can then match the dress
        // alone, even among other products with similar titles.
        String mark = "Поиск " + System.nanoTime();
        // The two products get different categories, so the category filter later can keep the
        // shoes and must drop the dress.
        ProductCardResponse dress = newProduct(mark + " платье", 11);
        ProductCardResponse shoes = newProduct(mark + " туфли", 12);
        // Fetched again after the two inserts, so the shop handed to the screen and the active
        // count checked below include both new products.
        ShopResponse shop = send(new ShopRequest("s1"));
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class,
                ProductManageActivity.buildIntent(RuntimeEnvironment.getApplication(), shop)).setup().get();
        View screen = activity.getWindow().getDecorView();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        SearchView search = screen.findViewById(R.id.searchView);
        try {
            // The pager holds four pages. activeTitles and card only read page 0, the active list.
            assertEquals(4, pager.getAdapter().getCount());
            // containsAll rather than equals, because the active list also holds the seeded
            // products of s1.
            waitUntil("the active products", () -> activeTitles(pager).containsAll(List.of(dress.getTitle(), shoes.getTitle())));
            String text = textOf(screen);
            // The tab label is expected as its title and the shop's active count on separate
            // lines; a count of 12, for example, gives "Active\n12".
            assertTrue(text, text.contains("Active\n" + shop.getActiveAdvCount()) && text.contains(dress.getTitle()));
            // Zero hidden products is a precondition of the seeded data.
            // hideAndDeleteOwnProductsAfterSnackbar keeps it by deleting the product it hides.
            assertEquals(0, shop.getHiddenAdvCount());

            // The search view is expanded before the query is set. Passing true submits the query,
            // which starts the filtering.
            search.setIconified(false);
            search.setQuery(dress.getTitle(), true);
            // equals with a single title: the search has to drop the shoes and every seeded
            // product, not just rank the dress first.
            waitUntil("the searched product alone", () -> activeTitles(pager).equals(List.of(dress.getTitle())));

            // The query is cleared without submitting. The focus with an empty query is what
            // brings up the category popup that is read next, and the idle lets it lay out.
            search.setQuery("", false);
            search.requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView categories = screen.findViewById(R.id.popupContainer).findViewById(R.id.recyclerView);
            // "Women" opens its subtree and "Shoes" is then picked from it. row waits until each
            // label is laid out before clicking.
            row(categories, "Women").performClick();
            row(categories, "Shoes").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitUntil("the category's products", () -> activeTitles(pager).contains(shoes.getTitle()));
            // Every title left must be the new shoes or one of the seeded shoe products,
            // recognised by title prefix. The dress, or any product of another category, fails
            // here.
            for (String title : activeTitles(pager)) {
                assertTrue(title, title.equals(shoes.getTitle()) || title.startsWith("Туфли на каблуке") || title.startsWith("Кеды белые"));
            }
        } finally {
            // Runs whether or not an assertion failed. It clears the query and deletes both new
            // products so s1's product counts stay as other tests expect. The cast to
            // Request<Object> only fits the generic send, whose result is unused.
            search.setQuery("", false);
            send((Request<Object>) new DeleteProductRequest(dress.getId()));
            send((Request<Object>) new DeleteProductRequest(shoes.getId()));
        }
    }

    /** The titles of the active list's (the pager's first page's) products. */
    private static List<String> activeTitles(ViewPager pager) {
        // 50 ms of simulated time lets pending posts and adapter updates run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> titles = new ArrayList<>();
        // Page 0 may not exist yet. A null list yields an empty result, so the conditions that use
        // it stay false rather than throw.
        RecyclerView list = pager.getChildAt(0) == null ? null : pager.getChildAt(0).findViewById(R.id.recyclerView);
        // Titles come from the adapter's items, not from the attached rows. Items scrolled out of
        // view still count, unlike in card.
        if (list != null && list.getAdapter() instanceof FeedAdapter) {
            for (ProductCard card : ((FeedAdapter) list.getAdapter()).getItems()) {
                titles.add(card.getTitle());
            }
        }
        return titles;
    }

    /** Delivery settings saved through ModalActivity SHOP_DELIVERY reach the shop. */
    @Test
    public void shopDeliverySettingsAreSaved() {
        signInSeller();
        // Fills Path.SHOP before the modal opens. The last assertion reads that same cached shop.
        loadOwnShop();
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, ModalActivity.buildIntent(
                RuntimeEnvironment.getApplication(), ModalActivity.Modal.SHOP_DELIVERY, true)).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The new text keeps the seeded one, which the product page tests read.
        ((TextView) screen.findViewById(R.id.commentsEditText)).setText("Курьер по Москве 1-2 дня, самовывоз");
        screen.findViewById(R.id.saveButton).performClick();
        // The activity finishes once the save has gone through, so finishing marks the update as
        // done.
        waitUntil("the shop update", activity::isFinishing);
        ShopResponse shop = send(new ShopRequest("s1"));
        assertEquals("Курьер по Москве 1-2 дня, самовывоз", shop.getDeliveryDescription());
        // The cached shop must carry the new text too, not just the server. Otherwise screens
        // reading Data would show the old delivery description.
        assertEquals("Курьер по Москве 1-2 дня, самовывоз", ((ShopResponse) Data.get(Path.SHOP)).getDeliveryDescription());
    }

    /**
     * The shop profile, started in ModalActivity, saves a new description, an address added
     * through the address screen and a picked and cropped avatar; without a description it is
     * refused and nothing is sent.
     */
    @Test
    public void shopProfileSavesDescriptionAddressAndAvatar() throws Exception {
        signInSeller();
        loadOwnShop();
        // Uses hostActivity rather than host, because the address step needs the activity's
        // fragment manager.
        ModalActivity activity = hostActivity(ShopProfileFragment.newInstance());
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TextView editSave = screen.findViewById(R.id.editSaveButton);
        // The seeded shop name showing means the profile has loaded. The first editSave click
        // switches the screen into edit mode.
        waitUntil("the shop profile", () -> textOf(list).contains("Модный дом"));
        editSave.performClick();
        // The unique suffix keeps the server value from matching a description left by an earlier
        // run.
        String description = "Платья, обувь и сумки " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.descriptionEditText)).setText(description);

        // row only searches attached children, so the list is scrolled to its end first to lay out
        // the "Add address" row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        row(list, "Add address").findViewById(R.id.selectorView).performClick();
        AtomicReference<View> form = new AtomicReference<>();
        // The address form is read only once AddShopAddressFragment is on top of the container and
        // resumed, so its views exist and take input.
        waitUntil("the address screen", () -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            form.set(top instanceof AddShopAddressFragment && top.isResumed() ? top.getView() : null);
            return form.get() != null;
        });
        ((TextView) form.get().findViewById(R.id.addressEditText)).setText("Москва, Тверская, 7");
        ((TextView) form.get().findViewById(R.id.commentsEditText)).setText("Сб-Вс 11-18");
        // Confirming the location returns to the profile list. The new address row is expected
        // there, showing the address and the comment joined by one space.
        form.get().findViewById(R.id.selectLocationButton).performClick();
        row(list, "Москва, Тверская, 7 Сб-Вс 11-18");

        // Scrolls back to the top so the header's avatar views are attached again before they are
        // looked up.
        list.scrollToPosition(0);
        waitUntil("the header", () -> screen.findViewById(R.id.shopBorderImageView) != null);
        ProfileTest.pickAndCropPhoto(activity, screen.findViewById(R.id.shopBorderImageView));
        // The upload is done when the progress bar is gone and the image's source tag names an
        // uploaded image, starting "image#img-".
        waitUntil("the avatar uploaded", () -> screen.findViewById(R.id.imageProgressBar).getVisibility() == View.GONE
                && String.valueOf(screen.findViewById(R.id.shopImageView).getTag(R.id.image_view_source_tag)).startsWith("image#img-"));
        // substring(6) drops the 6-character "image#" prefix and keeps the image id;
        // "image#img-42" gives "img-42", which must equal the shop's avatarId.
        String avatar = String.valueOf(screen.findViewById(R.id.shopImageView).getTag(R.id.image_view_source_tag)).substring(6);
        // The second click saves. The button reading R.string.edit again means the save has
        // finished.
        editSave.performClick();
        waitUntil("the shop saved", () -> activity.getString(R.string.edit).contentEquals(editSave.getText()));
        ShopResponse shop = send(new ShopRequest("s1"));
        assertEquals(description, shop.getDescription());
        assertEquals(avatar, shop.getAvatarId());
        // The saved address must have the typed text and comment, and an id assigned by the
        // server.
        assertTrue(shop.getAddressList().stream().anyMatch(a -> a.getAddress().equals("Москва, Тверская, 7")
                && a.getComment().equals("Сб-Вс 11-18") && a.getId() != null));
        assertEquals(description, ((ShopResponse) Data.get(Path.SHOP)).getDescription());

        // Edit mode again with an empty description. Saving must be refused with
        // R.string.error_empty_field, leave the button on save and keep the server's description
        // unchanged.
        editSave.performClick();
        ((TextView) screen.findViewById(R.id.descriptionEditText)).setText("");
        editSave.performClick();
        // One simulated second lets the refusal toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.error_empty_field), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.save), editSave.getText().toString());
        assertEquals(description, BackendTest.<ShopResponse>send(new ShopRequest("s1")).getDescription());
    }

    /** The shop's subscribers list names a customer who follows the shop. */
    @Test
    public void subscribersListsFollowers() {
        // The buyer follows s1 under its own account first, and only then does the seller sign in
        // to view the followers.
        signIn("79991234567", "buyer123");
        send((Request<Object>) new FollowRequest("s1", true));
        signInSeller();
        SubscribersActivity activity = Robolectric.buildActivity(SubscribersActivity.class,
                SubscribersActivity.buildIntent(RuntimeEnvironment.getApplication(), "s1")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list needs at least one row and the buyer's name in the window's text. An empty
        // adapter alone would not pass.
        waitUntil("the subscribers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && textOf(activity.getWindow().getDecorView()).contains("Покупатель"));
    }

    /**
     * The wallet shows the shop's balance and its transactions; a customer's order of s1,
     * delivered by the seller, pays the wallet and its transaction opens with the order.
     */
    @Test
    public void walletShowsBalanceAndTransactions() {
        // A new customer orders one item of s1's product p1, and the seller then marks the order
        // DELIVERED, which releases its payment to the wallet.
        newCustomer();
        OrderResponse order = OrdersTest.order("s1", "p1", "p1-b-m", 1);
        ShopResponse shop = signInSeller();
        send((Request<Object>) new UpdateOrderStatusRequest(order.getOrderId(), "DELIVERED"));
        // Read after delivery, so the expected deposit includes the released payment.
        WalletResponse wallet = wallet();
        View screen = host(WalletFragment.newInstance(shop));
        waitUntil("the balance", () -> !textOf(screen.findViewById(R.id.depositCount)).isEmpty());
        String deposit = textOf(screen.findViewById(R.id.depositCount));
        // Formatting is stripped to digits and checked as a prefix of the whole-unit amount; "1
        // 500,00" gives "150000", which starts with "1500".
        assertTrue(deposit, deposit.replaceAll("\\D", "").startsWith(
                String.valueOf((long) wallet.getBalance().getDeposit().getAmountVal())));

        // The transactions tab, as the wallet screen opens it, lists the stand-in's transactions in order.
        List<TransactionResponse> transactions = send(new TransactionListRequest());
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // The container's context is the ModalActivity that hosts the wallet fragment. Its
        // fragment manager leads to the transaction list.
        FragmentActivity host = (FragmentActivity) screen.findViewById(R.id.container).getContext();
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        // The transaction list is a child fragment of the wallet fragment, so it is looked up
        // through getChildFragmentManager on each check.
        waitUntil("the transactions", () -> {
            for (Fragment f : host.getSupportFragmentManager().findFragmentById(R.id.container)
                    .getChildFragmentManager().getFragments()) {
                if (f instanceof TransactionListFragment && f.getView() != null) {
                    list.set(f.getView().findViewById(R.id.recyclerView));
                }
            }
            // Both the adapter count and the attached child count must equal the backend's size.
            // Every row is then laid out, and findViewHolderForAdapterPosition below returns a
            // holder.
            return list.get() != null && list.get().getAdapter().getItemCount() == transactions.size()
                    && list.get().getChildCount() == transactions.size();
        });
        View ordered = null;
        for (int i = 0; i < transactions.size(); i++) {
            TransactionResponse tx = transactions.get(i);
            View row = list.get().findViewHolderForAdapterPosition(i).itemView;
            assertEquals(tx.getTypeName(), textOf(row.findViewById(R.id.typeTextView)).trim());
            assertEquals(tx.getFormattedDate(), textOf(row.findViewById(R.id.dateTextView)).trim());
            // Withdrawals show their refId, other transactions their order number. A missing one
            // is expected as an empty cell.
            String id = tx.isWithdraw() ? tx.getRefId() : tx.getOrderNum();
            assertEquals(id == null ? "" : id, textOf(row.findViewById(R.id.idTextView)).trim());
            String amount = textOf(row.findViewById(R.id.amountTextView));
            // Amounts are compared by absolute value, so a signed amount such as -100 still has to
            // show the digits 100.
            assertTrue(amount, amount.replaceAll("\\D", "").startsWith(
                    String.valueOf((long) Math.abs(tx.getAmount().getAmountVal()))));
            if (order.getOrderNum().equals(tx.getOrderNum())) {
                ordered = row;
            }
        }
        assertTrue("no transaction of order " + order.getOrderNum(), ordered != null);
        // The delivered order's row must be of the release type.
        assertEquals(host.getString(R.string.transaction_release_msg), textOf(ordered.findViewById(R.id.typeTextView)).trim());

        // Its row opens the transaction, which loads the order by its refId and opens it in turn.
        ordered.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // TransactionActivity from that intent itself.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), started.getComponent().getClassName());
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class, started).setup().get();
        View detail = activity.getWindow().getDecorView();
        waitUntil("the transaction's order", () -> textOf(detail).contains(order.getOrderNum()));
        String text = textOf(detail);
        assertTrue(text, text.contains(textOf(ordered.findViewById(R.id.typeTextView)).trim())
                && text.contains(textOf(ordered.findViewById(R.id.dateTextView)).trim())
                && text.contains(textOf(ordered.findViewById(R.id.amountTextView)).trim()));
        // The id cell is hidden for this order transaction; the order is reached through orderCell
        // instead.
        assertEquals(View.GONE, detail.findViewById(R.id.idCell).getVisibility());
        detail.findViewById(R.id.orderCell).performClick();
        Intent orderIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        OrderActivity orderPage = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
        waitUntil("the order page", () -> textOf(orderPage.getWindow().getDecorView()).contains(order.getOrderNum()));
    }

    /** Withdraw with bank details saved first; the stand-in takes the amount off the balance. */
    @Test
    public void withdrawSavesDetailsAndWithdraws() {
        signInSeller();
        // The balance before, so the withdrawal below can be checked as an exact subtraction.
        double before = wallet().getBalance().getWithdraw().getAmountVal();
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class,
                WithdrawActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        View screen = activity.getWindow().getDecorView();
        waitUntil("the balance", () -> !textOf(screen.findViewById(R.id.availableWithdrawnCount)).isEmpty());
        // The first editSave click opens the bank detail fields, and the second saves them. The
        // withdraw button is enabled only once the details are saved.
        screen.findViewById(R.id.editSaveButton).performClick();
        ((TextView) screen.findViewById(R.id.accountNumberEditText)).setText("40817810000000000001");
        ((TextView) screen.findViewById(R.id.bankNameEditText)).setText("Bank of China");
        ((TextView) screen.findViewById(R.id.holderNameEditText)).setText("Anna Seller");
        screen.findViewById(R.id.editSaveButton).performClick();
        waitUntil("the details saved", () -> screen.findViewById(R.id.withdrawButton).isEnabled());
        ((TextView) screen.findViewById(R.id.withdrawCountEditText)).setText("100");
        screen.findViewById(R.id.withdrawButton).performClick();
        // An exact double comparison: a balance of 5000 must become 4900 after withdrawing 100.
        waitUntil("the withdrawal", () -> wallet().getBalance().getWithdraw().getAmountVal() == before - 100);
        assertEquals("40817810000000000001", wallet().getWalletWithdrawDetail().getChinaBankAccount());
    }

    /** A user without a phone confirms one by SMS code; the stand-in keeps it confirmed. */
    @Test
    public void setPhoneConfirmsByCode() {
        // A fresh e-mail account has no phone yet. setUserId signs the screen in as it without a
        // phone login.
        String email = "nophone" + System.nanoTime() + "@mail.example";
        UserIdResponse user = send(new EmailRegisterRequest("Без телефона", email, "secret123"));
        Credentials.setUserId(user.getId(), user.getRole());
        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class,
                SetPhoneActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        View screen = activity.getWindow().getDecorView();
        // An 11-digit number from 79000000000 upwards; a remainder of 123 gives "79000000123". The
        // field takes it without the leading 7, while the backend is queried with the full number.
        String phone = "7" + (9000000000L + System.nanoTime() % 999999999L);
        ((TextView) screen.findViewById(R.id.phoneEditText)).setText(phone.substring(1));
        screen.findViewById(R.id.nextButton).performClick();
        // Waits until the backend has recorded a code for the number and the code field has
        // appeared.
        waitUntil("the SMS code", () -> sBackend.lastCode(phone) != null
                && screen.findViewById(R.id.codeEditText).getVisibility() == View.VISIBLE);
        ((TextView) screen.findViewById(R.id.codeEditText)).setText(sBackend.lastCode(phone));
        waitUntil("the phone set", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The backend now maps the phone to the new user.
        assertEquals(user.getId(), sBackend.userId(phone));
    }

    /** Hide one own product and delete another from the manage list; each is sent when its snackbar goes. */
    @Test
    public void hideAndDeleteOwnProductsAfterSnackbar() {
        ShopResponse shop = signInSeller();
        // Unique titles let card find exactly these two products in the active list.
        String hideTitle = "Скрыть " + System.nanoTime();
        String deleteTitle = "Удалить " + System.nanoTime();
        ProductCardResponse toHide = newProduct(hideTitle, 11);
        ProductCardResponse toDelete = newProduct(deleteTitle, 11);
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class,
                ProductManageActivity.buildIntent(RuntimeEnvironment.getApplication(), shop)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);

        // Hiding drops the card from the list at once, but the server must still show the product
        // as visible; the request goes out only after the snackbar ends.
        card(pager, hideTitle).findViewById(R.id.eyeImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(!textOf(pager.getChildAt(0)).contains(hideTitle));
        assertTrue(!BackendTest.<ProductCardResponse>send(new ProductCardRequest(toHide.getId())).isHidden());
        // Each check advances 500 ms of simulated time, so the snackbar eventually times out and
        // its deferred request is sent.
        waitUntil("the hide sent", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return BackendTest.<ProductCardResponse>send(new ProductCardRequest(toHide.getId())).isHidden();
        });

        card(pager, deleteTitle).findViewById(R.id.deleteImageView).performClick();
        waitUntil("the delete sent", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A refused card request means the product no longer exists, which shows that the
            // deferred delete was sent.
            return refused(new ProductCardRequest(toDelete.getId()));
        });
        assertTrue(!textOf(pager.getChildAt(0)).contains(deleteTitle));
        // The shop's hidden count stays as the seeded data has it, which the products test reads.
        send((Request<Object>) new DeleteProductRequest(toHide.getId()));
    }

    /**
     * The settings show the account's e-mail, resend its confirmation and log out. A fresh
     * account, so the seeded sellers' logins stay as other tests need them.
     */
    @Test
    public void sellerSettingsResendConfirmationAndLogOut() {
        // A fresh account, so logging out and resending touch no seeded login.
        String email = "settings" + System.nanoTime() + "@mail.example";
        UserIdResponse user = send(new EmailRegisterRequest("Настройки", email, "secret123"));
        Credentials.setUserId(user.getId(), user.getRole());
        // Loads the profile into Data, which supplies the e-mail that the settings screen shows.
        Reactive.request(Path.PROFILE);
        SellerSettingsActivity activity = Robolectric.buildActivity(SellerSettingsActivity.class,
                SellerSettingsActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        TextView emailView = activity.findViewById(R.id.emailTextView);
        waitUntil("the e-mail", () -> email.contentEquals(emailView.getText()));

        // The e-mail is tapped at its right edge, x = width - 1 (or 0 before layout); a width of
        // 300 gives x 299. That tap is expected to open the resend dialog.
        long now = SystemClock.uptimeMillis();
        float right = Math.max(emailView.getWidth() - 1, 0);
        emailView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 1, 0));
        emailView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The most recently added fragment is taken as the dialog that the tap opened.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1)).getView();
        dialog.findViewById(R.id.acceptButton).performClick();
        // The backend recording a code for the e-mail shows that accepting the dialog resent the
        // confirmation.
        waitUntil("the confirmation e-mail", () -> sBackend.lastCode(email) != null);

        activity.findViewById(R.id.logout).performClick();
        waitUntil("the logout", activity::isFinishing);
        assertTrue(!Credentials.isLoggedIn());
    }

    /** The shop's chat list shows a customer's question; the reply goes out from the shop. */
    @Test
    public void shopChatsListAndReplyAsShop() {
        signIn("79991234567", "buyer123");
        // The buyer's id is read while the buyer is signed in, because it is needed to check the
        // reply's receiver after the switch to the seller.
        String buyer = Credentials.getUserId();
        String question = "Есть размер M? " + System.nanoTime();
        send((Request<Object>) new SendMessageRequest(new Message(buyer, "s1", System.currentTimeMillis(), question, null)));
        signInSeller();
        View list = host(MessagesFragment.newInstance("s1"));
        AtomicReference<View> row = new AtomicReference<>();
        // Each check idles 400 ms and rescans the attached chat rows; the last row containing the
        // question wins.
        waitUntil("the question in the shop's chats", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            RecyclerView chats = list.findViewById(R.id.recyclerView);
            for (int i = 0; chats != null && i < chats.getChildCount(); i++) {
                if (textOf(chats.getChildAt(i)).contains(question)) {
                    row.set(chats.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
        // The container's context is the hosting activity, whose next started intent is the chat
        // opened by the click.
        Intent started = shadowOf((Activity) list.findViewById(R.id.container).getContext()).getNextStartedActivity();
        ModalActivity chat = Robolectric.buildActivity(ModalActivity.class, started).setup().get();
        View screen = chat.getWindow().getDecorView();
        // The chat is ready when the message field exists, is enabled and the question is on
        // screen. Sending earlier could target a chat that has not loaded.
        waitUntil("the chat", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return screen.findViewById(R.id.messageEditText) != null && screen.findViewById(R.id.messageEditText).isEnabled()
                    && textOf(screen).contains(question);
        });
        String answer = "Да, есть " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.messageEditText)).setText(answer);
        screen.findViewById(R.id.sendTextView).performClick();
        // The sent message must name s1 as sender and the buyer as receiver, so it goes out as the
        // shop rather than as the seller's own user.
        waitUntil("the answer from the shop", () -> sBackend.messages().stream().anyMatch(m -> m.contains(answer)
                && m.contains("\"sender\":\"s1\"") && m.contains("\"receiver\":\"" + buyer + "\"")));
    }

    /** The shop's orders list a customer's new order; the shop confirms it from the order's status tabs. */
    @Test
    public void shopConfirmsCustomersOrder() {
        // Credentials are read right after freshOrder and before the sign-in below, so buyer names
        // the account signed in by then.
        OrderResponse order = OrdersTest.freshOrder();
        String buyer = Credentials.getUserId();
        signIn("79990000002", "seller123");
        // Shop s2 belongs to this second seller. The freshly placed order must appear in its list.
        View list = host(OrdersFragment.newInstance("s2", null));
        AtomicReference<View> row = new AtomicReference<>();
        waitUntil("the order in the shop's list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView orders = list.findViewById(R.id.recyclerView);
            for (int i = 0; orders != null && i < orders.getChildCount(); i++) {
                if (textOf(orders.getChildAt(i)).contains(order.getOrderNum())) {
                    row.set(orders.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
        Intent started = shadowOf((Activity) list.findViewById(R.id.container).getContext()).getNextStartedActivity();
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, started).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The order page is ready when it shows five status tabs with the first selected.
        waitUntil("the status tabs", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TabLayout tabs = screen.findViewById(R.id.tabLayout);
            return tabs != null && tabs.getTabCount() == 5 && tabs.getSelectedTabPosition() == 0;
        });
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Selecting the second tab asks to confirm, and any WarningDialog shown is accepted.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WarningDialog) {
                f.getView().findViewById(R.id.acceptButton).performClick();
            }
        }
        // The backend's copy of the order must reach status 2, and the tab stays on the second
        // position afterwards.
        waitUntil("the order confirmed", () -> sBackend.orders(buyer).stream().anyMatch(o ->
                o.contains(order.getOrderId()) && o.contains("\"status\":2")));
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /**
     * A new product of s1 with a photo, a category picked from the tree, two of its sizes in
     * one colour, one SKU left out and a vendor code typed for the other, and a price; first sent
     * with one vendor code for both, which saves the product and keeps the screen for the fix.
     */
    @Test
    public void addsProductWithPhotoCategoryAndSkus() throws Exception {
        signInSeller();
        loadOwnShop();
        EditProductActivity activity = Robolectric.buildActivity(EditProductActivity.class,
                EditProductActivity.buildIntent(RuntimeEnvironment.getApplication(), "s1")).setup().get();
        AtomicReference<View> form = new AtomicReference<>();
        // The form is ready when its image list holds one child, the slot for adding a photo.
        waitUntil("the product form", () -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            form.set(top == null ? null : top.getView());
            return form.get() != null && ((RecyclerView) form.get().findViewById(R.id.imagesRecyclerView)).getChildCount() == 1;
        });
        View screen = form.get();
        RecyclerView thumbs = screen.findViewById(R.id.imagesRecyclerView);
        ProfileTest.pickAndCropPhoto(activity, thumbs.getChildAt(0));
        // After the upload there are two thumbnails, the photo and the add slot, and the first
        // shows no loader.
        waitUntil("the photo uploaded", () -> thumbs.getChildCount() == 2
                && thumbs.getChildAt(0).findViewById(R.id.loader).getVisibility() == View.GONE);

        String title = "Платье новое " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.titleEditText)).setText(title);
        ((TextView) screen.findViewById(R.id.descriptionEditText)).setText("Создано с экрана продавца");

        // The category from the tree (English titles in this locale): "Women" opens, "Dresses" is picked.
        screen.findViewById(R.id.categoryEditText).performClick();
        // The category tree replaces the form in the container, and the form returns once a leaf
        // category is picked.
        waitUntil("the category tree", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container).getView() != screen);
        RecyclerView tree = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        row(tree, "Women").performClick();
        row(tree, "Dresses").performClick();
        // Waits for the form to be back on top with the colour and size selectors shown for the
        // picked category.
        waitUntil("the category's colours and sizes", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container).getView() == screen
                && screen.findViewById(R.id.colorSelectView).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.sizeSelectView).getVisibility() == View.VISIBLE);
        assertEquals("Dresses", ((TextView) screen.findViewById(R.id.categoryEditText)).getText().toString());

        RecyclerView colours = screen.findViewById(R.id.colorsRecyclerView);
        RecyclerView sizes = screen.findViewById(R.id.sizesRecyclerView);
        RecyclerView skus = screen.findViewById(R.id.skuRecyclerView);
        waitUntil("the colours and sizes", () -> colours.getChildCount() > 0 && sizes.getChildCount() > 1);
        colours.getChildAt(0).performClick();
        sizes.getChildAt(0).performClick();
        sizes.getChildAt(1).performClick();
        // One colour with two sizes gives two SKUs, and both get the same vendor code at first.
        waitUntil("the two SKUs", () -> skus.getChildCount() == 2);
        ((TextView) skus.getChildAt(0).findViewById(R.id.skuEditText)).setText("DRESS-NEW-1");
        ((TextView) skus.getChildAt(1).findViewById(R.id.skuEditText)).setText("DRESS-NEW-1");
        ((TextView) screen.findViewById(R.id.priceEditText)).setText("1500");

        // Two SKUs with one vendor code: the product is saved, and the screen stays for the fix.
        screen.findViewById(R.id.submitButton).performClick();
        waitUntil("the clash reported", () -> activity.getString(R.string.identical_sku).equals(ShadowToast.getTextOfLatestToast()));
        skus.getChildAt(0).findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.submitButton).performClick();
        waitUntil("the product saved", activity::isFinishing);
        assertEquals(activity.getString(R.string.combinations_installed), ShadowToast.getTextOfLatestToast());

        // The newest product leads the shop's feed; the second submit saved the same product again.
        List<ProductId> newest = BackendTest.<FeedResponse>send(new ShopFeedRequest("s1")).getResultList();
        String id = newest.get(0).getId();
        ProductCardResponse second = send(new ProductCardRequest(newest.get(1).getId()));
        assertTrue(newest.get(1).getId(), !title.equals(second.getTitle()));
        ProductCardResponse saved = send(new ProductCardRequest(id));
        assertEquals(title, saved.getTitle());
        // Category 11 is what picking "Dresses" must store.
        assertEquals(11, saved.getCategoryId());
        assertEquals(1500, (int) saved.getPrice().getAmountVal());
        assertEquals(1, saved.getPictures().size());
        SkuResponse savedSkus = send(new SkuRequest(id));
        // Only the checked SKU keeps its vendor code, so exactly one code remains. The product is
        // then deleted, since other tests count s1's products.
        assertEquals("[DRESS-NEW-1]", savedSkus.getSkuVendorCode().values().toString());
        // Other tests count s1's products.
        send((Request<Object>) new DeleteProductRequest(id));
    }

    /** The row of the list showing the text. */
    private static View row(RecyclerView list, String text) {
        // Scans only attached children, so callers scroll the target into view first; the last
        // matching row wins.
        AtomicReference<View> row = new AtomicReference<>();
        waitUntil("the row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textOf(list.getChildAt(i)).contains(text)) {
                    row.set(list.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        return row.get();
    }

    /** A new product of shop s1 through the app's AddUpdateProductRequest. */
    private static ProductCardResponse newProduct(String title, int categoryId) {
        // The product is visible, priced 990, has no pictures and belongs to s1, so it shows in
        // s1's active list.
        return send(new AddUpdateProductRequest(new SimpleProduct(title, "Создан тестом", new ArrayList<>(), false,
                new MoneyAmount(990), categoryId, "s1")));
    }

    /** The card of the active list (the pager's first page) that shows the title. */
    private static View card(ViewPager pager, String title) {
        // Each check idles 50 ms and then scans page 0's attached rows. A page that is not built
        // yet just keeps the check false.
        AtomicReference<View> card = new AtomicReference<>();
        waitUntil("the card " + title, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = pager.getChildAt(0) == null ? null : pager.getChildAt(0).findViewById(R.id.recyclerView);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (textOf(list.getChildAt(i)).contains(title)) {
                    card.set(list.getChildAt(i));
                }
            }
            return card.get() != null;
        });
        return card.get();
    }

    /** Whether the stand-in refuses the request. */
    private static <T> boolean refused(Request<T> request) {
        // The reply arrives on the main thread, so waitUntil keeps checking until either callback
        // has set the flag.
        AtomicReference<Boolean> refused = new AtomicReference<>();
        Corretto.sendAsync(request, new UiCallback<T>() {
            @Override
            public void onSuccessMainThread(T response) {
                refused.set(false);
            }

            @Override
            public void onFailureMainThread(ErrorResponse errorResponse) {
                refused.set(true);
            }
        });
        waitUntil(request.getClass().getSimpleName(), () -> refused.get() != null);
        return refused.get();
    }

    @SuppressWarnings("unchecked")
    private static WalletResponse wallet() {
        // WalletRequest is sent as a raw Request<Object> and the result is cast back to
        // WalletResponse.
        return (WalletResponse) send((Request<Object>) new WalletRequest());
    }

    /** The seller start loads the own shop into Path.SHOP (RequestHelper.onSellerStart). */
    private static void loadOwnShop() {
        // Requests the shop into Data and returns once Path.SHOP holds a value, so screens reading
        // the cached shop find it.
        Reactive.request(Path.SHOP);
        waitUntil("the own shop", () -> Data.get(Path.SHOP) != null);
    }

    /** Hosts a fragment in ModalActivity, whose container stays empty without a type. */
    private static View host(Fragment fragment) {
        // Returns the decor view so tests can look up views across the whole window.
        return hostActivity(fragment).getWindow().getDecorView();
    }

    private static ModalActivity hostActivity(Fragment fragment) {
        // The intent names no modal type, so the container starts empty. commitNow puts the
        // fragment in place at once, and the idle runs its pending work.
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
