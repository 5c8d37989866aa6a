/*
 * Drives a ReviewsAdapter through list and grid layouts to pin down its position arithmetic: the
 * header takes one position, and a grid with a sticky header shifts the items by two, leaving
 * position 1 without an item.
 */
package com.gartefen.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Where the header and the grid's sticky slot put the feed items, which the review lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class GenericFeedAdapterTest {

    @Test
    public void headerAndStickySlotShiftTheItems() {
        ReviewsAdapter adapter = new ReviewsAdapter(null);
        Review first = new Review("p1", ObjectOfReview.Type.ADV);
        Review second = new Review("p2", ObjectOfReview.Type.ADV);
        adapter.setData(Arrays.asList(first, second));
        adapter.setHeader(new View(RuntimeEnvironment.getApplication()));
        // Two reviews plus the header give three positions, and the first review moves from
        // position 0 to 1.
        assertEquals(3, adapter.getItemCount());
        assertSame(first, adapter.getItemAt(1));

        adapter.setLayoutType(GenericFeedAdapter.TYPE_GRID);
        adapter.setStickyHeader(true);
        // With offset 2, the second review, index 1 in the data, lands at 1 + 2 = 3.
        assertEquals(2, adapter.getItemOffset());
        assertSame(second, adapter.getItemAt(3));
        assertNull(adapter.getItemAt(1));

        adapter.setData(Collections.<Review>emptyList());
        // An empty list drops the header as well, so the count is zero rather than one until
        // setAlwaysShowHeader brings the lone header back.
        assertEquals("no items, no header unless always shown", 0, adapter.getItemCount());
        adapter.setAlwaysShowHeader(true);
        assertEquals(1, adapter.getItemCount());
    }
}
