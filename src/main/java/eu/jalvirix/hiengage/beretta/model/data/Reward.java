/*
 * Builds a Reward from either a gamification or an achievements response reward, copying the name
 * and badge drawable in the same way. Both factory overloads return null for a null input.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.model.remote.response.GetAchievementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;

public class Reward
{
    public String name;
    public Drawable badgeImage;

    public static class Factory
    {
        public static Reward createReward(GetGamificationReponseModel.Response.Reward rewardResponse)
        {
            if (rewardResponse == null)
                return null;

            Reward reward = new Reward();

            reward.name = rewardResponse.name;
            reward.badgeImage = rewardResponse.badgeImage;

            return reward;
        }

        public static Reward createReward(GetAchievementsResponseModel.Response.Reward rewardResponse)
        {
            if (rewardResponse == null)
                return null;

            Reward reward = new Reward();

            reward.name = rewardResponse.name;
            reward.badgeImage = rewardResponse.badgeImage;

            return reward;
        }
    }
}
