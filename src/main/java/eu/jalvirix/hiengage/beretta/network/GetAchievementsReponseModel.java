/*
 * Holds an achievements reply and, when asked, attaches a badge image to each achievement.
 * downloadAssets walks the achievement list. For each reward with a badge URL it first asks
 * ImagesCacheHelper for bytes stored under that URL and decodes them. If none are stored, it
 * fetches the URL over HTTP, decodes the image and saves it to the cache under the same URL. All
 * of this is blocking network and disk work, and the first IOException stops the loop and reaches
 * the caller.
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

public class GetAchievementsReponseModel {

    public Boolean success;
    public boolean cached;
    public String error;
    public Response response;

    /**
     * Returns without doing anything when there is no response, which leaves every badgeImage
     * null.
     */
    public void downloadAssets (Context context) throws IOException {
        if (response == null) {
            return;
        }

        downloadAchievementsAssets(context);
    }

    /**
     * Expects achievementList to be non-null. Null entries, and entries without a reward or a
     * badge URL, are skipped. A badge image that is already set gets overwritten.
     */
    private void downloadAchievementsAssets(Context context) throws IOException {
        ImagesCacheHelper imagesCacheHelper;
        ImagesCacheModel imagesCacheModel;

        for (Response.Achievement achievement : response.achievementList) {
            if (achievement != null && achievement.reward != null && achievement.reward.badgeImageURL != null) {

                imagesCacheHelper = ImagesCacheHelper.getInstance(context);
                imagesCacheModel = imagesCacheHelper.getCachedImage(achievement.reward.badgeImageURL);
                if (imagesCacheModel != null) {
                    LogUtils.LOGD("Images Cache", "LOAD THIS URL FROM CACHE: " + imagesCacheModel.getKey());
                    LogUtils.LOGD("Images Cache", "LOAD THIS ACHIEVEMENT IMAGE (from achievements) FROM CACHE: " + imagesCacheModel.getImage().toString());
                    // Decodes the stored bytes into a Bitmap and wraps it with the context's
                    // resources.
                    achievement.reward.badgeImage = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imagesCacheModel.getImage(), 0, imagesCacheModel.getImage().length));
                } else {
                    achievement.reward.badgeImage = downloadAsset(context, achievement.reward.badgeImageURL);
                }
            }
        }
    }

    /**
     * Opens the URL, decodes the response stream into a Bitmap and saves the drawable in the cache
     * keyed by assetURL. The next call for the same URL then takes the cache branch.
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

        @SerializedName("achievement_list")
        public List<Achievement> achievementList;

        public static class Achievement {
            public Long id;
            public String name;
            public String description;
            public Long rewardId;
            @SerializedName("createdAt")
            public String createdTimeString;

            public Reward reward;
        }

        public static class Reward {
            public Long id;
            public String name;

            /**
             * The JSON key badge holds the image URL, which leaves badgeImage free for the decoded
             * drawable.
             */
            @SerializedName("badge")
            public String badgeImageURL;
            /**
             * Being transient, this field is neither read nor written by Gson, and only
             * downloadAssets sets it.
             */
            public transient Drawable  badgeImage;
        }
    }
}
