/*
 * Cursor-backed version of the chat list, with the same optional header at index 0 and the same
 * row content. The one-argument-index binding strips the header offset and hands the shifted
 * position to the base class. The base class then calls the cursor binding, which wraps the cursor
 * in a Chat.Holder and fills the row from it. Item count comes from the base class, with one extra
 * row for the header only when the cursor has rows.
 */
package com.gartefen.main.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.Chat;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;

import xyz.truenight.utils.Utils;

public class ChatCursorAdapter extends CursorRecyclerViewAdapter<ChatCursorAdapter.ViewHolder> {
    public static final int HEADER = 0;
    public static final int CONTENT = 1;
    private static final String IMAGE = "image#";

    private final int mShopImageSize;
    private OnItemClickListener mListener;
    private boolean mWithHeader = false;
    private View mHeaderView;

    public ChatCursorAdapter(Cursor cursor) {
        super(cursor);
        mShopImageSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.shop_image_size);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Takes effect on the next count and type queries; no change is notified here.
     */
    public void setHeader(View header) {
        mHeaderView = header;
        mWithHeader = true;
    }

    public void removeHeader() {
        mHeaderView = null;
        mWithHeader = false;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == HEADER) && mWithHeader ? HEADER : CONTENT;
    }

    @Override
    public int getItemCount() {
        if (!mWithHeader) {
            return super.getItemCount();
        }

        // Returns 0 for an empty cursor even with a header, so the header only shows with at least
        // one chat.
        return super.getItemCount() > 0 ? (super.getItemCount() + 1) : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        switch (viewType) {
            case HEADER: {
                // The stored header view is reused directly as the header row's item view.
                View view = mHeaderView;
                holder = new ViewHolder(view);
                break;
            }

            case CONTENT: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
                holder = new ViewHolder(view);
                break;
            }
        }

        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileImageView;
        private final TextView nameTextView;
        private final TextView dateTimeTextView;
        private final TextView lastMessageTextView;
        private final TextView count;

        public ViewHolder(View view) {
            super(view);
            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            dateTimeTextView = (TextView) view.findViewById(R.id.dateTimeTextView);
            lastMessageTextView = (TextView) view.findViewById(R.id.lastMessageTextView);
            count = (TextView) view.findViewById(R.id.countView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        final int position;

        if (mWithHeader) {
            if (index == HEADER) {
                // The header row does not reach the base class, so no cursor row is read for it.
                return;
            } else {
                position = index - 1;
            }
        } else {
            position = index;
        }

        // With a header, adapter index 3 asks the base class for cursor row 2.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor, final int position) {
        // Builds the chat from the cursor's current row when the row is bound.
        final Chat.Holder chat = new Chat.Holder(cursor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(view, chat, position);
                }
            }
        });

        // Avatar loading is set from the chat's avatar id and URLs, with a placeholder, center
        // crop and circle shape at the row icon size.
        Ideality.id(chat.getInterlocutorAvatarId())
                .url(chat.getInterlocutorAvatarUrls())
                .notLoadedImageId(chat.getInterlocutorAvatarId())
                .placeholder(R.drawable.user_big)
                .centerCrop()
                .circle()
                .size(mShopImageSize)
                .load(holder.profileImageView);



        holder.nameTextView.setText(chat.getName());
        // The result of getSpannedText is turned into a String with toString, which drops any
        // spans and leaves only the characters.
        holder.lastMessageTextView.setText(ViewHelper.getSpannedText(Utils.safe(chat.getLastMessageText())).toString());
        // Passed on as is, where the list-based adapter casts the timestamp to long first.
        holder.dateTimeTextView.setText(FormatHelper.formatDateTime(chat.getLastTimestamp()));
        long count = ChatsManager.getUnreadCount(chat.getId());
        if (count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            // The count is narrowed to int for formatting, so only values that fit in an int
            // display correctly.
            holder.count.setText(FormatHelper.formatCounterAmount((int)count));
        } else {
            holder.count.setVisibility(View.INVISIBLE);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, Chat.Holder item, int position);
    }
}
