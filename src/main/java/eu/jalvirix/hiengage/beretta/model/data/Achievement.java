/*
 * Converts two shapes of server response into Achievement models: a plain achievement list and a
 * gamification list whose entries wrap an achievement. Each Factory list method loops over its
 * input and passes each item to the matching createAchievement overload, dropping items that come
 * back null. The gamification path fills achievedTime and the plain path fills createdTime, so a
 * model built here carries only one of the two dates. Rewards are converted through
 * Reward.Factory.createReward.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.remote.response.GetAchievementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Achievement {
    public Long id;
    public String name;
    public String description;
    public Reward reward;
    public Date achievedTime;
    public Date createdTime;



    public static class Factory {
        /**
         * A null list throws NullPointerException at the loop, and an empty list gives an empty
         * result. Null entries are skipped rather than added.
         */
        public static List<Achievement> createAllAchievementsList(List<GetAchievementsResponseModel.Response.Achievement> responses) throws ParseException {
            List<Achievement> models = new ArrayList<>();
            for (GetAchievementsResponseModel.Response.Achievement response : responses) {
                Achievement achievement = createAchievement(response);
                if (achievement != null) {
                    models.add(achievement);
                }
            }
            return models;
        }
        /**
         * Uses the same loop for gamification wrappers. A wrapper with no inner achievement is
         * skipped too, but a parse failure on any entry stops the whole list.
         */
        public static List<Achievement> createAchievementsList(List<GetGamificationReponseModel.Response.AchievementWrapper> responses) throws ParseException {
            List<Achievement> models = new ArrayList<>();
            for (GetGamificationReponseModel.Response.AchievementWrapper response : responses) {
                Achievement achievement = createAchievement(response);
                if (achievement != null) {
                    models.add(achievement);
                }
            }
            return models;
        }
        
        static Achievement createAchievement(GetGamificationReponseModel.Response.AchievementWrapper response) throws ParseException {
        	// Both the wrapper and its inner achievement are checked, because every field below is
        	// read through response.achievement.
        	if (response == null || response.achievement == null) {
            	return null;
            }
        	
            Achievement model = new Achievement();

            model.id = response.achievement.id;
            model.name = response.achievement.name;
            model.description = response.achievement.description;
            model.reward = Reward.Factory.createReward(response.achievement.reward);
            // The trailing Z is matched as a literal, so the format is set to read the text as UTC.
            // A null or malformed string aborts the whole list with an exception.
            SimpleDateFormat achievedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            achievedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            model.achievedTime = achievedFormat.parse(response.achievement.achievedTimeString);

            return model;
        }
        static Achievement createAchievement(GetAchievementsResponseModel.Response.Achievement response) throws ParseException {
        	if (response == null) {
            	return null;
            }
        	
            Achievement model = new Achievement();

            model.id = response.id;
            model.name = response.name;
            model.description = response.description;
            model.reward = Reward.Factory.createReward(response.reward);
            // Builds a fresh formatter on each call, so no formatter state is shared between
            // calls. It uses the same UTC pattern as the gamification path, applied to
            // createdTimeString.
            SimpleDateFormat createdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            createdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            model.createdTime = createdFormat.parse(response.createdTimeString);

            return model;
        }
    }
}
