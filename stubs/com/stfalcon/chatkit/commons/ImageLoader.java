package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Stands in for ChatKit's image loading hook (ChatKit is not served here): the app loads the image
 * at the url into the view.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
