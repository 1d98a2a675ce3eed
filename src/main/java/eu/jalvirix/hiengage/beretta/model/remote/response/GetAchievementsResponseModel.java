/*
 * Holds a server reply listing achievements and fills in each reward's badge Drawable.
 * downloadAssets walks the list and, for each badge URL, decodes the bytes from ImagesCacheHelper
 * when cached, or else downloads the image over HTTP and stores it there. badgeImage is transient,
 * so Gson leaves it out and only downloadAssets sets it after parsing. The work is synchronous
 * network I/O, so Android requires calling it off the main thread.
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

public class GetAchievementsResponseModel extends GenericCachedResponseModel {

    public Response response;

    /**
     * Does nothing when response is null; otherwise response.achievementList must be non-null,
     * because the loop iterates it directly.
     */
    public void downloadAssets(Context context) throws IOException {
        if (response == null)
            return;

        downloadAchievementsAssets(context);
    }

    private void downloadAchievementsAssets(Context context) throws IOException {
        for (Response.Achievement achievement : response.achievementList) {
            // Achievements lacking a reward or a badge URL are skipped and keep a null badgeImage.
            if (achievement != null && achievement.reward != null && achievement.reward.badgeImageURL != null) {

                // The cache is keyed by the badge URL, the same key downloadAsset saves under, so
                // a badge fetched once is decoded from the cache on later calls.
                ImagesCacheModel imagesCacheModel = ImagesCacheHelper.getInstance(context).getCachedImage(achievement.reward.badgeImageURL);
                if (imagesCacheModel != null) {
                    LogUtils.LOGD("Images Cache","LOAD THIS URL FROM CACHE: "+imagesCacheModel.getKey());
                    LogUtils.LOGD("Images Cache","LOAD THIS ACHIEVEMENT IMAGE (from achievements) FROM CACHE: "+imagesCacheModel.getImage().toString());
                    achievement.reward.badgeImage = new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeByteArray(imagesCacheModel.getImage(), 0, imagesCacheModel.getImage().length));
                }
                else
                    achievement.reward.badgeImage = downloadAsset(context, achievement.reward.badgeImageURL);
            }
        }
    }

    /**
     * Blocking fetch that decodes the response body into a Bitmap and caches it. An IOException
     * here propagates out of the loop, leaving later achievements without images.
     */
    private Drawable downloadAsset(Context context, String url) throws IOException {
        URL imageURL = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
        connection.connect();

        InputStream input = connection.getInputStream();

        Bitmap myBitmap = BitmapFactory.decodeStream(input);

        BitmapDrawable achievementImage = new BitmapDrawable(Resources.getSystem(), myBitmap);

        ImagesCacheHelper.getInstance(context).saveImageToCache(url, achievementImage);

        return achievementImage;
    }

    public static class Response {

        @SerializedName("achievement_list")
        public List<Achievement> achievementList;

        public static class Achievement {
            public Long id;
            public String name;
            public String description;
            public Long rewardId;
            public Reward reward;
            @SerializedName("createdAt")
            public String createdTimeString;

        }

        public static class Reward {
            public Long id;
            public String name;
            @SerializedName("badge")
            public String badgeImageURL;
            public transient Drawable badgeImage;
        }

    }

}
