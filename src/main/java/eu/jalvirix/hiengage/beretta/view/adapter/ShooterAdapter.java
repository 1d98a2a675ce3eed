/*
 * Shows trained shooters as expandable rows in a RecyclerView and sends most row actions to the
 * owning TeamActivity. Each bind fills the row from the shooter at that position and restores its
 * open or closed state from a map keyed by position. It then wires the chat, note, delete, trend
 * and diary buttons, and the expansion listener writes the map back whenever the user toggles a
 * row. Chat opens a two-person conversation directly, while notes, trends, diaries, privacy
 * requests and deletion go to the activity by shooter id or adapter position. The context used by
 * the chat action is captured in onCreateViewHolder, so it is set only once a row has been
 * created.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainedListResponseModel;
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

public class ShooterAdapter extends RecyclerView.Adapter<ShooterAdapter.ViewHolder> {
    private Context context;
    private final List<TrainedListResponseModel.TrainedShooter> data;
    /**
     * Maps each adapter position to whether that row is expanded. The constructor seeds false for
     * each initial item, and positions missing from the map read as false through
     * SparseBooleanArray.get.
     */
    private SparseBooleanArray expandState=new SparseBooleanArray();
    private final TeamActivity activity;
    private final BerettaApi berettaApi;
    private final RuntimeStorageManager runtimeStorageManager;


    /**
     * Keeps a reference to the caller's list, not a copy, so the add, remove and update methods
     * below change that same list.
     */
    public ShooterAdapter(TeamActivity activity, List<TrainedListResponseModel.TrainedShooter> data) {
        this.data = data;
        this.activity=activity;
        this.berettaApi = BerettaApi.getInstance(context);
        this.runtimeStorageManager = RuntimeStorageManager.getInstance();
        // Seeds one closed entry for each position present at construction; items added later fall
        // back to the default false when read.
        for (int i = 0; i < data.size(); i++) {
            expandState.append(i, false);
        }
    }

    // Store a member variable for the listener
    OnItemClickListener mItemClickListener;

    // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView teamTextView;
        public ImageView arrowButton;
        public ExpandableLinearLayout expandableLayout;
        public LinearLayout horizontalLayout;
        public RelativeLayout arrowContainer;
        public ConstraintLayout chatContainer;
        public ConstraintLayout noteContainer;
        public TextView unreadMessages;
        public TextView unreadMessagesCircle;
        public ConstraintLayout trendContainer;
        public View trendOverlay;
        public ConstraintLayout diaryContainer;
        public View diaryOverlay;
        public ConstraintLayout deleteContainer;
        public TextView buttonRequestStats;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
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
            try {
                // Reports the holder's current adapter position, not the position it was bound at.
                // Any exception from the listener is printed and not rethrown.
                if(mItemClickListener !=null)  mItemClickListener.onItemClick(view, getAdapterPosition());
            }catch (Exception e) {e.printStackTrace();}
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the chat click handler opens its screen with this context;
        // RecyclerView creates a holder before binding it, so the field is set by the time a click
        // can happen.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.shooter_row, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        final TrainedListResponseModel.TrainedShooter shooter = data.get(position);

        //manage visibility of chat container depending on the enabled feature
        holder.chatContainer.setVisibility((shooter.isChatEnabled()) ? View.VISIBLE : View.GONE);
        // The badge text and its circle are shown only for a non-null, non-zero count: 3 shows
        // both with the text 3, while 0 or null hides both.
        holder.unreadMessages.setVisibility(
                (shooter.getUnreadMessages() != null && shooter.getUnreadMessages() != 0) ? View.VISIBLE : View.GONE);
        holder.unreadMessagesCircle.setVisibility(
                (shooter.getUnreadMessages() != null && shooter.getUnreadMessages() != 0) ? View.VISIBLE : View.GONE);
        // The text is set whenever a count exists, including zero, in which case it stays hidden
        // by the visibility set above.
        if(shooter.getUnreadMessages() != null) {
            holder.unreadMessages.setText(shooter.getUnreadMessages().toString());
        }

        //blocks recycling of recycler view
        holder.setIsRecyclable(false);
        //set recycler view inflated
        holder.expandableLayout.setInRecyclerView(true);
        //restore last expansion state
        holder.expandableLayout.setExpanded(expandState.get(holder.getAdapterPosition()));

        //add listener to catch expansion status (to set arrow direction)
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            // Runs before the section opens: rotates the arrow from 0 to 180 degrees and stores
            // true under the row's current position, which the next bind passes to setExpanded.
            // Because the holder is marked non-recyclable, each row keeps its own listener.
            @Override
            public void onPreOpen() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 0f, 180f).start();
                expandState.put(holder.getAdapterPosition(), true);
            }

            // Mirror of onPreOpen: turns the arrow back from 180 to 0 degrees and stores false, so
            // a rebind shows the row closed.
            @Override
            public void onPreClose() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 180f, 0f).start();
                expandState.put(holder.getAdapterPosition(), false);
            }
        });

        //add listener on click of horizontal layout
        holder.horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card header toggles the expandable section, which in turn fires
                // onPreOpen or onPreClose above.
                onClickButton(holder.expandableLayout);
            }
        });

        //add listener on click of chat button
        holder.chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the participant list with the signed-in user first (runtime user id,
                // session display name, no image) and the shooter second (id as text, user name
                // and image).
                ArrayList<ParticipantInfo> participants = new ArrayList<>();
                participants.add(new ParticipantInfo(
                        runtimeStorageManager.getUserID(),
                        Session.getInstance(activity).getDisplayName(),
                        null));
                participants.add(new ParticipantInfo(
                        shooter.getId().toString(),
                        shooter.getUserName(),
                        shooter.getUserImage()));

                // The conversation is built from those two participants and the value 0, then
                // opened with the context captured in onCreateViewHolder.
                eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation conversation = new eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation(participants, 0);
                ScreenFactory.openMessagingScreen(context, conversation);
            }
        });

        //add listener on click of note button
        holder.noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note action is left to the activity, which receives true and the current
                // adapter position rather than the shooter object.
                activity.onNoteClick(true, holder.getAdapterPosition());
            }
        });

        //add team text view
        String team = GenericUtils.retrieveShooterInfo(shooter);

        holder.teamTextView.setText(team);

        //add listener on click of delete button
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the shooter id and the position at click time, so the confirmation
                // dialog can hand both to the activity later.
                showDeleteAlert(shooter.getId(), holder.getAdapterPosition());
            }
        });

        //check if privacy enabled
        if (shooter.getPrivacyStatus()!=null && shooter.getPrivacyStatus()) {
            //Hook Up actions
            holder.trendOverlay.setVisibility(View.GONE);
            holder.diaryOverlay.setVisibility(View.GONE);
            holder.buttonRequestStats.setVisibility(View.GONE);
            // Only an explicit true privacy status takes this branch; null falls through to the
            // locked branch. Here trend and diary open through the activity using the position at
            // click time.
            holder.trendContainer.setOnClickListener(view -> activity.onTrendClick(holder.getAdapterPosition()));
            holder.diaryContainer.setOnClickListener(view -> activity.onDiaryClick(holder.getAdapterPosition()));
        }
        else{
            //Show Overlays
            holder.trendOverlay.setVisibility(View.VISIBLE);
            // Privacy not granted: overlays cover trend and diary, and the request button asks the
            // activity to prompt this shooter by id.
            holder.diaryOverlay.setVisibility(View.VISIBLE);
            holder.buttonRequestStats.setVisibility(View.VISIBLE);
            //Hook Up actions
            holder.buttonRequestStats.setOnClickListener(view -> activity.askShooterToAcceptPrivacy(shooter.getId()));
            // Empty listeners replace any set by an earlier bind, so a row rebound after its
            // status changed cannot keep opening trend or diary.
            holder.trendContainer.setOnClickListener(view -> {
            });
            holder.diaryContainer.setOnClickListener(view -> {
            });
        }
    }

    // Remove the item at the given position
    public void remove(int position) {
        // Removes the item from the shared list and redraws every row instead of notifying a
        // single removal.
        data.remove(position);
        notifyDataSetChanged();
    }

    public void add(TrainedListResponseModel.TrainedShooter shooter, int position) {
        // Inserts at the index, shifting later items up, and notifies only that insertion. The
        // index must lie between 0 and the current size.
        data.add(position, shooter);
        notifyItemInserted(position);
    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        // Toggling fires the expansion listener set in onBindViewHolder, which turns the arrow and
        // updates expandState.
        expandableLayout.toggle();
    }

    // Clean all elements of the recycler
    private void clear() {
        // Empties the list without notifying; the public callers notify afterwards.
        data.clear();
    }

    // Add a list of items
    private void addAll(List<TrainedListResponseModel.TrainedShooter> list) {
        // A null or empty list adds nothing, so appendData leaves the data as it was and
        // updateData ends with an empty list.
        if (list == null || list.size() == 0) {
            return;
        }
        data.addAll(list);
    }

    private void showDeleteAlert(final Long shooterId, final int position) {
        // The confirm button passes the id and position to the activity's deleteShooter and logs
        // the position with the current count; the adapter's list is not changed here. Cancel only
        // dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_shooter_title))
                .setMessage(activity.getString(R.string.delete_shooter_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.deleteShooter(shooterId, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void updateData(List<TrainedListResponseModel.TrainedShooter> list) {
        // Clear runs first, so the previous items are dropped even when the new list is null or
        // empty, and then the whole list is redrawn.
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<TrainedListResponseModel.TrainedShooter> list) {
        // New items go to the end of the list and every row is redrawn.
        addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        // Same effect as remove: drops the item and redraws all rows. An index outside 0 to size
        // minus 1 makes List.remove throw IndexOutOfBoundsException.
        data.remove(position);
        notifyDataSetChanged();
    }

    // Return the data of item at position in data set
    public TrainedListResponseModel.TrainedShooter getItemAtPosition(int position) {
        // Reads straight from the shared list, so the result reflects any add or remove made
        // through this adapter.
        return data.get(position);
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return data.size();
    }

}
