/*
 * Checks the app's layouts under the app theme, with two tests. The first reflects over R.layout,
 * inflates every layout not skipped by name prefix, and gathers failures so one run reports them
 * all. The second pairs activity and fragment classes with their layouts, inflates each one, and
 * lets ButterKnife bind a fresh instance to it. A missing view or a view of the wrong type then
 * fails the test. Both tests put the failure list in the assertion message.
 */
package com.gartefen.main.res;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gartefen.main.R;
import com.gartefen.main.activity.MyReviewFeedActivity;
import com.gartefen.main.fragment.AddAddressFragment;
import com.gartefen.main.fragment.ChangeBirthdayFragment;
import com.gartefen.main.fragment.ChangeGenderFragment;
import com.gartefen.main.fragment.FilterFeedFragment;
import com.gartefen.main.fragment.MyReviewsFragment;
import com.gartefen.main.fragment.NewMainFragment;
import com.gartefen.main.fragment.ProductFragment;
import com.gartefen.main.fragment.ProductManageFragment;
import com.gartefen.main.fragment.ProductsForReviewFragment;
import com.gartefen.main.fragment.ReviewFragment;
import com.gartefen.main.fragment.ReviewsFragment;
import com.gartefen.main.fragment.SelectColorFragment;
import com.gartefen.main.fragment.SelectSizeFragment;
import com.gartefen.main.fragment.SelectionFeedFragment;
import com.gartefen.main.fragment.ShopFragment;
import com.gartefen.main.fragment.ShopsForReviewFragment;
import com.gartefen.main.fragment.SortFeedFragment;

import org.junit.Test;
import butterknife.ButterKnife;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates with the app's theme and holds the views its code binds. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        // Wrapping the application in AppTheme lets the theme attributes the layouts reference
        // resolve as they would on the app's screens.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        int count = 0;
        // Every public field of the generated R.layout class is a static int resource id, so
        // getInt(null) reads it without an instance.
        for (Field field : R.layout.class.getFields()) {
            // Layouts with these prefixes come from the support and material libraries, not the
            // app, and are skipped.
            if (!field.getName().startsWith("abc_") && !field.getName().startsWith("design_")
                    && !field.getName().startsWith("notification_") && !field.getName().startsWith("support_")
                    && !field.getName().startsWith("select_dialog") && !field.getName().startsWith("mtrl_")) {
                // Only the layouts that are actually tried are counted, for the lower bound
                // checked at the end.
                count++;
                try {
                    // Each layout is attached to its own new FrameLayout, so its root gets a
                    // parent for its layout parameters and no two layouts share a parent.
                    inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                } catch (RuntimeException e) {
                    // InflateException is a RuntimeException, so a broken layout is recorded with
                    // its name and the scan goes on.
                    failed.add(field.getName() + ": " + e);
                }
            }
        }
        // Besides having no failures, more than 140 layouts must have been tried, so a scan that
        // found few fields cannot pass without testing anything.
        assertTrue(failed.toString(), failed.isEmpty() && count > 140);
    }

    @Test
    public void boundScreensFindTheirViewsOfTheirTypes() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Each row holds a screen class and its layout id. ProductsForReviewFragment and
        // ShopsForReviewFragment share fragment_objects_for_review, so that layout must hold the
        // views both of them bind.
        Object[][] screens = {
                {MyReviewFeedActivity.class, R.layout.activity_my_review_feed},
                {AddAddressFragment.class, R.layout.fragment_add_delivery_address},
                {ChangeBirthdayFragment.class, R.layout.fragment_change_birthday},
                {ChangeGenderFragment.class, R.layout.fragment_change_gender},
                {FilterFeedFragment.class, R.layout.fragment_filter_feed},
                {MyReviewsFragment.class, R.layout.fragment_review_object},
                {NewMainFragment.class, R.layout.fragment_main_drawer},
                {ProductFragment.class, R.layout.fragment_product},
                {ProductManageFragment.class, R.layout.fragment_product_manage},
                {ProductsForReviewFragment.class, R.layout.fragment_objects_for_review},
                {ReviewFragment.class, R.layout.fragment_review},
                {ReviewsFragment.class, R.layout.fragment_reviews},
                {SelectColorFragment.class, R.layout.fragment_select_color},
                {SelectSizeFragment.class, R.layout.fragment_select_size},
                {SelectionFeedFragment.class, R.layout.fragment_selection},
                {ShopFragment.class, R.layout.fragment_shop},
                {ShopsForReviewFragment.class, R.layout.fragment_objects_for_review},
                {SortFeedFragment.class, R.layout.fragment_sort_feed},
        };
        List<String> failed = new ArrayList<>();
        for (Object[] screen : screens) {
            Class<?> type = (Class<?>) screen[0];
            // Inflation sits outside the try, so a layout that fails to inflate ends the test at
            // once instead of being collected. Checked reflection errors from creating the
            // instance also escape through throws Exception.
            View root = LayoutInflater.from(context).inflate((Integer) screen[1], new FrameLayout(context), true);
            try {
                // The ButterKnife binding throws when a required view is missing or of another type.
                ButterKnife.bind(type.getDeclaredConstructor().newInstance(), root);
            } catch (RuntimeException e) {
                // Recording the simple class name with the binding message shows which screen
                // lacks which view.
                failed.add(type.getSimpleName() + ": " + e.getMessage());
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
