/*
 * Chat message stored in the ORMLite messages table and also read from JSON by Gson. Messages come
 * from the server or from the five-argument constructor, which marks them pending and gives any
 * attached image an id built from NEW_IMAGE and the creation time. It implements Picture, so image
 * code can set the image id, URLs, URI and a transient loading code. getType classifies a message
 * relative to a given contact, equals and hashCode compare content rather than the database id,
 * and compareTo orders by creation time.
 */
package com.gartefen.main.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import xyz.truenight.latte.UnorderedCollection;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;

/**
 * Persistent chat message
 * <p/>
 * (`_id`,`adv`,`img_urls`,`delivery`,`realSender`,`created`,`receiver`,`sender`,`text`,`img_uri`,`img`,`status`)
 */
@DatabaseTable(tableName = "messages")
public class Message implements Picture, Serializable, Comparable<Message> {
    /**
     * Prefix for image ids of locally created messages; the local constructor appends the creation
     * time.
     */
    public static final transient String NEW_IMAGE = "#new";
    /**
     * all messages from outbox
     */
    public static final transient int TYPE_OUTGOING = 2;
    /**
     * all messages from inbox
     */
    public static final transient int TYPE_INCOMING = 1;
    /**
     * divider NEW for notification at chat
     */
    public static final transient int TYPE_DIVIDER_NEW = 3;
    /**
     * pending at client
     */
    public static final transient int STATUS_PENDING = 1;
    /**
     * get from server
     */
    public static final transient int STATUS_SENT = 2;
    /**
     * not send. dont display in interface
     */
    public static final transient int STATUS_NOT_SENT = 3;
    /**
     * NOT read
     */
    public static final transient int STATUS_NEW = 4;
    /**
     * read
     */
    public static final transient int STATUS_READ = 5;

    /**
     * ORMLite generates this key on insert; Gson does not map it, and equals ignores it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mId;

    /**
     * foreignAutoRefresh loads the chat row along with the message; transient keeps it out of Java
     * serialization and Gson.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private transient Chat mChat;

    @SerializedName("adv")
    @DatabaseField(columnName = "adv")
    private String mAdvId;

    /**
     * Stored as a serialized blob, so the field uses the concrete, serializable ArrayList type.
     */
    @SerializedName("img_urls")
    @DatabaseField(columnName = "img_urls", dataType = DataType.SERIALIZABLE)
    @UnorderedCollection
    private ArrayList<String> mImageUrls;

    @SerializedName("delivery")
    @DatabaseField(columnName = "delivery")
    private String mOrderId;

    @SerializedName("realSender")
    @DatabaseField(columnName = "realSender", dataType = DataType.SERIALIZABLE)
    private RealSender mRealSender;

    @SerializedName("created")
    @DatabaseField(columnName = "created")
    private long mCreated;

    @SerializedName("receiver")
    @DatabaseField(columnName = "receiver")
    private String mReceiver;

    @SerializedName("sender")
    @DatabaseField(columnName = "sender")
    private String mSender;

    @SerializedName("text")
    @DatabaseField(columnName = "text")
    private String mText;

    @SerializedName("img_uri")
    @DatabaseField(columnName = "img_uri")
    private String mImageUri;

    @SerializedName("img")
    @DatabaseField(columnName = "img")
    private String mImage;

    @SerializedName("status")
    @DatabaseField(columnName = "status")
    private int mStatus;

    /**
     * Transient loading code set through setLoading and never persisted.
     */
    private transient int mLoading;

    public String getSender() {
        return mSender;
    }

    @Override
    public Long getCreated() {
        return mCreated;
    }

    @Override
    public Drawable getPlaceholder() {
        return null;
    }

    @Override
    public boolean isLoading() {
        // isLoading and isLoadFailed compare the stored code with 5001 and 5002; any other value
        // means neither.
        return mLoading == 5001;
    }

    @Override
    public boolean isLoadFailed() {
        return mLoading == 5002;
    }

    @Override
    public void setLoading(int status) {
        this.mLoading = status;
    }

    public String getReceiver() {
        return mReceiver;
    }

    @Override
    public String getImageId() {
        return mImage;
    }

    @Override
    public ArrayList<String> getImageUrls() {
        return App.testInProgressMode(mImageUrls);
    }

    public String getText() {
        return mText;
    }

