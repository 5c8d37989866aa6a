/*
 * Renders one product page: it loads the product and its review summary by id through Reactive,
 * then fills the view sections from the result. In archive mode a JSON order snapshot passed as an
 * argument is laid over the loaded product, and the buying controls are hidden. Color and size
 * selectors are built from the SKU attributes, and choosing a value in one filters the other. The
 * chosen combination is mapped back to a SKU string for the cart or checkout. Other sections show
 * a promotion countdown driven by App tick listeners, an owner panel for hiding or deleting the
 * product, and two nested tab fragments for the shop card and for delivery and payment details.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.EditProductActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.ReviewsActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.adapter.ImagePagerAdapter;
import com.gartefen.main.adapter.ProductColorAdapter;
import com.gartefen.main.adapter.ProductSizeAdapter;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.eventbus.event.ProductDeleted;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.Adv;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.Promotion;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.request.product.AddUpdateProductRequest;
import com.gartefen.main.model.request.product.DeleteProductRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.storage.CountersStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.SnackbarHelper;
import com.gartefen.main.util.helper.ToboxAnalytics;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RatingBar;
import com.gartefen.main.view.SwipeRefreshTopLayout;
import com.gartefen.main.view.ViewIndicators;
import com.gartefen.main.view.WrapViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.truenight.latte.Latte;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.interfaces.Filter;
import xyz.truenight.utils.log.Log;

/**
 * Registered as the pull-to-refresh listener, so a swipe calls onRefresh. onResume also calls
 * onRefresh, so both data paths are requested again each time the page comes back to the
 * foreground.
 */
