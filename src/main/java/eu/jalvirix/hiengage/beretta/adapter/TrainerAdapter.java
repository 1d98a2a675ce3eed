/*
 * Lists trainers as expandable rows that show trainer info and an unread-message badge, with
 * actions for deleting, adding a note, chatting and switching privacy. Most actions are routed
 * back to TeamActivity with the trainer id or adapter position. Chat instead opens a messaging
 * screen directly, with a two-person conversation. Expanded rows are remembered per position in a
 * SparseBooleanArray, and the row whose trainer id matches the id given to updateData opens when
 * bound. The trainer list is held by reference and changed in place by the add, remove and update
 * methods.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import eu.jalvirix.hiengage.beretta.network.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.List;

public class TrainerAdapter extends RecyclerView.Adapter<TrainerAdapter.ViewHolder> {

    /**
     * This is the caller's list, kept by reference; remove, add, deleteItemByPosition, updateData
     * and appendData change it in place.
     */
    private final List<TrainerListResponseModel.Trainer> data;
    private Context context;
    private final TeamActivity activity;
    private final BerettaAPI berettaAPI;
    private final RuntimeStorageManager runtimeStorageManager;
    /**
     * Trainer id whose row onBindViewHolder marks as expanded when it is bound; set by updateData.
     */
    private int selectedTrainerId;
    /**
     * Maps adapter position to whether that row is expanded. SparseBooleanArray.get returns false
     * for positions never stored.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public TrainerAdapter(TeamActivity activity, List<TrainerListResponseModel.Trainer> trainers) {
        this.data = trainers;
        this.activity = activity;
        berettaAPI = BerettaAPI.getInstance(context);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // Seeds one false entry per initial trainer; for example, three trainers give keys 0, 1
        // and 2, all collapsed.
        for (int i = 0; i < trainers.size(); i++) {
            expandState.append(i, false);
        }
    }


    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    OnItemClickListener mItemClickListener;

    // Define the method that allows the parent Activity or Fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener listeners) {
        this.mItemClickListener = listeners;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.trainer_row, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TrainerListResponseModel.Trainer trainer = data.get(position);

        holder.chatContainer.setVisibility(trainer.isChatEnabled() ? View.VISIBLE : View.GONE);


        // Null or zero unread messages hide the badge. The text becomes INVISIBLE and keeps its
        // space, while the circle becomes GONE and takes none. With 3 unread messages both show
        // and the text reads "3".
        holder.unreadMessagesText.setVisibility(trainer.getUnreadMessages() != null && trainer.getUnreadMessages() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.unreadMessagesCircle.setVisibility(trainer.getUnreadMessages() != null && trainer.getUnreadMessages() != 0 ? View.VISIBLE : View.GONE);

        // The count is written whenever it is non-null, including 0, even though the badge is
        // hidden in that case.
        if (trainer.getUnreadMessages() != null) {
            holder.unreadMessagesText.setText(trainer.getUnreadMessages().toString());
        }

        // Marking the holder non-recyclable keeps each row's ExpandableLinearLayout and listeners
        // tied to one trainer, rather than having them rebound to another position.
        holder.setIsRecyclable(false);
        holder.expandableLayout.setInRecyclerView(true);
        // expand the row of the preselected trainer if it is not expanded yet
        if (!expandState.get(holder.getAdapterPosition())) {
            // selectedTrainerId is an int and getId returns a Long, so the Long is unboxed before
            // the comparison.
            if (this.selectedTrainerId == trainer.getId()) {
                expandState.put(holder.getAdapterPosition(), true);
            }
        }
        // Applies the stored state, so a row the user collapsed stays collapsed on rebind unless
        // its trainer is the preselected one, which opens.
        holder.expandableLayout.setExpanded(expandState.get(holder.getAdapterPosition()));
        // Keeps expandState in step with user toggles. The arrow rotates from 0 to 180 degrees
        // when the row opens and back again when it closes.
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 0f, 180f).start();
                expandState.put(holder.getAdapterPosition(), true);
            }

            @Override
            public void onPreClose() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 180f, 0f).start();
                expandState.put(holder.getAdapterPosition(), false);
            }
        });

        // Tapping the card header toggles the expandable section, which then fires onPreOpen or
        // onPreClose above.
        holder.horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(holder.expandableLayout);
            }
        });

        String message = GenericUtils.retrieveTrainerInfo(trainer);

        holder.teamTextView.setText(message);
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not when it was bound, so it
                // reflects any inserts or removals made since binding.
                showDeleteAlert(trainer.getId(), holder.getAdapterPosition());
            }
        });

        holder.noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onNoteClick(false, holder.getAdapterPosition());
            }
        });

        holder.chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ParticipantInfo> participants = new ArrayList<>();
                // The first participant is the current user, with the id from
                // RuntimeStorageManager, the name from Session and no image. The second is the
                // trainer, with its id as a string, its name and its image.
                participants.add(new ParticipantInfo(runtimeStorageManager.getUserID(), Session.getInstance(activity).getDisplayName(), null));
                participants.add(new ParticipantInfo(trainer.getId().toString(), trainer.getUserName(), trainer.getUserImage()));

                Conversation conversation = new Conversation(participants, 0);
                ScreenFactory.openMessagingScreen(context, conversation);
            }
        });


        // A null privacy status leaves the switch in the state the freshly inflated layout gives
        // it.
        if (trainer.getPrivacyStatus() != null) {
            holder.privacyButton.setChecked(trainer.getPrivacyStatus());
        }

        holder.privacyButton.setOnClickListener(view -> {
            // A Switch toggles its checked state before the click listener runs, so isChecked here
            // is the new value the user chose.
            activity.setPrivacyForTrainer(trainer.getId(), holder.privacyButton.isChecked());
        });

    }

    private void onClickButton(final ExpandableLayout expandableLayout) {

        expandableLayout.toggle();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView teamTextView;
        public ConstraintLayout deleteContainer;
        public ExpandableLinearLayout expandableLayout;
        public ConstraintLayout chatContainer;
        public Switch privacyButton;
        public ImageView arrowButton;
        public RelativeLayout arrowContainer;
        public ConstraintLayout noteContainer;
        public LinearLayout horizontalLayout;
        public TextView unreadMessagesText;
        public TextView unreadMessagesCircle;

        public ViewHolder(View itemView) {
            super(itemView);

            teamTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            deleteContainer = (ConstraintLayout) itemView.findViewById(R.id.deleteContainer);
            expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
            chatContainer = (ConstraintLayout) itemView.findViewById(R.id.chatContainer);
            privacyButton = (Switch) itemView.findViewById(R.id.privacyButton);
            arrowButton = (ImageView) itemView.findViewById(R.id.arrowButton);
            arrowContainer = (RelativeLayout) itemView.findViewById(R.id.arrowContainer);
            noteContainer = (ConstraintLayout) itemView.findViewById(R.id.noteContainer);
            horizontalLayout = itemView.findViewById(R.id.horizontalCard);
            unreadMessagesText = itemView.findViewById(R.id.textViewUnreadMessages);
            unreadMessagesCircle = itemView.findViewById(R.id.circleUnreadMessages);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View view) {
            // Passes the current adapter position to mItemClickListener when one is set. Any
            // exception from the listener is printed and not rethrown.
            try {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, this.getAdapterPosition()); // get position
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks for confirmation before deleting. Only the positive button calls
     * activity.deleteTrainer, with the id and the position captured when the delete control was
     * tapped; the adapter itself removes no row here. Cancel only dismisses the dialog.
     */
    private void showDeleteAlert(Long trainerId, int position) {


        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_trainer_title))
                .setMessage(activity.getString(R.string.delete_trainer_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        activity.deleteTrainer(trainerId, position);
                        // Logs the position together with the item count at the moment of
                        // confirmation.
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());


                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                });

        builder.show();
    }


    /**
     * Removes by index, then redraws every row through notifyDataSetChanged.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void add(TrainerListResponseModel.Trainer trainer, int position) {

        data.add(position, trainer);
        // Only the new row is announced to RecyclerView, so the rows after it shift without a full
        // redraw.
        notifyItemInserted(position);

    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<TrainerListResponseModel.Trainer> trainers) {


        // Null or empty input is ignored, leaving data unchanged.
        if (trainers == null || trainers.size() == 0) {
            return;
        }

        data.addAll(trainers);

    }

    /**
     * Replaces the list content and records which trainer id to expand. Both happen before
     * notifyDataSetChanged, so the rebind sees the new selection.
     */
    public void updateData(List<TrainerListResponseModel.Trainer> updateTrainers, int selectedTrainerId) {

        clear();
        addAll(updateTrainers);
        this.selectedTrainerId = selectedTrainerId;


        notifyDataSetChanged();

    }

    /**
     * Appends to the end without changing selectedTrainerId, then redraws all rows.
     */
    public void appendData(List<TrainerListResponseModel.Trainer> newTrainers) {
        addAll(newTrainers);

        notifyDataSetChanged();
    }

    /**
     * Same effect as remove: drops the item at that index and refreshes the whole list.
     */
    public void deleteItemByPosition(int listItemPosition) {
        data.remove(listItemPosition);
        notifyDataSetChanged();
    }

    public TrainerListResponseModel.Trainer getItemAtPosition(int clickPosition) {

        return data.get(clickPosition);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void openItem(int position) {

        for (TrainerListResponseModel.Trainer trainer : data) {

        }


    }
}
