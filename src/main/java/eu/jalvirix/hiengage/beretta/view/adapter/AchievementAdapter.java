/*
 * Shows achievements as rows of name, description and badge, and marks the ones the user has
 * earned. Earned rows are fully opaque with a colored badge, while the others are half transparent
 * with a grayscale badge. The earned set is a map by id built from RuntimeStorageManager's
 * achievement list, rebuilt when holders are created and on updateData. The adapter edits the list
 * it was given, so its changes appear in the caller's list too.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Achievement;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    private final List<Achievement> data;
    private Context context;
    /**
     * Earned achievements keyed by id; only the presence of a key is checked.
     */
    private Map<Long, Achievement> achievedRewards;

    public AchievementAdapter(List<Achievement> models) {
        data = models;
    }

    @NonNull
    @Override
    public AchievementAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Rebuilt each time a holder is created, and again by updateData, so rows bound by
        // existing holders see newly earned achievements.
        achievedRewards= new HashMap<>();
        List<Achievement> achievements= RuntimeStorageManager.getInstance().getAchievements();
        if (achievements != null) {
            for (Achievement achievement : achievements) {
                achievedRewards.put(achievement.id, achievement);
            }
        }

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.achievement_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementAdapter.ViewHolder holder, final int position) {
        Achievement achievement = data.get(position);
        holder.nameTextView.setText(achievement.name);
        holder.descriptionTextView.setText(achievement.description);

        if(achievement.reward!=null && achievement.reward.badgeImage!=null) {
            // The badge is reward_size in both directions, with a left margin of the density cast
            // to int, then times 8. A density of 2.75 gives 2 times 8, so 16 pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.reward_size), (int) context.getResources().getDimension(R.dimen.reward_size));
            params.setMargins((int) context.getResources().getDisplayMetrics().density * 8, 0, 0, 0);

            holder.iconImageView.setLayoutParams(params);
            holder.iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iconImageView.setImageDrawable(achievement.reward.badgeImage);
            // Holders are reused, so any grayscale filter left from a locked badge is removed
            // before deciding again.
            holder.iconImageView.clearColorFilter();

            if (!achievedRewards.containsKey(achievement.id)) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation zero turns the badge grayscale.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.iconImageView.setColorFilter(filter);
            }
        }else{
            // With no badge image, any drawable left from a reused holder is cleared.
            holder.iconImageView.setImageDrawable(null);
        }

        // The row alpha is set on every bind, whether or not there is a badge.
        holder.horizontalContainer.setAlpha(achievedRewards.containsKey(achievement.id)?1:0.5f);

    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(Achievement achievement, int position) {
        data.add(position, achievement);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    /**
     * A null or empty list leaves data unchanged.
     */
    private void addAll(List<Achievement> list) {
        if (list != null) {
            if (list.size() == 0) return;
            data.addAll(list);
        }
    }

    /**
     * The earned map is rebuilt first so that rows bound after the notify see the current
     * achievements.
     */
    public void updateData(List<Achievement> cardList) {
        rebuildAchievedRewards();
        clear();
        addAll(cardList);
        notifyDataSetChanged();
    }

    private void rebuildAchievedRewards() {
        achievedRewards = new HashMap<>();
        List<Achievement> achievements = RuntimeStorageManager.getInstance().getAchievements();
        if (achievements != null) {
            for (Achievement achievement : achievements) {
                achievedRewards.put(achievement.id, achievement);
            }
        }
    }

    /**
     * Unlike updateData, this keeps the earned map as it was.
     */
    public void appendData(List<Achievement> cardList) {
        addAll(cardList);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it changes when rows move.
        return position;
    }

    public Achievement getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        TextView descriptionTextView;
        ImageView iconImageView;
        LinearLayout horizontalContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            horizontalContainer = (LinearLayout) itemView.findViewById(R.id.horizontalContainer);
        }
    }
}
