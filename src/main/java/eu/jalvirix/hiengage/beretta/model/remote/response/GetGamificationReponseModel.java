/*
 * Gson-mapped gamification reply holding the user's points, current level and achievement list,
 * plus code that fills in each level and reward image after parsing. downloadAssets loads the
 * level image first and then each reward badge. For each URL it queries the shared image cache: a
 * hit is decoded from the stored bytes, and a miss is fetched over HTTP and written back to the
 * cache under the same URL. Any IOException stops the pass and goes to the caller, and the network
 * fetch blocks the calling thread.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheHelper;
import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetGamificationReponseModel extends GenericCachedResponseModel {
    public static class Response {
        public static class Level {
            public String name;
            public String description;
            @SerializedName("image")
            public String imageURL;
            /**
             * Marked transient, so Gson neither reads nor writes it; it stays null until
             * downloadLevelAssets sets it from imageURL.
             */
            public transient Drawable image;
            @SerializedName("min_points")
            public Long minPoints;
        }

        public Long points;
        public Level level;
        public List<AchievementWrapper> achievements;

        /**
         * Each entry of achievements is a JSON object whose single achievement member holds the
         * actual achievement.
         */
        public static class AchievementWrapper {
            public Achievement achievement;
        }

        public static class Achievement{
            public Long id;
            public String name;
            public String description;
            @SerializedName("achievedAt")
            public String achievedTimeString;
            public Long rewardId;
            public Reward reward;
        }

        public static class Reward {
            public Long id;
            public String name;
            @SerializedName("badge")
            public String badgeImageURL;
            /**
             * Transient like Level.image; it is filled by downloadAchievementsAssets from
             * badgeImageURL.
             */
            public transient Drawable badgeImage;
        }

    }

    public Response response;

    public void downloadAssets(Context context) throws IOException {
        // Without a parsed response there is nothing to load, so level and achievements stay
        // untouched.
        if (this.response == null) {
            return;
        }

        // The level is handled first, so an IOException there means no badge is loaded in this
        // call.
        downloadLevelAssets(context);
        downloadAchievementsAssets(context);
    }

    public void downloadLevelAssets(Context context) throws IOException {
        // A null or empty URL leaves image null, with no cache lookup and no request.
        if (this.response.level == null || this.response.level.imageURL == null || this.response.level.imageURL.equals("")) {
            return;
        }

        // The URL string itself is the cache key, the same key downloadAsset saves under.
        final ImagesCacheModel img = ImagesCacheHelper.getInstance(context).getCachedImage(this.response.level.imageURL);


        if (img!=null){

            LogUtils.LOGD("Images Cache","LOAD THIS URL FROM CACHE: "+img.getKey());
            LogUtils.LOGD("Images Cache","LOAD THIS LEVEL IMAGE FROM CACHE: "+img.getImage().toString());


            // On a cache hit the stored bytes are decoded over their full length and wrapped with
            // the context's resources. The method then returns without any network access.
            BitmapDrawable d = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeByteArray(img.getImage(), 0, img.getImage().length));
            this.response.level.image = d;
            return;
        }


        this.response.level.image = downloadAsset(context, this.response.level.imageURL);

    }

    private void downloadAchievementsAssets(Context context) throws IOException {
        for (Response.AchievementWrapper aw : this.response.achievements) {
            // Entries lacking an achievement, a reward or a badge URL are skipped and keep a null
            // badgeImage.
            if (aw.achievement == null || aw.achievement.reward == null || aw.achievement.reward.badgeImageURL == null)
                continue;

            final ImagesCacheModel img = ImagesCacheHelper.getInstance(context).getCachedImage(aw.achievement.reward.badgeImageURL);


            if (img!=null){

                LogUtils.LOGD("Images Cache","LOAD THIS URL FROM CACHE: "+img.getKey());
                LogUtils.LOGD("Images Cache","LOAD THIS ACHIEVEMENT IMAGE (from SplashActivity) FROM CACHE: "+img.getImage().toString());


                BitmapDrawable d = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeByteArray(img.getImage(), 0, img.getImage().length));
                aw.achievement.reward.badgeImage  = d;
                continue; // cached image found, skip the download
            }


            aw.achievement.reward.badgeImage = downloadAsset(context, aw.achievement.reward.badgeImageURL);


        }
    }

    /**
     * Opens a plain connection, decodes the response body into a bitmap and wraps it with system
     * resources rather than the context's. The drawable is then cached under urlString, so later
     * calls take the cache path.
     */
    private Drawable downloadAsset(Context context, String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.connect();
        InputStream inputStream = connection.getInputStream();
        Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);

        Drawable d = new BitmapDrawable(Resources.getSystem(), myBitmap);

        ImagesCacheHelper.getInstance(context).saveImageToCache(urlString,d);

        return d;
    }

}
