/*
 * Sends Google Analytics event hits through two trackers that start creates. Before start runs,
 * both tracker fields are null and every reporting method returns without sending. Every hit
 * begins in newHitBuilder, which attaches user custom dimensions read from the reactive Data
 * store. Only install sends to both trackers; every other event goes to the first one, while
 * updateId keeps the user id current on both. The ecommerce methods build Product entries and a
 * ProductAction inside a try, so a failure while building is logged and the partly filled hit is
 * still sent. The feed overloads turn a FeedRequest into a list name through recognize.
 */
package com.gartefen.main.util.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.JsonElement;
import com.gartefen.main.App;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.order.ProductItem;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.CartStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

public class Analytics {

    /**
     * Property IDs of the first and second tracker created in start.
     */
    private static final String TRACKER_ID = "UA-XXXXXXXX-1";
    private static final String TRACKER_ID_2 = "UA-XXXXXXXX-2";

    /**
     * Event categories; every hit sets one of these together with one of the actions below.
     */
    private static final String CATEGORY_BUTTON_CLICK = "ButtonClick";
    private static final String CATEGORY_FUNNEL_STEPS = "Funnel Steps";
    private static final String CATEGORY_SOURCE = "Source";
    private static final String CATEGORY_ECOMMERCE = "Ecommerce";

    /**
     * Button-click actions, sent by sendClick through fromRussia and fromChina.
     */
    private static final String ACTION_FROM_CN = "FromChina";
    private static final String ACTION_FROM_RU = "FromRussia";

    /**
     * Funnel-step actions; each is sent as its own event in CATEGORY_FUNNEL_STEPS, separate from
     * any ecommerce hit.
     */
    private static final String ACTION_BIRTH_GENDER = "BirthGender";
    private static final String ACTION_REGISTRATION = "Registration";
    private static final String ACTION_ADD_TO_CART = "AddToCart";
    private static final String ACTION_BUY_NOW = "BuyNow";
    private static final String ACTION_INTERESTS = "Interests";
    private static final String ACTION_LOG_IN = "LogIn";
    private static final String ACTION_ORDER = "Order";
    private static final String ACTION_PAYMENT = "Payment";

    /**
     * Event actions for CATEGORY_ECOMMERCE hits; the attached ProductAction carries its own
     * lowercase action name such as "click" or "add".
     */
    private static final String ACTION_CLICK = "Click";
    private static final String ACTION_ADD = "Add";
    private static final String ACTION_REMOVE = "Remove";
    private static final String ACTION_IMPRESSION = "Impression";
    private static final String ACTION_CHECKOUT = "Checkout";
    private static final String ACTION_DETAIL = "Detail";
    private static final String ACTION_PURCHASE = "Purchase";

    private static final String ACTION_INSTALL = "Install";

    private static final String ACTION_MESSAGE = "Message";

    private static final String TAG = Analytics.class.getSimpleName();
    /**
     * Separator in generated transaction IDs, which take the form "<id>#<current millis>".
     */
    private static final String SHARP = "#";

    /**
     * Set only by start; while it is null every send method is a no-op.
     */
    private static Tracker msTracker;
    /**
     * Second tracker; besides start, only install and updateId use it.
     */
    private static Tracker msTracker2;
    private static GoogleAnalytics msAnalytics;

    /**
     * Returns the first tracker only, or null before start.
     */
    public static Tracker getTracker() {
        return msTracker;
    }

    /**
     * All members are static, so no instance is ever created.
     */
    private Analytics() {

    }

    /**
     * Must run before any hit is sent; calling it again replaces both trackers. The local dispatch
     * period of 1800 seconds batches hits for up to half an hour. Both trackers get the current
     * user id as "&uid" and collect the advertising ID. Automatic activity tracking is enabled
     * only on the second tracker, so screen hits from activities reach only that property.
     */
    public static void start(Context context) {
        msAnalytics = GoogleAnalytics.getInstance(context);
        msAnalytics.setLocalDispatchPeriod(1800);

        msTracker = msAnalytics.newTracker(TRACKER_ID);
        msTracker.set("&uid", Credentials.getUserId());
        msTracker.enableAdvertisingIdCollection(true);
        msTracker.enableAutoActivityTracking(false);


        msTracker2 = msAnalytics.newTracker(TRACKER_ID_2);
        msTracker2.set("&uid", Credentials.getUserId());
        msTracker2.enableAdvertisingIdCollection(true);
        msTracker2.enableAutoActivityTracking(true);
    }

    /**
     * Does nothing for Google Play builds. The same builder is built once per tracker, so each
     * tracker receives its own hit map.
     */
    public static void install() {
        if (!App.getInstance().isGooglePlayVersion()) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_SOURCE)
                    .setAction(ACTION_INSTALL);
            builder.setCampaignParamsFromUrl("");


