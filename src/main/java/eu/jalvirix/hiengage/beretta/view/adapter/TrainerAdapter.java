/*
 * Shows trainers as rows with an expandable panel of actions: open chat, add a note, delete after
 * confirmation, and a privacy switch. Tapping the row header toggles the panel. Expanded state is
 * kept per adapter position in expandState, and the trainer whose id matches the one given to
 * updateData is expanded when bound. Delete, note and privacy actions are delegated to the hosting
 * TeamActivity, while chat opens a messaging screen with a two-participant conversation built from
 * the session user and the trainer.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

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

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.expandablelayout.ExpandableLayout;
import eu.jalvirix.hiengage.beretta.utils.expandablelayout.ExpandableLayoutListenerAdapter;
import eu.jalvirix.hiengage.beretta.utils.expandablelayout.ExpandableLinearLayout;
import eu.jalvirix.hiengage.beretta.view.activity.TeamActivity;

import java.util.ArrayList;
import java.util.List;

public class TrainerAdapter extends RecyclerView.Adapter<TrainerAdapter.ViewHolder> {

    /**
     * Same list object the constructor received, so add, remove, clear and addAll also change the
     * caller's list.
     */
    private final List<TrainerListResponseModel.Trainer> data;
    /**
     * Maps an adapter position to whether that row's panel is open; keys never written read as
     * false.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    private final TeamActivity activity;
    private final BerettaApi berettaApi;
    /**
     * Trainer id to open on bind; it stays 0 until updateData sets it.
     */
    private int selectedTrainerId;
    private final RuntimeStorageManager runtimeStorageManager;
    /**
     * Taken from the parent in onCreateViewHolder and later used to open the chat screen.
     */
    private Context context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView teamTextView;
        public ConstraintLayout chatContainer;
        public ConstraintLayout noteContainer;

        public ConstraintLayout deleteContainer;
        public ExpandableLinearLayout expandableLayout;
        public ImageView arrowButton;
        public Switch privacyButton;

        public RelativeLayout arrowContainer;
        public LinearLayout horizontalLayout;

        public TextView unreadMessagesText;
        public TextView unreadMessagesCircle;


        public ViewHolder(View view) {
            super(view);
            teamTextView = view.findViewById(R.id.titleTextView);
            deleteContainer = view.findViewById(R.id.deleteContainer);

            expandableLayout = view.findViewById(R.id.expandableLayout);
            chatContainer = view.findViewById(R.id.chatContainer);
            privacyButton = view.findViewById(R.id.privacyButton);
            arrowButton = view.findViewById(R.id.arrowButton);
            arrowContainer = view.findViewById(R.id.arrowContainer);
            noteContainer = view.findViewById(R.id.noteContainer);

            horizontalLayout = view.findViewById(R.id.horizontalCard);

            unreadMessagesText = view.findViewById(R.id.textViewUnreadMessages);
            unreadMessagesCircle = view.findViewById(R.id.circleUnreadMessages);


        }

        @Override
        public void onClick(View v) {
            // Reports the click with the holder's current adapter position when a listener is set;
            // any exception is printed and swallowed.
            try {

                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public TrainerAdapter(TeamActivity mactivity, List<TrainerListResponseModel.Trainer> items) {
        // Instantiate the data set this adapter serves
        data = items;
        activity = mactivity;
        berettaApi = BerettaApi.getInstance(context);
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        // Seeds a closed state for each initial position; positions added later read as closed
        // anyway.
        for (int i = 0; i < items.size(); i++) {
            expandState.append(i, false);
        }
    }

    OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public TrainerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // Create a new view
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.trainer_row, parent, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final TrainerListResponseModel.Trainer trainer = data.get(position);

        holder.chatContainer.setVisibility(trainer.isChatEnabled()?View.VISIBLE:View.GONE);

        // Null or zero unread messages hide both badge views. The text becomes INVISIBLE and keeps
        // its space, while the circle becomes GONE and gives its space up. A count of 3 shows
        // both, with "3".
        holder.unreadMessagesText.setVisibility(trainer.getUnreadMessages()!=null && trainer.getUnreadMessages()!=0? View.VISIBLE:View.INVISIBLE);
        holder.unreadMessagesCircle.setVisibility(trainer.getUnreadMessages()!=null && trainer.getUnreadMessages()!=0?View.VISIBLE:View.GONE);
        // The text is set for any non-null count, including 0, even though it is then hidden.
        if(trainer.getUnreadMessages()!=null) {
            holder.unreadMessagesText.setText(trainer.getUnreadMessages().toString());
        }


        // Marks this holder as not recyclable, so RecyclerView does not reuse it for another item
        // and the listeners and expansion bound here stay with this row.
        holder.setIsRecyclable(false);


        holder.expandableLayout.setInRecyclerView(true);
        // Opens the selected trainer's row once: with selectedTrainerId 42 and this trainer's id
        // 42 at position 2, expandState[2] becomes true and stays so until the panel is closed.
        if (!expandState.get(holder.getAdapterPosition()) && selectedTrainerId == trainer.getId()) {
            expandState.put(holder.getAdapterPosition(), true);
        }
        // Applies the stored state, so a rebound row reopens or stays closed as it was.
        holder.expandableLayout.setExpanded(expandState.get(holder.getAdapterPosition()));



        // Rotates the arrow from 0 to 180 degrees on opening and back on closing, and records the
        // new state under the holder's current position so the next bind restores it.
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

        holder.horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton(holder.expandableLayout);
            }
        });

        String teamText = GenericUtils.retrieveTrainerInfo(trainer);

        holder.teamTextView.setText(teamText);

        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not when bound, so it follows any shift since
                // binding.
                showDeleteAlert(trainer.getId(), holder.getAdapterPosition());
            }
        });

        holder.noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's position at tap time to the activity.
                activity.onNoteClick(false, holder.getAdapterPosition());
            }
        });

        holder.chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the participants with the signed-in user first, without an image, and the
                // trainer second, identified by the string form of the trainer id.
                ArrayList<ParticipantInfo> participantInfoList = new ArrayList<ParticipantInfo>();
                participantInfoList.add(new ParticipantInfo(runtimeStorageManager.getUserID(), Session.getInstance(activity).getDisplayName(), null));
                participantInfoList.add(new ParticipantInfo(trainer.getId().toString(), trainer.getUserName(), trainer.getUserImage()));


                Conversation conversation = new Conversation(participantInfoList, 0);

                ScreenFactory.openMessagingScreen(context, conversation);
            }
        });


        // With a null privacy status the switch is left as it is rather than reset.
        if (trainer.getPrivacyStatus() != null) {
            holder.privacyButton.setChecked(trainer.getPrivacyStatus());
        }

        holder.privacyButton.setOnClickListener((v) -> {
            // Reads isChecked inside the click listener, after the switch has flipped, so the
            // activity receives the new state.
            activity.setPrivacyForTrainer(trainer.getId(), holder.privacyButton.isChecked());

        });


    }


    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }


    /**
     * Builds a confirmation dialog in which only the delete button calls activity.deleteTrainer
     * with both id and position; the adapter's list is not changed here.
     */
    private void showDeleteAlert(Long id, int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_trainer_title))
                .setMessage(activity.getString(R.string.delete_trainer_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.deleteTrainer(id, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }


                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user clicked Cancel so close the popup
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.show();
    }


    /**
     * Removes by index and rebinds every row with notifyDataSetChanged rather than sending a
     * single-item removal notice.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the index, shifting later items one place, and notifies only that insertion.
     */
    public void add(TrainerListResponseModel.Trainer item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Method that clears the current data list
     */
    private void clear() {
        data.clear();
    }

    /**
     * Method that adds a new list to the existing {@link #data}
     */
    private void addAll(List<TrainerListResponseModel.Trainer> list) {
        // Null or empty lists are ignored, so updateData with either leaves the adapter empty.
        if (list == null || list.size() == 0)
            return;

        data.addAll(list);
    }

    /**
     * Clear old data and add a new one then notify the adapter
     *
     * @param list
     */
    public void updateData(List<TrainerListResponseModel.Trainer> list, int selectedTrainer) {
        // selectedTrainerId is set before the notify, so the rebind that follows sees the new id
        // and opens that trainer's row.
        clear();
        addAll(list);
        selectedTrainerId = selectedTrainer;

        notifyDataSetChanged();
    }

    /**
     * Method to append an existing datasource and append data to it
     *
     * @param list New list of items
     */
    public void appendData(List<TrainerListResponseModel.Trainer> list) {
        // Adds to the end without clearing; a null or empty list still triggers a full rebind.
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same effect as remove.
     */
    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public TrainerListResponseModel.Trainer getItemAtPosition(int position) {
        return data.get(position);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    public void openItem(int position) {

        for (TrainerListResponseModel.Trainer item : data) {

        }
    }

}
