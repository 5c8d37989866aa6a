/*
 * Gson model of a review or opinion about an entity, with rating, author, timestamps, text,
 * pictures and votes. The two-argument constructor starts a new review for an entity. Setters then
 * fill in text, rating and pictures, and the entity type and id yield its route.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Review {

    @SerializedName("id")
    private String mId;
    @SerializedName("entityId")
    private String mEntityId;
    @SerializedName("entityType")
    private ObjectOfReview.Type mEntityType;
    @SerializedName("type")
    private Type mType;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("creatorId")
    private String mCreatorId;
    @SerializedName("creatorType")
    private CreatorType mCreatorType;
    @SerializedName("createdAt")
    private long mCreatedAt;
    @SerializedName("updatedAt")
    private long mUpdatedAt;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("body")
    private String mBody;
    @SerializedName("pics")
    private List<PictureInfo> mPics;
    @SerializedName("comments")
    private Map mComments;
    @SerializedName("votesYes")
    private int mVotesYes;
    @SerializedName("votesNo")
    private int mVotesNo;
    @SerializedName("myVote")
    private boolean mMyVote;

    public String getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public float getRating() {
        return mRating;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public ObjectOfReview.Type getEntityType() {
        return mEntityType;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public CreatorType getCreatorType() {
        return mCreatorType;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public List<PictureInfo> getPics() {
        return mPics;
    }

    public Object getComments() {
        return mComments;
    }

    public int getVotesYes() {
        return mVotesYes;
    }

    public int getVotesNo() {
        return mVotesNo;
    }

    public boolean isMyVote() {
        return mMyVote;
    }

    /**
     * Combines the entity type's path with a path made from the entity id; throws
     * NullPointerException if the entity type is unset.
     */
    public List<Route> getEntityFullPath() {
        return Route.route(mEntityType.getPath(), Path.id(mEntityId));
    }

    /**
     * A review built here always has type REVIEW; its id, creator and timestamps stay unset.
     */
    public Review(String entityId, ObjectOfReview.Type entityType) {
        mEntityId = entityId;
        mEntityType = entityType;
        mType = Type.REVIEW;
    }

    public Route getEntityPath() {
        return mEntityType.getPath();
    }

    /**
     * Returns the same route as getEntityPath.
     */
    public Route getPath() {
        return mEntityType.getPath();
    }

    /**
     * Replaces any existing pictures. Only PictureInfo instances with a non-null image id are
     * kept, so pictures that still lack an id are dropped. A null list throws.
     */
    public void setImageIds(List<Picture> imageList) {
        initPics();
        for (Picture picture : imageList) {
            if (picture.getImageId() != null && picture instanceof PictureInfo)
                mPics.add((PictureInfo) picture);
        }
    }

    /**
     * Reuses the existing list when there is one, clearing it in place, so a list obtained earlier
     * from getPics sees the change.
     */
    public void initPics() {
        if (mPics == null) mPics = new ArrayList<>();
        else mPics.clear();
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Also overwrites the title with a label chosen from the rating, so any title set before this
     * call is lost.
     */
    public void setRating(float rating) {
        mRating = rating;
        mTitle = ratingKey(rating);
    }

    /**
     * Rounds to the nearest whole number: 4.5 rounds to 5 and picks the fifth label, while 0.4
     * rounds to 0 and falls to the default label.
     */
    private String ratingKey(float rating) {
        String key;
        switch (Math.round(rating)) {
            case 1:
                key = "Ужасно";
                break;
            case 2:
                key = "Плохо";
                break;
            case 3:
                key = "Средне";
                break;
            case 4:
                key = "Хорошо";
                break;
            case 5:
                key = "Отлично";
                break;
            default:
                key = "Без рэйтинга";
                break;

        }
        return key;
    }

    public static enum Type {
        REVIEW, OPINION
    }

    public static enum CreatorType {
        USER, SHOP
    }
}
