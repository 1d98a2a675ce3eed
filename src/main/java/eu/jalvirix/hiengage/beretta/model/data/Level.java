/*
 * Builds a plain Level from a gamification response level by copying its name, description and
 * image drawable; a null response gives a null Level.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;

public class Level
{
    public String name;
    public String description;
    public Drawable image;

    public static class Factory
    {
        public static Level createLevel(GetGamificationReponseModel.Response.Level levelResponse)
        {
            if (levelResponse == null)
                return null;

            Level level = new Level();

            level.name = levelResponse.name;
            level.description = levelResponse.description;
            level.image = levelResponse.image;

            return level;
        }
    }
}
