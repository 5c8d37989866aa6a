/*
 * Maps the app's two binding layouts to their generated binding classes, and binding ids to
 * variable names. getDataBinder picks the binding class by layout id, getLayoutId turns a root
 * view's "layout/<name>_0" tag into that id, and convertBrIdToString reads a fixed name table.
 */
package android.databinding;

import com.gartefen.main.R;
import com.gartefen.main.databinding.FeedProductItemBinding;
import com.gartefen.main.databinding.FragmentNewFeedBinding;

/**
 * Maps the app's binding layouts to their binding classes, as DataBindingUtil expects.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Any layout id other than the two gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        if (layoutId == R.layout.fragment_new_feed) {
            return FragmentNewFeedBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.feed_product_item) {
            return FeedProductItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Neither layout has a merge root, so there is nothing to bind over several views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    /**
     * A null or unmatched tag gives 0, which Android never uses as a resource id.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if (tag.equals("layout/fragment_new_feed_0")) {
            return R.layout.fragment_new_feed;
        }
        if (tag.equals("layout/feed_product_item_0")) {
            return R.layout.feed_product_item;
        }
        return 0;
    }

    /**
     * The id is an index into sKeys, so 0 gives "_all" and 4 gives "product". A negative or
     * too-large id gives null instead of throwing.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        /**
         * A name's position in this array is the id that convertBrIdToString takes.
         */
        static String[] sKeys = new String[]{
                "_all",
                "empty",
                "loading",
                "noNetwork",
                "product",
                "viewModel"};
    }
}