    public CharSequence getSpannedText(Consumer<String> mLinkCallback) {
        return ViewHelper.getSpannedText(mText, mLinkCallback);
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    @Override
    public String getImageUri() {
        return mImageUri;
    }

    @Override
    public void setImageId(String imageId) {
        mImage = imageId;
    }

    @Override
    public void setImageUrls(Collection<String> imageUrls) {
        // Copies the given collection, so later changes to the caller's collection do not reach
        // this message.
        mImageUrls = new ArrayList<>(imageUrls);
    }

    @Override
    public void setImageUri(Uri imageUri) {
        // Stores the string form; imageUri must be non-null.
        mImageUri = imageUri.toString();
    }

    /**
     * @param subjectId yours contact ID
     * @return on of {@link com.gartefen.main.model.Message#TYPE_INCOMING}
     * or {@link com.gartefen.main.model.Message#TYPE_OUTGOING}
     * or {@link com.gartefen.main.model.Message#TYPE_DIVIDER_NEW}
     */
    public int getType(String subjectId) {
        int returns;
        // A null sender marks a divider row; for subjectId "u1", sender "u1" gives TYPE_OUTGOING
        // and sender "u2" gives TYPE_INCOMING.
        if (mSender == null) {
            returns = TYPE_DIVIDER_NEW;
        } else {
            if (TextUtils.equals(mSender, subjectId)) {
                returns = TYPE_OUTGOING;
            } else {
                returns = TYPE_INCOMING;
            }
        }
        return returns;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getAdvId() {
        return mAdvId;
    }

    public Message() {
    }

    public Message(long createdDate) {
        this.mCreated = createdDate;
    }

    /**
     * local message constructor
     *
     * @param sender  your contact ID
     * @param created current time
     * @param image   new pending image uri or null
     */
    public Message(String sender, String receiver, long created, String text, Uri image) {
        this.mSender = sender;
        this.mCreated = created;
        this.mReceiver = receiver;
        this.mText = text;
        // With an image, mImage becomes NEW_IMAGE plus the time, so created 1500 gives "#new1500";
        // without one, both image fields stay null.
        if (image != null) {
            this.mImageUri = image.toString();
            this.mImage = NEW_IMAGE + created;
        }
        this.mStatus = STATUS_PENDING;
    }

    @Override
    public boolean equals(Object object) {
        boolean returns = false;
        if (object instanceof Message) {
            Message another = (Message) object;
            // Null and empty text count as equal; the database id, status, chat, image URLs and
            // image URI are not compared.
            if (TextUtils.equals(another.mAdvId, mAdvId)
                    && (TextUtils.equals(another.mText, mText) || (TextUtils.isEmpty(another.mText) && TextUtils.isEmpty(mText)))
                    && TextUtils.equals(another.mImage, mImage)
                    && TextUtils.equals(another.mSender, mSender)
                    && TextUtils.equals(another.mOrderId, mOrderId)
                    && TextUtils.equals(another.mReceiver, mReceiver)
                    && another.mCreated == mCreated) {
                returns = true;
            }
        }
        return returns;
    }

    @Override
    public int hashCode() {
        int result = mAdvId != null ? mAdvId.hashCode() : 0;
        // Empty text hashes to 0 like null, keeping hashCode consistent with the empty-text rule
        // in equals.
        result = 31 * result + (TextUtils.isEmpty(mText) ? 0 : mText.hashCode());
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mSender != null ? mSender.hashCode() : 0);
        result = 31 * result + (mOrderId != null ? mOrderId.hashCode() : 0);
        result = 31 * result + (mReceiver != null ? mReceiver.hashCode() : 0);
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = 31 * result + (int) (mCreated ^ (mCreated >>> 32));
        return result;
    }

    public void setAdvId(String advId) {
        this.mAdvId = advId;
    }

    public void setChat(Chat chat) {
        mChat = chat;
    }

    public Integer getId() {
        return mId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public boolean isFromChat() {
        return mChat != null;
    }

    public Chat getChat() {
        return mChat;
    }

    @Override
    public String toString() {
        String returns;
        // Text wins; an image-only message shows the localized image string, and a message with
        // neither shows an empty string.
        if (!TextUtils.isEmpty(mText)) {
            returns = mText;
        } else if (mImage != null) {
            returns = App.getInstance().getString(R.string.image);
        } else {
            returns = "";
        }
        return returns;
    }

    @Override
    public int compareTo(@NonNull Message another) {
        // Orders ascending by creation time only; two messages with the same time compare as 0
        // even when equals says they differ.
        return this.mCreated < another.mCreated ? -1 : (this.mCreated == another.mCreated ? 0 : 1);
    }

    public boolean isSystem() {
        // True only when the sender metadata's type is exactly "SYSTEM"; a message without
        // realSender is never a system message.
        return mRealSender != null && Utils.equal(mRealSender.type, "SYSTEM");
    }

    /**
     * Sender metadata kept as a serialized blob in the realSender column.
     */
    private class RealSender implements Serializable {
        String id;
        String type;
        String role;
    }
}
