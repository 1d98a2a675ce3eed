/*
 * Shows diary notes as rows of date and hour, and tapping a row opens that note's detail in
 * DiaryActivity. Unless the activity reports isTrainedActivity, each row also shows a delete
 * control. It asks for confirmation and then hands the note id and row position to
 * activity.deleteNote. deleteNoteById removes a note's row by id, and the list given to the
 * constructor is edited in place.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;
import eu.jalvirix.hiengage.beretta.view.activity.DiaryActivity;

import java.util.List;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {

    private final List<ShootingNote> data;
    private Context context;
    /**
     * The owning activity decides whether deletion is offered, opens details and performs deletes.
     */
    private DiaryActivity activity;

    public DiaryAdapter(DiaryActivity activity, List<ShootingNote> shootingNotes) {
        data = shootingNotes;
        this.activity = activity;
    }

    @NonNull
    @Override
    public DiaryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.diary_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DiaryAdapter.ViewHolder holder, final int position) {
        ShootingNote note = data.get(position);
        holder.dateTextView.setText(note.getVerboseDate());
        holder.hourTextView.setText(note.getHourPartFromDate());

        // Listeners are set again on each bind because holders are reused for other notes.
        if (!activity.isTrainedActivity()) {

            holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects rows removed since this
                    // bind.
                    showDeleteAlert(note.getId(), holder.getAdapterPosition());
                }
            });
            holder.deleteContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the control's space, so rows line up whether or not deletion is
            // allowed.
            holder.deleteContainer.setVisibility(View.INVISIBLE);
        }

        holder.horizontalContainerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openNoteDetail(note);
            }
        });

    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(ShootingNote shootingNote, int position) {
        data.add(position, shootingNote);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    /**
     * A null or empty list leaves data unchanged.
     */
    private void addAll(List<ShootingNote> list) {
        if (list != null) {
            if (list.size() == 0) return;
            data.addAll(list);
        }
    }

    public void updateData(List<ShootingNote> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<ShootingNote> list) {
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row rather than animating a single removal as remove does.
     */
    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();

    }

    /**
     * A linear scan that keeps the last match. With no match nothing changes; with a match that
     * row is removed with an item animation.
     */
    public void deleteNoteById(long noteId) {

        // INITIALLY SEARCH FOR THE POSITION OF THIS NOTE
        int found = -1;
        for (int pos = 0; pos < data.size(); ++pos) {
            if (data.get(pos).getId() == noteId) found = pos;
        }

        if (found != -1) {
            remove(found);
        }

    }

    /**
     * Confirming passes the id and position to the activity. Cancel only closes the dialog, and
     * nothing is removed here.
     */
    private void showDeleteAlert(final Long noteId, final int position) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_note_title))
                .setMessage(activity.getString(R.string.delete_note_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.deleteNote(noteId, position);
                        // getItemCount is read here after deleteNote returns.
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public ShootingNote getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the notes themselves, so an id follows its note as rows move.
        return data.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTextView;
        public TextView hourTextView;
        public RelativeLayout deleteContainer;
        public LinearLayout horizontalContainerContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            hourTextView = (TextView) itemView.findViewById(R.id.hourTextView);
            deleteContainer = (RelativeLayout) itemView.findViewById(R.id.deleteContainer);
            horizontalContainerContainer = (LinearLayout) itemView.findViewById(R.id.horizontalContainer);
        }
    }
}
