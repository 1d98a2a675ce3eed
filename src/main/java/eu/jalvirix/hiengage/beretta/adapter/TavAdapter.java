/*
 * Lists shooting zones by name. Actions are handed off to the owning TavListActivity rather than
 * changing data here. A tap on a row's container, detected by a GestureDetector, asks the activity
 * for an edit dialog. A tap on the delete area opens a confirmation dialog, and confirming calls
 * activity.deleteTav with the zone id and row position. A touch listener marks the row as selected
 * while it is pressed, as visual feedback. The mutators edit the caller's list in place and then
 * notify RecyclerView.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.TavListActivity;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;

import java.util.List;

public class TavAdapter extends RecyclerView.Adapter<TavAdapter.ViewHolder> {

    /**
     * Set in onCreateViewHolder. Both onBindViewHolder and showDeleteAlert use it, so neither
     * should run before a holder exists.
     */
    private Context context;
    private final List<SerieConfigurationModel.Zone> data;
    OnItemClickListener mItemClickListener;
    private TavListActivity activity;

    public TavAdapter(TavListActivity activity, List<SerieConfigurationModel.Zone> items) {
        data = items;
        this.activity = activity;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Setter for attaching listener from activity
    public void setOnItemClickListener(TavAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View contactView = LayoutInflater.from(context).inflate(R.layout.tav_row, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears any long-click listener before the holder is reused for another zone.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tavTextView;
        public RelativeLayout deleteContainer;
        public RelativeLayout tavContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            tavTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            deleteContainer = (RelativeLayout) itemView.findViewById(R.id.deleteContainer);
            tavContainer = (RelativeLayout) itemView.findViewById(R.id.tavContainer);
        }

        @Override
        public void onClick(View v) {
            try {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        final SerieConfigurationModel.Zone tav = data.get(holder.getAdapterPosition());
        // tav and tavTitle are captured by the listeners below, so taps report this bind's zone
        // until the holder is bound again.
        String tavTitle = tav.getName();

        // Set item views based on your views and data model
        holder.tavTextView.setText(tavTitle);
        final ViewHolder finalHolder = holder;
        // A new detector is created on every bind. onDown returns true so that the detector
        // receives the rest of the gesture. Only onSingleTapUp acts, while scrolls and flings are
        // consumed without doing anything.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The title comes from the bind, but the position is read at tap time, so the
                // position reflects any moves since the bind.
                activity.createEditDialog(tavTitle, finalHolder.getAdapterPosition());

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });

        holder.tavContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP and ACTION_CANCEL both clear the selection, so a drag that leaves the
                // row does not leave it highlighted.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        finalHolder.itemView.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        finalHolder.itemView.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        finalHolder.itemView.setSelected(false);
                        break;
                }

                // Because onDown returns true, the container consumes the touch sequence itself.
                return gestureDetector.onTouchEvent(event);
            }
        });
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the bound zone, and the position is read when the delete area
                // is tapped.
                showDeleteAlert(tav.getId(), finalHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Animated removal of a single row. Later rows shift down by one index.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(SerieConfigurationModel.Zone item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<SerieConfigurationModel.Zone> issuesList) {
        if (issuesList != null && issuesList.size() != 0) {

            data.addAll(issuesList);
        }
    }

    /**
     * Clears the list and adds the new items. Null or an empty list leaves the list empty, and
     * every row is then redrawn.
     */
    public void updateData(List<SerieConfigurationModel.Zone> listIssues) {
        clear();
        addAll(listIssues);
        notifyDataSetChanged();
    }


    public void appendData(List<SerieConfigurationModel.Zone> listIssues) {
        addAll(listIssues);
        notifyDataSetChanged();
    }

    /**
     * Same removal as remove(), but every row is redrawn.
     */
    public void deleteItemByPosition(int position) {

        data.remove(position);
        notifyDataSetChanged();
    }

    public SerieConfigurationModel.Zone getItemAtPosition(int position) {
        return data.get(position);
    }

    /**
     * The dialog is built on the activity. Its strings come from the context captured when holders
     * were created.
     */
    private void showDeleteAlert(Long tavId, int position) {

        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.delete_tav_title))
                .setMessage(context.getString(R.string.delete_tav_body))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the position captured when the delete area was tapped, not a
                        // position re-read when the dialog is confirmed.
                        activity.deleteTav(tavId, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // Counts only the zones, with no extra rows.
        return data.size();
    }
}
