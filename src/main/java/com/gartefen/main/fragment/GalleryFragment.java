/*
 * Shows a full-screen picture gallery inside a sliding panel. It combines a ViewPager of zoomable
 * images, a horizontal strip of page previews and a "current of total" counter, all kept in step.
 * The picture list travels in the fragment arguments as a JSON string and is parsed back in
 * onCreate, before the views are built. Expanding the panel fades the content in; collapsing it
 * pops the back stack, and tapping an image triggers that collapse. While attached, the window is
 * made fullscreen on KitKat and later unless it already was, and onDetach undoes only what
 * onAttach added.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.adapter.ImagePagerAdapter;
import com.gartefen.main.adapter.PagePreviewAdapter;
import com.gartefen.main.model.Picture;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;

import java.util.List;

import xyz.truenight.utils.log.Log;

public class GalleryFragment extends Fragment {
    private static final String TAG = GalleryFragment.class.getSimpleName();

    private static final String ARG_PICTURE_LIST = "arg_picture_list";
    private static final String ARG_POSITION = "arg_position";

    /**
     * Parsed from the arguments in onCreate; stays null if the fragment was created without
     * arguments.
     */
    private List<Picture> mPictureList;
    /**
     * Index of the page shown first; 0 when none was supplied.
     */
    private int mPosition;
    /**
     * Optional outside listener that receives every page event the pager reports; null means there
     * is none.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Records whether the window was already fullscreen before attaching, so onDetach clears the
     * flag only when this fragment set it.
     */
    private boolean mAlreadyFullscreen = false;

    /**
     * No start position is stored, so this gallery opens on the first picture.
     */
    public static GalleryFragment newInstance(List<Picture> pictureList) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // The list is stored as a JSON string under ARG_PICTURE_LIST, serialized with the same
        // List<Picture> type that onCreate uses to parse it back.
        args.putString(ARG_PICTURE_LIST, Json.toJson(pictureList,
                        new TypeToken<List<Picture>>() {
                        }.getType(), Picture.class
                )
        );
        fragment.setArguments(args);
        return fragment;
    }

    public static GalleryFragment newInstance(List<? extends Picture> pictureList, int start) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PICTURE_LIST, Json.toJson(pictureList,
                        new TypeToken<List<Picture>>() {
                        }.getType(), Picture.class
                )
        );
        args.putInt(ARG_POSITION, start);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String pictureListJson = getArguments().getString(ARG_PICTURE_LIST);
            mPictureList = Json.fromJson(pictureListJson,
                    new TypeToken<List<Picture>>() {
                    }.getType(), Picture.class
            );
            // Defaults to 0, the first page, when the one-argument factory was used.
            mPosition = getArguments().getInt(ARG_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        final SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.slidingLayout);
        final View content = rootView.findViewById(R.id.content);

        final ViewPager imageViewPager = (ViewPager) rootView.findViewById(R.id.imageViewPager);
        imageViewPager.setPageMargin(getActivity().getResources().getDimensionPixelOffset(R.dimen.page_margin));
        final RecyclerView pageRecyclerView = (RecyclerView) rootView.findViewById(R.id.pagesRecyclerView);
        final TextView currentPositionTextView = (TextView) rootView.findViewById(R.id.currentPositionTextView);

        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the content fades
                // in as the panel opens and fades out as it closes.
                content.setAlpha(slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                try {
                    // Collapsing the panel closes the gallery; any exception from popping the back
                    // stack is logged rather than rethrown.
                    getFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    Log.e(TAG, "back", e);
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click");

                // Tapping an image collapses the panel, which then closes the gallery through
                // onPanelCollapsed.
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        };
        final ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(R.layout.image_pager_item_zoom, mPictureList,
                true, onClickListener);
        imageViewPager.setAdapter(imagePagerAdapter);

        pageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        PagePreviewAdapter pageAdapter = new PagePreviewAdapter(mPictureList);
        pageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a preview moves the pager to that page, and onPageSelected then
                // updates the counter and the strip.
                imageViewPager.setCurrentItem(position);
                Log.d(TAG, "Clicked page: " + position);
            }
        });
        pageRecyclerView.setAdapter(pageAdapter);

        // The counter starts at page 1; for example, five pictures pass 1 and 5 to the "of"
        // string.
        currentPositionTextView.setText(App.getInstance().getString(R.string.of, 1, imagePagerAdapter.getCount()));

        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so index 2 of five pictures is shown as 3 and 5.
                currentPositionTextView.setText(App.getInstance().getString(R.string.of,
                        position + 1, imagePagerAdapter.getCount()));

                pageRecyclerView.smoothScrollToPosition(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Set after the listener is added, so a start position other than 0 also updates the
        // counter and preview strip through onPageSelected.
        if (mPosition >= 0) {
            imageViewPager.setCurrentItem(mPosition);
        }
        // Expansion is posted to the main thread's queue, so it runs only after onCreateView has
        // returned the view and the view has been attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity != null) {
            // Fullscreen is added only on KitKat and later, and only if the window did not already
            // have the flag.
            mAlreadyFullscreen = ViewHelper.isFlagExists(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mAlreadyFullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mAlreadyFullscreen) {
            // Uses the same condition as onAttach, so a window that was fullscreen before the
            // gallery opened keeps the flag.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * May be set at any time, because each pager event checks for null before forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }
}
