/*
 * Exercises ProductSizeAdapter in both selection modes. Single selection replaces the previous
 * choice, won't empty itself with unselect disabled, and ignores values outside the filter. Multi
 * selection accumulates, and the flags of setData decide whether a new list keeps or selects
 * items.
 */
package com.gartefen.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartefen.main.model.Attribute.AttributeValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The selection rules that the product page's colour, size and SKU choices rest on. */
@RunWith(RobolectricTestRunner.class)
public class SelectionAdapterTest {

    /**
     * The values are fields, so each test passes the same instances to the adapter and to its
     * assertions.
     */
    private final AttributeValue mS = new AttributeValue("S", "S");
    private final AttributeValue mM = new AttributeValue("M", "M");
    private final AttributeValue mL = new AttributeValue("L", "L");

    @Test
    public void singleSelectionReplacesAndFilteredItemsCantBeTapped() {
        ProductSizeAdapter adapter = new ProductSizeAdapter(Arrays.asList(mS, mM, mL));
        adapter.setUnselectEnabled(false);
        adapter.select(mS);
        adapter.select(mM);
        assertEquals(Collections.singletonList(mM), adapter.getSelection());
        adapter.select(mM);
        assertEquals("a tap can't leave the selection empty", Collections.singletonList(mM), adapter.getSelection());

        // After filtering to S and M, L is still in the data but a select call on it changes
        // nothing.
        adapter.filter(Arrays.asList(mS, mM));
        adapter.select(mL);
        assertFalse(adapter.isSelected(mL));
    }

    @Test
    public void multiSelectionAndNewDataKeepOrSelect() {
        ProductSizeAdapter adapter = new ProductSizeAdapter(Arrays.asList(mS, mM));
        adapter.setMultiSelectionMode(true);
        adapter.select(mS);
        adapter.select(mM);
        assertEquals(2, adapter.getSelection().size());

        List<AttributeValue> next = Arrays.asList(mM, mL);
        // The flags combine by bitwise OR: KEEP_SELECTION keeps M, which is in both lists,
        // SELECT_NEW adds L, which is new, and S drops out because it left the data.
        adapter.setData(next, SelectionAdapter.KEEP_SELECTION | SelectionAdapter.SELECT_NEW);
        assertEquals(Arrays.asList(mM, mL), adapter.getSelection());
        // Without flags the same list clears the selection, even for values that are still
        // present.
        adapter.setData(next);
        assertTrue(adapter.getSelection().isEmpty());
    }
}
