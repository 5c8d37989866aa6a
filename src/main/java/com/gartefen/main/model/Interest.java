/*
 * Gson model of an interest with localized names, categories, a gender and image references.
 * getTitle chooses one of the three names by the default locale's language. Equality and hashing
 * use only the id.
 */
package com.gartefen.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import xyz.truenight.utils.Utils;

public class Interest {
    @SerializedName("id")
    private UUID mId;

    @SerializedName("nameRu")
    private String mTitleRu;
    @SerializedName("nameCn")
    private String mTitleCh;
    @SerializedName("nameEn")
    private String mTitleEn;

    @SerializedName("categories")
    private Set<Integer> categories;

    @SerializedName("sex")
    private Gender mGender;

    @SerializedName("image")
    private UUID image;

    @SerializedName("imageUrls")
    private List<String> imageUrls;

    public UUID getId() {
        return mId;
    }

    public Gender getGender() {
        return mGender;
    }

    public UUID getImageId() {
        return image;
    }

    public String getTitle() {
        String returns;
        // "ru" picks nameRu, and the language of Locale.CHINA ("zh") picks nameCn; zh_TW also
        // matches because only the language is compared. Any other language falls back to nameEn.
        Locale locale = Locale.getDefault();
        if (TextUtils.equals(locale.getLanguage(), "ru")) {
            returns = mTitleRu;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.CHINA.getLanguage())) {
            returns = mTitleCh;
        } else {
            returns = mTitleEn;
        }
        return returns;
    }

    public Set<Integer> getCategories() {
        return categories;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Interest && Utils.equal(mId, ((Interest) o).mId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals comparing ids alone.
        return mId != null ? mId.hashCode() : 0;
    }
}
