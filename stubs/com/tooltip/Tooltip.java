package com.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the com.tooltip Tooltip library, which is not served. Written from the app's help
 * buttons: a {@link Builder} on an anchor view takes the text, its colours, a corner radius and a
 * gravity ({@link Gravity#TOP} or {@link Gravity#BOTTOM}); {@link Builder#show()} opens a popup with
 * the text above or below the anchor, centred on it. A cancelable tooltip closes on a tap outside
 * it, one with dismiss-on-click closes on a tap on it.
 */
public class Tooltip {

    private final PopupWindow popup;

    private Tooltip(PopupWindow popup) {
        this.popup = popup;
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text = "";
        private boolean cancelable;
        private boolean dismissOnClick;
        private float cornerRadius;
        private int gravity = Gravity.BOTTOM;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        /**
         * Radius in pixels of the popup's corners.
         */
        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Tooltip show() {
            Context context = anchor.getContext();
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);

            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius);
            textView.setBackground(background);

            final PopupWindow popup = new PopupWindow(textView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background is what lets the window see taps outside it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(cancelable);
            if (dismissOnClick) {
                textView.setOnClickListener(v -> popup.dismiss());
            }

            // Measured within the screen width so a long text wraps instead of running off it.
            int maxWidth = anchor.getRootView().getWidth() > 0
                    ? anchor.getRootView().getWidth() - 2 * padding
                    : context.getResources().getDisplayMetrics().widthPixels - 2 * padding;
            textView.setMaxWidth(maxWidth);
            textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int xOffset = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
            // Any gravity but TOP shows the tooltip below the anchor here; the library also places
            // it beside the anchor for START and END.
            int yOffset = gravity == Gravity.TOP
                    ? -(anchor.getHeight() + textView.getMeasuredHeight())
                    : 0;
            popup.showAsDropDown(anchor, xOffset, yOffset);
            return new Tooltip(popup);
        }
    }
}
