/*
 * Shows the user's cart grouped by shop. A refresh cancels pending work, fetches the cart
 * asynchronously, and then loads each item's product card synchronously, one after another.
 * Hidden, deleted or missing products are removed on the server, and the whole cart is fetched
 * again. After the cart is handed to CartStorage, one shop request per collected shop id fills
 * mShopMap, and calculateCartData joins cart, cards and shops into one CartItem per shop. That map
 * is posted to the main thread, where showView installs a CartAdapter whose load events drive
 * LoadHelper; the concurrent maps are written from request callbacks.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.gartefen.main.R;
import com.gartefen.main.adapter.CartAdapter;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.CartItem;
import com.gartefen.main.model.Refreshable;
import com.gartefen.main.model.cart.AddressPreview;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.cart.ProductItem;
import com.gartefen.main.model.cart.ShopHeader;
import com.gartefen.main.model.cart.Summary;
import com.gartefen.main.model.request.cart.CartRequest;
import com.gartefen.main.model.request.cart.RemoveFromCartRequest;
import com.gartefen.main.model.request.cart.SetDeliveryTypeRequest;
import com.gartefen.main.model.request.cart.SetPaymentTypeRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.CartResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.CartStorage;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.log.Log;

public class CartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Refreshable{

    private static final String TAG = GalleryFragment.class.getSimpleName();

    private View mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CartAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mItemDecoration;
    protected final LoadHelper mLoadHelper = new LoadHelper();
    private Future mSetDataFuture;
    /**
     * Product cards keyed by Cart.Item.hashCode(); calculateCartData looks items up with the same
     * key.
     */
    private Map<Integer, ProductSkuResponse> mProductCardMap = new ConcurrentHashMap<>();
    /**
     * Shop headers keyed by owner id and built from product cards. Its keys decide which shops are
     * requested, and the adapter also receives it.
     */
    private Map<String, ShopHeader> mShopNameMap = new ConcurrentHashMap<>();
    /**
     * Full shop responses keyed by shop id; calculateCartData returns null when any cart's shop
     * has no entry.
     */
    private Map<String, ShopResponse> mShopMap = new ConcurrentHashMap<>();
    /**
     * Set only after every product has loaded without an error or a removal, so calculateCartData
     * works on the same cart the cards came from.
     */
    private CartResponse mCartResponse;

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_cart, container, false);

        Toolbar mainToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(mRootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button closeButton = (Button) mRootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mLoadHelper.init(mRootView);
        mLoadHelper.setContent(mRecyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();

        return mRootView;
    }

    private void loadCart() {
        // The Future of the async cart request is kept for stopRefresh. A null success response
        // shows SERVER_ERROR.
        mSetDataFuture = Corretto.sendAsync(new CartRequest(), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final CartResponse cartResponse = (CartResponse) response;
                    // These holders are shared with loadProduct and removeFromCart, which set them
                    // from their synchronous callbacks.
                    final AtomicBoolean reloadCart = new AtomicBoolean();
                    final AtomicReference<ErrorResponse> loadError = new AtomicReference<ErrorResponse>();
                    // Products are loaded synchronously; the first error stops loading
                    for (Cart cart : cartResponse.getCartList()) {
                        for (final Cart.Item productId : cart.getItems()) {
                            loadProduct(productId, reloadCart, loadError);
                            if (loadError.get() != null) {
                                mLoadHelper.setMode(loadError.get());
                                return;
                            }
                        }
                    }
                    // At least one item was removed from the server cart, so this response is
                    // dropped and the cart is requested again; the new request replaces
                    // mSetDataFuture. For example, if the second of two items is hidden, one
                    // removal leads to a second fetch that holds only the first item.
                    if (reloadCart.get()) {
                        loadCart();
                        return;
                    }
                    mCartResponse = cartResponse;
                    // Everything after this runs in the Runnable handed to CartStorage.setCartData
                    // together with the cart response.
                    CartStorage.setCartData(cartResponse, new Runnable() {
                        @Override
                        public void run() {
                            // Thread.interrupted reads and clears the flag. An interrupted thread
                            // returns before sending further shop requests or posting results.
                            if (Thread.interrupted()) {
                                return;
                            }

                            for (final String shopId : mShopNameMap.keySet()) {
                                if (Thread.interrupted()) {
                                    return;
                                }

                                // Sends one request per shop collected from the product cards; a
                                // failed or network-failed shop leaves no entry in mShopMap.
                                ShopRequest request = new ShopRequest(shopId);
                                BaseCallback shopCallback = new BaseCallback() {

                                    @Override
                                    public void onSuccess(Object response) {
                                        ShopResponse shopResponse = (ShopResponse) response;
                                        mShopMap.put(shopId, shopResponse);
                                    }

                                    @Override
                                    public void onFailure(ErrorResponse response) {
                                        Log.d(TAG, "ProductCard not loaded!");
                                    }

                                    @Override
                                    public void onNetworkError() {
                                    }
                                };
                                send(request, shopCallback);
                            }

                            // Built only after the loop over the shop requests. A cart whose shop
                            // has no stored response makes the whole result null.
                            final Map<String, CartItem> temp = calculateCartData();
                            // Posted to the main looper because showView changes views.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showView(temp);
                                }
                            });
                        }
                    });
                } else {
                    mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(ErrorResponse response) {
                mLoadHelper.setMode(response);
            }

            @Override
            public void onNetworkError() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }

    private void loadProduct(final Cart.Item productId, final AtomicBoolean reloadCart, final AtomicReference<ErrorResponse> loadError) {
        // Uses sendSync, so the caller's loop sees the effects on reloadCart, loadError and the
        // maps as soon as this returns.
        Corretto.sendSync(new ProductCardRequest(productId), new BaseCallback<ProductSkuResponse>() {
            @Override
            public void onSuccess(ProductSkuResponse response) {
                FavoritesStorage.set(response.getId(), response.isFavorite());
                LikeStorage.set(response.getId(), response.isLiked());
                LikeStorage.saveCount(response.getId(), response.getLikeAmount());
                // Hidden or deleted products are removed from the cart instead of shown. Others
                // store their shop header by owner id and their card under the item's hash.
                if (response.isHidden() || response.isDeleted()) {
                    removeFromCart(productId, reloadCart, loadError);
                } else {
                    mShopNameMap.put(response.getOwnerId(),
                            new ShopHeader(response.getShopName(), response.getShopAvatarUrls(), response.getShopAvatarId(), response.hasOnlinePayment()));
                    mProductCardMap.put(productId.hashCode(), response);
                }
            }

            @Override
            public void onFailure(ErrorResponse response) {
                Log.d(TAG, "ProductCard not loaded!");
                // A product that no longer exists is removed like a hidden one; any other error is
                // recorded and ends the cart load.
                if (response.getCode() == ResponseCodes.ADV_NOT_EXISTS.code) {
                    removeFromCart(productId, reloadCart, loadError);
                } else {
                    loadError.set(response);
                }
            }
        });
    }

    public void removeFromCart(Cart.Item productId, final AtomicBoolean reloadCart, final AtomicReference<ErrorResponse> loadError) {
        // The request completes before this method returns. Success flags a cart reload; failure
        // hands the error to loadCart.
        Corretto.sendSync(new RemoveFromCartRequest(productId.getId(), productId.getSkuId()), new BaseCallback() {
            @Override
            public void onSuccess(final Object response) {
                reloadCart.set(true);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                loadError.set(response);
            }
        });
    }

    /**
     * Builds one CartItem per shop id. Returns null when an item has no loaded card or its shop
     * was not loaded, which showView shows as SERVER_ERROR. An empty cart list gives an empty map,
     * shown as EMPTY_RESULTS_LOADED.
     */
    private Map<String, CartItem> calculateCartData() {
        Map<String, CartItem> cartMap = new HashMap<>();
        for (Cart cart : mCartResponse.getCartList()) {
            CartItem temp = new CartItem();
            String shopId = cart.getId().getShopId();
            if (mShopMap.get(shopId) == null) {
                return null;
            }
            List<ProductItem> productItems = new ArrayList<>();
            for (Cart.Item productId : cart.getItems()) {
                ProductSkuResponse product = mProductCardMap.get(productId.hashCode());
                if (product == null) {
                    return null;
                }
                ProductItem item = new ProductItem(product, shopId, product.getTitle());
                temp.addProductItem(item);
                productItems.add(item);
            }
            temp.addDeliveryType(getDeliveryType(cart, shopId));
            temp.addPaymentType(getPaymentType(cart, shopId));
            temp.setSelectedAddress(cart.getProfileAddressId());
            temp.addAddressPreview(new AddressPreview(shopId));
            temp.addSummary(new Summary(shopId, productItems, cart.getPromotionIds(), cart.getComment(), mCartResponse.getTimestamp(), mShopMap.get(shopId).hasOnlinePayment()));
            cartMap.put(shopId, temp);
        }
        return cartMap;
    }

    @NonNull
    private PaymentType getPaymentType(final Cart cart, final String shopId) {
        ShopResponse shopResponse = mShopMap.get(shopId);
        // Keeps the cart's type in three cases: it is 0 and the shop does not have exactly one
        // type, the shop lists it, or the shop lists none. For example, cart type 0 with shop
        // types [3] matches none of these, so 3 is sent to the server.
        if ((cart.getPaymentType() == 0 && shopResponse.getPaymentTypes().size() != 1) ||
                (shopResponse.getPaymentTypes().contains(cart.getPaymentType()) || shopResponse.getPaymentTypes().isEmpty())) {
            return new PaymentType(shopId, cart.getPaymentType(), shopResponse.getPaymentTypes());
        }
        // The first listed type goes out with SetPaymentTypeRequest. The Cart changes only in the
        // success callback, and errors show an alert or a no-network toast.
        final int paymentType = shopResponse.getPaymentTypes().get(0);
        Corretto.send(new SetPaymentTypeRequest(shopId, paymentType), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                cart.setPaymentType(paymentType);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkError() {
                AlertHelper.noNetworkToast();
            }
        });
        // The returned PaymentType reads cart.getPaymentType(), which holds the new type only if
        // the success callback has already run.
        return new PaymentType(shopId, cart.getPaymentType(), shopResponse.getPaymentTypes());
    }

    @NonNull
    private DeliveryType getDeliveryType(final Cart cart, final String shopId) {
        ShopResponse shopResponse = mShopMap.get(shopId);
        // Keeps the cart's delivery type when the shop lists it or lists none; otherwise the first
        // listed type is sent to the server. For example, cart type 5 with shop types [1, 2] sends
        // 1.
        if (shopResponse.getDeliveryTypes().contains(cart.getDeliveryType()) || shopResponse.getDeliveryTypes().isEmpty()) {
            return new DeliveryType(shopId, cart.getDeliveryType(), shopResponse.getDeliveryTypes());
        }
        final int deliveryType = shopResponse.getDeliveryTypes().get(0);
        Corretto.send(new SetDeliveryTypeRequest(shopId, deliveryType), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                cart.setDeliveryType(deliveryType);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkError() {
                AlertHelper.noNetworkToast();
            }
        });
        // As with payment, the result carries the new type only if the success callback ran first.
        return new DeliveryType(shopId, cart.getDeliveryType(), shopResponse.getDeliveryTypes());
    }

    private void showView(Map<String, CartItem> cartDataMap) {
        if (cartDataMap == null) {
            mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
        } else if (cartDataMap.isEmpty()) {
            mLoadHelper.setMode(LoadHelper.Mode.EMPTY_RESULTS_LOADED);
        } else {
            // The adapter reports emptying, reloading and finished loading through OnLoadListener,
            // and each event maps to a LoadHelper mode.
            mAdapter = new CartAdapter(this, cartDataMap, mShopNameMap, new CartAdapter.OnLoadListener() {
                @Override
                public void onEmpty() {
                    mLoadHelper.setMode(LoadHelper.Mode.EMPTY_RESULTS_LOADED);
                }

                @Override
                public void onLoad() {
                    mLoadHelper.setMode(LoadHelper.Mode.LOADING);
                }

                @Override
                public void onLoaded() {
                    mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // Each load builds a new decoration, so the previous one is removed first; if it
            // stayed, headers would be drawn twice.
            if (mItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
            mRecyclerView.addItemDecoration(mItemDecoration);
            mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        }
    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Shows LOADING and cancels the pending cart request before starting a new one.
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        stopRefresh();
        loadCart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the whole cart.
        onRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the in-flight cart request once the fragment is stopped.
        stopRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Reactive.release(this);
    }

    private void stopRefresh(){
        if (mSetDataFuture != null) {
            mSetDataFuture.cancel(true);
        }
    }

}
