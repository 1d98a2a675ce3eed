/*
 * Holds the gamification reply, made of points, the current level and wrapped achievements, and
 * fills in the level image and the badge images. downloadAssets does the level first and then the
 * achievements. Each image is looked up in ImagesCacheHelper by its URL and decoded from the
 * stored bytes on a hit. On a miss it is downloaded over HTTP, decoded and saved under the same
 * URL. The work blocks on network and disk, and the first IOException stops the rest, so if the
 * level download fails the badges stay null.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.storage.ImagesCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.ImagesCacheModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetGamificationReponseModel {

    public Boolean success;
    public boolean cached;
    public String error;
    public Response response;

    /**
     * This null check guards both helpers, neither of which checks response itself.
     */
    public void downloadAssets (Context context) throws IOException {
        if (response == null) {
            return;
        }

        downloadLevelAssets(context);
        downloadAchievementsAssets(context);
    }

    /**
     * Public, so it can be called on its own, but response must then already be non-null. A null
     * level, or a null or empty image URL, leaves level.image untouched.
     */
    public void downloadLevelAssets (Context context) throws IOException {
        if (response.level != null && response.level.imageURL != null && !response.level.imageURL.equals("")) {

            ImagesCacheHelper imagesCacheHelper;
            ImagesCacheModel imagesCacheModel;

            imagesCacheHelper = ImagesCacheHelper.getInstance(context);
            imagesCacheModel = imagesCacheHelper.getCachedImage(response.level.imageURL);
            if (imagesCacheModel != null) {
                LogUtils.LOGD("Images Cache", "LOAD THIS URL FROM CACHE: " + imagesCacheModel.getKey());
                LogUtils.LOGD("Images Cache", "LOAD THIS LEVEL IMAGE FROM CACHE: " + imagesCacheModel.getImage().toString());
                // Decodes the cached bytes into a Bitmap and wraps it with the context's
                // resources.
                response.level.image = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imagesCacheModel.getImage(), 0, imagesCacheModel.getImage().length));
            } else {                                                                                // no cached image, download it instead
                response.level.image = downloadAsset(context, response.level.imageURL);
            }
        }
    }
    /**
     * Expects the achievements list and every wrapper in it to be non-null. Wrappers whose
     * achievement, reward or badge URL is null are skipped. Unlike the level URL, an empty badge
     * URL still goes to the cache lookup and the download.
     */
    private void downloadAchievementsAssets(Context context) throws IOException {
        ImagesCacheHelper imagesCacheHelper;
        ImagesCacheModel imagesCacheModel;

        for (Response.AchievementWrapper achievementWrapper : response.achievements) {
            Response.Achievement achievement = achievementWrapper.achievement;
            if (achievement != null && achievement.reward != null && achievement.reward.badgeImageURL != null) {

                imagesCacheHelper = ImagesCacheHelper.getInstance(context);
                imagesCacheModel = imagesCacheHelper.getCachedImage(achievement.reward.badgeImageURL);
                if (imagesCacheModel != null) {
                    LogUtils.LOGD("Images Cache", "LOAD THIS URL FROM CACHE: " + imagesCacheModel.getKey());
                    LogUtils.LOGD("Images Cache", "LOAD THIS ACHIEVEMENT IMAGE (from SplashActivity) FROM CACHE: " + imagesCacheModel.getImage().toString());
                    achievement.reward.badgeImage = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imagesCacheModel.getImage(), 0, imagesCacheModel.getImage().length));
                } else {                                                                            // no cached image, download it instead
                    achievement.reward.badgeImage = downloadAsset(context, achievement.reward.badgeImageURL);
                }

            }
        }
    }

    /**
     * Connects, decodes the stream into a Bitmap and stores the drawable in the cache keyed by
     * assetURL, so later calls for that URL take the cache branch.
     */
    private Drawable downloadAsset(Context context, String assetURL) throws IOException {
            URL url = new URL(assetURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            Bitmap bitmapAsset = BitmapFactory.decodeStream(connection.getInputStream());

            BitmapDrawable drawableAsset = new BitmapDrawable(Resources.getSystem(), bitmapAsset);

            ImagesCacheHelper imagesCacheHelper = ImagesCacheHelper.getInstance(context);
            imagesCacheHelper.saveImageToCache(assetURL, drawableAsset);

            return drawableAsset;
    }


    public static class Response {
        public Long points;
        public Level level;
        /**
         * Each element wraps one Achievement under an achievement key, matching the unwrapping
         * done in downloadAchievementsAssets.
         */
        public List<AchievementWrapper> achievements;

        public static class Level {
            public String name;
            public String description;
            /**
             * Maps the JSON key image to the URL field, so the name image is free for the
             * transient drawable below.
             */
            @SerializedName("image")
            public String imageURL;
            /**
             * Gson skips this field because it is transient, and only downloadLevelAssets sets it.
             */
            public transient Drawable image;
            /**
             * Maps the JSON key min_points to this field.
             */
            @SerializedName("min_points")
            public Long minPoints;
        }

        public static class AchievementWrapper {
            public Achievement achievement;
        }

        public static class Achievement {
            public Long id;
            public String name;
            public String description;
            public Long rewardId;
            /**
             * Maps the JSON key achievedAt to this text field, which is not parsed into a date
             * here.
             */
            @SerializedName("achievedAt")
            public String achievedTimeString;

            public Reward reward;
        }

        public static class Reward {
            public Long id;
            public String name;

            @SerializedName("badge")
            public String badgeImageURL;
            /**
             * Gson skips this field because it is transient, and downloadAchievementsAssets fills
             * it.
             */
            public transient Drawable  badgeImage;
        }
    }
}
