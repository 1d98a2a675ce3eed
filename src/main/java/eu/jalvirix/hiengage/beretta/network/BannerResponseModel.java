/*
 * Parses a banner response that holds an id, an optional homepage link and banner details. It can
 * also download the banner image on the calling thread, cache it keyed by its URL, and attach the
 * drawable to the model so that hasImage reports it.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.storage.ImagesCacheHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerResponseModel extends GenericResponseModel {

    public BannerResponseModelInner response;

    public BannerResponseModelInner getResponse() { return response; }


    public class BannerResponseModelInner {
        public Long id;
        public String homepage;
        public BannerDetailResponseModel banner;

        /**
         * image is not assigned by anything else in this file except downloadAsset, so within this
         * file it only becomes non-null after a download has succeeded.
         */
        public boolean hasImage() {
            return (this.banner != null && this.banner.image != null);
        }

        public boolean hasUrl() {
            return this.homepage != null;
        }


        /**
         * Runs blocking network I/O on the calling thread. Every exception inside the try is
         * caught and printed, so a failed download leaves image as it was. With no banner or no
         * secure_url the method returns without doing anything.
         */
        public void downloadAsset(Context context) throws IOException {
            if (this.banner == null) return;

            String secure_url = this.banner.secure_url;

            if (secure_url != null) {
                try {
                    URL url = new URL(secure_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
                    BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bmp);
                    // The image is cached under its source URL before being attached to the model.
                    ImagesCacheHelper.getInstance(context).saveImageToCache(secure_url, drawable);
                    this.banner.image = drawable;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public class BannerDetailResponseModel {
            public String secure_url;
            public Drawable image;
        }
    }
}
