/*
 * Shows trainer notes as rows of date and hour, and opens a note's detail in NoteActivity when its
 * row is tapped. A row shows a working delete button only when the activity reports a trainer. A
 * confirmed delete is handed to activity.deleteNote instead of removing the row here. The adapter
 * edits the same list it was given; remove and deleteNoteById take a row out with an animation,
 * while updateData, appendData and deleteItemByPosition refresh the whole list.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.view.activity.NoteActivity;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private final List<ShootingTrainerNote> data;
    private NoteActivity activity;
    private Context context;

    /**
     * Looks up the row's views once, so a bind only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dateTextView;
        public TextView hourTextView;
        public LinearLayout horizontalContainerContainer;
        public RelativeLayout deleteContainer;

        public ViewHolder(View v) {
            super(v);
            dateTextView = (TextView) v.findViewById(R.id.dateTextView);
            hourTextView = (TextView) v.findViewById(R.id.hourTextView);
            deleteContainer = (RelativeLayout) v.findViewById(R.id.deleteContainer);
            horizontalContainerContainer = (LinearLayout) v.findViewById(R.id.horizontalContainer);
        }


    }

    public NoteAdapter(NoteActivity activity, List<ShootingTrainerNote> data) {
        this.data = data;
        this.activity = activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NoteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.note_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ShootingTrainerNote note = data.get(position);
        holder.dateTextView.setText(note.getVerboseDate());
        holder.hourTextView.setText(note.getHourPartFromDate());

        // Trainers get a visible delete button with a fresh listener. Other users get INVISIBLE,
        // which hides the button but keeps its layout space.
        if (activity.isTrainer()) {
            holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at tap time, so it matches the row's index
                    // after earlier inserts or removals.
                    showDeleteAlert(note.getId(), holder.getAdapterPosition());
                }
            });
            holder.deleteContainer.setVisibility(View.VISIBLE);
        } else {
            holder.deleteContainer.setVisibility(View.INVISIBLE);
        }

        // The whole horizontal container opens the detail for the note bound here.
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

    public void add(ShootingTrainerNote note, int position) {
        data.add(position, note);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    /**
     * Null or empty input is ignored, so updateData with either leaves the list empty.
     */
    private void addAll(List<ShootingTrainerNote> list) {
        if (list != null && list.size() != 0)
            data.addAll(list);
    }

    public void updateData(List<ShootingTrainerNote> list) {
        clear();
        addAll(list);
        this.notifyDataSetChanged();
    }

    public void appendData(List<ShootingTrainerNote> list) {
        addAll(list);
        this.notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Scans every note without stopping, so the last index with a matching id wins. For example,
     * ids [4, 7, 7] with noteId 7 give position 2. No match leaves both the list and the view
     * untouched.
     */
    public void deleteNoteById(long noteId) {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            long currentId = data.get(i).getId();
            if (currentId == noteId) {
                position = i;
            }
        }
        if (position != -1) {
            remove(position);
        }

    }

    private void showDeleteAlert(final Long noteId, final int position) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_note_title))
                .setMessage(activity.getString(R.string.delete_note_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int arg1) {
                        // Passes the id and the position captured at tap time to the activity,
                        // which decides how the note and its row are removed. Cancel only
                        // dismisses.
                        activity.deleteNote(noteId, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public ShootingTrainerNote getItemAtPosition(int position) {
        return data.get(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }
}
