/*
 * Shows a one-product purchase screen for a single cart item passed in as JSON. On each resume or
 * swipe refresh it cancels any pending request, asks the server for the product card and then for
 * the owning shop, and builds one CartItem from both plus the item's count. That CartItem is
 * posted to the main thread, where showView installs a BuyNowAdapter with sticky headers, while
 * LoadHelper switches the screen between loading, error, no-network and loaded modes.
 * mProductCard, mShop and mShopHeader are written by the request callbacks and read by
 * calculateCartData.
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
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.gartefen.main.R;
import com.gartefen.main.adapter.BuyNowAdapter;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.CartItem;
import com.gartefen.main.model.Refreshable;
import com.gartefen.main.model.cart.AddressPreview;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.cart.ProductItem;
import com.gartefen.main.model.cart.ShopHeader;
import com.gartefen.main.model.cart.Summary;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;

import java.util.concurrent.Future;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

public class BuyNowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Refreshable {

    private static final String TAG = GalleryFragment.class.getSimpleName();
    private static final String ARG_ITEM = "item";

    /**
     * Parsed from the ARG_ITEM JSON in onCreate and stays null when the fragment has no arguments;
     * its count is the quantity used in the summary.
     */
    private Cart.Item mItem;

    private View mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Handle of the product request, which stopRefresh cancels before a new load and in onStop.
     */
    private Future mSetDataFuture;
    private BuyNowAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mItemDecoration;
    protected final LoadHelper mLoadHelper = new LoadHelper();
    private ProductSkuResponse mProductCard;
    /**
     * Built from the product response rather than the shop response, and passed to the adapter as
     * the shop header.
     */
    private ShopHeader mShopHeader;
    private ShopResponse mShop;

    /**
     * The item must be a Cart.Item serialized to JSON, because onCreate parses it back with
     * Json.fromJson.
     */
    public static BuyNowFragment newInstance(String item) {
        BuyNowFragment fragment = new BuyNowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItem = Json.fromJson(getArguments().getString(ARG_ITEM), Cart.Item.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cart layout; only the title text is changed to the buy-now string.
        mRootView = inflater.inflate(R.layout.fragment_cart, container, false);

        TextView screenTitle = (TextView) mRootView.findViewById(R.id.screenTitleTextView);
        screenTitle.setText(R.string.buy_now);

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

        // LoadHelper is bound to the recycler and swipe layout here, before onResume starts the
        // first load whose callbacks call setMode.
        mLoadHelper.init(mRootView);
        mLoadHelper.setContent(mRecyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();

        return mRootView;
    }

    private void loadData() {
        loadProduct(mItem);
    }

    /**
     * Sends the card request through Corretto.send and keeps its Future so a refresh or onStop can
     * cancel it. A failure hands the ErrorResponse to LoadHelper, and a network error shows
     * NO_NETWORK.
     */
    private void loadProduct(final Cart.Item productId) {
        mSetDataFuture = Corretto.send(new ProductCardRequest(productId), new BaseCallback<ProductSkuResponse>() {
            @Override
            public void onSuccess(ProductSkuResponse response) {
                // Favorite and like state from each loaded card is written to the shared storages.
                FavoritesStorage.set(response.getId(), response.isFavorite());
                LikeStorage.set(response.getId(), response.isLiked());
                LikeStorage.saveCount(response.getId(), response.getLikeAmount());
                mShopHeader = new ShopHeader(response.getShopName(), response.getShopAvatarUrls(), response.getShopAvatarId(), response.hasOnlinePayment());
                mProductCard = response;
                // The shop request needs the card's owner id, so it can only start once the card
                // has arrived; its success callback fills mShop.
                send(new ShopRequest(mProductCard.getOwnerId()), new BaseCallback<ShopResponse>() {

                    @Override
                    public void onSuccess(ShopResponse response) {
                        mShop = response;
                    }

                    @Override
                    public void onFailure(ErrorResponse response) {
                        Log.d(TAG, "ProductCard not loaded!");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
                // calculateCartData reads mShop. If the shop response has not been stored yet, it
                // returns null and showView shows SERVER_ERROR.
                final CartItem temp = calculateCartData();
                // The callback can run off the main thread, and views may only be changed on it,
                // so the built data goes through a main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showView(temp);
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse response) {
                Log.d(TAG, "ProductCard not loaded!");
                mLoadHelper.setMode(response);
            }

            @Override
            public void onNetworkError() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }

    /**
     * Builds one CartItem with the product, the delivery and payment choices, an address preview
     * and a summary, all tied to the card's owner id. It returns null unless both the card and the
     * shop are loaded.
     */
    private CartItem calculateCartData() {
        CartItem temp = new CartItem();
        String shopId = mProductCard.getOwnerId();
        if (mProductCard != null && mShop != null) {
            ProductItem item = new ProductItem(mProductCard, shopId, mProductCard.getTitle());
            temp.addProductItem(item);
            temp.addDeliveryType(getDeliveryType());
            temp.addPaymentType(getPaymentType());
            temp.addAddressPreview(new AddressPreview(shopId));
            // The single product is always counted with the quantity passed in the arguments
            temp.addSummary(new Summary(shopId, Utils.add(null, item), mProductCard.getPromotionIds(), "", mProductCard.getLastUpdated(), mShop.hasOnlinePayment(), new Summary.Count() {
                @Override
                public int get(String productId, String skuId) {
                    return mItem.getCount();
                }
            }));
            return temp;

        }
        return null;
    }

    @NonNull
    private PaymentType getPaymentType() {
        // Takes the shop's payment type only when the shop offers exactly one; with zero or
        // several types it passes 0. For example, types [4] give 4, and types [4, 5] give 0.
        int paymentType = 0;
        if (mShop.getPaymentTypes().size() == 1 && !mShop.getPaymentTypes().isEmpty()) {
            paymentType = mShop.getPaymentTypes().get(0);
        }
        return new PaymentType(mShop.getId(), paymentType, mShop.getPaymentTypes());
    }

    @NonNull
    private DeliveryType getDeliveryType() {
        // Keeps 2 when the shop lists it or lists no types at all; otherwise it takes the first
        // listed type, so [1, 3] gives 1.
        int deliveryType = 2;
        if (!mShop.getDeliveryTypes().contains(deliveryType) && !mShop.getDeliveryTypes().isEmpty()) {
            deliveryType = mShop.getDeliveryTypes().get(0);
        }
        return new DeliveryType(mShop.getId(), deliveryType, mShop.getDeliveryTypes());
    }

    private void showView(CartItem cartItem) {
        // Null data means the card or the shop was missing, so SERVER_ERROR is shown. Otherwise a
        // new adapter replaces the old one.
        if (cartItem == null) {
            mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
        } else {
            mAdapter = new BuyNowAdapter(this, mItem, cartItem, mShopHeader);
            mRecyclerView.setAdapter(mAdapter);
            // Each load builds a new decoration, so the previous one is removed first; if it
            // stayed, both decorations would draw headers.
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
        // Shows LOADING and cancels the pending request before starting a new one.
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        stopRefresh();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the product, so coming back to the screen shows fresh data.
        onRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels an in-flight request once the fragment is stopped.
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