public class ProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = ProductFragment.class.getSimpleName();
	/**
	 * Bundle keys written by the newInstance factories and read in onCreate. ARG_PRODUCT holds a
	 * JSON ProductSkuResponse, and when it is present together with ARG_ID the fragment runs in
	 * archive mode.
	 */
	private static final String ARG_ID = "arg_id";
	private static final String ARG_PRODUCT = "arg_product";
	private static final String ARG_OWNER_MODE = "owner_mode";
	private static final String ARG_IMAGE_POSITION = "image_position";
	/**
	 * Views bound by ButterKnife in onCreateView. Several of them (likeView, shareImageView,
	 * pageIndicator, favoritesImageView and others) are null-checked before use, so the code still
	 * runs with layouts that leave them out.
	 */
	@BindView(R.id.imageViewPager)
	ViewPager imageViewPager;
	@BindView(R.id.tabLayout)
	TabLayout tabLayout;
	@BindView(R.id.sellerCardPager)
	WrapViewPager sellerCardPager;
	@BindView(R.id.toolbar_main)
	Toolbar mainToolbar;
	@BindView(R.id.nameTextView)
	TextView nameTextView;
	@BindView(R.id.priceTextView)
	TextView priceTextView;
	@BindView(R.id.pendingPriceTextView)
	TextView pendingPriceTextView;
	@BindView(R.id.percentTextView)
	TextView percentTextView;
	@BindView(R.id.timeTextView)
	TextView timeTextView;
	@BindView(R.id.crossView)
	View crossView;
	@BindView(R.id.sizesRecyclerView)
	RecyclerView sizesRecyclerView;
	@BindView(R.id.sizeTypeRecyclerView)
	RecyclerView sizeTypeRecyclerView;
	@BindView(R.id.colorsRecyclerView)
	RecyclerView colorsRecyclerView;
	@BindView(R.id.colorsTitleTextView)
	TextView colorsTitleTextView;
	@BindView(R.id.descriptionTextView)
	TextView descriptionTextView;
	@BindView(R.id.scrollView)
	View scrollView;
	@BindView(R.id.priceHolderTextView)
	TextView priceHolderTextView;
	@BindView(R.id.sellerCardView)
	View sellerCardView;
	@BindView(R.id.untilHolderTextView)
	TextView untilHolderTextView;
	@BindView(R.id.productCountEditText)
	EditText productCountEditText;
	@BindView(R.id.decreaseCountTextView)
	TextView decreaseCountTextView;
	@BindView(R.id.increaseCountTextView)
	TextView increaseCountTextView;
	@BindView(R.id.bottom_sheet)
	View bottomSheet;
	@BindView(R.id.shade)
	View shade;
	@BindView(R.id.details)
	TextView details;
	@BindView(R.id.buyView)
	Button buy;
	@BindView(R.id.addToCartView)
	Button addToCart;
	@BindView(R.id.checkoutView)
	Button checkout;
	@BindView(R.id.promotionView)
	View promotionView;
	@BindView(R.id.shoppingView)
	View shoppingView;
	@BindView(R.id.sizeSelectView)
	View sizeSelectView;
	@BindView(R.id.colorSelectView)
	View colorSelectView;
	@BindView(R.id.productCount)
	View productCount;
	@BindView(R.id.favoritesImageView)
	ImageView favoritesImageView;
	@BindView(R.id.archiveView)
	View archiveView;
	@BindView(R.id.archiveTextView)
	TextView archiveTextView;
	@BindView(R.id.editImageView)
	ImageView editImageView;
	@BindView(R.id.deleteImageView)
	ImageView deleteImageView;
	@BindView(R.id.eyeImageView)
	ImageView eyeImageView;
	@BindView(R.id.reviewTextView)
	TextView reviewTextView;
	@BindView(R.id.ratingBar)
	RatingBar ratingBar;
	@BindView(R.id.ratingView)
	View ratingView;
	@BindView(R.id.shareImageView)
	View shareImageView;
	@BindView(R.id.likeView)
	View likeView;
	@BindView(R.id.likeCountTextView)
	TextView likeCountTextView;
	@BindView(R.id.pageIndicator)
	ViewIndicators pageIndicator;
	@BindView(R.id.promotionMarksExtraView)
	View promotionMarksExtraView;
	@BindView(R.id.goToActiveTextView)
	TextView goToActiveTextView;
	@BindView(R.id.pendingPriceView)
	View pendingPriceView;
	/**
	 * Found through ViewHelper.initSwipeRefreshLayout rather than ButterKnife, and also used as
	 * the LoadHelper progress view.
	 */
	SwipeRefreshTopLayout mSwipeRefreshLayout;
	ViewGroup rootView;
	/**
	 * Its collapsed or expanded state decides which of buy, addToCart and checkout are visible,
	 * and whether a cart click expands the sheet or submits.
	 */
	private BottomSheetBehavior<View> bottomSheetBehavior;
	/**
	 * Product id used as the Path.id key for every product and review request and watcher, and for
	 * likes and the reviews screen.
	 */
	private String mId;
	/**
	 * Product currently displayed. It stays null until the first onData, which is why the share
	 * button and onAddToCartClick check it before use.
	 */
	private ProductSkuFullResponse mProductCard;
	/**
	 * Non-null only in archive mode. Many branches test it to hide the count, cart and shopping
	 * controls and to disable selection.
	 */
	private ProductSkuResponse mPendingProductCard;
	/**
	 * Starts as the caller's request. setView narrows it to false unless the signed-in shop id
	 * equals the product owner id, and it can never become true again after that.
	 */
	private boolean mOwnerMode = false;
	private boolean mArchive = false;
	/**
	 * Tracked by the image pager listener. It is restored in bindImagesView when greater than 0
	 * and passed on when the user jumps to the live product.
	 */
	private int mImageCurrentPosition = 0;
	private ProductSizeAdapter mProductSizeAdapter;
	private ProductColorAdapter mProductColorAdapter;
	/**
	 * Holds the size groups (one entry per split key). Its selection decides which sizes
	 * mProductSizeAdapter shows.
	 */
	private ProductSizeAdapter mSizeTypeAdapter;
	private final LoadHelper mLoadHelper = new LoadHelper();
	/**
	 * Set to false by the first onData, so the seller tabs are built and the detail analytics fire
	 * once per view creation.
	 */
	private boolean mFirstStart = true;
	/**
	 * Maps a split key to every size value that shares it. setAttributes clears and rebuilds it on
	 * each call.
	 */
	private Map<String, List<Attribute.AttributeValue>> mSizeMap = new HashMap<>();
	/**
	 * Maps an attribute value to the values of other attribute types that share at least one SKU
	 * with it. A color selection looks up its sizes here, and a size selection looks up its
	 * colors.
	 */
	private Map<Attribute.AttributeValue, List<Attribute.AttributeValue>> mDependencyMap = new HashMap<>();
	/**
	 * Key is the sum of the hash codes of the SkuAttribute objects containing a SKU, and the value
	 * is that SKU string. For example, a SKU held by attributes hashing to 10 and 25 is stored
	 * under 35. onAddToCartClick builds a sum from the selected values and looks the SKU up here.
	 */
	private Map<Integer, String> mSkuMap = new HashMap<>();

	/**
	 * Public no-argument constructor, which Android needs to recreate the fragment. Parameters
	 * travel only through the Bundle.
	 */
	public ProductFragment() {
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ProductFragment.
	 */
	public static ProductFragment newInstance(String id, int imagePosition, boolean OwnerMode) {
		// Live-mode factory. No ARG_PRODUCT is written, so onCreate leaves mArchive false.
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putBoolean(ARG_OWNER_MODE, OwnerMode);
		args.putInt(ARG_IMAGE_POSITION, imagePosition);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Archive factory taking a snapshot that is already JSON. It turns on archive mode only if id
	 * is also non-null.
	 */
	public static ProductFragment newInstance(String id, String archiveProductCard, int imagePosition, boolean OwnerMode) {
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putString(ARG_PRODUCT, archiveProductCard);
		args.putBoolean(ARG_OWNER_MODE, OwnerMode);
		args.putInt(ARG_IMAGE_POSITION, imagePosition);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the string variant, but it serializes the snapshot with Json.toJson first.
	 */
	public static ProductFragment newInstance(String id, ProductSkuResponse archiveProductCard,
	                                          int imagePosition, boolean ownerMode) {
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putString(ARG_PRODUCT, Json.toJson(archiveProductCard));
		args.putBoolean(ARG_OWNER_MODE, ownerMode);
		args.putInt(ARG_IMAGE_POSITION, imagePosition);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Copies the arguments into fields. Without a Bundle, every field keeps its default and mId
	 * stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String json = getArguments().getString(ARG_PRODUCT);
			mId = getArguments().getString(ARG_ID);
			mOwnerMode = getArguments().getBoolean(ARG_OWNER_MODE, false);
			mImageCurrentPosition = getArguments().getInt(ARG_IMAGE_POSITION, 0);
			// Both the snapshot and the id are needed for archive mode. A snapshot with a null id
			// is ignored and the page shows nothing archived.
			if (json != null && mId != null) {
				mArchive = true;
				// pending product
				mPendingProductCard = Json.fromJson(json, ProductSkuResponse.class);
			}
		}
	}

	/**
	 * Fires both requests. The results arrive in the Watchers registered in onCreateView rather
	 * than being returned here.
	 */
	@Override
	public void onRefresh() {
		Reactive.request(Path.PRODUCT, Path.id(mId));
		Reactive.request(Path.PRODUCT, Path.REVIEWED_OBJECT, Path.id(mId));
	}

	/**
	 * Order matters here. The adapters are created in bindViews before the Reactive.read watchers,
	 * whose onData calls setAttributes and generateDescription, both of which use those adapters.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product, container, false);
		ButterKnife.bind(this, rootView);
		bindViews();
		ViewHelper.setToolbar(getActivity(), mainToolbar);

		// Starting collapsed makes the single Buy button the first thing shown in live mode.
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		});
		// The shade is made clickable only by the sheet callback once the sheet leaves the
		// collapsed state. A tap on it then collapses the sheet again.
		shade.setClickable(false);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// Collapsed shows only Buy, and any other state shows Add to cart and Checkout. In
				// archive mode the buttons are not touched at all.
				if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					KeyboardHelper.hideKeyboard(productCountEditText);
					shade.setClickable(false);
					if (mPendingProductCard == null) {
						buy.setVisibility(View.VISIBLE);
						addToCart.setVisibility(View.INVISIBLE);
						checkout.setVisibility(View.INVISIBLE);
					}
				} else {
					shade.setClickable(true);
					if (mPendingProductCard == null) {
						buy.setVisibility(View.INVISIBLE);
						addToCart.setVisibility(View.VISIBLE);
						checkout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// Fades the shade in step with how far the sheet has been pulled toward expanded.
				shade.setAlpha(slideOffset);
			}
		});
		if (likeView != null) {
			likeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onLikeClick(view);
				}
			});
		}
		if (shareImageView != null) {
			shareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before the first product load do nothing, because there is no card to
					// share yet.
					if (mProductCard != null) {
						IntentStarter.share(getActivity(), mProductCard);
						ToboxAnalytics.share(mId, "don't know");
					}
				}
			});
		}

		// SwipeRefreshTopLayout:
		mSwipeRefreshLayout = (SwipeRefreshTopLayout) ViewHelper.initSwipeRefreshLayout(rootView);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setPercentOfView(0.125f);

		// LoadHelper switches between the content views and the progress view. The SYNC watcher
		// below feeds it the request state, and setView forces RESULTS_LOADED.
		mLoadHelper.init(rootView);
		mLoadHelper.setContent(bottomSheet, scrollView, addToCart);
		mLoadHelper.setProgress(mSwipeRefreshLayout);
		mLoadHelper.update();

		// Watches the sync state of this product's path and passes each value to
		// LoadHelper.setMode.
		Reactive.watch(this, new Watcher<Object>(Path.PRODUCT, Path.id(mId), Path.SYNC) {
			@Override
			public void onDataChanged(@Nullable Object data) {
				mLoadHelper.setMode(data);
			}
		});

		Reactive.read(this,
				new Watcher<ProductSkuFullResponse>(Path.PRODUCT, Path.id(mId)) {
					@Override
					public void onData(@NonNull ProductSkuFullResponse data) {
						ProductSkuFullResponse data1 = Latte.clone(data);
						// Live mode builds selectors from the SKU data. Archive mode copies the
						// snapshot onto the clone and shows only the snapshot's attributes.
						if (mPendingProductCard == null) {
							mProductCard = data1;
							updateAttributes(data1.getSkuResponse());
						} else {
							data1.set(mPendingProductCard);
							mProductCard = data1;
							List<Attribute.AttributeValue> colors = mPendingProductCard.getAttributes(
									AttributeType.COLOR_ENUM);
							setAttributes(colors, mPendingProductCard.getAttributes(AttributeType.ENUM));
							// Selection is disabled in archive mode, so the title is filled by
							// hand with the first color's text. An empty list leaves it unchanged.
							if (!colors.isEmpty()) {
								colorsTitleTextView.setText(colors.get(0).getText());
							}
						}
						if (mFirstStart) {
							mFirstStart = false;
							bindShopView();
							// Detail analytics are sent only for buyers viewing a live product,
							// not for owners or archived snapshots.
							if (!mOwnerMode && mPendingProductCard == null) {
								Analytics.detail(data1);
								ToboxAnalytics.detail(data1);
							}
						}
						// Runs on every product delivery, so each refresh rebinds all sections.
						setView();
					}
				},
				new Watcher<ObjectOfReview>(Path.PRODUCT, Path.REVIEWED_OBJECT, Path.id(mId)) {
					@Override
					public void onData(@NonNull ObjectOfReview data) {
						ratingBar.setRating(data.getRating());
						// A zero total shows the generic reviews label, and any other count uses
						// the plural string, for example 3 gives the three-review form.
						if (data.getTotalCount() == 0) {
							reviewTextView.setText(R.string.reviews);
						} else {
							reviewTextView.setText(ViewHelper.pluralString(R.plurals.review, data.getTotalCount()));
						}
					}
				}
		);
		return rootView;
	}

	/**
	 * Wires the image pager, the rating row and both selector sections. It runs once per view
	 * creation, before any data arrives.
	 */
	private void bindViews() {
		imageViewPager.setPageMargin(getActivity().getResources().getDimensionPixelOffset(R.dimen.page_margin));
		imageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mImageCurrentPosition = position;
			}
		});
		if (pageIndicator != null) {
			// Links the indicator dots to the image pager. updateIndicators is called again after
			// each new adapter is set.
			pageIndicator.setupWithViewPager(imageViewPager, 10);
		}
		ratingBar.setFocusable(false);
		ratingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ReviewsActivity.buildIntent(getActivity(), ObjectOfReview.Type.ADV, mId));
			}
		});
		bindColorView();
		bindSizesView();
	}

	private void bindColorView() {
		TextView sectionTitle = (TextView) colorSelectView.findViewById(R.id.sectionTitle);
		// Owners and archive views get a plain label, because they cannot change the selection
		// there.
		sectionTitle.setText(mOwnerMode || mPendingProductCard != null ? R.string.color : R.string.select_color);
		// section color invisible by default
		colorSelectView.setVisibility(View.GONE);
		// support 6 colors in row
		colorsRecyclerView.setLayoutManager(new GridLayoutManager(colorsRecyclerView.getContext(), 6));
		mProductColorAdapter = new ProductColorAdapter();
		mProductColorAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
			@Override
			public void consume(Boolean data) {
				// With no color selected the map lookup uses a null key, and that result is what
				// gets passed to the size filter.
				Attribute.AttributeValue selection = mProductColorAdapter.getFirstSelection();
				if (selection != null) {
					colorsTitleTextView.setText(selection.getText());
				} else {
					colorsTitleTextView.setText(R.string.color_not_selected);
				}
				mProductSizeAdapter.filter(mDependencyMap.get(selection));
			}
		});
		colorsRecyclerView.setAdapter(mProductColorAdapter);
		// Only buyers on a live product can pick values. Otherwise the lists are display-only.
		mProductColorAdapter.setEnabled(!mOwnerMode && mPendingProductCard == null);
		colorsTitleTextView.setVisibility(mOwnerMode ? View.GONE : View.VISIBLE);
	}

	private void bindSizesView() {
		TextView sectionTitle = (TextView) sizeSelectView.findViewById(R.id.sectionTitle);
		sectionTitle.setText(mOwnerMode || mPendingProductCard != null ? R.string.size : R.string.select_size);
		// section size invisible by default
		sizeSelectView.setVisibility(View.GONE);
		// support 6 sizes in row
		sizesRecyclerView.setLayoutManager(new GridLayoutManager(colorsRecyclerView.getContext(), 6));
		mProductSizeAdapter = new ProductSizeAdapter();
		mProductSizeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
			@Override
			public void consume(Boolean data) {
				// Mirror of the color listener: the chosen size narrows the colors to those
				// sharing a SKU with it.
				mProductColorAdapter.filter(mDependencyMap.get(mProductSizeAdapter.getFirstSelection()));
			}
		});
		sizesRecyclerView.setAdapter(mProductSizeAdapter);
		mProductSizeAdapter.setEnabled(!mOwnerMode && mPendingProductCard == null);

		sizeTypeRecyclerView.setLayoutManager(new GridLayoutManager(sizesRecyclerView.getContext(), 6));
		mSizeTypeAdapter = new ProductSizeAdapter();
		// Turning unselect off keeps a size group selected once one has been chosen, so the size
		// list never empties through the user deselecting it.
		mSizeTypeAdapter.setUnselectEnabled(false);
		mSizeTypeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
			@Override
			public void consume(Boolean data) {
				// Concatenates the sizes of every selected group. For example, groups A with [S,
				// M] and B with [40] give [S, M, 40]. The size adapter is then replaced with that
				// list.
				List<Attribute.AttributeValue> current = mSizeTypeAdapter.getSelection();
				List<Attribute.AttributeValue> sizes = new ArrayList<>();
				for (Attribute.AttributeValue value : current) {
					// Groups are built in setAttributes with the split key in both constructor
					// arguments, so getValue here reads back the key that mSizeMap was filled
					// with.
					sizes.addAll(mSizeMap.get(value.getValue()));
				}
				mProductSizeAdapter.setData(sizes, 2);
			}
		});
		sizeTypeRecyclerView.setAdapter(mSizeTypeAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens here and unregistration in onDetach, which keeps onEventMainThread
		// active for the whole attachment.
		Bus.instance().register(this);
	}

	/**
	 * Takes updates broadcast for the same product id, including the one this fragment posts after
	 * hiding or showing the product. It ignores them before the first load and in archive mode,
	 * where the snapshot must stay on screen.
	 */
	public void onEventMainThread(ProductUpdated event) {
		if (mProductCard != null) {
			if (!mArchive && mProductCard.getId().equals(event.product.getId())) {
				mProductCard = event.product;
				setView();
			}
		}
	}

	private void setView() {
		// For example, if the owner flag was passed in but Credentials reports another shop id,
		// owner mode is turned off for good and the buyer layout is used.
		mOwnerMode = mOwnerMode && Utils.equal(Credentials.getShopId(), mProductCard.getOwnerId());
		bindArchiveMarkView();
		bindImagesView();
		bindDescriptionView();
		bindAddToCartView();
		bindPromotionView();
		// The heading reads as order details when a snapshot is shown, and product details
		// otherwise.
		details.setText(mPendingProductCard == null ? R.string.product_details : R.string.order_details);
		if (mOwnerMode) {
			// The seller panel is bound last, so it hides the count and bottom sheet even after
			// bindAddToCartView and bindCountView have set them up.
			bindSellerPanelView(getActivity());
		}
		mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
	}

	/**
	 * Owners do not see their own shop card. Buyers get two tabs: the shop card, which is keyed by
	 * product id, and delivery and payment, which uses the owner id as the shop id.
	 */
	private void bindShopView() {
		if (mOwnerMode) {
			sellerCardView.setVisibility(View.GONE);
		} else {
			sellerCardView.setVisibility(View.VISIBLE);
			SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),
					SellerCardFragment.newInstance(mProductCard.getId()),
					SellerDeliveryPaymentFragment.newInstance(mProductCard.getOwnerId()));
			sellerCardPager.setAdapter(sectionsPagerAdapter);
			tabLayout.setupWithViewPager(sellerCardPager);
			ViewHelper.setCustomTabView(tabLayout, R.layout.layout_tab);
		}
	}

	private void bindAddToCartView() {
		// This base price can be replaced right afterwards by bindPromotionView while a promotion
		// is pending or running.
		ViewHelper.setAmount(priceTextView, mProductCard.getPrice(), true);
		if (buy != null) {
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buy only opens the sheet. Buying itself happens through the two buttons
					// shown once the sheet is expanded.
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			});
		}
		if (addToCart != null) {
			addToCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddToCartClick(false);
				}
			});
		}
		if (checkout != null) {
			checkout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddToCartClick(true);
				}
			});
		}
		// Shopping controls are hidden for archive snapshots, deleted or hidden products, and when
		// the app user is a seller.
		if (mPendingProductCard != null || mProductCard.isDeleted()
				|| mProductCard.isHidden() || App.getInstance().isSeller()) {
			if (shoppingView != null) {
				shoppingView.setVisibility(View.GONE);
			}
			// The whole sheet is hidden only when neither selector has any item. For example, a
			// hidden product with two colors keeps the sheet so the colors can still be seen.
			if (mProductSizeAdapter.getItemCount() == 0 && mProductColorAdapter.getItemCount() == 0) {
				bottomSheet.setVisibility(View.GONE);
			}
		}
	}

	private void bindDescriptionView() {
		nameTextView.setText(mProductCard.getTitle());
		descriptionTextView.setText(generateDescription(getContext()));
		bindShareView();
		bindFavoritesView();
		bindLikesView();
		bindCountView();
	}

	/**
	 * The adapters must already be filled, which onData guarantees by calling setAttributes before
	 * setView. For example, the description "Tee" with two sizes and one color yields "Tee" plus
	 * the sizes label plus "EU: S, M", then the one-color label plus "Red".
	 */
	private String generateDescription(Context context) {
		return mProductCard.getDescription() +
				(hasSizes() ? (hasOneSize()
						? context.getString(R.string.one_size)
						: context.getString(R.string.sizes)) + generateSizes() : "")
				+ (hasColors() ? (hasOneColor()
				? context.getString(R.string.one_color)
				: context.getString(R.string.colors)) + generateColors() : "");
	}

	private boolean hasColors() {
		return mProductColorAdapter.getItemCount() > 0;
	}

	private boolean hasOneColor() {
		return mProductColorAdapter.getItemCount() == 1;
	}

	/**
	 * Joins the color texts in adapter order with ", ". One color gives just its text, and an
	 * empty adapter gives "".
	 */
	private String generateColors() {
		String values = "";
		boolean first = true;
		for (Attribute.AttributeValue color : mProductColorAdapter.getItems()) {
			if (!first) {
				values += ", ";
			} else {
				first = false;
			}
			values += color.getText();
		}
		return values;
	}

	private boolean hasSizes() {
		return mProductSizeAdapter.getItemCount() > 0;
	}

	private boolean hasOneSize() {
		return mProductSizeAdapter.getItemCount() == 1;
	}

	/**
	 * Puts the first selected group's text and ": " before the comma-joined sizes. It leaves out
	 * that prefix when no group is selected.
	 */
	private String generateSizes() {
		String values = !mSizeTypeAdapter.getSelection().isEmpty()
				? mSizeTypeAdapter.getSelection().get(0).getText() + ": " : "";
		boolean first = true;
		for (Attribute.AttributeValue size : mProductSizeAdapter.getItems()) {
			if (!first) {
				values += ", ";
			} else {
				first = false;
			}
			values += size.getText();
		}
		return values;
	}

	/**
	 * Three passes. First it records which values of different attribute types share a SKU, then
	 * it keys each SKU by the hash sum of its attributes, then it fills the selectors. Every pair
	 * of attributes is compared, so the work grows with the square of the attribute count.
	 */
	public void updateAttributes(SkuResponse skuResponse) {
		List<Attribute.AttributeValue> sizes = skuResponse.getAttributes(AttributeType.ENUM);
		List<Attribute.AttributeValue> colors = skuResponse.getAttributes(AttributeType.COLOR_ENUM);
		for (SkuResponse.SkuAttribute attribute1 : skuResponse.getAttributes()) {
			for (SkuResponse.SkuAttribute attribute2 : skuResponse.getAttributes()) {
				// Pairs of the same type, such as two colors, are never linked. Only cross-type
				// links are used for filtering.
				if (attribute1.getAttribute().getType() == attribute2.getAttribute().getType()) {
					continue;
				}
				// A link is recorded only when the two attributes have at least one SKU in common.
				if (!attribute1.containsOne(attribute2.getSkuList())) continue;
				// A final copy, so the anonymous ArrayList initializer below can capture it.
				final SkuResponse.SkuAttribute attribute22 = attribute2;
				// Appends to the existing list, or starts a new one-element list for the first
				// link from this value.
				List<Attribute.AttributeValue> dependsAttributes =
						mDependencyMap.get(attribute1.getAttribute());
				if (dependsAttributes != null) {
					dependsAttributes.add(attribute2.getAttribute());
				} else {
					mDependencyMap.put(attribute1.getAttribute(),
							new ArrayList<Attribute.AttributeValue>() {{
								add(attribute22.getAttribute());
							}});
				}
			}
		}
		// Each SKU's key sums the hash codes of every attribute that contains it. Two SKUs with
		// the same sum share a key, and the later one replaces the earlier one.
		for (final String sku : skuResponse.getSkus()) {
			int hash = 0;
			for (SkuResponse.SkuAttribute attribute : skuResponse.getAttributes()) {
				if (attribute.contains(sku)) {
					hash += attribute.hashCode();
				}
			}
			mSkuMap.put(hash, sku);
		}
		setAttributes(colors, sizes);
	}

	/**
	 * Shows or hides each section based on whether its list is empty, then loads the adapters.
	 */
	public void setAttributes(List<Attribute.AttributeValue> colors,
	                          List<Attribute.AttributeValue> sizes) {
		// show color section if needed
		if (!colors.isEmpty()) {
			colorSelectView.setVisibility(View.VISIBLE);
			// Sorts the caller's list in place before passing it to the color adapter.
			Collections.sort(colors);
			mProductColorAdapter.setData(colors, 2);
		} else {
			colorSelectView.setVisibility(View.GONE);
		}

		// show size section if needed
		if (!sizes.isEmpty()) {
			mSizeMap.clear();
			List<Attribute.AttributeValue> sizeTypes = new ArrayList<>();
			for (final Attribute.AttributeValue size : sizes) {
				// Groups sizes by split key. The first size seen with a key creates both its map
				// entry and a group value for the group adapter. For example, sizes with keys EU,
				// EU, US give the groups [EU, US].
				final String key = size.getValueInstance().getSplittedKey();
				List<Attribute.AttributeValue> sizeList = mSizeMap.get(key);
				if (sizeList != null) {
					sizeList.add(size);
				} else {
					mSizeMap.put(key, new ArrayList<Attribute.AttributeValue>() {{
						add(size);
					}});
					sizeTypes.add(new Attribute.AttributeValue(key, key));
				}
			}
			Collections.sort(sizeTypes);
			mSizeTypeAdapter.setData(sizeTypes, 2);
			// Selects the first group only when the adapter reports no selection. The selection
			// listener then fills the size list.
			if (!sizeTypes.isEmpty() && mSizeTypeAdapter.getSelection().isEmpty()) {
				mSizeTypeAdapter.select(0);
			}
			sizeSelectView.setVisibility(View.VISIBLE);
		} else {
			sizeSelectView.setVisibility(View.GONE);
		}
	}

	/**
	 * The quantity row appears only for buyers on a live, visible, undeleted product, and it
	 * starts at 1 each time it is bound.
	 */
	private void bindCountView() {
		if (mPendingProductCard != null || mOwnerMode ||
				mProductCard.isHidden() || mProductCard.isDeleted() || App.getInstance().isSeller()) {
			productCount.setVisibility(View.GONE);
		} else {
			if (productCountEditText != null) {
				productCountEditText.setText(String.valueOf(1));
				ViewHelper.setFilterTextListener(productCountEditText, new Filter<String>() {
					@Override
					public boolean accept(String source) {
						// Matches empty text or text with a leading zero, such as "" or "05",
						// while "10" does not match.
						return source.startsWith("0") || source.isEmpty();
					}
				});
				decreaseCountTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Decrease stops at 1, so 1 stays 1 and 3 becomes 2. The cursor is moved
						// to the end after each change.
						int count = Integer.parseInt(productCountEditText.getText().toString());
						if (count > 1) {
							count--;
							final String countString = String.valueOf(count);
							productCountEditText.setText(countString);
							productCountEditText.setSelection(countString.length());
						}
					}
				});
				increaseCountTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Increase has no upper limit, and the cursor is put at the end of the new
						// text.
						int count = Integer.parseInt(productCountEditText.getText().toString());
						final String countString = String.valueOf(count + 1);
						productCountEditText.setText(countString);
						productCountEditText.setSelection(countString.length());
					}
				});
			}
		}
	}

	/**
	 * Share is only ever hidden here, for deleted products.
	 */
	private void bindShareView() {
		if (mProductCard.isDeleted()) {
			if (shareImageView != null) {
				shareImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The heart's selected state comes from local FavoritesStorage. A tap runs the favorite
	 * request only after App.startAuthorization, and passes the view to RequestHelper.
	 */
	private void bindFavoritesView() {
		if (mProductCard.isDeleted() || mOwnerMode) {
			if (favoritesImageView != null) {
				favoritesImageView.setVisibility(View.GONE);
			}
		} else {
			if (favoritesImageView != null) {
				if (!FavoritesStorage.contains(mProductCard.getId())) {
					favoritesImageView.setSelected(false);
				} else {
					favoritesImageView.setSelected(true);
				}
				favoritesImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.startAuthorization(getActivity(), new Runnable() {
							@Override
							public void run() {
								RequestHelper.favorite(mProductCard.getId(), favoritesImageView);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * The count and liked state come from LikeStorage rather than the product response. The click
	 * listener itself is attached in onCreateView.
	 */
	private void bindLikesView() {
		if (mProductCard.isDeleted() || mOwnerMode) {
			if (likeView != null) {
				likeView.setVisibility(View.GONE);
			}
		} else {
			if (likeCountTextView != null) {
				likeCountTextView.setText(LikeStorage.getLikeAmount(mProductCard.getId()));
				if (!LikeStorage.contains(mProductCard.getId())) {
					likeCountTextView.setSelected(false);
				} else {
					likeCountTextView.setSelected(true);
				}
			}
		}
	}

	/**
	 * The adapter is rebuilt only when ViewHelper.isReuseView reports the pager is not already
	 * showing this card's hashCode, so a refresh with equal data keeps the current page.
	 */
	private void bindImagesView() {
		if (!ViewHelper.isReuseView(imageViewPager, mProductCard.hashCode())) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the gallery at the current page, and its page listener moves this
						// pager along so both stay in sync when the gallery closes.
						GalleryFragment galleryFragment = GalleryFragment.newInstance(
								new ArrayList<>(mProductCard.getPictures()),
								imageViewPager.getCurrentItem());
						galleryFragment.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								imageViewPager.setCurrentItem(position);
							}
						});
						// The gallery is added on top of the container with a back-stack entry, so
						// Back returns to the product. Any failure is logged instead of thrown.
						getFragmentManager().beginTransaction()
								.add(R.id.container, galleryFragment)
								.addToBackStack(GalleryFragment.class.getSimpleName())
								.commitAllowingStateLoss();
					} catch (Exception e) {
						Log.e(TAG, "ERROR opening gallery", e);
					}
				}
			};
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(R.layout.image_pager_item,
					mProductCard.getPictures(), onClickListener);
			imageViewPager.setAdapter(imagePagerAdapter);
			if (pageIndicator != null) {
				pageIndicator.updateIndicators();
			}
			// Position 0 is the default after a new adapter, so only non-zero positions are
			// restored.
			if (mImageCurrentPosition > 0) {
				imageViewPager.setCurrentItem(mImageCurrentPosition);
			}
		}
	}

	/**
	 * Archive mode shows a banner whose link opens the live product at the same image and closes
	 * this activity. The link is hidden for deleted products.
	 */
	private void bindArchiveMarkView() {
		if (mArchive) {
			archiveView.setVisibility(View.VISIBLE);
			if (!mProductCard.isDeleted()) {
				goToActiveTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(ProductActivity.buildIntent(getActivity(),
								mProductCard.getId(), mImageCurrentPosition, false));
						getActivity().finish();
					}
				});
			} else {
				goToActiveTextView.setVisibility(View.GONE);
			}
		} else {
			if (archiveView != null) {
				archiveView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks only at the first promotion and picks one of three states by comparing its start and
	 * finish times with App.currentTimeMillis. Each active state sets up a countdown that rebinds
	 * this view when it runs out.
	 */
	private void bindPromotionView() {
		if (getActivity() != null) {
			if (mProductCard.getPromotionList() != null && !mProductCard.getPromotionList().isEmpty()) {
				final Promotion promotion = mProductCard.getPromotionList().get(0);
				// The promotion has not started yet, so the regular price is the main price and
				// the promotion price appears as the upcoming price.
				if (promotion.getStarted() > App.currentTimeMillis()) {
					promotionView.setVisibility(View.VISIBLE);
					if (promotionMarksExtraView != null) {
						promotionMarksExtraView.setVisibility(View.VISIBLE);
					}
					priceHolderTextView.setText(R.string.pending_price);
					priceHolderTextView.setTextColor(ViewHelper.getColor(R.color.text_color));
					percentTextView.setText(getString(R.string.soon,
							FormatHelper.formatPercent(mProductCard.getPrice(), promotion.getPrice())));
					if (pendingPriceView != null) {
						pendingPriceView.setBackgroundResource(R.drawable.orange_button_border);
					}
					pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.accent_main));
					untilHolderTextView.setText(R.string.before_start);
					final long time = promotion.getStarted();
					// The active tick listener is kept in the TextView's tag. Removing the old one
					// first means only one countdown updates this view.
					if (timeTextView.getTag() != null) {
						App.removeOnTickListener((App.OnTickListener) timeTextView.getTag());
					}
					timeTextView.setText(FormatHelper.formatInterval(time, App.currentTimeMillis()));
					timeTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
						@Override
						public void onTick(long currentMillis) {
							// Updates are posted to the main looper so the TextView is changed on
							// the UI thread, whatever thread calls onTick. A null interval leaves
							// the text as it is.
							final String interval = FormatHelper.formatInterval(time, currentMillis);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (interval != null) {
										timeTextView.setText(interval);
									}
								}
							});
						}

						@Override
						public boolean isCancel(long currentMillis) {
							// The countdown stops once the target time has passed.
							return time < currentMillis;
						}

						@Override
						public boolean isInterrupted(long currentMillis) {
							return false;
						}

						@Override
						public void onCancel(long currentMillis) {
							// Rebinding after the start time moves the view into the running
							// branch, and after the finish time into the ended branch. For
							// example, a promotion running from 10:00 to 12:00 counts down to
							// 10:00, then to 12:00, then hides.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									bindPromotionView();
								}
							});
						}
					}));
					// No cross before the start, because neither price is struck through yet.
					ViewHelper.setAmount(priceTextView, mProductCard.getPrice(), true);
					ViewHelper.setAmount(pendingPriceTextView, promotion.getPrice(), true);
					crossView.setVisibility(View.GONE);
					Log.d(TAG, "promotion will be started");
				} else if (promotion.getFinished() > App.currentTimeMillis()) {
					promotionView.setVisibility(View.VISIBLE);
					if (promotionMarksExtraView != null) {
						promotionMarksExtraView.setVisibility(View.VISIBLE);
					}
					priceHolderTextView.setText(R.string.old_price);
					if (pendingPriceView != null) {
						pendingPriceView.setBackgroundResource(R.drawable.gray_border_rounded);
					}
					pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.gray_promotions));
					percentTextView.setText(FormatHelper.formatPercent(mProductCard.getPrice(), promotion.getPrice()));
					untilHolderTextView.setText(R.string.before_end);
					final long time = promotion.getFinished();
					if (timeTextView.getTag() != null) {
						App.removeOnTickListener((App.OnTickListener) timeTextView.getTag());
					}
					timeTextView.setText(FormatHelper.formatInterval(time, App.currentTimeMillis()));
					timeTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
						@Override
						public void onTick(long currentMillis) {
							final String interval = FormatHelper.formatInterval(time, currentMillis);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (interval != null) {
										timeTextView.setText(interval);
									}
								}
							});
						}

						@Override
						public boolean isCancel(long currentMillis) {
							return time < currentMillis;
						}

						@Override
						public boolean isInterrupted(long currentMillis) {
							return false;
						}

						@Override
						public void onCancel(long currentMillis) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									bindPromotionView();
								}
							});
						}
					}));
					// The two prices swap places: the promotion price becomes the main price, and
					// the regular price moves to the secondary view with the cross over it.
					ViewHelper.setAmount(priceTextView, promotion.getPrice(), true);
					ViewHelper.setAmount(pendingPriceTextView, mProductCard.getPrice(), true);
					crossView.setVisibility(View.VISIBLE);
					Log.d(TAG, "promotion is going");
				} else {
					if (promotionMarksExtraView != null) {
						promotionMarksExtraView.setVisibility(View.GONE);
					}
					promotionView.setVisibility(View.GONE);
					Log.d(TAG, "promotion is ended");
				}
			} else {
				if (promotionMarksExtraView != null) {
					promotionMarksExtraView.setVisibility(View.GONE);
				}
				promotionView.setVisibility(View.GONE);
				Log.d(TAG, "promotion will not started");
			}
		}
	}

	/**
	 * Shows the owner's hide, edit and delete controls and hides the buying UI. Hide and delete
	 * post a PENDING event and show an undoable snackbar. Cancel posts CANCELED, while dismissal
	 * sends the server request.
	 */
	private void bindSellerPanelView(final Activity activity) {
		eyeImageView.setVisibility(View.VISIBLE);
		editImageView.setVisibility(View.VISIBLE);
		deleteImageView.setVisibility(View.VISIBLE);
		productCount.setVisibility(View.GONE);
		bottomSheet.setVisibility(View.GONE);
		eyeImageView.setImageResource(mProductCard.isHidden()
				? R.drawable.eye_small_with_inset : R.drawable.eye_no_small_with_inset);
		eyeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken before the toggle, so the snackbar message below still reflects the
				// current hidden state.
				final SimpleProduct simpleProduct = mProductCard.getSimpleProduct();
				Bus.instance().post(new ProductDeleted(new ProductCard(mProductCard, ""),
						ProductDeleted.State.PENDING, ProductDeleted.Type.HIDDEN));
				String message = activity.getString(simpleProduct.isHidden()
						? R.string.show_item_msg : R.string.hide_item_msg, mProductCard.getTitle());
				new SnackbarHelper().showWithCancel(getView(), message, R.color.snackbar_green, new SnackbarHelper.OnFinishListener() {
					@Override
					public void onCanceled() {
						Bus.instance().post(new ProductDeleted(new ProductCard(mProductCard, ""),
								ProductDeleted.State.CANCELED, ProductDeleted.Type.HIDDEN));
					}

					@Override
					public void onDismiss() {
						// The hidden flag is flipped only when the snackbar is dismissed without
						// undo, just before the update request is sent.
						simpleProduct.setHidden(!simpleProduct.isHidden());
						Corretto.send(new AddUpdateProductRequest(simpleProduct), new UiCallback() {
							@Override
							public void onSuccessMainThread(Object response) {
								final ProductCardResponse productCardResponse = (ProductCardResponse) response;

								// Merges the server response into the card and copies the
								// favorite, like and like-count values into local storage. It then
								// refreshes the eye icon and broadcasts ProductUpdated.
								mProductCard.update(productCardResponse);
								FavoritesStorage.set(mProductCard.getId(), mProductCard.isFavorite());
								LikeStorage.set(mProductCard.getId(), mProductCard.isLiked());
								LikeStorage.saveCount(mProductCard.getId(), mProductCard.getLikeAmount());
								eyeImageView.setImageResource(mProductCard.isHidden()
										? R.drawable.eye_small_with_inset : R.drawable.eye_no_small_with_inset);
								Bus.instance().post(new ProductUpdated(new ProductCard(mProductCard, "")));
							}

							@Override
							public void onFailureMainThread(ErrorResponse response) {
								AlertHelper.serverErrorHandle(response);
							}

							@Override
							public void onNetworkErrorMainThread() {
								AlertHelper.noNetworkToast();
							}
						});
					}
				});
			}
		});
		editImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(EditProductActivity.buildIntent(activity, mProductCard));
			}
		});
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is captured at tap time, so the delete request uses it even if
				// mProductCard is replaced before the snackbar closes.
				final String id = mProductCard.getId();
				Bus.instance().post(new ProductDeleted(new ProductCard(mProductCard, ""),
						ProductDeleted.State.PENDING, ProductDeleted.Type.DELETED));
				String message = activity.getString(R.string.deleted_item_msg, mProductCard.getTitle());
				new SnackbarHelper().showWithCancel(getView(), message, R.color.snackbar_red, new SnackbarHelper.OnFinishListener() {
					@Override
					public void onCanceled() {
						Bus.instance().post(new ProductDeleted(new ProductCard(mProductCard, ""),
								ProductDeleted.State.CANCELED, ProductDeleted.Type.DELETED));
					}

					@Override
					public void onDismiss() {
						Corretto.sendAsync(new DeleteProductRequest(id), new UiCallback() {
							@Override
							public void onSuccessMainThread(Object response) {
								// After a successful delete, the shop's product counter drops by
								// one, FINISHED is posted and the page navigates back.
								CountersStorage.PRODUCT_COUNT.add(-1);
								Bus.instance().post(new ProductDeleted(new ProductCard(mProductCard, ""),
										ProductDeleted.State.FINISHED, ProductDeleted.Type.DELETED));
								getActivity().onBackPressed();
							}

							@Override
							public void onFailureMainThread(ErrorResponse response) {
								AlertHelper.serverErrorHandle(response);
							}

							@Override
							public void onNetworkErrorMainThread() {
								AlertHelper.noNetworkToast();
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	/**
	 * The first tap on a collapsed sheet only expands it. Later taps check that every visible
	 * selector has a value, sum the hash codes of the chosen values, and then start checkout or
	 * add to cart.
	 */
	protected void onAddToCartClick(boolean checkout) {
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		} else {
			if (mProductCard != null) {
				int hash = 0;
				final Attribute.AttributeValue color = mProductColorAdapter.getFirstSelection();
				// A selection is required only when its section is visible. For example, a product
				// with no colors skips this check and contributes 0 to the sum.
				if (color == null && colorSelectView.getVisibility() == View.VISIBLE) {
					AlertHelper.toast(R.string.select_all_attributes);
				} else {
					if (color != null) {
						hash += color.hashCode();
					}
					final Attribute.AttributeValue size = mProductSizeAdapter.getFirstSelection();
					if (size == null && sizeSelectView.getVisibility() == View.VISIBLE) {
						AlertHelper.toast(R.string.select_all_attributes);
					} else {
						if (size != null) {
							hash += size.hashCode();
						}
						// Hidden or deleted products and seller accounts never reach the cart,
						// even if the buttons were tapped.
						if (!mProductCard.isHidden() && !mProductCard.isDeleted()
								&& !App.getInstance().isSeller()) {
							if (checkout) {
								checkout(getActivity(), hash);
							} else {
								addToCart(getActivity(), hash);
							}
						}
					}
				}
			}
		}
	}

	private void checkout(Activity activity, final int finalHash) {
		// The quantity comes from the text field. The cart screen opens with one item for this
		// product, the SKU found under the hash, and that count.
		final int count = Integer.parseInt(productCountEditText.getText().toString());
		startActivity(CartActivity.buildIntent(getActivity(), new Cart.Item(mProductCard.getId(),
				mSkuMap.get(finalHash), count)));
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		Analytics.addToCart(mProductCard, count);
		Analytics.buyNow();
	}

	private void addToCart(final Activity activity, final int finalHash) {
		// The button stays disabled until the request finishes, either through the success
		// listener or the failure Runnable, so repeated taps cannot send duplicate adds.
		addToCart.setEnabled(false);
		final int count = Integer.parseInt(productCountEditText.getText().toString());
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		RequestHelper.increaseFromProduct(mProductCard.getId(), mSkuMap.get(finalHash), count,
				new RequestHelper.OnAddRemoveListener() {
					@Override
					public void onAddRemove(int delta) {
						// Problems showing the popup or finding the toCart view are swallowed, so
						// the button is still re-enabled and analytics still run.
						try {
							ViewHelper.animatePopup(activity, R.id.addedToCartPanel);
							activity.findViewById(R.id.toCart).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.startActivity(CartActivity.buildIntent(activity));
								}
							});
						} catch (Exception ignored) {
						}
						addToCart.setEnabled(true);
						Analytics.addToCart(mProductCard, count);
						Analytics.addToCart();
					}
				},
				new Runnable() {
					@Override
					public void run() {
						addToCart.setEnabled(true);
					}
				});
	}

	/**
	 * Liking needs an authorized user. The request runs after authorization and only when an id is
	 * known.
	 */
	protected void onLikeClick(View view) {
		App.startAuthorization(getActivity(), new Runnable() {
			@Override
			public void run() {
				if (mId != null) {
					RequestHelper.like(mId, likeCountTextView);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the countdown listener, so ticks no longer reach a TextView whose view has been
		// destroyed.
		if (timeTextView != null && timeTextView.getTag() != null) {
			App.removeOnTickListener((App.OnTickListener) timeTextView.getTag());
			timeTextView.setTag(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Releases every Reactive watcher tied to this fragment and stops event delivery. This is
		// the counterpart of the registrations in onCreateView and onViewCreated.
		Reactive.release(this);
		Bus.instance().unregister(this);
	}

	/**
	 * Delivery and payment tab. It reads the shop by the id it was given and hides each
	 * description block when its text is empty.
	 */
	public static class SellerDeliveryPaymentFragment extends Fragment implements PlaceholderFragment {
		private TextView deliveryType;
		private String mShopId;
		private TextView deliveryTextView;
		private View deliveryDescription;
		private TextView paymentType;
		private TextView paymentTextView;
		private View paymentDescription;

		public static SellerDeliveryPaymentFragment newInstance(String id) {
			Bundle args = new Bundle();
			SellerDeliveryPaymentFragment fragment = new SellerDeliveryPaymentFragment();
			// The key is read back in onCreate. bindShopView passes the product owner id here.
			args.putString("shopId", id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				mShopId = getArguments().getString("shopId");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.seller_delivery_payment, container, false);
			deliveryType = (TextView) rootView.findViewById(R.id.deliveryType);
			deliveryTextView = (TextView) rootView.findViewById(R.id.deliveryTextView);
			deliveryDescription = rootView.findViewById(R.id.deliveryDescription);
			paymentType = (TextView) rootView.findViewById(R.id.paymentType);
			paymentTextView = (TextView) rootView.findViewById(R.id.paymentTextView);
			paymentDescription = rootView.findViewById(R.id.paymentDescription);

			Reactive.read(this,
					new Watcher<ShopResponse>(Path.SHOP, Path.id(mShopId)) {
						@Override
						public void onData(@NonNull ShopResponse data) {
							deliveryType.setText(data.getDeliveryTypesString());
							deliveryDescription.setVisibility(Utils.isEmpty(data.getDeliveryDescription())
									? View.GONE : View.VISIBLE);
							deliveryTextView.setText(data.getDeliveryDescription());
							paymentType.setText(data.getPaymentTypesString());
							paymentDescription.setVisibility(Utils.isEmpty(data.getPaymentDescription())
									? View.GONE : View.VISIBLE);
							paymentTextView.setText(data.getPaymentDescription());
						}
					});

			return rootView;
		}

		/**
		 * Supplies the tab label to the shared pager adapter.
		 */
		@Override
		public String getTitle(Context context) {
			return context.getString(R.string.delivery_and_payment);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Releases the shop watcher registered in onCreateView.
			Reactive.release(this);
		}

		@Override
		public boolean isUpperCase() {
			return false;
		}
	}

	/**
	 * Shop card tab. It watches the product by id to get the owner, then shows the shop name,
	 * avatar, rating and contact actions. It also keeps a nested review watcher for that shop.
	 */
	public static class SellerCardFragment extends Fragment implements PlaceholderFragment {
		private String mProductId;
		TextView shopTextView;
		ImageView shopImageView;
		View shopIconBorderView;
		View sellerCardView;
		View shopProductsButton;
		View paymentContainer;
		View shopPaymentMark;
		View items;
		View location;
		View message;
		View phone;
		/**
		 * The review watcher for the current owner's shop. It is replaced on each product delivery
		 * so that only one is active.
		 */
		private Watcher reviewWatcher;

		public SellerCardFragment() {
			// Required empty public constructor
		}

		/**
		 * Use this factory method to create a new instance of
		 * this fragment using the provided productId.
		 *
		 * @param productId product id
		 * @return A new instance of fragment SellerCardFragment.
		 */
		public static SellerCardFragment newInstance(String productId) {
			SellerCardFragment fragment = new SellerCardFragment();
			Bundle args = new Bundle();
			args.putString("productId", productId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				mProductId = getArguments().getString("productId");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.seller_card_small, container, false);
			sellerCardView = rootView.findViewById(R.id.sellerCardView);
			shopTextView = (TextView) rootView.findViewById(R.id.shopTextView);
			shopImageView = (ImageView) rootView.findViewById(R.id.shopImageView);
			shopIconBorderView = rootView.findViewById(R.id.shopIconBorder);
			paymentContainer = rootView.findViewById(R.id.paymentContainer);
			shopPaymentMark = rootView.findViewById(R.id.shopPaymentMark);
			// Hidden until product data reports online payment, and then shown or hidden on every
			// delivery.
			paymentContainer.setVisibility(View.GONE);
			shopPaymentMark.setVisibility(View.GONE);
			items = rootView.findViewById(R.id.items);
			location = rootView.findViewById(R.id.location);
			message = rootView.findViewById(R.id.message);
			phone = rootView.findViewById(R.id.phone);
			final RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
			final TextView reviewTextView = (TextView) rootView.findViewById(R.id.reviewTextView);
			final View ratingView = rootView.findViewById(R.id.ratingView);
			Reactive.watch(SellerCardFragment.this,
					new Watcher<ProductSkuFullResponse>(Path.PRODUCT, Path.id(mProductId)) {
						@Override
						public void onData(@NonNull final ProductSkuFullResponse data) {
							items.setVisibility(View.VISIBLE);
							if (shopTextView != null) {
								shopTextView.setText(data.getShopName());
							}
							View.OnClickListener goToShop = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = ShopActivity.buildIntent(getActivity(), data.getOwnerId());
									getActivity().startActivity(intent);
								}
							};
							// A tap anywhere on the card opens the owner's shop.
							rootView.setOnClickListener(goToShop);
							if (shopProductsButton != null) {
								shopProductsButton.setOnClickListener(goToShop);
							}
							ViewHelper.setVisible(paymentContainer, data.hasOnlinePayment());
							ViewHelper.setVisible(shopPaymentMark, data.hasOnlinePayment());
							if (shopImageView != null) {
								Ideality.id(data.getOwnerId()).with(SellerCardFragment.this)
										.url(data.getShopAvatarUrls())
										.notLoadedImageId(data.getShopAvatarId()).circle()
										.load(shopImageView);
							}
							if (message != null) {
								// Message, phone and location are hidden for products whose
								// country equals the CHINA feed code. Otherwise each one gets its
								// click action.
								if (FeedCountry.CHINA.getCode().equals(data.getCountry())) {
									message.setVisibility(View.GONE);
								} else {
									message.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showMessages(data);
										}
									});
								}
							}
							if (phone != null) {
								if (FeedCountry.CHINA.getCode().equals(data.getCountry())) {
									phone.setVisibility(View.GONE);
								} else {
									phone.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											call(data);
										}
									});
								}
							}
							if (location != null) {
								if (FeedCountry.CHINA.getCode().equals(data.getCountry())) {
									location.setVisibility(View.GONE);
								} else {
									location.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showProductLocation(data);
										}
									});
								}
							}
							// Releases the previous watcher before creating a new one, so a
							// product update cannot leave two shop-review watchers running.
							if (reviewWatcher != null) {
								reviewWatcher.release();
							}
							reviewWatcher = new Watcher<ObjectOfReview>(Path.SHOP, Path.REVIEWED_OBJECT, Path.id(data.getOwnerId())) {
								@Override
								public void onData(@NonNull ObjectOfReview data) {
									ratingBar.setRating(data.getRating());
									if (data.getTotalCount() == 0) {
										reviewTextView.setText(R.string.reviews);
									} else {
										reviewTextView.setText(ViewHelper.pluralString(R.plurals.review, data.getTotalCount()));
									}
								}
							}.read(SellerCardFragment.this);
							ratingBar.setFocusable(false);
							ratingView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ReviewsActivity.buildIntent(getActivity(),
											ObjectOfReview.Type.SHOP, data.getOwnerId()));
								}
							});
						}
					}
			);

			return rootView;
		}

		/**
		 * Sellers cannot start a chat. Buyers must authorize first, and the chat opens through the
		 * parent fragment's manager with the first product picture attached as an Adv when there
		 * are pictures.
		 */
		public void showMessages(ProductSkuFullResponse data) {
			if (!App.getInstance().isSeller()) {
				App.startAuthorization(getActivity(), new Runnable() {
					@Override
					public void run() {
						Adv adv = null;
						if (!Utils.isEmpty(data.getPictures())) {
							adv = new Adv(data.getId(), Utils.first(data.getPictures()));
						}
						getParentFragment().getFragmentManager().beginTransaction()
								.add(R.id.container, ChatFragment.newInstanceWithAdv(Credentials.getUserId(),
										data.getOwnerId(), adv))
								.addToBackStack(ChatFragment.class.getSimpleName())
								.commitAllowingStateLoss();
					}
				});
			}
		}

		public void call(ProductSkuFullResponse data) {
			try {
				// Opens the dialer with the shop phone filled in, without placing the call.
				// Failures such as a missing dialer app are printed and not thrown.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", data.getShopPhone(), null));
				getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void showProductLocation(ProductSkuFullResponse data) {
			// Uses the shop already held in Data. If the shop is not there, the tap does nothing.
			// A shop with no addresses dims and disables the location button for the life of this
			// view.
			ShopResponse shop = (ShopResponse) Data.get(Path.SHOP, Path.id(data.getOwnerId()));
			if (shop != null) {
				List<ShopAddress> addressList = shop.getAddressList();
				if (addressList != null && addressList.size() > 0) {
					getParentFragment().getFragmentManager().beginTransaction()
							.add(R.id.container, MapFragment.newInstance(shop))
							.addToBackStack(MapFragment.class.getSimpleName())
							.commitAllowingStateLoss();
				} else {
					location.setAlpha(0.3f);
					location.setEnabled(false);
				}
			}
		}

		@Override
		public String getTitle(Context context) {
			// Tab label for the shop card.
			return context.getString(R.string.shop);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Releases the product watcher and the shop review watcher bound to this fragment.
			Reactive.release(this);
		}

		@Override
		public boolean isUpperCase() {
			return false;
		}
	}
}
