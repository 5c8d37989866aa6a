package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SelectionFeedFragment;
import com.gartefen.main.model.response.Selection;
import com.gartefen.main.util.library.Json;

import xyz.truenight.utils.Utils;

/**
 * Shows one selection feed, identified either by a tag or by a serialized Selection.
 */
public class SelectionActivity extends AppCompatActivity {

    private static final String ARG_SELECTION = "selection";
    private static final String ARG_SELECTION_TAG = "selectionTag";

    /**
     * One of two entry points: a full selection as JSON here, or just a tag below.
     */
    public static Intent buildIntent(Context context, Selection selection) {
        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putExtra(ARG_SELECTION, Json.toJson(selection));
        return intent;
    }

    public static Intent buildIntent(Context context, String selectionTag) {
        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putExtra(ARG_SELECTION_TAG, selectionTag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        String selectionTag = getIntent().getStringExtra(ARG_SELECTION_TAG);
        // Parsed on every launch, even when a tag is present and the result goes unused.
        Selection selection = Json.fromJson(getIntent().getStringExtra(ARG_SELECTION), Selection.class);

        // A non-empty tag wins; otherwise the fragment gets the parsed selection.
        if (!Utils.isEmpty(selectionTag)) {
            SelectionFeedFragment.newInstance(selectionTag).replace(this, R.id.container);
        } else {
            SelectionFeedFragment.newInstance(selection).replace(this, R.id.container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
