/*
 * Runs the screen that creates a new product or edits an existing one, keeping the editable fields
 * in a SimpleProduct that text watchers and the checkbox write into. Pictures live in two parallel
 * lists that share indices for real pictures. mPictureList backs the pager and holds a placeholder
 * while empty. mPicturePreviewList backs the thumbnail strip and ends with an upload tile while
 * fewer than 25 pictures exist. Choosing a category loads its SKU attributes and, where they
 * apply, the product's saved SKUs; the chosen colors and sizes are combined into SKU rows.
 * Submitting validates the fields, waits for image uploads, saves the product, then sends the SKU
 * set only when it changed.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gartefen.main.R;
import com.gartefen.main.adapter.ImagePagerAdapter;
import com.gartefen.main.adapter.PagePreviewAdapter;
import com.gartefen.main.adapter.ProductColorAdapter;
import com.gartefen.main.adapter.ProductSizeAdapter;
import com.gartefen.main.adapter.ProductSkuAdapter;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.Attribute.AttributeValue;
import com.gartefen.main.model.Attribute.Value;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.Sku;
import com.gartefen.main.model.request.UploadImageRequest;
import com.gartefen.main.model.request.attributes.CategoryAttributesRequest;
import com.gartefen.main.model.request.attributes.SetProductSkuRequest;
import com.gartefen.main.model.request.attributes.SkuRequest;
import com.gartefen.main.model.request.product.AddUpdateProductRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.model.response.SkuResponse.SkuBundle;
import com.gartefen.main.storage.CategoryStorage;
import com.gartefen.main.storage.CountersStorage;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Tracer;

import static xyz.truenight.utils.Utils.first;

/**
 * Reads its product JSON and shop id from the arguments set by newInstance; a missing product JSON
 * puts the screen in add mode.
 */
public class EditProductFragment extends Fragment {

    private static final String TAG = EditProductFragment.class.getSimpleName();
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_SHOP_ID = "shop_id";
    public static final String ARG_CATEGORY_ID = "category_id";
    public static final String ARG_CATEGORY_TITLE = "category_title";
    public static final int REQUEST_CODE = 1001;
    /**
     * Outcome codes of the SKU step passed to showOnUpdateNotification. NOT_SET shows no SKU
     * toast, and only ERROR_SET and IDENTICAL_SKU_ERROR keep the screen open afterwards.
     */
    private static final int SET = 1;
    private static final int ERROR_SET = 2;
    private static final int NOT_SET = 3;
    private static final int IDENTICAL_SKU_ERROR = 4;
    /**
     * Once mPictureList reaches this size, updateAddPictureButton drops the upload tile, so no
     * further picture can be picked from the strip.
     */
    private static final int MAX_PICTURE_COUNT = 25;

    View mainScrollView;
    ViewPager imageViewPager;
    View controls;
    View moveLeft;
    View remove;
    View moveRight;
    RecyclerView imagesRecyclerView;
    RecyclerView shopRecyclerView;
    EditText titleEditText;
    EditText descriptionEditText;
    EditText categoryEditText;
    View colorSelectView;
    private RecyclerView colorsRecyclerView;
    private TextView colorsTitleTextView;
    private View sizeSelectView;
    private RecyclerView sizesRecyclerView;
    private RecyclerView sizeTypeRecyclerView;
    private View skuSelectView;
    private RecyclerView skuRecyclerView;
    CheckBox hideCheckBox;
    EditText priceEditText;
    Button submitButton;

    /**
     * Copied into mSimpleProduct at the end of onCreateView so the save request carries it.
     */
    private String mShopId;
    /**
     * Non-null only when editing. It chooses the "added" or "updated" toast, and its category
     * decides whether saved SKUs are preselected.
     */
    private ProductCardResponse mProduct;
    /**
     * The model that the save request is built from; it is never null after onCreate.
     */
    private SimpleProduct mSimpleProduct;
    private ProductSizeAdapter mSizeTypeAdapter;
    private ProductSizeAdapter mProductSizeAdapter;
    private ProductColorAdapter mProductColorAdapter;
    private ProductSkuAdapter mProductSkuAdapter;
    /**
     * Number of image uploads still running. It is raised in addPicture and lowered on the main
     * thread when each upload ends. Submit is refused while it is above zero, and image ids are
     * copied into the product when it returns to zero.
     */
    private int mLoading;

    /**
     * Placeholder shown in the pager while no real picture exists. Its presence in mPictureList
     * means "no pictures yet" to updateControls and checkFieldsFilled.
     */
    private Picture mAddPicture;
    /**
     * Upload tile kept as the last item of mPicturePreviewList; tapping it opens the image picker.
     */
    private PictureInfo mAddPicturePreview;
    /**
     * Both lists hold the same real pictures in the same order, so a pager index is used directly
     * as a strip index. The strip list may also end with the upload tile, and the pager list may
     * hold only the placeholder.
     */
    private ArrayList<Picture> mPictureList = new ArrayList<>();
    private ArrayList<Picture> mPicturePreviewList = new ArrayList<>();
    private PagePreviewAdapter mImageAdapter;
    private ImagePagerAdapter mImagePagerAdapter;

    /**
     * When this property equals true, that mean SKU data was changed and
     * should update on server
     */
    private boolean mDataChanged;

