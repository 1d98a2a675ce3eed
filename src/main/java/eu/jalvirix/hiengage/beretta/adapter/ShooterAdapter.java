/*
 * Binds a list of trained shooters to expandable rows in a RecyclerView owned by a TeamActivity.
 * Each row shows the shooter's info text, an unread-message badge and a set of actions. Notes,
 * trend, diary, delete and privacy requests are passed on to the activity with the row's position
 * or the shooter id, while chat opens a messaging screen directly. Expanded or collapsed state is
 * kept in a map keyed by position, so a rebind restores it. The caller's list is edited in place
 * by the public mutators, and each edit is followed by a RecyclerView notification.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.TeamActivity;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.TrainedListResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.List;

public class ShooterAdapter extends RecyclerView.Adapter<ShooterAdapter.ViewHolder> {

    /**
     * Optional callback that ViewHolder.onClick invokes with the clicked view and adapter
     * position; while it is null, such clicks are ignored.
     */
    OnItemClickListener mItemClickListener;
    /**
     * This holds a reference to the caller's list, so every mutator below also changes the list
     * the caller holds.
     */
    private final List<TrainedListResponseModel.TrainedShooter> data;
    private final TeamActivity activity;
    /**
     * Expanded flag per adapter position, written by the expand listener in onBindViewHolder.
     * SparseBooleanArray reads missing keys as false, so a row with no entry starts collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    private final BerettaAPI berettaAPI;
    private final RuntimeStorageManager runtimeStorageManager;
    /**
     * Null until onCreateViewHolder stores the parent's context; the chat click handler needs it
     * to open the messaging screen.
     */
    private Context context;

    public ShooterAdapter(TeamActivity activity, List<TrainedListResponseModel.TrainedShooter> data) {
        this.data = data;
        this.activity = activity;

        berettaAPI = BerettaAPI.getInstance(context);
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        // Seeds a collapsed entry for each index of the initial list.
        for (int i = 0; i < data.size(); i++) {
            expandState.append(i, false);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.shooter_row, parent, false);
        return new ViewHolder(contactView);
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView teamTextView;
        public ConstraintLayout deleteContainer;
        public ConstraintLayout chatContainer;
        public ConstraintLayout noteContainer;
        public ConstraintLayout trendContainer;
        public View trendOverlay;
        public ConstraintLayout diaryContainer;
        public View diaryOverlay;
        public ExpandableLinearLayout expandableLayout;
        public RelativeLayout arrowContainer;
        public ImageView arrowButton;
        public LinearLayout horizontalLayout;
        public TextView unreadMessages;
        public TextView unreadMessagesCircle;
        public TextView buttonRequestStats;

        public ViewHolder(View itemView) {
            super(itemView);

            teamTextView = itemView.findViewById(R.id.titleTextView);
            deleteContainer = itemView.findViewById(R.id.deleteContainer);
            chatContainer = itemView.findViewById(R.id.chatContainer);
            noteContainer = itemView.findViewById(R.id.noteContainer);
            trendContainer = itemView.findViewById(R.id.trendContainer);
            trendOverlay = itemView.findViewById(R.id.trendOverlay);
            diaryContainer = itemView.findViewById(R.id.diaryContainer);
            diaryOverlay = itemView.findViewById(R.id.diaryOverlay);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            horizontalLayout = itemView.findViewById(R.id.horizontalCard);
            arrowButton = itemView.findViewById(R.id.arrowButton);
            arrowContainer = itemView.findViewById(R.id.arrowContainer);
            unreadMessages = itemView.findViewById(R.id.textViewUnreadMessages);
            unreadMessagesCircle = itemView.findViewById(R.id.circleUnreadMessages);
            buttonRequestStats = itemView.findViewById(R.id.buttonRequestStats);
        }

        @Override
        public void onClick(View view) {
            // Any exception thrown by the listener is caught and printed, so a failing callback
            // does not propagate out of the click.
            try {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TrainedListResponseModel.TrainedShooter shooter = data.get(position);

        // The chat entry point appears only for shooters with chat enabled.
        holder.chatContainer.setVisibility(shooter.isChatEnabled() ? View.VISIBLE : View.GONE);
        // The count text and its circle share one rule: both are shown only for a non-null,
        // non-zero count. For example, null or 0 hides both, and 3 shows "3".
        holder.unreadMessages.setVisibility(shooter.getUnreadMessages() != null
                && shooter.getUnreadMessages() != 0 ? View.VISIBLE : View.GONE);
        holder.unreadMessagesCircle.setVisibility(shooter.getUnreadMessages() != null
                && shooter.getUnreadMessages() != 0 ? View.VISIBLE : View.GONE);
        // A count of 0 still gets its text set, but it stays hidden by the rule above.
        if (shooter.getUnreadMessages() != null) {
            holder.unreadMessages.setText(shooter.getUnreadMessages().toString());
        }
        // The holder is kept out of the recycle pool, so its expandable layout and listeners stay
        // with the row they were bound for and are not reused for another shooter.
        holder.setIsRecyclable(false);
        holder.expandableLayout.setInRecyclerView(true);
        // Restores the state that the listener below saved for this position; a position never
        // opened reads as collapsed.
        holder.expandableLayout.setExpanded(expandState.get(holder.getAdapterPosition()));
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                // On opening, the arrow turns from 0 to 180 degrees and the position is recorded
                // as expanded; onPreClose reverses both, so the arrow and the saved state stay in
                // step.
                AnimationUtils.createRotateAnimator(holder.arrowButton, 0f, 180f).start();
                expandState.put(holder.getAdapterPosition(), true);
            }

            @Override
            public void onPreClose() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 180f, 0f).start();
                expandState.put(holder.getAdapterPosition(), false);
            }
        });
        holder.horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card header toggles the expandable area, which fires the open or
                // close callback above.
                onClickButton(holder.expandableLayout);
            }
        });
        holder.chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a two-person conversation: first the signed-in user, from runtime storage
                // and the session with no image, then the shooter, whose numeric id is converted
                // to a string.
                ArrayList<ParticipantInfo> list = new ArrayList<>();
                list.add(new ParticipantInfo(runtimeStorageManager.getUserID(), Session.getInstance(activity).getDisplayName(), null));
                list.add(new ParticipantInfo(shooter.getId().toString(), shooter.getUserName(), shooter.getUserImage()));
                Conversation conversation = new Conversation(
                        list,
                        0);
                ScreenFactory.openMessagingScreen(context, conversation);
            }
        });

        holder.noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped, not when it was bound, so it
                // reflects rows inserted or removed since then.
                activity.onNoteClick(true, holder.getAdapterPosition());
            }
        });

        String trainedShooterInfo = GenericUtils.retrieveShooterInfo(shooter);

        holder.teamTextView.setText(trainedShooterInfo);
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shooter id and the position at tap time are captured for the confirm handler
                // of the dialog.
                showDeleteAlert(shooter.getId(), holder.getAdapterPosition());
            }
        });

        // Only an explicit true privacy status unlocks trend and diary. A null or false status
        // shows both overlays and the request-stats button instead.
        if (shooter.getPrivacyStatus() != null && shooter.getPrivacyStatus()) {
            holder.trendOverlay.setVisibility(View.GONE);
            holder.diaryOverlay.setVisibility(View.GONE);
            holder.buttonRequestStats.setVisibility(View.GONE);

            holder.trendContainer.setOnClickListener(view -> activity.onTrendClick(holder.getAdapterPosition()));
            holder.diaryContainer.setOnClickListener(view -> activity.onDiaryClick(holder.getAdapterPosition()));
        } else {
            holder.trendOverlay.setVisibility(View.VISIBLE);
            holder.diaryOverlay.setVisibility(View.VISIBLE);
            holder.buttonRequestStats.setVisibility(View.VISIBLE);

            // The request goes to the activity by shooter id.
            holder.buttonRequestStats.setOnClickListener(view -> activity.askShooterToAcceptPrivacy(shooter.getId()));

            // Empty listeners replace the unlocking ones, so taps on the locked trend and diary
            // sections do nothing.
            holder.trendContainer.setOnClickListener(view ->
            {/*NOTHING*/});
            holder.diaryContainer.setOnClickListener(view ->
            {/*NOTHING*/});
        }
    }

    public void remove(int position) {
        // List.remove throws for a position outside 0..size-1; the whole list is then redrawn.
        data.remove(position);
        notifyDataSetChanged();
    }

    public void add(TrainedListResponseModel.TrainedShooter item, int position) {
        // The position may range from 0 to size inclusive, and only the inserted row is notified.
        data.add(position, item);
        notifyItemInserted(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<TrainedListResponseModel.TrainedShooter> list) {
        // A null or empty list is ignored, so updateData(null) leaves the list empty and
        // appendData(null) leaves it unchanged.
        if (list != null && list.size() != 0) {
            data.addAll(list);
        }
    }

    private void showDeleteAlert(final Long shooterId, final int position) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_shooter_title))
                .setMessage(activity.getString(R.string.delete_shooter_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The deletion itself is handed to the activity; this handler does not
                        // change the adapter's list.
                        activity.deleteShooter(shooterId, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }


    public void updateData(List<TrainedListResponseModel.TrainedShooter> viewModels) {
        // Replaces the contents inside the same list object rather than swapping in the given
        // list.
        clear();
        addAll(viewModels);
        notifyDataSetChanged();
    }

    public void appendData(List<TrainedListResponseModel.TrainedShooter> viewModels) {
        addAll(viewModels);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public TrainedListResponseModel.TrainedShooter getItemAtPosition(int position) {
        return data.get(position);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

}
