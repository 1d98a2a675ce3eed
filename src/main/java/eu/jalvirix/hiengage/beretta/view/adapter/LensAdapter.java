/*
 * Lists the lenses edited in GlassesDetailFragment, with a star marking the default lens and a
 * delete button on each row. It works on the same list object it was given, so every add, remove
 * or default change alters the caller's list. Making a lens default first clears the flag on all
 * lenses, so after a click exactly one lens is default. The whole list then refreshes because
 * other rows' stars change too. Deleting asks for confirmation, then has the fragment recheck for
 * an empty list and for equipment changes.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DefaultSpecialty;
import eu.jalvirix.hiengage.beretta.model.data.Lens;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.view.fragment.GlassesDetailFragment;

import java.util.List;

public class LensAdapter extends RecyclerView.Adapter<LensAdapter.ViewHolder> {

    private final List<Lens> data;
    private GlassesDetailFragment fragment;
    private DefaultSpecialty trap;
    private DefaultSpecialty skeet;
    private Lens clickedEquipment;
    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder to load the star
     * drawables. RecyclerView creates a holder before binding it, so this is set before any bind
     * runs.
     */
    private Context context;

    OnItemClickListener mItemClickListener;


    public LensAdapter(GlassesDetailFragment fragment, List<Lens> data) {
        this.data = data;
        this.fragment = fragment;
        this.trap = new DefaultSpecialty(SpecialtyType.TRAP);
        this.skeet = new DefaultSpecialty(SpecialtyType.SKEET);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        context = parent.getContext();
        // create a new view
        View equipmentRow = LayoutInflater.from(context).inflate(R.layout.equipment_row, parent, false);
        ViewHolder vh = new ViewHolder(equipmentRow);
        return vh;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears any long-click listener so a reused row does not carry one over from its previous
        // item.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Lens element = data.get(position);


        // Hide the trap/skeet default labels
        holder.skeetDefault.setVisibility(View.GONE);
        holder.trapDefault.setVisibility(View.GONE);

        // Filled star for the default lens, outline star for the rest. Both branches set the image
        // because rows are reused.
        if (element.isDefault()) {
            holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_big2));
        } else {
            holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border));
        }

        holder.equipmentTextView.setText(element.getLensDisplayName());

        holder.startContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star acts only on a non-default lens: it clears every flag, marks this lens,
                // redraws all rows and tells the fragment the lenses were edited.
                if (!element.isDefault()) {
                    resetDefault();
                    element.setDefault(true);
                    notifyDataSetChanged();
                    fragment.setLensEdited();

                }
            }
        });


        holder.equipmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row also makes this lens the only default. Unlike the star, it does
                // this even when the lens is already default, and it does not call setLensEdited.
                resetDefault();
                element.setDefault(true);
                notifyDataSetChanged();
            }
        });


        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when delete is tapped, so it reflects earlier inserts or
                // removals. The dialog later removes that index.
                showDeleteAlert(element.getLens_id(), holder.getAdapterPosition());
            }
        });
    }

    /**
     * Marks every lens as non-default; callers set the chosen lens right after.
     */
    private void resetDefault() {
        for (Lens l : data) {
            l.setDefault(false);
        }
    }

    public Lens getClickedEquipment() {
        return clickedEquipment;
    }

    public void setClickedEquipment(Lens clickedEquipment) {
        this.clickedEquipment = clickedEquipment;
    }

    /**
     * Removes with an item animation, while deleteItemByPosition removes the same way but with a
     * full refresh.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(Lens lens, int position) {
        data.add(position, lens);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    /**
     * Null or empty input is ignored, so calling updateData with either leaves the list empty.
     */
    private void addAll(List<Lens> list) {
        if (list != null && list.size() != 0)
            data.addAll(list);
    }

    public void updateData(List<Lens> list) {
        clear();
        addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Adds to the end without clearing, and refreshes the full list even when nothing was added.
     */
    public void appendData(List<Lens> list) {
        addAll(list);
        this.notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        this.notifyDataSetChanged();
    }


    public Lens getItemAtPosition(int position) {
        return data.get(position);
    }


    private void showDeleteAlert(final Long lensId, final int position) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.delete_lens_title))
                .setMessage(fragment.getString(R.string.delete_lens_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int arg1) {
                        // On confirm, the row is removed first, then the fragment checks for an
                        // empty list and for equipment changes, in that order. Cancel only closes
                        // the dialog.
                        remove(position);
                        fragment.checkForEmptyLens();
                        fragment.checkForEquipmentsChanges();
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

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView equipmentTextView;
        public RelativeLayout equipmentContainer;
        public RelativeLayout deleteContainer;
        public TextView trapDefault;
        public TextView skeetDefault;
        public RelativeLayout startContainer;
        public ImageView starImageView;

        public ViewHolder(View v) {
            super(v);
            equipmentTextView = (TextView) v.findViewById(R.id.titleTextView);
            equipmentContainer = (RelativeLayout) v.findViewById(R.id.equipmentContainer);
            deleteContainer = (RelativeLayout) v.findViewById(R.id.deleteContainer);
            trapDefault = (TextView) v.findViewById(R.id.defaultTrapTextView);
            skeetDefault = (TextView) v.findViewById(R.id.defaultSkeetTextView);
            startContainer = (RelativeLayout) v.findViewById(R.id.starContainer);
            starImageView = (ImageView) v.findViewById(R.id.starImageView);
        }

        @Override
        public void onClick(View v) {
            try {
                // Forwards the click, with the holder's current adapter position, to the listener
                // if one is set. Any exception raised is printed and dropped.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for row clicks, registered through setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
