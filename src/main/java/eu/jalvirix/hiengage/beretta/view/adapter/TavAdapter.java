/*
 * Lists shooting zones by name. Taps on a row go to the hosting TavListActivity to edit the zone,
 * and taps on its delete area open a confirmation dialog that asks the activity to delete it. Each
 * bind builds a new GestureDetector and touch listener: the touch listener mirrors the press on
 * the row's selected state and hands every event to the detector, which calls createEditDialog on
 * a single tap. The context used by the detector and the dialog is captured in onCreateViewHolder,
 * so that must run before any bind. Positions are read with getAdapterPosition when an event
 * happens, while the zone's name and id are fixed at bind time.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.view.activity.TavListActivity;

import java.util.List;

public class TavAdapter extends RecyclerView.Adapter<TavAdapter.ViewHolder> {
    private final List<SerieConfigurationModel.Zone> data;
    private TavListActivity activity;
    private Context context;
    OnItemClickListener mItemClickListener;

    public TavAdapter(TavListActivity activity, List<SerieConfigurationModel.Zone> data) {
        this.data = data;
        this.activity = activity;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tav_row, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clears any long-click listener before the holder is reused; the touch and delete
        // listeners are not cleared here because the next bind replaces them.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The zone and its name are captured here and used by the handlers below, so edits and
        // deletes refer to the zone that was bound at this time.
        SerieConfigurationModel.Zone zone = data.get(holder.getAdapterPosition());
        final String tav=zone.getName();

        GestureDetector gestureDetector=new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The position is read at tap time, so it follows any moves of the row after
                // binding.
                activity.createEditDialog(tav, holder.getAdapterPosition());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
                // onScroll and onFling also return true, so the touch listener reports those
                // events as handled.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                return true;
            }
        });


        holder.tavTextView.setText(tav);
        holder.tavContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the row selected while it is pressed and clears the mark on release or
                // cancel, which gives press feedback; ACTION_MOVE leaves the state unchanged.
                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        holder.itemView.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.itemView.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.itemView.setSelected(false);

                }
                return gestureDetector.onTouchEvent(event);
            }
        });

        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position passed on is taken when the delete area is tapped, not when the
                // dialog is confirmed.
                showDeleteAlert(zone.getId(), holder.getAdapterPosition());

            }
        });


    }

    /**
     * The mutators act on the list held by reference, so the activity's list changes with them.
     * remove and add send item-level notifications, while deleteItemByPosition, updateData and
     * appendData redraw everything.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(SerieConfigurationModel.Zone tav, int position) {
        data.add(position, tav);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<SerieConfigurationModel.Zone> list) {
        if (list != null && list.size() != 0)
            data.addAll(list);
    }

    /**
     * A null or empty argument leaves the list empty after clearing.
     */
    public void updateData(List<SerieConfigurationModel.Zone> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<SerieConfigurationModel.Zone> list) {
        addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public SerieConfigurationModel.Zone getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tavTextView;
        public RelativeLayout deleteContainer;
        public RelativeLayout tavContainer;

        public ViewHolder(View view) {
            super(view);
            tavTextView = (TextView) view.findViewById(R.id.titleTextView);
            deleteContainer=(RelativeLayout)view.findViewById(R.id.deleteContainer);
            tavContainer=(RelativeLayout)view.findViewById(R.id.tavContainer);

        }

        @Override
        public void onClick(@NonNull View view) {
            try {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Builds the confirmation dialog on the activity and reads its strings through the captured
     * context. Confirming calls deleteTav with the given id and position, then logs that position
     * next to the current item count.
     */
    private void showDeleteAlert(final Long tavId, final int position){
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.delete_tav_title))
                .setMessage(context.getString(R.string.delete_tav_body))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.deleteTav(tavId, position);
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
}
