/*
 * Builds the home screen: a navigation drawer with a profile header and menu, a category tab
 * strip, a search box, a cart counter and a swipe-to-refresh list of grouped offers. onCreateView
 * binds the views first. It then builds the drawer menu before registering the reactive watchers,
 * because the profile and role callbacks write into header views that initMenu looks up. Data
 * flows from Reactive paths into the views: the cart count into the badge, main offers into the
 * adapter and load state, categories into tabs, the profile into the header, and role changes into
 * authCheck. Swipe refresh requests the offers path again, and onDestroyView calls
 * Reactive.release with this fragment, the owner given to every watcher.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lapism.searchview.SearchView;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.FavoritesActivity;
import com.gartefen.main.activity.InterestActivity;
import com.gartefen.main.activity.MessagesActivity;
import com.gartefen.main.activity.MyReviewFeedActivity;
import com.gartefen.main.activity.OrdersActivity;
import com.gartefen.main.activity.ProfileActivity;
import com.gartefen.main.activity.PromotionFeedActivity;
import com.gartefen.main.activity.SettingsActivity;
import com.gartefen.main.activity.SubscriptionsActivity;
import com.gartefen.main.adapter.OffersAdapter;
import com.gartefen.main.binding.AppBarBinding;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.Offer;
import com.gartefen.main.model.response.MainOffersResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.view.CountImageLayout;
import com.gartefen.main.view.TabLayoutListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.truenight.utils.Utils;

public class NewMainFragment extends com.gartefen.main.fragment.BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag values for the two fixed tabs; onTabClicked tells them apart from category tabs by
     * comparing the tag with these strings.
     */
    private static final String PROMOTION = "promotion";
    private static final String INTERESTS = "interests";

    @BindView(R.id.categoryTabLayout) TabLayout categoryTabLayout;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.toolbar_main) Toolbar mainToolbar;
    @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
    @BindView(R.id.cartView) CountImageLayout cartView;
    @BindView(R.id.searchView) SearchView searchView;

    /**
     * Drawer items that need a signed-in user; authCheck enables them at full opacity when logged
     * in and disables and dims them otherwise. initMenu empties this list before refilling it.
     */
    private List<View> mLockableItems = new ArrayList<>();
    /**
     * Container that addMenuItem and addExtraItem append to; initMenu must assign it before either
     * of them is called.
     */
    private ViewGroup menu;
    private View messageView;
    private View orderView;
    private ImageView profileImageView;
    private TextView nameTextView;
    private View authorizationButton;
    private View navHeader;
    private OffersAdapter mAdapter;

    /**
     * Switches between the progress, empty and content states; init must run on the inflated root
     * before the watchers below call setMode.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();

    public static NewMainFragment newInstance() {
        return new NewMainFragment();
    }

    public NewMainFragment() {
    }

    /**
     * Expands the app bar first so it is fully shown when the search opens.
     */
    @OnClick(R.id.searchButton)
    void onSearchClick() {
        appBarLayout.setExpanded(true);
        searchView.open(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_drawer, container, false);
        // Binding must happen before any @BindView field is used, and every later step in this
        // method reads those fields.
        ButterKnife.bind(this, rootView);
        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(rootView);
        mLoadHelper.setEmptyPlaceholder(R.string.empty_feed, R.drawable.box_big_gray);
        // update runs here and again in onActivityCreated.
        mLoadHelper.update();

        ((AppCompatActivity) getActivity()).setSupportActionBar(mainToolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, mainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current state, and the
        // toggle is also registered as a listener so the indicator follows later opens and closes.
        toggle.syncState();

        // The menu lives in the navigation view's header at index 0; initMenu must run before the
        // profile and role watchers, whose callbacks use the header views it finds.
        initMenu(navigationView.getHeaderView(0));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query clears the cached feed, stores the query under FEED_QUERY and
                // adds a NewFeedFragment built with newInstanceRestore(-2000); returning true
                // reports the submit as handled.
                Data.removeAll(Path.FEED);
                Data.saveToCache(query, Path.FEED_QUERY);
                NewFeedFragment.newInstanceRestore(-2000).add(getFragmentManager(), R.id.container);
                searchView.close(false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the search view's own handling.
                return false;
            }
        });

        searchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public boolean onOpen() {
                return false;
            }

            @Override
            public boolean onClose() {
                // Clearing the query on close means the next open starts with an empty box.
                searchView.setQuery("", false);
                return true;
            }
        });

        // Each non-null total count updates the cart badge; a null count leaves the last value
        // shown.
        new Watcher<Integer>(Path.CART, Path.TOTAL_COUNT)
                .doOnNotNullData(new OnData<Integer>() {
                    @Override
                    public void get(Integer data) {
                        cartView.setCount(data);
                    }
                })
                .watch(this);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CartActivity.buildIntent(getActivity()));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new OffersAdapter(this);

        recyclerView.setAdapter(mAdapter);

        AppBarBinding.enable(appBarLayout, recyclerView);

        new Watcher<MainOffersResponse>(Path.OFFER_MAIN)
                .doOnNotNullData(new OnData<MainOffersResponse>() {
                    @Override
                    public void get(MainOffersResponse data) {
                        // Raw response data is grouped into Offer objects and sorted by Offer's
                        // natural ordering before it replaces the adapter contents.
                        List<Offer> offers = Offer.groupToOffers(data.getData());
                        Collections.sort(offers);
                        mAdapter.update(offers);
                    }
                })
                .doOnSync(new OnData<Object>() {
                    @Override
                    public void get(Object data) {
                        // A null sync value shows the empty-feed placeholder when no offers
                        // response is cached or the cached data list is empty; anything else goes
                        // to setMode as is. For example, a null sync while OFFER_MAIN holds a
                        // response with zero items gives EMPTY_RESULTS_LOADED, but a null sync
                        // with a non-empty cached list calls setMode(null).
                        if(data == null && (Data.get(Path.OFFER_MAIN) == null ||
                                Utils.isEmpty(Data.get(Path.OFFER_MAIN).getData()))) {
                            mLoadHelper.setMode(LoadHelper.Mode.EMPTY_RESULTS_LOADED);
                        } else {
                            mLoadHelper.setMode(data);
                        }
                    }
                })
                .read(this);

        // doOnData rather than doOnNotNullData, so initCategoryTabs may get a null list; the two
        // fixed tabs are still added and the list is only handed on to isShowOnMainForm.
        new Watcher<List<Category>>(Path.CATEGORIES).doOnData(new OnData<List<Category>>() {
            @Override
            public void get(List<Category> data) {
                initCategoryTabs(categoryTabLayout, data);
            }
        }).read(this);

        new Watcher<ProfileResponse>(Path.PROFILE).doOnNotNullData(new OnData<ProfileResponse>() {
            @Override
            public void get(ProfileResponse data) {
                updateProfileView(data);

            }
        }).read(this);

        // Every role value re-runs authCheck; the role string itself is ignored and only
        // Credentials.isLoggedIn decides.
        Credentials.getUserRoleWatcher()
                .doOnData(new OnData<String>() {
            @Override
            public void get(String data) {
                authCheck();
            }
        })
                .watch(this);

        return rootView;
    }

    /**
     * Logged in: header visible, sign-in button gone, lockable items enabled at full opacity.
     * Logged out: header hidden but still taking its space, sign-in button shown, lockable items
     * disabled at 30% opacity. Interests, settings and the shop entry are not in the list, so they
     * stay usable either way.
     */
    private void authCheck() {
        boolean logged = Credentials.isLoggedIn();

        navHeader.setVisibility(logged ? View.VISIBLE : View.INVISIBLE);
        authorizationButton.setVisibility(logged ? View.GONE : View.VISIBLE);
        for (View lockableItem : mLockableItems) {
            lockableItem.setEnabled(logged);
            lockableItem.setAlpha(logged ? 1f : .3f);
        }
    }

    /**
     * Sets the name and loads the avatar cropped to a centred circle with a placeholder. The
     * avatar id supplies both the uri and the not-loaded id, and the URL list is a further source.
     */
    private void updateProfileView(ProfileResponse data) {
        nameTextView.setText(data.getName());
        Ideality
                .id()
                .with(this)
                .placeholder(R.drawable.user_big)
                .uri(IdealityUtils.getUri(data.getAvatarId()))
                .url(data.getAvatarUrls())
                .notLoadedImageId(data.getAvatarId())
                .circle()
                .centerCrop()
                .notClear()
                .load(profileImageView);
    }

    /**
     * Rebuilds the drawer menu inside the given header view. Rows are appended in call order, each
     * followed by a divider, and the shop entry comes last with no divider. Locked rows go through
     * App.startAuthorization with a runnable that opens their screen, while interests and settings
     * start their activities directly.
     */
    private void initMenu(View rootView) {
        final Activity activity = getActivity();
        // Clearing first stops a repeated call from keeping rows of an earlier header.
        mLockableItems.clear();

        // menu must be set before any addMenuItem call, which inflates into it.
        this.menu = (ViewGroup) rootView.findViewById(R.id.menuItemList);
        nameTextView = ((TextView) rootView.findViewById(R.id.nameTextView));
        profileImageView = ((ImageView) rootView.findViewById(R.id.profileImageView));
        navHeader = rootView.findViewById(R.id.navHeader);
        authorizationButton = rootView.findViewById(R.id.authorizationButton);

        authorizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null as the follow-up action, unlike the menu rows, which pass a runnable
                // that opens their screen.
                App.startAuthorization(activity, null);
            }
        });
        mLockableItems.add(addMenuItem(R.drawable.menu_profile, R.string.title_activity_profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(ProfileActivity.buildIntent(activity));
                    }
                });
            }
        }));

        addMenuItem(R.drawable.menu_interest, R.string.title_interests, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InterestActivity.buildIntent(activity));
            }
        });

        messageView = addMenuItem(R.drawable.menu_speech, R.string.title_activity_messages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MessagesActivity.buildIntent(activity));
                    }
                });
            }
        });
        // The messages row is kept in a field as well as in the lock list.
        mLockableItems.add(messageView);

        orderView = addMenuItem(R.drawable.menu_order_dark, R.string.title_fragment_orders, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(OrdersActivity.buildIntent(activity));
                    }
                });
            }
        });
        // The orders row is likewise kept in a field and locked.
        mLockableItems.add(orderView);

        mLockableItems.add(addMenuItem(R.drawable.menu_fav, R.string.title_activity_favorites, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(FavoritesActivity.buildIntent(activity));
                    }
                });
            }
        }));

        mLockableItems.add(addMenuItem(R.drawable.menu_add, R.string.title_activity_subscriptions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(SubscriptionsActivity.buildIntent(activity));
                    }
                });
            }
        }));

        mLockableItems.add(addMenuItem(R.drawable.speech_bubble, R.string.my_reviews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MyReviewFeedActivity.buildIntent(activity));
                    }
                });
            }
        }));

        addMenuItem(R.drawable.menu_settings, R.string.title_activity_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.buildIntent(activity));
            }
        });

        // Opens or installs a separate app by package name through IntentStarter; it is not in
        // mLockableItems, so it works when logged out.
        addExtraItem(R.drawable.menu_open_shop_white, R.string.open_shop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentStarter.openOrInstall(App.getInstance(), "com.gartefen.sellerapp");
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadHelper.update();
    }

    @Override
    public boolean onBackPressed() {
        // An open left drawer is only closed and the back press reported as consumed; otherwise
        // the base class decides.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Rebuilds the tab strip from scratch. Interests goes at index 0 and discounts at 1, then each
     * popular category from getMainActivityCategories that isShowOnMainForm accepts for the given
     * list, in that order.
     */
    private void initCategoryTabs(TabLayout tabLayout, List<Category> categories) {
        tabLayout.removeAllTabs();
        // The old listener is detached, and the new one is set only after all tabs, custom views
        // and backgrounds are in place, so building the strip triggers no click handling.
        tabLayout.setOnTabSelectedListener(null);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_interests).setTag(INTERESTS));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.discount_products).setTag(PROMOTION));

        for (Category.PopularCategory category : Category.PopularCategory.getMainActivityCategories()) {
            if (category.isShowOnMainForm(categories)) {
                tabLayout.addTab(tabLayout.newTab().setText(category.getName()).setIcon(category.getIcon()).setTag(category));
            }
        }

        // Applied after every tab exists so each tab gets the custom view and the ripple
        // background.
        ViewHelper.setCustomTabView(tabLayout, R.layout.layout_category_tab);
        ViewHelper.setTabViewBackground(tabLayout, R.drawable.ripple_press_selector);

        tabLayout.setOnTabSelectedListener(new TabLayoutListener() {

            @Override
            public void onTabClicked(TabLayout.Tab tab) {
                // equals is false for a null tag or a category tag, so only the fixed tabs match
                // here. The last branch casts the tag to PopularCategory, and a null tag falls
                // back to id -2000, the same id the search path passes.
                if (INTERESTS.equals(tab.getTag())) {
                    NewFeedFragment.newInstance(-1000).add(getFragmentManager(), R.id.container);
                } else if (PROMOTION.equals(tab.getTag())) {
                    startActivity(PromotionFeedActivity.buildIntent(getActivity()));
                } else {
                    Category.PopularCategory category = (Category.PopularCategory) tab.getTag();
                    NewFeedFragment.newInstance(category == null ? -2000 : category.getId()).add(getFragmentManager(), R.id.container);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Fresh offers come back through the OFFER_MAIN watcher set up in onCreateView, which
        // updates both the list and the load state.
        Reactive.request(Path.OFFER_MAIN);
    }

    /**
     * Inflates a row without attaching it, fills icon and title, and puts the click on the whole
     * row before appending it and a divider. Returns the row rather than the divider so callers
     * can add it to mLockableItems. menu must already be set by initMenu, or this throws
     * NullPointerException.
     */
    public View addMenuItem(@DrawableRes int imageRes, @StringRes int titleRes, View.OnClickListener onClickListener) {

        LayoutInflater inflater = LayoutInflater.from(menu.getContext());
        View item = inflater.inflate(R.layout.menu_item, menu, false);

        ((ImageView) item.findViewById(R.id.imageView)).setImageResource(imageRes);
        ((TextView) item.findViewById(R.id.titleTextView)).setText(titleRes);
        item.setOnClickListener(onClickListener);
        menu.addView(item);
        menu.addView(inflater.inflate(R.layout.menu_divider, menu, false));
        return item;
    }

    /**
     * Unlike addMenuItem, the click goes to the inner button, the icon becomes the text's left
     * drawable, and no divider follows.
     */
    private View addExtraItem(@DrawableRes int imageRes, @StringRes int titleRes, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(menu.getContext());
        View item = inflater.inflate(R.layout.menu_extra_item, menu, false);

        Button button = (Button) item.findViewById(R.id.button);
        TextView textView = (TextView) item.findViewById(R.id.textView);

        textView.setText(titleRes);
        ViewHelper.setDrawableLeft(textView, imageRes);

        button.setOnClickListener(onClickListener);
        menu.addView(item);
        return item;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the watch and read calls in onCreateView, which all pass this fragment as
        // owner.
        Reactive.release(this);
    }
}
