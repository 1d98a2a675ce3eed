package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * Stands in for ChatKit's message list view (ChatKit is not served here): a RecyclerView drawn from
 * the bottom, newest message last on screen, that asks its adapter for older messages when the
 * oldest one comes into view.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        // XML styling attributes are ignored here. ChatKit reads them into its list style.
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <M extends IMessage> void setAdapter(MessagesListAdapter<M> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                adapter.onLastVisible(layoutManager.findLastVisibleItemPosition());
            }
        });
        super.setAdapter(adapter);
    }
}