            if (msTracker != null) {
                msTracker.send(builder.build());
            }

            if (msTracker2 != null) {
                msTracker2.send(builder.build());
            }
        }
    }

    /**
     * Re-reads the user id from Credentials so that later hits on both trackers belong to the
     * current account; registered, loggedIn and loggedOut call this first.
     */
    public static void updateId() {
        if (msTracker != null) {
            msTracker.set("&uid", Credentials.getUserId());
        }
        if (msTracker2 != null) {
            msTracker2.set("&uid", Credentials.getUserId());
        }
    }

    /**
     * Updates the id before sending, so the registration event is attributed to the new user.
     * Custom dimension 1 holds today's date; Calendar.MONTH is zero-based and is passed unchanged,
     * so formatDateISO receives 0 for January.
     */
    public static void registered() {
        updateId();

        if (msTracker != null) {
            Calendar calendar = new GregorianCalendar();

            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_REGISTRATION)
                    .setCustomDimension(1, FormatHelper.formatDateISO(calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
            msTracker.send(builder.build());
        }
    }

    /**
     * Like registered, it refreshes the user id before sending the LogIn funnel step.
     */
    public static void loggedIn() {
        updateId();

        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_LOG_IN);
            msTracker.send(builder.build());
        }
    }

    /**
     * Funnel step with no product data; sent to the first tracker only.
     */
    public static void birthGender() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_BIRTH_GENDER);
            msTracker.send(builder.build());
        }
    }

    /**
     * Funnel step with no product data; sent to the first tracker only.
     */
    public static void interests() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_INTERESTS);
            msTracker.send(builder.build());
        }
    }


    /**
     * Only refreshes the user id; no event is sent.
     */
    public static void loggedOut() {
        updateId();
    }

    /**
     * Names the impression list after the feed request, for example "Category" or "Search", as
     * recognize decides.
     */
    public static void impression(ProductCardResponse productItem, int position, FeedRequest request) {
        impression(productItem, position, recognize(request));
    }

    /**
     * Skipped in seller mode. If a getter throws while the product is built, for example on a
     * missing price, the error is logged and the event is still sent with its category and action
     * but without the impression.
     */
    public static void impression(ProductCardResponse productItem, int position, String list) {
        if (msTracker != null && !App.getInstance().isSeller()) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_IMPRESSION);

                Product product = new Product()
                        .setId(productItem.getId())
                        .setName(productItem.getTitle())
                        .setCategory(String.valueOf(productItem.getCategoryId()))
                        .setBrand(productItem.getShopName())
                        .setPrice(productItem.getPrice().getAmountVal())
                        .setPosition(position);
                builder.addImpression(product, list);
            } catch (Exception e) {
                Log.e(TAG, "analytics checkout", e);
            }
            // The send sits outside the try, so the event goes out even when building the product
            // failed.
            msTracker.send(builder.build());
        }
    }


    /**
     * Feed overload; the list name comes from recognize.
     */
    public static void click(ProductCardResponse productCard, int position, FeedRequest request) {
        click(productCard, position, recognize(request));
    }

    /**
     * Skipped in seller mode. The "click" action carries the list name and a transaction id built
     * from the product id and the current time; product "p1" at 5000 ms gives "p1#5000".
     */
    public static void click(ProductCardResponse productCard, int position, String list) {
        if (msTracker != null && !App.getInstance().isSeller()) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_CLICK);

                Product product = new Product()
                        .setId(productCard.getId())
                        .setName(productCard.getTitle())
                        .setCategory(String.valueOf(productCard.getCategoryId()))
                        .setBrand(productCard.getShopName())
                        .setPrice(productCard.getPrice().getAmountVal())
                        .setPosition(position);
                builder.addProduct(product);

                ProductAction productAction = new ProductAction("click")
                        .setProductActionList(list)
                        .setTransactionId(productCard.getId() + SHARP + App.currentTimeMillis());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics click", e);
            }
            msTracker.send(builder.build());
        }
    }

    /**
     * Skipped in seller mode. The quantity is fixed at 1 and no list name is attached.
     */
    public static void detail(ProductCardResponse productCard) {
        if (msTracker != null && !App.getInstance().isSeller()) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_DETAIL);

                Product product = new Product()
                        .setId(productCard.getId())
                        .setName(productCard.getTitle())
                        .setCategory(String.valueOf(productCard.getCategoryId()))
                        .setBrand(productCard.getShopName())
                        .setPrice(productCard.getPrice().getAmountVal())
                        .setQuantity(1);
                builder.addProduct(product);

                ProductAction productAction = new ProductAction("detail")
                        .setTransactionId(productCard.getId() + SHARP + App.currentTimeMillis());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics detail", e);
            }
            msTracker.send(builder.build());
        }
    }

    /**
     * Unlike impression, click and detail, this is not filtered by seller mode. The quantity
     * passed in is reported as is.
     */
    public static void addToCart(ProductCardResponse productCard, int quantity) {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_ADD);

                Product product = new Product()
                        .setId(productCard.getId())
                        .setName(productCard.getTitle())
                        .setCategory(String.valueOf(productCard.getCategoryId()))
                        .setBrand(productCard.getShopName())
                        .setPrice(productCard.getPrice().getAmountVal())
                        .setQuantity(quantity);
                builder.addProduct(product);

                ProductAction productAction = new ProductAction("add")
                        .setTransactionId(productCard.getId() + SHARP + App.currentTimeMillis());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics add to cart", e);
            }
            msTracker.send(builder.build());
        }
    }

    /**
     * Sends only the AddToCart funnel step; callers that also want the ecommerce "add" hit must
     * call the other overload as well.
     */
    public static void addToCart() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_ADD_TO_CART);
            msTracker.send(builder.build());
        }
    }

    /**
     * Sends only the BuyNow funnel step.
     */
    public static void buyNow() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_BUY_NOW);
            msTracker.send(builder.build());
        }
    }

    /**
     * Mirrors addToCart with a "remove" action; quantity is the number of units removed, as given
     * by the caller.
     */
    public static void removeFromCart(ProductCardResponse productCard, int quantity) {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_REMOVE);

                Product product = new Product()
                        .setId(productCard.getId())
                        .setName(productCard.getTitle())
                        .setCategory(String.valueOf(productCard.getCategoryId()))
                        .setBrand(productCard.getShopName())
                        .setPrice(productCard.getPrice().getAmountVal())
                        .setQuantity(quantity);
                builder.addProduct(product);

                ProductAction productAction = new ProductAction("remove")
                        .setTransactionId(productCard.getId() + SHARP + App.currentTimeMillis());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics remove from cart", e);
            }
            msTracker.send(builder.build());
        }
    }

    /**
     * Sends nothing for an empty collection. Each line's quantity is read from CartStorage by
     * product and SKU id, so the cart must still hold the items when this runs. The transaction id
     * uses the owner id of the first element in iteration order.
     */
    public static void checkout(Collection<ProductSkuResponse> productCards) {
        if (msTracker != null && productCards.size() > 0) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_CHECKOUT);

                for (ProductSkuResponse productItem : productCards) {
                    Product product = new Product()
                            .setId(productItem.getId())
                            .setName(productItem.getTitle())
                            .setCategory(String.valueOf(productItem.getCategoryId()))
                            .setBrand(productItem.getShopName())
                            .setPrice(productItem.getPrice().getAmountVal())
                            .setQuantity(CartStorage.getCount(productItem.getId(), productItem.getSkuId()));
                    builder.addProduct(product);
                }

                ProductAction productAction = new ProductAction("checkout")
                        .setCheckoutStep(1)
                        .setTransactionId(productCards.iterator().next().getOwnerId() + SHARP + App.currentTimeMillis());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics checkout", e);
            }
            msTracker.send(builder.build());
        }
    }

    /**
     * Sends two hits: the ecommerce checkout for the placed order, then the Order funnel step.
     */
    public static void checkout(OrderResponse order) {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_CHECKOUT);

                for (ProductItem item : order.getProductList()) {
                    // The category comes from the product cached in the Data store; when it is not
                    // cached the category is left null.
                    ProductCardResponse productCard = Data.get(Path.PRODUCT, Path.id(item.getId().getAdvId()));

                    Product product = new Product()
                            .setId(item.getId().getAdvId())
                            .setName(item.getTitle())
                            .setCategory(productCard == null ? null : String.valueOf(productCard.getCategoryId()))
                            .setBrand(order.getShopName())
                            .setPrice(item.getPrice().getAmountVal())
                            .setQuantity(item.getCount());
                    builder.addProduct(product);
                }

                // Payment type 1 is reported as "cash" and any other value as "card". The order
                // number is used as transaction id, the same one purchase uses for this order.
                ProductAction productAction = new ProductAction("checkout")
                        .setCheckoutStep(1)
                        .setCheckoutOptions(order.getPaymentType() == 1 ? "cash" : "card")
                        .setTransactionId(order.getOrderNum());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics checkout", e);
            }
            msTracker.send(builder.build());

            // The funnel hit is sent even if building the ecommerce hit failed.
            builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_ORDER);
            msTracker.send(builder.build());
        }
    }

    /**
     * Same product lines as the order checkout, with a "purchase" action keyed by order number,
     * followed by the Payment funnel step.
     */
    public static void purchase(OrderResponse order) {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder();

            try {
                builder.setCategory(CATEGORY_ECOMMERCE)
                        .setAction(ACTION_PURCHASE);

                for (ProductItem item : order.getProductList()) {
                    ProductCardResponse productCard = Data.get(Path.PRODUCT, Path.id(item.getId().getAdvId()));
                    Product product = new Product()
                            .setId(item.getId().getAdvId())
                            .setName(item.getTitle())
                            .setCategory(productCard == null ? null : String.valueOf(productCard.getCategoryId()))
                            .setBrand(order.getShopName())
                            .setPrice(item.getPrice().getAmountVal())
                            .setQuantity(item.getCount());
                    builder.addProduct(product);
                }

                ProductAction productAction = new ProductAction("purchase")
                        .setTransactionId(order.getOrderNum());
                builder.setProductAction(productAction);
            } catch (Exception e) {
                Log.e(TAG, "analytics purchase", e);
            }
            msTracker.send(builder.build());

            builder = newHitBuilder()
                    .setCategory(CATEGORY_FUNNEL_STEPS)
                    .setAction(ACTION_PAYMENT);
            msTracker.send(builder.build());
        }
    }

    /**
     * Any other country value, including null, sends nothing.
     */
    public static void sendClick(FeedCountry feedCountry) {
        if (feedCountry == FeedCountry.RUSSIA) {
            fromRussia();
        } else if (feedCountry == FeedCountry.CHINA) {
            fromChina();
        }
    }

    public static void fromRussia() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_BUTTON_CLICK)
                    .setAction(ACTION_FROM_RU);
            msTracker.send(builder.build());
        }
    }

    public static void fromChina() {
        if (msTracker != null) {
            HitBuilders.EventBuilder builder = newHitBuilder()
                    .setCategory(CATEGORY_BUTTON_CLICK)
                    .setAction(ACTION_FROM_CN);
            msTracker.send(builder.build());
        }
    }

    /**
     * Base builder for every hit. Each value present in the Data store becomes a custom dimension:
     * 2 the date, 3 the birthday, 4 the gender, 5 the interest ids joined with ", ", and 6 the
     * profile's order count. A missing value leaves its dimension unset. Dimension 1 is set only
     * by registered. Builds that are not from Google Play also get campaign parameters, as in
     * install.
     */
    private static HitBuilders.EventBuilder newHitBuilder() {
        String birthDay = Data.get(Path.BIRTHDAY);
        Gender gender = Data.get(Path.GENDER);
        Set<UUID> interest = Data.get(Path.INTEREST);
        ProfileResponse profile = Data.get(Path.PROFILE);
        String date = Data.get(Path.DATE);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        if (date != null) {
            builder.setCustomDimension(2, Utils.toString(date));
        }
        if (birthDay != null) {
            builder.setCustomDimension(3, Utils.toString(birthDay));
        }
        if (gender != null) {
            builder.setCustomDimension(4, Utils.toString(gender));
        }
        if (interest != null) {
            builder.setCustomDimension(5, TextUtils.join(", ", interest));
        }
        if (profile != null) {
            builder.setCustomDimension(6, Utils.toString(Integer.valueOf(profile.getOrdersCount())));
        }
        if (!App.getInstance().isGooglePlayVersion()) {
            builder.setCampaignParamsFromUrl("");
        }
        return builder;
    }

    /**
     * Chooses a list name from the request's properties. "hashTag" wins and stops the scan, giving
     * "Selection: " plus the JSON text of its value. "categoryId" outranks "searchText" whatever
     * the order, so {searchText, categoryId} ends as "Category". If no key matches, or anything
     * throws, for example on a null request, the result is "Normal".
     */
    private static String recognize(FeedRequest request) {
        String result = "Normal";
        try {
            for (Map.Entry<String, JsonElement> entry : request.getPropertySet()) {
                if (entry.getKey() != null) {
                    if (entry.getKey().equals("hashTag")) {
                        result = "Selection: " + String.valueOf(entry.getValue());
                        break;
                    } else if (entry.getKey().equals("categoryId") && !result.contains("Selection")) {
                        result = "Category";
                    } else if (entry.getKey().equals("searchText") && !result.contains("Selection") && !result.contains("Category")) {
                        result = "Search";
                    }
                }
            }
        } catch (Exception e) {
            // any failure falls back to the default list name
            result = "Normal";
        }
        return result;
    }

    /**
     * Adds the first tracker's client id as the X-GA-Client-Id header; does nothing before start.
     * It has to be called before the connection connects, because HttpURLConnection rejects
     * request properties after that.
     */
    public static void writeClientId(HttpURLConnection conn) {
        if(msTracker != null) {
            conn.setRequestProperty("X-GA-Client-Id", msTracker.get("&cid"));
        }
    }

    /**
     * Returns the first tracker's client id, or null before start.
     */
    public static String getCid() {
        return msTracker != null ? msTracker.get("&cid") : null;
    }

    /**
     * Callback that receives a product card and its position.
     */
    public interface AnalyticsImpression {
        void onImpression(ProductCard productCard, int position);
    }
}
