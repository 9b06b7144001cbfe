/*
 * Renders a ServiceBean list in a ListView by mapping each bean's type code to a layout: 0 to a
 * left message row, 1 to a right message row and 2 to a time divider. getItemViewType supplies
 * that code, so ListView recycles a row only into a position of the same type. getView then reuses
 * the holder stored in the row's tag instead of looking the child views up again. The list comes
 * from outside through setMessages, which also triggers a redraw.
 */
package com.tornetra.aoying.storewood.ui.my.myservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.entity.ServiceBean;
import com.tornetra.aoying.storewood.util.ImageLoader;
import com.tornetra.aoying.storewood.weiget.RoundImageView;

import java.util.List;

public class MyServiceAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so later changes to it appear after
     * notifyDataSetChanged; it is null until setMessages is called.
     */
    private List<ServiceBean> messages;
    private Context context;

    public void setMessages(List<ServiceBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public MyServiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows, so the adapter can be attached before
        // any messages are set.
        return messages != null && messages.size() > 0 ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise it returns the bean at that
        // position.
        return messages != null && messages.size() > 0 ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes 0, 1 and 2 map to themselves; any other code yields -1.
        if (messages.get(position).getType() == 0) {
            return 0;
        } else if (messages.get(position).getType() == 1) {
            return 1;
        } else if (messages.get(position).getType() == 2) {
            return 2;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // ListView sizes its recycling pools from this count, so the codes 0 to 2 used below must
        // stay under it.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets filled; the other two stay null.
        RightMessageViewHolder rightMessageViewHolder = null;
        LeftMessageViewHolder leftMessageViewHolder = null;
        TimeViewHolder timeViewHolder = null;
        switch (getItemViewType(position)) {
            case 0:
                // A null convertView means no recycled row is available, so the layout is inflated
                // and its holder cached in the tag. Otherwise the tag is cast back, which holds
                // because ListView only hands back rows of the same view type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_service_left, parent, false);
                    leftMessageViewHolder = new LeftMessageViewHolder(convertView);
                    convertView.setTag(leftMessageViewHolder);
                } else {
                    leftMessageViewHolder = (LeftMessageViewHolder) convertView.getTag();
                }
                // An empty message clears the text a recycled row showed before.
                if (!TextUtils.isEmpty(messages.get(position).getMessage())) {
                    leftMessageViewHolder.messageView.setText(messages.get(position).getMessage());
                } else {
                    leftMessageViewHolder.messageView.setText("");
                }
                // Rows without an image URL fall back to the app icon resource, which also
                // replaces an avatar left on a recycled row.
                if (!TextUtils.isEmpty(messages.get(position).getImageUrl())) {
                    ImageLoader.loadImage(context, leftMessageViewHolder.avatarView, messages.get(position).getImageUrl());
                } else {
                    ImageLoader.loadResource(context, leftMessageViewHolder.avatarView, R.mipmap.app);
                }
                break;
            // Same steps as case 0, using the right-side layout and ids.
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_service_right, parent, false);
                    rightMessageViewHolder = new RightMessageViewHolder(convertView);
                    convertView.setTag(rightMessageViewHolder);
                } else {
                    rightMessageViewHolder = (RightMessageViewHolder) convertView.getTag();
                }
                if (!TextUtils.isEmpty(messages.get(position).getMessage())) {
                    rightMessageViewHolder.messageView.setText(messages.get(position).getMessage());
                } else {
                    rightMessageViewHolder.messageView.setText("");
                }
                if (!TextUtils.isEmpty(messages.get(position).getImageUrl())) {
                    ImageLoader.loadImage(context, rightMessageViewHolder.avatarView, messages.get(position).getImageUrl());
                } else {
                    ImageLoader.loadResource(context, rightMessageViewHolder.avatarView, R.mipmap.app);
                }
                break;
            // Time dividers have no avatar; only the time text is bound.
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_service_time, parent, false);
                    timeViewHolder = new TimeViewHolder(convertView);
                    convertView.setTag(timeViewHolder);
                } else {
                    timeViewHolder = (TimeViewHolder) convertView.getTag();
                }
                // The same rule applies here: an empty time clears a recycled divider's old time.
                if (!TextUtils.isEmpty(messages.get(position).getTime())) {
                    timeViewHolder.timeView.setText(messages.get(position).getTime());
                } else {
                    timeViewHolder.timeView.setText("");
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the divider's time view, looked up once when the row is inflated.
     */
    private static class TimeViewHolder {
        private final TextView timeView;

        public TimeViewHolder(View itemView) {
            timeView = itemView.findViewById(R.id.item_service_time_tv);
        }
    }

    /**
     * Caches the right row's text view and round avatar so that recycled rows skip findViewById.
     */
    private static class RightMessageViewHolder {
        private final TextView messageView;
        private final RoundImageView avatarView;

        public RightMessageViewHolder(View itemView) {
            messageView = itemView.findViewById(R.id.item_service_right_tv);
            avatarView = itemView.findViewById(R.id.item_service_right_round_iv);
        }
    }

    /**
     * Left-row counterpart of RightMessageViewHolder, using the left layout's ids.
     */
    private static class LeftMessageViewHolder {
        private final TextView messageView;
        private final RoundImageView avatarView;

        public LeftMessageViewHolder(View itemView) {
            messageView = itemView.findViewById(R.id.item_service_left_tv);
            avatarView = itemView.findViewById(R.id.item_service_left_round_iv);
        }
    }
}
