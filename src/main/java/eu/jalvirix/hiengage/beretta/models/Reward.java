/*
 * Builds a Reward, holding a name and a badge drawable, from either of two server response types.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.network.GetAchievementsReponseModel;
import eu.jalvirix.hiengage.beretta.network.GetGamificationReponseModel;

/**
 * Model for rewards, category of achievement in gamification
 */

public class Reward {
    public Drawable badgeImage;
    public String name;

    public static class Factory {
        /**
         * Copies name and badgeImage as references, not copies, so the Reward shares the drawable
         * with the server model. A null model gives null rather than an empty Reward.
         */
        public static Reward createReward(GetGamificationReponseModel.Response.Reward serverModel) {
            if (serverModel == null) return null;

            Reward reward = new Reward();
            reward.name = serverModel.name;
            reward.badgeImage = serverModel.badgeImage;

            return reward;
        }

        /**
         * Same copy as the gamification overload. The two overloads exist because the server
         * reward types are distinct classes whose fields match.
         */
        public static Reward createReward(GetAchievementsReponseModel.Response.Reward serverModel) {
            if (serverModel == null) return null;

            Reward reward = new Reward();
            reward.name = serverModel.name;
            reward.badgeImage = serverModel.badgeImage;

            return reward;
        }
    }
}
