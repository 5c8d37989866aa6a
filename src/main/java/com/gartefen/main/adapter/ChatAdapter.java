/*
 * Shows a list of chats with an optional header view placed at index 0, which shifts every chat
 * down one row. Binding maps the adapter index back to a list position, wires a click listener and
 * fills the row. Each row shows the avatar, name, last message, formatted time and, when above
 * zero, the unread count.
 */
package com.gartefen.main.adapter;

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
import com.gartefen.main.util.ideality.Ideality;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    public static final int HEADER = 0;
    public static final int CONTENT = 1;
    private static final String IMAGE = "image#";

    /**
     * Avatar size in pixels from a dimension resource, read once from the application instance.
     */
    private final int mShopImageSize;
    private List<Chat> mData;
    private OnItemClickListener mListener;
    /**
     * While true, index 0 is the header and chat i is at adapter index i + 1.
     */
    private boolean mWithHeader = false;
    private View mHeaderView;

    public ChatAdapter(List<Chat> chatList) {
        mData = chatList;
        mShopImageSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.shop_image_size);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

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
        // HEADER doubles as the index of the header row, so only index 0 can be the header type,
        // and only when a header is set.
        return (position == HEADER) && mWithHeader ? HEADER : CONTENT;
    }

    @Override
    public int getItemCount() {
        if (!mWithHeader) {
            return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
        }

        // With a header, three chats give four rows; with no chats the count is 0, so the header
        // is hidden on an empty list.
        return (mData != null && !mData.isEmpty()) ? (mData.size() + 1) : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        switch (viewType) {
            case HEADER: {
                // The stored header view is used as is rather than inflated; its view lookups find
                // nothing unless it has the chat row ids.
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
                // The header row is not bound, so its content is whatever the caller put in the
                // header view.
                return;
            } else {
                // Adapter index 2 with a header shows mData element 1.
                position = index - 1;
            }
        } else {
            position = index;
        }

        final Chat chat = mData.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Passes the position within mData, not the adapter index.
                    mListener.onItemClick(view, chat, position);
                }
            }
        });

        Ideality.id(chat.getInterlocutorAvatarId())
                .url(chat.getInterlocutorAvatarUrls())
                .notLoadedImageId(chat.getInterlocutorAvatarId())
                .placeholder(R.drawable.user_big)
                .centerCrop()
                .circle()
                .size(mShopImageSize)
                .load(holder.profileImageView);



        holder.nameTextView.setText(chat.getName());
        holder.lastMessageTextView.setText(chat.getLastMessageText());
        holder.dateTimeTextView.setText(FormatHelper.formatDateTime((long)chat.getLastTimestamp()));
        // Read at bind time, so a changed count shows only when this row is rebound.
        long count = ChatsManager.getUnreadCount(chat.getId());
        if (count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(FormatHelper.formatCounterAmount((int)count));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
            // between read and unread chats.
            holder.count.setVisibility(View.INVISIBLE);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, Chat item, int position);
    }
}
