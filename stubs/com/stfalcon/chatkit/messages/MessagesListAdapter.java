package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for ChatKit's message list adapter (ChatKit is not served here). Position 0 holds the
 * newest message, which MessagesList draws at the bottom; addToStart adds newer messages,
 * addToEnd older ones. A message whose author id is the sender id is shown as outgoing.
 */
public class MessagesListAdapter<M extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<M>> {

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<M extends IMessage> {
        void onMessageClick(M message);
    }

    private final String mSenderId;
    private final MessageHolders mHolders;
    private final ImageLoader mImageLoader;
    private final List<M> mItems = new ArrayList<>();
    private OnLoadMoreListener mLoadMoreListener;
    private OnMessageClickListener<M> mClickListener;
    private RecyclerView.LayoutManager mLayoutManager;
    /** Item count at the last load-more request, so one count asks once. */
    private int mLoadMoreRequestedAt = -1;
    private int mPage = 0;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        mSenderId = senderId;
        mHolders = holders;
        mImageLoader = imageLoader;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<M> listener) {
        mClickListener = listener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void addToStart(M message, boolean scroll) {
        // No date header rows are inserted here. ChatKit adds one wherever the day changes between
        // messages.
        mItems.add(0, message);
        notifyItemInserted(0);
        if (scroll && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages; with reverse, the list is taken as oldest first.
     */
    public void addToEnd(List<M> messages, boolean reverse) {
        List<M> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = mItems.size();
        mItems.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /**
     * Replaces and redraws the message with the same id; false when there is none.
     */
    public boolean update(M message) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId().equals(message.getId())) {
                mItems.set(i, message);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Called by MessagesList as it scrolls: reaching the oldest message asks for more.
     */
    void onLastVisible(int position) {
        int total = getItemCount();
        // This asks only once the oldest message is visible. ChatKit asks a few items before the
        // end.
        if (mLoadMoreListener != null && total > 0 && position >= total - 1 && total != mLoadMoreRequestedAt) {
            mLoadMoreRequestedAt = total;
            mLoadMoreListener.onLoadMore(++mPage, total);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return MessageHolders.viewTypeOf(mItems.get(position), mSenderId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public MessageHolders.BaseMessageViewHolder<M> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mHolders.layoutOf(viewType), parent, false);
        MessageHolders.BaseMessageViewHolder<M> holder =
                (MessageHolders.BaseMessageViewHolder<M>) mHolders.createHolder(viewType, view);
        holder.imageLoader = mImageLoader;
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onMessageClick(mItems.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder<M> holder, int position) {
        holder.onBind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
