/*
 * Read helpers over the category list kept in Data under CATEGORIES: lookups by id and by title,
 * leaf checks and a flattened list. getCategories returns an empty list when nothing is stored, so
 * the other methods can iterate without a null check. getPrefs names a preferences file after the
 * class, though the static methods here read only from Data.
 */
package com.gartefen.main.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.main.App;
import com.gartefen.main.model.Category;
import com.gartefen.main.util.library.Storage;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.log.Tracer;

public class CategoryStorage extends Storage {

    @Override
    public SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public static List<Category> getCategories() {
        List<Category> list = Data.get(Path.CATEGORIES);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Adds the top-level categories, then the direct children of each non-leaf one; deeper levels
     * are not walked here.
     */
    public static List<Category> getAllCategories() {
        List<Category> all = new ArrayList<>();
        all.addAll(getCategories());

        for (Category cat : getCategories()) {
            if (!cat.isLeaf()) {
                all.addAll(cat.getChildList());
            }
        }
        return all;
    }

    /**
     * An unknown id gives false, the same as a category that is not a leaf.
     */
    public static boolean isLeaf(int id) {
        Category category = findCategoryById(id);
        return category != null && category.isLeaf();
    }

    public static Category findCategoryById(int id) {
        return Category.find(id, getCategories());
    }

    public static Category findCategoryById(int id, List<Category> container) {
        return Category.find(id, container);
    }

    /**
     * Returns the first category whose trimmed title matches titleLocal ignoring case. titleLocal
     * itself is not trimmed, and no match gives null.
     */
    public static Category getCategory(String titleLocal) {
        List<Category> list = getCategories();
        if (list != null) {
            for (Category category : list) {
                if (category.getTitle().trim().equalsIgnoreCase(titleLocal)) {
                    return category;
                }
            }
        }
        return null;
    }

    public static void clear() {
        Data.remove(Path.CATEGORIES);
        Tracer.print();
    }

}
