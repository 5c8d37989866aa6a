/*
 * Binds a NewFeedViewModel to the views of the fragment_new_feed layout, keeping the toolbar,
 * search view, tabs, view pager, product list, refresh spinner and placeholders in step with the
 * model. The constructor takes sixteen views from the inflated tree and marks everything dirty.
 * After that, each observable the model exposes reports changes through onFieldChange, which sets
 * one bit in mDirtyFlags and asks for a rebind. executeBindings takes and clears those bits under
 * the object lock, re-reads only the observables whose bits are set, moves its listeners onto
 * them, and pushes the values into the views. Setting a new view model sets bit 0x400, which
 * reruns every model-dependent block; bit 0x800 from invalidateAll also runs one-time setup of the
 * app bar, tabs and search view.
 */
package com.gartefen.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lapism.searchview.SearchView;
import com.gartefen.main.R;
import com.gartefen.main.binding.OnQueryChangeListener;
import com.gartefen.main.binding.OnQuerySubmitListener;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.view.CountImageLayout;
import com.gartefen.main.view.NonSwipableCoordinatorLayout;
import com.gartefen.main.view.OnRecyclerItemClickListener;
import com.gartefen.main.view.RegularTextView;
import com.gartefen.main.view.SwipeRefreshTopLayout;
import com.gartefen.main.view.WrapViewPager;
import com.gartefen.main.viewmodel.NewFeedViewModel;

public class FragmentNewFeedBinding extends ViewDataBinding {

  /**
   * No included layouts are mapped, so mapBindings receives null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views looked up by resource id rather than by binding tag go into slots 14 and 15 of the
    // bindings array; feedBackground and imageView are the only ones, which is why the constructor
    // does not clear their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.feedBackground, 14);
    sViewsWithIds.put(R.id.imageView, 15);
  }
  public final AppBarLayout appBarLayout;
  public final CountImageLayout cartView;
  public final NonSwipableCoordinatorLayout coordinatorLayout;
  public final RegularTextView emptyPlaceholder;
  public final FrameLayout feedBackground;
  public final ImageView imageView;
  private final FrameLayout rootView;
  private final TabLayout tabLayout;
  private final RegularTextView categoryText;
  private final RegularTextView queryText;
  public final RegularTextView noNetworkPlaceholder;
  public final RecyclerView recyclerView;
  public final SearchView searchView;
  public final SwipeRefreshTopLayout swipeRefreshLayout;
  public final Toolbar toolbarMain;
  public final WrapViewPager viewPager;
  /**
   * May be null; every read in executeBindings checks for null and falls back to false, 0 or null.
   */
  private NewFeedViewModel mViewModel;
  /**
   * Bit set of pending work, guarded by synchronized(this); the mapping comment above
   * executeBindings lists each bit. Starting at -1 marks every bit dirty until invalidateAll in
   * the constructor replaces it with 0x800.
   */
  private long mDirtyFlags = -1L;

