/*
 * Models a banner with an id, a homepage link and banner details whose image is fetched on demand.
 * downloadAsset fetches the image at secure_url and stores it in the image cache keyed by that
 * URL. Only after that does it attach the image to the banner, so hasImage turns true just after a
 * successful download. hasUrl only checks that a homepage value is present.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.adv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheHelper;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerResponseModel extends GenericCachedResponseModel {
    public class BannerResponseModelInner {
        public class BannerDetailResponseModel {
            public String secure_url;
            public Drawable image;
        }

        public Long id;
        public BannerDetailResponseModel banner;
        public String homepage;

        /**
         * Does network I/O on the calling thread and blocks until it finishes. Any exception,
         * including a failure to decode or to cache, is printed and swallowed, so the caller gets
         * no error and image stays unset.
         */
        public void downloadAsset(Context context) throws IOException {
            if(banner != null && banner.secure_url != null) {
                String url = banner.secure_url;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.connect();

                    InputStream input = connection.getInputStream();

                    Bitmap myBitmap = BitmapFactory.decodeStream(input);

                    // Resources.getSystem() is used here, so the given context serves only the
                    // cache helper.
                    BitmapDrawable bmp = new BitmapDrawable(Resources.getSystem(),myBitmap);

                    ImagesCacheHelper.getInstance(context).saveImageToCache(url,bmp);

                    banner.image = bmp;
                } catch(Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        public boolean hasImage() {
            return this.banner != null && this.banner.image != null;
        }

        public boolean hasUrl() {
            return this.homepage != null;
        }
    }

    public BannerResponseModelInner response;

    public BannerResponseModelInner getResponse() {
        return this.response;
    }
}