    /**
     * Attached to the controls area only while the placeholder is shown. A preview list of size 1
     * then holds nothing but the upload tile, which is when a new image may be picked.
     */
    private View.OnClickListener mOnAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPicturePreviewList.size() == 1) {
                ImagePickHelper.getImage(EditProductFragment.this);
            }
        }
    };
    /**
     * Groups the size values of the category's ENUM SKU attribute by their split key, which acts
     * as the size type. It is rebuilt in updateAttributes and read when a size type is selected.
     */
    private Map<String, List<AttributeValue>> mSizeMap = new HashMap<String, List<AttributeValue>>();

    /**
     * The product JSON may be null for a new product; it is parsed in onCreate, not here.
     */
    public static EditProductFragment newInstance(String productJson, String shopId) {

        EditProductFragment fragment = new EditProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, productJson);
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swaps the current picture with its left neighbour in both lists so their indices stay
     * aligned. The strip list moves only if the pager list move succeeded. For example, from page
     * 2 the picture moves to index 1 and the pager jumps to page 1 without animation.
     */
    protected void onMoveLeftClick(View view) {
        int position = imageViewPager.getCurrentItem();
        if(SimpleProduct.moveLeft(mPictureList, position)) {
            SimpleProduct.moveLeft(mPicturePreviewList, position);
            mImageAdapter.notifyItemMoved(position, position - 1);
            mImagePagerAdapter.notifyDataSetChanged();
            imageViewPager.setCurrentItem(position - 1, false);
        }
    }

    /**
     * Removes the current picture from both lists. When the last real picture goes, the
     * placeholder is put back and the controls area again opens the picker.
     */
    protected void onRemoveClick(View view) {
        int position = imageViewPager.getCurrentItem();
        if(SimpleProduct.remove(mPictureList, position)) {
            SimpleProduct.remove(mPicturePreviewList, position);
            mImageAdapter.notifyItemRemoved(position);

            if (mPictureList.isEmpty()) {
                mPictureList.add(mAddPicture);
                controls.setOnClickListener(mOnAddClickListener);
            }

            // Steps one page left, clamped at zero: removing at page 3 selects 2, and removing at
            // page 1 or 0 selects 0.
            position = (position - 1 > 0) ? position - 1 : 0;

            // The arrows are recomputed for the new page, and updateAddPictureButton brings the
            // upload tile back when the count falls below the cap.
            updateControls(position);
            mImagePagerAdapter.notifyDataSetChanged();
            imageViewPager.setCurrentItem(position);
            updateAddPictureButton();
        }
    }

    /**
     * Mirror of onMoveLeftClick. From page 1 the picture moves to index 2 and the pager jumps to
     * page 2 without animation.
     */
    protected void onMoveRightClick(View view) {
        int position = imageViewPager.getCurrentItem();
        if(SimpleProduct.moveRight(mPictureList, position)) {
            SimpleProduct.moveRight(mPicturePreviewList, position);
            mImageAdapter.notifyItemMoved(position, position + 1);
            mImagePagerAdapter.notifyDataSetChanged();
            imageViewPager.setCurrentItem(position + 1, false);
        }
    }

    /**
     * Shows the remove and move arrows for a page, and hides all three while the placeholder is
     * shown. With three pictures, page 0 shows remove and right, page 2 shows remove and left, and
     * page 1 shows all three. A single picture shows only remove.
     */
    private void updateControls(int position) {
        if(mPictureList.contains(mAddPicture)) {
            remove.setVisibility(View.INVISIBLE);
            moveLeft.setVisibility(View.INVISIBLE);
            moveRight.setVisibility(View.INVISIBLE);
        } else {
            if(position == 0 && mPictureList.size() == 1) {
                remove.setVisibility(View.VISIBLE);
                moveLeft.setVisibility(View.INVISIBLE);
                moveRight.setVisibility(View.INVISIBLE);
            } else if(position <= 0) {
                remove.setVisibility(View.VISIBLE);
                moveLeft.setVisibility(View.INVISIBLE);
                moveRight.setVisibility(View.VISIBLE);
            } else if(position >= mPictureList.size() - 1) {
                remove.setVisibility(View.VISIBLE);
                moveLeft.setVisibility(View.VISIBLE);
                moveRight.setVisibility(View.INVISIBLE);
            } else {
                remove.setVisibility(View.VISIBLE);
                moveLeft.setVisibility(View.VISIBLE);
                moveRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a toast for the saved product's moderation state, then one for the SKU outcome code,
     * and posts ProductUpdated. It then leaves the screen via back press, unless the SKU step
     * failed or found duplicate names, so the user can fix the problem and submit again.
     */
    private void showOnUpdateNotification(ProductCardResponse product, int skus) {

        switch (product.getModerationState()) {

            case ON_REVIEW: {

                Toast.makeText(getActivity(), R.string.product_on_review, Toast.LENGTH_SHORT).show();
                break;
            }

            case APPROVED: {

                // The "added" or "updated" text depends on whether the screen opened in add mode,
                // not on the server response.
                if (mProduct == null) {
                    Toast.makeText(getActivity(), R.string.product_added, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.product_updated, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case REJECTED: {

                Toast.makeText(getActivity(), R.string.product_rejected, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
            break;
        }

        switch (skus) {
            case EditProductFragment.SET: {
                Toast.makeText(getActivity(), R.string.combinations_installed, Toast.LENGTH_SHORT).show();
                break;
            }
            case EditProductFragment.ERROR_SET: {
                Toast.makeText(getActivity(), R.string.combinations_not_installed, Toast.LENGTH_SHORT).show();
                break;
            }
            case EditProductFragment.IDENTICAL_SKU_ERROR: {
                Toast.makeText(getActivity(), R.string.identical_sku, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
            break;
        }

        // The event is posted for every outcome, so listeners refresh even when the screen stays
        // open after a SKU failure.
        Bus.instance().post(new ProductUpdated(new ProductCard(new ProductSkuFullResponse(product), "")));

        if (EditProductFragment.ERROR_SET != skus && EditProductFragment.IDENTICAL_SKU_ERROR != skus) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds the model from the arguments, or uses a blank SimpleProduct when no product JSON was
     * given. Both picture lists start with the product's pictures. Then the placeholder and the
     * upload tile are added as needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String productJson = getArguments().getString(ARG_PRODUCT);
            if(productJson != null) {
                mProduct = Json.fromJson(productJson, ProductCardResponse.class);
                mSimpleProduct = mProduct.getSimpleProduct();
            }
            mShopId = getArguments().getString(ARG_SHOP_ID);
        }

        if(mSimpleProduct == null) {
            mSimpleProduct = new SimpleProduct();
        }

        mAddPicture = new PictureInfo(R.drawable.photo_with_circle);
        if(mProduct != null && mProduct.getPictures() != null) {
            mPictureList.addAll(mProduct.getPictures());
            mPicturePreviewList.addAll(mProduct.getPictures());
        }
        // The placeholder is used only when the product has no pictures at all.
        if (mPictureList.isEmpty()) {
            mPictureList.add(mAddPicture);
        }

        mAddPicturePreview = new PictureInfo(R.drawable.upload);
        // The upload tile is appended while below the cap. With 25 stored pictures it is left out,
        // and the strip shows only the pictures.
        if (mPictureList.size() < MAX_PICTURE_COUNT) {
            mPicturePreviewList.add(mAddPicturePreview);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_product, container, false);

        // After recreation, both lists are replaced by the JSON written in onSaveInstanceState,
        // discarding the ones built in onCreate.
        if(savedInstanceState != null) {
            mPictureList = Json.fromJson(savedInstanceState.getString("mPictureList"), new TypeToken<List<PictureInfo>>(){}.getType());
            mPicturePreviewList = Json.fromJson(savedInstanceState.getString("mPicturePreviewList"), new TypeToken<List<PictureInfo>>(){}.getType());
        }

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        TextView screenTitleTextView = (TextView) rootView.findViewById(R.id.screenTitleTextView);
        if(screenTitleTextView != null) {
            screenTitleTextView.setText(mProduct == null ? R.string.add_product : R.string.edit_product);
        }
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        mainScrollView = rootView.findViewById(R.id.mainScrollView);
        imageViewPager = (ViewPager) rootView.findViewById(R.id.imageViewPager);
        controls = rootView.findViewById(R.id.controls);
        moveLeft = rootView.findViewById(R.id.moveLeft);
        moveLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMoveLeftClick(v);
            }
        });
        remove = rootView.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRemoveClick(v);
            }
        });
        moveRight = rootView.findViewById(R.id.moveRight);
        moveRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMoveRightClick(v);
            }
        });
        imagesRecyclerView = (RecyclerView) rootView.findViewById(R.id.imagesRecyclerView);
        imagesRecyclerView.setNestedScrollingEnabled(false);
        shopRecyclerView = (RecyclerView) rootView.findViewById(R.id.shopRecyclerView);
        titleEditText = (EditText) rootView.findViewById(R.id.titleEditText);
        descriptionEditText = (EditText) rootView.findViewById(R.id.descriptionEditText);
        categoryEditText = (EditText) rootView.findViewById(R.id.categoryEditText);
        hideCheckBox = (CheckBox) rootView.findViewById(R.id.hideCheckBox);
        priceEditText = (EditText) rootView.findViewById(R.id.priceEditText);
        submitButton = (Button) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });

        bindColorView(rootView);

        bindSizeView(rootView);

        bindSkuView(rootView);

        // The pager starts on page 0, so the arrows are set for that page before any page change
        // arrives.
        updateControls(0);

        // For a product that already has a category, this loads its attributes right away.
        // Otherwise it just hides the attribute sections.
        updateAttributes();

        // Every edit stores the trimmed title into the model, which is what checkFieldsFilled and
        // the save request read.
        ViewHelper.setTextChangedListener(titleEditText, mSimpleProduct.getTitle(), new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSimpleProduct.setTitle(s.toString().trim());
                if(s.toString().trim().isEmpty()) {
                    titleEditText.setError("manual_unset");
                } else {
                    titleEditText.setError("no_error");
                }
            }
        });
        titleEditText.setText(mSimpleProduct.getTitle());

        // Every edit stores the trimmed description in the same way as the title.
        ViewHelper.setTextChangedListener(descriptionEditText, mSimpleProduct.getDescription(), new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSimpleProduct.setDescription(s.toString().trim());
                if(s.toString().trim().isEmpty()) {
                    descriptionEditText.setError("manual_unset");
                } else {
                    descriptionEditText.setError("no_error");
                }
            }
        });
        descriptionEditText.setText(mSimpleProduct.getDescription());

        // For a new product, the field starts from the shop's initial cost with amount 0. A zero
        // amount is then shown as an empty field so that the hint stays visible.
        MoneyAmount amount = mSimpleProduct.getCost() != null ? mSimpleProduct.getCost() : Data.get(Path.SHOP).getInitialCost(0);
        ViewHelper.setAmount(priceEditText, amount);
        if(amount.getAmountVal() == 0) {
            priceEditText.setText("");
        }

        // Empty text sets the cost to null, which checkFieldsFilled then rejects. Other text is
        // parsed as a double and wrapped in the shop's cost, so typing "15" stores the shop's cost
        // with amount 15.0.
        ViewHelper.setTextChangedListener(priceEditText, new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String price = s.toString();
                if(!price.isEmpty()) {
                    mSimpleProduct.setCost(Data.get(Path.SHOP).getInitialCost(Double.parseDouble(price)));
                    priceEditText.setHint("");
                } else {
                    mSimpleProduct.setCost(null);
                    priceEditText.setHint(R.string.price);
                }
            }
        });

        if (mSimpleProduct.getCost() != null) {
            // A whole cost is shown without a fraction: 199.0 appears as 199, and 199.99 stays 199.99.
            priceEditText.setText(mSimpleProduct.getCost().getAmountVal() % 1 == 0 ? String.valueOf((int) mSimpleProduct.getCost().getAmountVal()) : String.valueOf(mSimpleProduct.getCost().getAmountVal()));
        } else {
            priceEditText.setText("");
        }
        // The category title is shown only when the local category storage knows the stored id.
        if(mSimpleProduct.getCategoryId() != null) {
            Category category = CategoryStorage.findCategoryById(mSimpleProduct.getCategoryId());
            if(category != null) {
                categoryEditText.setText(category.getTitle());
            }
        }
        categoryEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCategory();
            }
        });

        hideCheckBox.setChecked(mSimpleProduct.isHidden());
        hideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSimpleProduct.setHidden(isChecked);
            }
        });

        // The controls area opens the picker only while the placeholder is shown; otherwise it is
        // made non-clickable.
        if(mPictureList.contains(mAddPicture)) {
            controls.setOnClickListener(mOnAddClickListener);
        } else {
            controls.setOnClickListener(null);
            controls.setClickable(false);
        }
        // The pager adapter works on mPictureList itself, so every change to that list is followed
        // by notifyDataSetChanged.
        mImagePagerAdapter = new ImagePagerAdapter(R.layout.image_pager_item, mPictureList, null);
        imageViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.page_margin));
        imageViewPager.setAdapter(mImagePagerAdapter);
        // On a page change, the arrows follow the new page and the thumbnail strip scrolls to the
        // same index. The scroll is posted so it runs after the current layout pass.
        imageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                updateControls(position);
                imagesRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        imagesRecyclerView.smoothScrollToPosition(position);
                        Tracer.print("Scrolled to: " + position);
                    }
                });
            }
        });

        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mImageAdapter = new PagePreviewAdapter(mPicturePreviewList);
        // A tap on the upload tile opens the picker. A tap on any other tile selects the page with
        // the same index, which relies on the two lists being aligned. A position of -1 or past
        // the end only refreshes the strip.
        mImageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "Clicked page: " + position);
                if (position < mPicturePreviewList.size() && position != -1) {
                    if(mAddPicturePreview.equals(mPicturePreviewList.get(position))) {
                        ImagePickHelper.getImage(EditProductFragment.this);
                    } else {
                        imageViewPager.setCurrentItem(position);
                    }
                } else {
                    mImageAdapter.notifyDataSetChanged();
                }
            }
        });
        imagesRecyclerView.setAdapter(mImageAdapter);

        // The shop list and its label are hidden, and the shop id from the arguments is used
        // instead.
        shopRecyclerView.setVisibility(View.GONE);
        View addToShopTextView = rootView.findViewById(R.id.addToShopTextView);
        addToShopTextView.setVisibility(View.GONE);

        mSimpleProduct.setShopId(mShopId);

        // Refreshes the pager again after the first layout, once its pages can be measured.
        imageViewPager.post(new Runnable() {

            @Override
            public void run() {
                mImagePagerAdapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    /**
     * Sets up the color grid in six columns with multi-selection. Each change rewrites the title
     * as a comma-separated list, such as "Red, Blue", or as the "not selected" text, and then
     * regenerates the SKU rows.
     */
    public void bindColorView(View rootView) {

        colorSelectView = rootView.findViewById(R.id.colorSelectView);
        colorsTitleTextView = (TextView) rootView.findViewById(R.id.colorsTitleTextView);
        colorsRecyclerView = (RecyclerView) rootView.findViewById(R.id.colorsRecyclerView);
        colorsRecyclerView.setLayoutManager(new GridLayoutManager(colorsRecyclerView.getContext(), 6));
        mProductColorAdapter = new ProductColorAdapter();
        mProductColorAdapter.setMultiSelectionMode(true);
        mProductColorAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {

            @Override
            public void consume(Boolean data) {

                List<AttributeValue> selection = mProductColorAdapter.getSelection();
                if (!selection.isEmpty()) {
                    String values = "";
                    boolean first = true;
                    // The separator goes before every name except the first, so no trailing comma
                    // is left.
                    for (AttributeValue value : selection) {

                        if (!first) {
                            values += ", ";
                        } else {
                            first = false;
                        }
                        values += value.getText();
                    }
                    colorsTitleTextView.setText(values);
                } else {
                    colorsTitleTextView.setText(R.string.color_not_selected);
                }

                updateSku();
            }
        });
        colorsRecyclerView.setAdapter(mProductColorAdapter);
    }

    /**
     * Sets up two grids. In the size type grid exactly one type stays selected, because
     * unselecting is disabled. In the size grid several sizes may be chosen. Selecting a type
     * refills the size grid from mSizeMap, and changing sizes regenerates the SKU rows.
     */
    public void bindSizeView(View rootView) {

        sizeSelectView = rootView.findViewById(R.id.sizeSelectView);
        sizesRecyclerView = (RecyclerView) rootView.findViewById(R.id.sizesRecyclerView);
        sizesRecyclerView.setLayoutManager(new GridLayoutManager(sizesRecyclerView.getContext(), 6));
        mProductSizeAdapter = new ProductSizeAdapter();
        mProductSizeAdapter.setMultiSelectionMode(true);
        mProductSizeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {

            @Override
            public void consume(Boolean data) {
                updateSku();
            }
        });
        sizesRecyclerView.setAdapter(mProductSizeAdapter);

        sizeTypeRecyclerView = (RecyclerView) rootView.findViewById(R.id.sizeTypeRecyclerView);
        sizeTypeRecyclerView.setLayoutManager(new GridLayoutManager(sizesRecyclerView.getContext(), 6));
        mSizeTypeAdapter = new ProductSizeAdapter();
        mSizeTypeAdapter.setUnselectEnabled(false);
        mSizeTypeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {

            @Override
            public void consume(Boolean data) {

                List<AttributeValue> selection = mSizeTypeAdapter.getSelection();
                List<AttributeValue> result = new ArrayList<AttributeValue>();
                for (AttributeValue value : selection) {
                    // Every selectable type was created from a key of mSizeMap in
                    // updateAttributes, so each lookup finds its group.
                    result.addAll(mSizeMap.get(value.getValue()));
                }
                mProductSizeAdapter.setData(result);
            }
        });
        sizeTypeRecyclerView.setAdapter(mSizeTypeAdapter);
    }

    /**
     * Sets up the SKU list with multi-selection. Any toggle by the user marks the SKU data as
     * changed.
     */
    public void bindSkuView(View rootView) {

        skuSelectView = rootView.findViewById(R.id.skuSelectView);
        skuRecyclerView = (RecyclerView) rootView.findViewById(R.id.skuRecyclerView);
        skuRecyclerView.setLayoutManager(new LinearLayoutManager(skuRecyclerView.getContext()));
        mProductSkuAdapter = new ProductSkuAdapter();
        mProductSkuAdapter.setMultiSelectionMode(true);
        mProductSkuAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean data) {
                mDataChanged = true;
            }
        });
        skuRecyclerView.setAdapter(mProductSkuAdapter);
    }

    private void updateSku() {
        updateSku(null);
    }

    /**
     * Regenerates the SKU rows from the current color and size selection, shows the section only
     * when at least one row exists, and marks the data as changed. onComplete runs last, so a
     * caller can apply a selection and reset the flag after the rows are replaced.
     */
    private void updateSku(final Runnable onComplete) {

        List<Sku> skuList = generateSkuFromSelection();

        if (!skuList.isEmpty()) {
            skuSelectView.setVisibility(View.VISIBLE);
        } else {
            skuSelectView.setVisibility(View.GONE);
        }

        mProductSkuAdapter.setData(skuList, 3);
        mDataChanged = true;

        if(onComplete != null) {
            onComplete.run();
        }
    }


    /**
     * With no category (null or -1), it hides all attribute sections and stops. Otherwise it
     * clears the color and size selections, hides the sections, and asks the server for the
     * category's attributes. The grids are filled when the answer arrives on the main thread.
     */
    private void updateAttributes() {

        if (mSimpleProduct.getCategoryId() == null || mSimpleProduct.getCategoryId() == -1) {

            colorSelectView.setVisibility(View.GONE);
            sizeSelectView.setVisibility(View.GONE);
            skuSelectView.setVisibility(View.GONE);
            return;
        }

        colorSelectView.setVisibility(View.GONE);
        mProductColorAdapter.setSelection(null);
        sizeSelectView.setVisibility(View.GONE);
        mProductSizeAdapter.setSelection(null);
        skuSelectView.setVisibility(View.GONE);

        // The callback's fields carry the saved SKU data from the background onSuccess step to
        // onSuccessMainThread.
        Corretto.send(new CategoryAttributesRequest(mSimpleProduct.getCategoryId()), new UiCallback<List<Attribute>>() {

            public List<AttributeValue> mEnumAttributes;
            public List<AttributeValue> mColorAttributes;
            public List<Sku> mSelectedSkuList;

            @Override
            public void onSuccess(List<Attribute> attributes) {

                // Saved SKUs are fetched only for a product with an id that either has no loaded
                // card or is still in the category it was loaded with. After a category switch
                // nothing is preselected. The request is sent before super.onSuccess passes the
                // attributes on.
                if (mSimpleProduct.getId() != null && (mProduct == null || mProduct.getCategoryId() == mSimpleProduct.getCategoryId())) {

                    Corretto.send(new SkuRequest(mSimpleProduct.getId()), new BaseCallback() {

                        @Override
                        public void onSuccess(Object r) {

                            SkuResponse response = (SkuResponse) r;
                            mEnumAttributes = response.getAttributes(AttributeType.ENUM);
                            mColorAttributes = response.getAttributes(AttributeType.COLOR_ENUM);
                            // The response yields both the SKU list to preselect and the vendor
                            // codes the SKU adapter shows as names.
                            SkuBundle skuBundle = response.generateSku(mSimpleProduct.hashCode());
                            mSelectedSkuList = skuBundle.getSkuList();
                            mProductSkuAdapter.setSkuNames(skuBundle.getSkuVendorCodes());
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            AlertHelper.serverErrorHandle(response);
                        }
                    });
                }

                super.onSuccess(attributes);
            }

            @Override
            public void onSuccessMainThread(List<Attribute> attributes) {

                // Only attributes flagged as SKU are used. A COLOR_ENUM attribute fills the color
                // grid with sorted values and preselects the saved colors. An ENUM attribute is
                // split into size types and sizes.
                for (Attribute attribute : attributes) {

                    if (attribute.getType() == AttributeType.COLOR_ENUM && attribute.isSku()) {

                        List<AttributeValue> colorList = attribute.getValues();
                        Collections.sort(colorList);

                        mProductColorAdapter.setAttributeKey(attribute.getKey());
                        mProductColorAdapter.setData(colorList);
                        mProductColorAdapter.setSelection(mColorAttributes);
                        colorSelectView.setVisibility(View.VISIBLE);
                    } else if (attribute.getType() == AttributeType.ENUM && attribute.isSku()) {

                        mSizeMap.clear();
                        List<AttributeValue> sizeTypes = new ArrayList<AttributeValue>();

                        // Each type is added once, when its key is first seen. For example, values
                        // with split keys "EU", "EU" and "US" give mSizeMap {EU: two values, US:
                        // one value} and the size types EU and US.
                        for (final AttributeValue value : attribute.getValues()) {
                            String key = value.getValueInstance().getSplittedKey();

                            List<AttributeValue> sizeValuesList = mSizeMap.get(key);
                            if (sizeValuesList != null) {
                                sizeValuesList.add(value);
                            } else {
                                mSizeMap.put(key, new ArrayList<AttributeValue>() {

                                    {
                                        add(value);
                                    }
                                });
                                sizeTypes.add(new AttributeValue(key, key));
                            }
                        }

                        Collections.sort(sizeTypes);

                        mProductSizeAdapter.setAttributeKey(attribute.getKey());

                        mSizeTypeAdapter.setData(sizeTypes);
                        // Preselects the size type of the first saved size, or index 0 when no
                        // size was saved.
                        int selected = 0;
                        if (mEnumAttributes != null && !mEnumAttributes.isEmpty()) {
                            String currentSizeType = first(mEnumAttributes).getValueInstance().getSplittedKey();
                            for (AttributeValue sizeType : sizeTypes) {
                                if (Utils.equal(currentSizeType, sizeType.getValue())) {
                                    selected = sizeTypes.indexOf(sizeType);
                                    break;
                                }
                            }
                        }
                        mSizeTypeAdapter.select(selected);

                        mProductSizeAdapter.setSelection(mEnumAttributes);

                        sizeSelectView.setVisibility(View.VISIBLE);
                    }
                }

                // After the rows are rebuilt, the saved SKUs are selected and the changed flag is
                // cleared, because loading saved data is not an edit by the user.
                updateSku(new Runnable() {

                    @Override
                    public void run() {
                        mProductSkuAdapter.setSelection(mSelectedSkuList);
                        mDataChanged = false;
                    }
                });
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }
        });
    }

    /**
     * One level of the combination: an attribute key together with the values chosen for it.
     */
    private class Selection {
        private String mAttributeKey;
        private List<AttributeValue> mSelection;

        public Selection(String attributeKey, List<AttributeValue> selection) {
            mAttributeKey = attributeKey;
            mSelection = selection;
        }
    }

    /**
     * Sizes form the first level and colors the second, and a level with nothing selected is
     * skipped. With neither selected the result is empty, so no SKU rows appear.
     */
    private List<Sku> generateSkuFromSelection() {

        List<Sku> skuList = new ArrayList<Sku>();

        List<Selection> selections = new ArrayList<Selection>();
        if (!mProductSizeAdapter.getSelection().isEmpty()) {
            selections.add(new Selection(mProductSizeAdapter.getAttributeKey(), mProductSizeAdapter.getSelection()));
        }

        if (!mProductColorAdapter.getSelection().isEmpty()) {
            selections.add(new Selection(mProductColorAdapter.getAttributeKey(), mProductColorAdapter.getSelection()));
        }

        generateSku(selections, 0, new ArrayList<Value>(), skuList);

        return skuList;
    }

    /**
     * Builds the cartesian product depth first. Each value at this depth is put in front of the
     * values chosen at shallower depths, and a Sku is created at the last level. Sizes S and M
     * with colors Red and Blue give S-Red, S-Blue, M-Red, M-Blue, each stored as [color, size].
     */
    private void generateSku(List<Selection> selections, int depth, List<Value> current, List<Sku> result) {

        if (!selections.isEmpty()) {
            Selection selection = selections.get(depth);
            for (AttributeValue value : selection.mSelection) {
                List<Value> innerCurrentValue = new ArrayList<Value>();
                Value valueInstance = value.getValueInstance();
                // Each value carries its attribute key so the server can tell which attribute it
                // belongs to.
                valueInstance.setKey(selection.mAttributeKey);
                innerCurrentValue.add(valueInstance);

                if (current != null && !current.isEmpty()) {
                    innerCurrentValue.addAll(current);
                }

                if (depth + 1 < selections.size()) {
                    generateSku(selections, depth + 1, innerCurrentValue, result);
                } else {

                    result.add(new Sku(mSimpleProduct.hashCode(), innerCurrentValue.toArray(new Value[innerCurrentValue.size()])));
                }
            }
        }
    }

    /**
     * Maps each selected SKU by its name: the name typed in the adapter, or else the generated
     * one. A second SKU with the same name throws, which onSubmitClick reports as
     * IDENTICAL_SKU_ERROR. It also folds the adapter's edit flag into mDataChanged, so renaming
     * alone causes a send.
     */
    private HashMap<String, Sku> bindSkuNames(List<Sku> skuList) throws Exception {

        HashMap<String, Sku> skuHashMap = new HashMap<String, Sku>();
        mDataChanged = mDataChanged || mProductSkuAdapter.isChanged();

        for (Sku sku : skuList) {

            String name = selectName(mProductSkuAdapter.getName(sku), sku.getGeneratedName());

            if (skuHashMap.get(name) != null) {

                throw new Exception("IDENTICAL vendor codes");
            }

            skuHashMap.put(name, sku);
        }

        return skuHashMap;
    }

    /**
     * Uses the adapter's name unless Utils.isEmpty reports it empty, in which case the generated
     * name is used.
     */
    private String selectName(String s, String generatedName) {

        return !Utils.isEmpty(s) ? s : generatedName;
    }

    /**
     * Opens the category list on top of this screen with this fragment as its target. The chosen
     * id and title come back through onActivityResult with REQUEST_CODE.
     */
    private void selectCategory() {

        hideKeyboard();
        Fragment fragment = CategoryFragment.newInstance(CategoryStorage.getCategories());
        fragment.setTargetFragment(this, REQUEST_CODE);

        getFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(CategoryFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Both picture lists are saved as JSON and read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mPictureList", Json.toJson(mPictureList));
        outState.putString("mPicturePreviewList", Json.toJson(mPicturePreviewList));
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles two kinds of result. A picked image is shown in the crop dialog, after write storage
     * permission is granted if it was missing. A category result carries the id and title extras,
     * and -1 leaves the current category and attributes unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tracer.print();
        final Uri uri = ImagePickHelper.handle(requestCode, resultCode, data);
        if (uri != null) {
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCropDialog(uri);
            } else {
                PermissionRequest.getPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionRequest.Response() {

                            @Override
                            public void permissionGranted() {
                                showCropDialog(uri);
                            }

                            @Override
                            public void permissionDenied() {}
                        });
            }
        }
        if (requestCode == REQUEST_CODE) {
            int categoryId = data.getIntExtra(ARG_CATEGORY_ID, -1);
            String categoryTitle = data.getStringExtra(ARG_CATEGORY_TITLE);
            if (categoryId != -1) {
                mSimpleProduct.setCategoryId(categoryId);
                categoryEditText.setText(categoryTitle);
                updateAttributes();
            }
        }
    }

    /**
     * Only the uri of the cropped file is used; the bitmap and the rectangle are ignored.
     */
    private void showCropDialog(final Uri uri) {
        CroppingDialog cropImageDialog = CroppingDialog.newInstance(uri);
        cropImageDialog.setOnCropImageListener(new CroppingDialog.OnCropImageListener() {

            @Override
            public void onCrop(Bitmap cropedBitmap, RectF rect, Uri fileUri) {
                addPicture(fileUri);
            }
        }, ViewHelper.getDisplayWidth());
        cropImageDialog.show(getFragmentManager());
    }

    /**
     * Puts the new picture just before the upload tile in the strip list and at the end of the
     * pager list, after removing the placeholder, so both lists give it the same index. With two
     * pictures, the strip list has three items, so the new picture goes to index 2 in both lists.
     */
    private void addPicture(final Uri uri) {
        final int position = mPicturePreviewList.size() - 1;

        mPictureList.remove(mAddPicture);
        controls.setOnClickListener(null);
        controls.setClickable(false);

        final Picture picture = new PictureInfo(uri);
        mPictureList.add(picture);
        mPicturePreviewList.add(position, picture);
        mImageAdapter.notifyPictureAdded(position);
        mImagePagerAdapter.notifyDataSetChanged();
        imageViewPager.setCurrentItem(position);
        updateControls(position);
        updateAddPictureButton();

        imagesRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                imagesRecyclerView.smoothScrollToPosition(mPicturePreviewList.size()  - 1);
                Tracer.print("Scrolled to: " + (mPicturePreviewList.size()  - 1));
            }
        });

        // The counter is raised before the upload starts, so a submit during the upload is
        // refused.
        mLoading++;

        Corretto.sendAsync(new UploadImageRequest(uri, ImageType.ADV), new BaseCallback() {

            @Override
            public void onSuccess(Object response) {
                ImageIdResponse imageResponse = (ImageIdResponse) response;
                IdealityUtils.saveImage(imageResponse.getId(), uri);
                picture.setImageId(imageResponse.getId());

                // The counter change and list edits are posted to the main looper, where the UI
                // code that reads them runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        mLoading--;
                        if (mLoading == 0) {
                            // Image ids are copied only once the last pending upload has finished.
                            // onSubmitClick copies them again before sending.
                            mSimpleProduct.setImageIds(mPictureList);
                        }
                        mImageAdapter.notifyPictureLoaded(picture);
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                // The index is read before removal so the strip can be told which position went
                // away.
                final int position = mPictureList.indexOf(picture);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        mLoading--;
                        if (mLoading == 0) {
                            mSimpleProduct.setImageIds(mPictureList);
                        }
                        mPictureList.remove(picture);
                        mPicturePreviewList.remove(picture);
                        mImageAdapter.notifyItemRemoved(position);
                        if (mPictureList.isEmpty()) {
                            mPictureList.add(mAddPicture);
                            controls.setOnClickListener(mOnAddClickListener);
                        }
                        mImagePagerAdapter.notifyDataSetChanged();
                        updateControls(imageViewPager.getCurrentItem());
                        updateAddPictureButton();
                    }
                });
            }
        });
    }

    /**
     * Keeps the upload tile in step with the cap. It is removed once 25 pictures exist and
     * appended again at the end when the count drops below.
     */
    private void updateAddPictureButton() {
        if (mPictureList.size() >= MAX_PICTURE_COUNT && mPicturePreviewList.contains(mAddPicturePreview)) {
            int position = mPicturePreviewList.indexOf(mAddPicturePreview);
            mPicturePreviewList.remove(mAddPicturePreview);
            mImageAdapter.notifyItemRemoved(position);
        } else if (mPictureList.size() < MAX_PICTURE_COUNT && !mPicturePreviewList.contains(mAddPicturePreview)) {
            int position = mPicturePreviewList.size();
            mPicturePreviewList.add(mAddPicturePreview);
            mImageAdapter.notifyItemInserted(position);
        }
    }

    /**
     * Checks in a fixed order and stops at the first problem: pending uploads, pictures, title,
     * description, category and price. Each problem shows a toast and, where a field is involved,
     * opens the keyboard on it or scrolls to the pictures.
     */
    private boolean checkFieldsFilled() {

        boolean result = false;

        if (mLoading > 0) {
            AlertHelper.toast(R.string.msg_wait_for_send_images);
        } else if (mPictureList == null || mPictureList.isEmpty() || mPictureList.contains(mAddPicture)) {
            AlertHelper.toast(R.string.msg_need_to_select_photo);
            mainScrollView.scrollTo(0, 0);
        } else if (mSimpleProduct.getTitle() == null || mSimpleProduct.getTitle().trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_header);
            KeyboardHelper.showKeyboard(titleEditText);
        } else if (mSimpleProduct.getDescription() == null || mSimpleProduct.getDescription().trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_description);
            KeyboardHelper.showKeyboard(descriptionEditText);
        } else if (mSimpleProduct.getCategoryId() == null) {
            AlertHelper.toast(R.string.choose_category);
        } else if (mSimpleProduct.getCost() == null) {
            AlertHelper.toast(R.string.enter_price);
            KeyboardHelper.showKeyboard(priceEditText);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The button stays disabled while the request is running, so a second tap cannot send the
     * product twice. Every outcome, including a failed validation, turns it back on.
     */
    void onSubmitClick() {

        submitButton.setEnabled(false);

        if (!checkFieldsFilled()) {

            submitButton.setEnabled(true);
            return;
        }

        // Image ids are taken from the final pager list, after any reordering and removal.
        mSimpleProduct.setImageIds(mPictureList);

        Corretto.send(new AddUpdateProductRequest(mSimpleProduct), new UiCallback<ProductCardResponse>() {

            @Override
            public void onSuccessMainThread(final ProductCardResponse response) {

                submitButton.setEnabled(true);

                // mProduct is null only when adding, so the counter grows once per created
                // product. The new product's id is kept, so a second submit after a failed SKU
                // step updates it instead of creating another.
                if (mProduct == null && mSimpleProduct.getId() == null) {
                    CountersStorage.PRODUCT_COUNT.add(1);
                }
                mSimpleProduct.setId(response.getId());

                // Names are bound before mDataChanged is checked, because bindSkuNames can set
                // that flag.
                List<Sku> skuList = mProductSkuAdapter.getSelection();

                try {

                    HashMap<String, Sku> namedSkus = bindSkuNames(skuList);

                    // When neither the selection nor any name changed, the SKU request is skipped
                    // and the screen closes.
                    if (!mDataChanged) {

                        showOnUpdateNotification(response, NOT_SET);
                        return;
                    }

                    // The SKU set is sent for the saved product's id. A server error and a network
                    // error both end as ERROR_SET, which keeps the screen open.
                    Corretto.send(new SetProductSkuRequest(response.getId(), namedSkus), new UiCallback() {

                        @Override
                        public void onSuccessMainThread(Object r) {
                            showOnUpdateNotification(response, SET);
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse errorResponse) {
                            showOnUpdateNotification(response, ERROR_SET);
                        }

                        @Override
                        public void onNetworkErrorMainThread() {
                            showOnUpdateNotification(response, ERROR_SET);
                        }
                    });

                } catch (Exception e) {

                    // Reached when bindSkuNames finds two SKUs with the same name; the product
                    // itself is already saved at this point.
                    showOnUpdateNotification(response, IDENTICAL_SKU_ERROR);
                }
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {

                submitButton.setEnabled(true);

                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {

                submitButton.setEnabled(true);

                AlertHelper.noNetworkToast();
            }
        });
    }

    public void hideKeyboard() {
        KeyboardHelper.hideKeyboard(ViewHelper.getRootView(getActivity()));
    }

    /**
     * Forwards the answer to PermissionRequest, so the Response registered in onActivityResult is
     * called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