  /**
   * root must be the root of an inflated fragment_new_feed layout. The 10 passed to super matches
   * the ten observable slots 0 to 9 used by updateRegistration and onFieldChange.
   */
  public FragmentNewFeedBinding(DataBindingComponent component, View root) {
    super(component, root, 10);
    // Walks the view tree once and fills a 16-slot array, indexed by each view's binding tag or by
    // its entry in sViewsWithIds.
    final Object[] bindings = mapBindings(component, root, 16, sIncludes, sViewsWithIds);
    this.appBarLayout = (AppBarLayout) bindings[6];
    // Clearing the binding marker tag after lookup leaves the view's tag free for other code.
    this.appBarLayout.setTag(null);
    this.cartView = (CountImageLayout) bindings[10];
    this.cartView.setTag(null);
    this.coordinatorLayout = (NonSwipableCoordinatorLayout) bindings[1];
    this.coordinatorLayout.setTag(null);
    this.emptyPlaceholder = (RegularTextView) bindings[4];
    this.emptyPlaceholder.setTag(null);
    this.feedBackground = (FrameLayout) bindings[14];
    this.imageView = (ImageView) bindings[15];
    this.rootView = (FrameLayout) bindings[0];
    this.rootView.setTag(null);
    this.tabLayout = (TabLayout) bindings[11];
    this.tabLayout.setTag(null);
    this.categoryText = (RegularTextView) bindings[8];
    this.categoryText.setTag(null);
    this.queryText = (RegularTextView) bindings[9];
    this.queryText.setTag(null);
    this.noNetworkPlaceholder = (RegularTextView) bindings[5];
    this.noNetworkPlaceholder.setTag(null);
    this.recyclerView = (RecyclerView) bindings[3];
    this.recyclerView.setTag(null);
    this.searchView = (SearchView) bindings[13];
    this.searchView.setTag(null);
    this.swipeRefreshLayout = (SwipeRefreshTopLayout) bindings[2];
    this.swipeRefreshLayout.setTag(null);
    this.toolbarMain = (Toolbar) bindings[7];
    this.toolbarMain.setTag(null);
    this.viewPager = (WrapViewPager) bindings[12];
    this.viewPager.setTag(null);
    // Stores this binding on the root view, so later lookups from that view return this same
    // instance.
    setRootTag(root);
    // Makes the first executeBindings pass run both the one-time setup block and every
    // model-dependent block.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 2048 is 0x800. Assigning it rather than OR-ing is enough, because every mask tested in
        // executeBindings includes 0x800; for example 0xc01 & 0x800 is nonzero, so each block
        // still runs.
        mDirtyFlags = 2048L;
    }
    // Schedules executeBindings instead of running it right away, so several changes in a row are
    // applied in one pass.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True while any bit, source or setup, is still waiting for executeBindings.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Id 5 is the viewModel variable, the same id reported by notifyPropertyChanged in
    // setViewModel. Any other id leaves the binding unchanged and returns false. An object of the
    // wrong type fails the cast with a ClassCastException.
    boolean variableSet = true;
    switch(variableId) {
      case 5 :
        setViewModel((NewFeedViewModel) variable);
        return true;
      default:
        variableSet = false;
        break;
    }
    return variableSet;
  }

  /**
   * Accepts null; the next pass then shows both placeholders as GONE, page 0 and null text, and
   * hands null listeners to the views. Listeners on the old model's observables are not removed
   * here; the updateRegistration calls in executeBindings move each slot to the new model's
   * observable.
   */
  public void setViewModel(NewFeedViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1024L;
    }
    // Tells observers of this binding itself that its viewModel property changed, separately from
    // the view refresh that requestRebind schedules.
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  public NewFeedViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeFilterExpended((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeCurrentFilter((ObservableInt) object, fieldId);
      case 2 :
        return onChangeCategory((ObservableField<String>) object, fieldId);
      case 3 :
        return onChangeIsEmpty((ObservableBoolean) object, fieldId);
      case 4 :
        return onChangeIsNoNetwork((ObservableBoolean) object, fieldId);
      case 5 :
        return onChangeList((ObservableList<ProductCard>) object, fieldId);
      case 6 :
        return onChangeSortApplied((ObservableBoolean) object, fieldId);
      case 7 :
        return onChangeFilterApplied((ObservableBoolean) object, fieldId);
      case 8 :
        return onChangeIsLoading((ObservableBoolean) object, fieldId);
      case 9 :
        return onChangeQuery((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  /**
   * Each handler follows the same rule: only fieldId 0, meaning the whole observable changed, sets
   * that observable's bit and returns true, which asks for a rebind. Any other property id is
   * ignored and returns false. Bits run from 0x1 for slot 0 up to 0x200 for slot 9.
   */
  private boolean onChangeFilterExpended(ObservableBoolean filterExpended, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCurrentFilter(ObservableInt currentFilter, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCategory(ObservableField<String> category, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeIsEmpty(ObservableBoolean isEmpty, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeIsNoNetwork(ObservableBoolean isNoNetwork, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  /**
   * Marking 0x20 makes the next pass hand the list to bindProducts again, even when the model
   * still holds the same list instance.
   */
  private boolean onChangeList(ObservableList<ProductCard> list, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSortApplied(ObservableBoolean sortApplied, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeFilterApplied(ObservableBoolean filterApplied, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeIsLoading(ObservableBoolean isLoading, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeQuery(ObservableField<String> query, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the application-wide default binding component.
   */
  public static FragmentNewFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentNewFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    // attachToRoot behaves as in LayoutInflater: when false, root only supplies layout parameters
    // and the view is not added to it.
    return (FragmentNewFeedBinding)DataBindingUtil.<FragmentNewFeedBinding>inflate(inflater, R.layout.fragment_new_feed, root, attachToRoot, bindingComponent);
  }
  public static FragmentNewFeedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentNewFeedBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
    // Inflates with no parent, so layout parameters declared on the layout's root element are not
    // applied.
    return bind(inflater.inflate(R.layout.fragment_new_feed, null, false), bindingComponent);
  }
  public static FragmentNewFeedBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentNewFeedBinding bind(View view, DataBindingComponent bindingComponent) {
    // Only a view inflated from fragment_new_feed carries this tag. A view from another layout, or
    // one with no tag, throws with the tag it actually found, for example "view tag isn't correct
    // on view:null".
    if (!"layout/fragment_new_feed_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentNewFeedBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): viewModel.filterExpended
      flag 1 (0x2L): viewModel.currentFilter
      flag 2 (0x4L): viewModel.category
      flag 3 (0x8L): viewModel.isEmpty
      flag 4 (0x10L): viewModel.isNoNetwork
      flag 5 (0x20L): viewModel.list
      flag 6 (0x40L): viewModel.sortApplied
      flag 7 (0x80L): viewModel.filterApplied
      flag 8 (0x100L): viewModel.isLoading
      flag 9 (0x200L): viewModel.query
      flag 10 (0x400L): viewModel
      flag 11 (0x800L): invalidateAll
      flag 12 (0x1000L): viewModel.isEmpty ? View.VISIBLE : View.GONE == false
      flag 13 (0x2000L): viewModel.isEmpty ? View.VISIBLE : View.GONE == true
      flag 14 (0x4000L): viewModel.isNoNetwork ? View.VISIBLE : View.GONE == false
      flag 15 (0x8000L): viewModel.isNoNetwork ? View.VISIBLE : View.GONE == true
    flag mapping end
*/
  @Override
  protected void executeBindings() {
    // The bits are copied and cleared inside the lock, so a change that arrives while this pass
    // runs sets a fresh bit and leads to another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The model is read once, so the whole pass works on one instance even if setViewModel is
    // called while it runs.
    NewFeedViewModel viewModel = mViewModel;
    android.databinding.ObservableBoolean filterExpendedObservable = null;
    java.lang.String initQueryViewModel = null;
    boolean logicalNotFilterExpended = false;
    android.databinding.ObservableInt currentFilterObservable = null;
    int viewModelIsEmptyViewEmptyViewGone = 0;
    android.view.View.OnClickListener onBackClickViewModel = null;
    boolean viewModelIsNoNetwork = false;
    boolean viewModelIsLoading = false;
    OnQuerySubmitListener onQuerySubmitViewModel = null;
    com.gartefen.main.view.EndlessScrollListener endlessScrollViewModel = null;
    android.databinding.ObservableField<java.lang.String> categoryObservable = null;
    android.view.View.OnClickListener onCartClickViewModel = null;
    boolean filterExpended = false;
    TabLayout.OnTabSelectedListener tabListenerViewModel = null;
    boolean viewModelIsEmpty = false;
    boolean filterAppliedViewModel = false;
    android.databinding.ObservableBoolean isEmptyObservable = null;
    java.lang.String categoryViewModel = null;
    int viewModelIsNoNetworkViewEmptyViewGone = 0;
    boolean sortAppliedViewModel = false;
    OnQueryChangeListener onQueryChangeViewModel = null;
    java.lang.String queryViewModel = null;
    OnRecyclerItemClickListener onItemClickViewModel = null;
    android.databinding.ObservableBoolean isNoNetworkObservable = null;
    android.databinding.ObservableList<com.gartefen.main.model.ProductCard> listViewModel = null;
    android.databinding.ObservableBoolean sortAppliedObservable = null;
    int currentFilterViewModel = 0;
    android.databinding.ObservableBoolean filterAppliedObservable = null;
    android.databinding.ObservableBoolean isLoadingObservable = null;
    android.databinding.ObservableField<java.lang.String> queryObservable = null;

    // 0xfff covers bits 0 to 11, the source bits. Bits 12 to 15 are set only inside this method.
    if ((dirtyFlags & 0xfffL) != 0) {


        // Each block tests its own bit together with 0xc00, the new-model and invalidate bits.
        // Here 0xc01 = 0x800 | 0x400 | 0x1, so a new model or invalidateAll re-reads every
        // observable, while a plain filterExpended change re-reads only this one.
        if ((dirtyFlags & 0xc01L) != 0) {

                if (viewModel != null) {
                    // read viewModel.filterExpended
                    filterExpendedObservable = viewModel.filterExpended;
                }
            // Moves slot 0's listener onto the current observable and drops the one on the
            // previous observable; with a null model or field, the slot simply ends up with no
            // listener.
            updateRegistration(0, filterExpendedObservable);


            // A null observable leaves filterExpended false, so logicalNotFilterExpended comes out
            // true and swiping stays enabled.
            if (filterExpendedObservable != null) {
                // read viewModel.filterExpended.get()
                filterExpended = filterExpendedObservable.get();
            }


                // read !viewModel.filterExpended
                logicalNotFilterExpended = !filterExpended;
        }
        // These are plain fields, not observables, so they are read only when the model is
        // replaced or everything is invalidated. Reassigning one of them on the model alone does
        // not reach the views.
        if ((dirtyFlags & 0xc00L) != 0) {

                if (viewModel != null) {
                    // read viewModel.initQuery
                    initQueryViewModel = viewModel.initQuery;
                    // read viewModel.onBackClick
                    onBackClickViewModel = viewModel.onBackClick;
                    // read viewModel.onQuerySubmit
                    onQuerySubmitViewModel = viewModel.onQuerySubmit;
                    // read viewModel.endlessScroll
                    endlessScrollViewModel = viewModel.endlessScroll;
                    // read viewModel.onCartClick
                    onCartClickViewModel = viewModel.onCartClick;
                    // read viewModel.tabListener
                    tabListenerViewModel = viewModel.tabListener;
                    // read viewModel.onQueryChange
                    onQueryChangeViewModel = viewModel.onQueryChange;
                    // read viewModel.onItemClick
                    onItemClickViewModel = viewModel.onItemClick;
                }
        }
        // With no observable, currentFilterViewModel stays 0, and the pager is later sent to page
        // 0.
        if ((dirtyFlags & 0xc02L) != 0) {

                if (viewModel != null) {
                    // read viewModel.currentFilter
                    currentFilterObservable = viewModel.currentFilter;
                }
            updateRegistration(1, currentFilterObservable);


            if (currentFilterObservable != null) {
                // read viewModel.currentFilter.get()
                currentFilterViewModel = currentFilterObservable.get();
            }
        }
        // A null model, field or value passes null on to setText for categoryText.
        if ((dirtyFlags & 0xc04L) != 0) {

                if (viewModel != null) {
                    // read viewModel.category
                    categoryObservable = viewModel.category;
                }
            updateRegistration(2, categoryObservable);


            if (categoryObservable != null) {
                // read viewModel.category.get()
                categoryViewModel = categoryObservable.get();
            }
        }
        // isEmpty true gives VISIBLE; false, or a missing observable, gives GONE.
        if ((dirtyFlags & 0xc08L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isEmpty
                    isEmptyObservable = viewModel.isEmpty;
                }
            updateRegistration(3, isEmptyObservable);


            if (isEmptyObservable != null) {
                // read viewModel.isEmpty.get()
                viewModelIsEmpty = isEmptyObservable.get();
            }
            // This check repeats the enclosing mask, so the branch runs every time the block runs.
            if((dirtyFlags & 0xc08L) != 0) {
                if(viewModelIsEmpty) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read viewModel.isEmpty ? View.VISIBLE : View.GONE
                viewModelIsEmptyViewEmptyViewGone = ((viewModelIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Same pattern as isEmpty: true gives VISIBLE for noNetworkPlaceholder, while false or a
        // missing observable gives GONE.
        if ((dirtyFlags & 0xc10L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isNoNetwork
                    isNoNetworkObservable = viewModel.isNoNetwork;
                }
            updateRegistration(4, isNoNetworkObservable);


            if (isNoNetworkObservable != null) {
                // read viewModel.isNoNetwork.get()
                viewModelIsNoNetwork = isNoNetworkObservable.get();
            }
            if((dirtyFlags & 0xc10L) != 0) {
                if(viewModelIsNoNetwork) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }


                // read viewModel.isNoNetwork ? View.VISIBLE : View.GONE
                viewModelIsNoNetworkViewEmptyViewGone = ((viewModelIsNoNetwork) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The list is registered in slot 5 but its contents are not read here. The instance, or
        // null, goes straight to bindProducts.
        if ((dirtyFlags & 0xc20L) != 0) {

                if (viewModel != null) {
                    // read viewModel.list
                    listViewModel = viewModel.list;
                }
            updateRegistration(5, listViewModel);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

                if (viewModel != null) {
                    // read viewModel.sortApplied
                    sortAppliedObservable = viewModel.sortApplied;
                }
            updateRegistration(6, sortAppliedObservable);


            if (sortAppliedObservable != null) {
                // read viewModel.sortApplied.get()
                sortAppliedViewModel = sortAppliedObservable.get();
            }
        }
        if ((dirtyFlags & 0xc80L) != 0) {

                if (viewModel != null) {
                    // read viewModel.filterApplied
                    filterAppliedObservable = viewModel.filterApplied;
                }
            updateRegistration(7, filterAppliedObservable);


            if (filterAppliedObservable != null) {
                // read viewModel.filterApplied.get()
                filterAppliedViewModel = filterAppliedObservable.get();
            }
        }
        // 0xd00 = 0x800 | 0x400 | 0x100; the mask differs in form from its neighbours only because
        // 0x100 shares a hex digit with 0xc00.
        if ((dirtyFlags & 0xd00L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLoading
                    isLoadingObservable = viewModel.isLoading;
                }
            updateRegistration(8, isLoadingObservable);


            if (isLoadingObservable != null) {
                // read viewModel.isLoading.get()
                viewModelIsLoading = isLoadingObservable.get();
            }
        }
        // 0xe00 = 0x800 | 0x400 | 0x200, the query bit merged into the same digit.
        if ((dirtyFlags & 0xe00L) != 0) {

                if (viewModel != null) {
                    // read viewModel.query
                    queryObservable = viewModel.query;
                }
            updateRegistration(9, queryObservable);


            if (queryObservable != null) {
                // read viewModel.query.get()
                queryViewModel = queryObservable.get();
            }
        }
    }
    // One filterExpended value drives four views; the coordinator gets the inverse, so swiping is
    // off while the filter is expanded.
    if ((dirtyFlags & 0xc01L) != 0) {

        com.gartefen.main.binding.AppBarBinding.bindOpen(this.appBarLayout, filterExpended);
        this.coordinatorLayout.setSwipeEnabled(logicalNotFilterExpended);
        com.gartefen.main.binding.TabLayoutBinding.bindShowIndicators(this.tabLayout, filterExpended);
        com.gartefen.main.binding.ViewBinding.bindExpend(this.viewPager, filterExpended);
    }
    // Runs only after invalidateAll, never on a plain model change, so this setup is not repeated
    // when setViewModel swaps models. bindEmptyProducts always receives the constant true here.
    if ((dirtyFlags & 0x800L) != 0) {

        com.gartefen.main.binding.AppBarBinding.enable(this.appBarLayout, this.recyclerView);
        com.gartefen.main.binding.FeedBinding.bindEmptyProducts(this.emptyPlaceholder, true);
        // Linking the tabs to the pager happens before the tab layout resource and tab-selection
        // listener are applied on the same pass.
        this.tabLayout.setupWithViewPager(this.viewPager);
        com.gartefen.main.binding.TabLayoutBinding.bindTabLayout(this.tabLayout, R.layout.layout_tab);
        this.searchView.setArrowOnly(false);
    }
    // Listeners and handlers are rebound only when the model is replaced or everything is
    // invalidated; with a null model each binding method receives null. bindAnalytics and
    // bindOnRefresh get the whole model rather than a single field.
    if ((dirtyFlags & 0xc00L) != 0) {

        com.gartefen.main.binding.ViewBinding.bindOnClick(this.cartView, onCartClickViewModel);
        this.tabLayout.setOnTabSelectedListener(tabListenerViewModel);
        com.gartefen.main.binding.RecyclerViewBinding.bindEndlessScroll(this.recyclerView, endlessScrollViewModel);
        com.gartefen.main.binding.RecyclerViewBinding.bindAnalytics(this.recyclerView, viewModel);
        com.gartefen.main.binding.RecyclerViewBinding.bindOnItemClick(this.recyclerView, onItemClickViewModel);
        // initQuery seeds the search view only on a new model, while query below is observable and
        // updates queryText on every change.
        com.gartefen.main.binding.SearchViewBindings.bindQuery(this.searchView, initQueryViewModel);
        com.gartefen.main.binding.SearchViewBindings.bindOnSearchQueryChange(this.searchView, onQueryChangeViewModel);
        com.gartefen.main.binding.SearchViewBindings.bindOnSearchQuerySubmit(this.searchView, onQuerySubmitViewModel);
        com.gartefen.main.binding.SwipeRefreshLayoutBinding.bindOnRefresh(this.swipeRefreshLayout, viewModel);
        com.gartefen.main.binding.ToolbarBinding.bindToolbar(this.toolbarMain, onBackClickViewModel);
    }
    if ((dirtyFlags & 0xc08L) != 0) {

        // On the first pass 0xc08 includes 0x800, so the placeholder's visibility is set from the
        // model after bindEmptyProducts above has already run.
        this.emptyPlaceholder.setVisibility(viewModelIsEmptyViewEmptyViewGone);
    }
    if ((dirtyFlags & 0xc80L) != 0) {

        // Tab highlighting follows the model's observable flags: filterApplied drives the first
        // tab and sortApplied the second.
        com.gartefen.main.binding.TabLayoutBinding.bindActivateFirst(this.tabLayout, filterAppliedViewModel);
    }
    if ((dirtyFlags & 0xc40L) != 0) {

        com.gartefen.main.binding.TabLayoutBinding.bindActivateSecond(this.tabLayout, sortAppliedViewModel);
    }
    if ((dirtyFlags & 0xc04L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.categoryText, categoryViewModel);
    }
    if ((dirtyFlags & 0xe00L) != 0) {

        // Runs on each query change (0x200) as well as on a new model.
        com.gartefen.main.binding.TextViewBinding.bindSearch(this.queryText, queryViewModel);
    }
    if ((dirtyFlags & 0xc10L) != 0) {

        this.noNetworkPlaceholder.setVisibility(viewModelIsNoNetworkViewEmptyViewGone);
    }
    if ((dirtyFlags & 0xc20L) != 0) {

        // Runs on every list change and on a new model. A null model passes null.
        com.gartefen.main.binding.RecyclerViewBinding.bindProducts(this.recyclerView, listViewModel);
    }
    if ((dirtyFlags & 0xd00L) != 0) {

        // The refresh spinner follows isLoading on every change and shows as not refreshing when
        // the observable is missing.
        this.swipeRefreshLayout.setRefreshing(viewModelIsLoading);
    }
    if ((dirtyFlags & 0xc02L) != 0) {

        // On the first pass this runs after setupWithViewPager, so the linked tabs follow the page
        // chosen from currentFilter. A missing observable selects page 0.
        this.viewPager.setCurrentItem(currentFilterViewModel);
    }
  }
}
