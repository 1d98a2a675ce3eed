/*
 * Backs a RecyclerView list of shooting equipment, using the list passed in by the list activity.
 * Each row shows brand and model, plus badges for the trap, universal trap and skeet specialties
 * found in the item's setup, and the star fills when any of these is present. A tap opens the
 * detail screen for a result. A long press or a star tap records the row's item as the clicked
 * equipment, and the star tap also opens the specialty context menu. The delete button asks for
 * confirmation before handing the id and position to the activity, and checkForDefault copies trap
 * or skeet defaults onto another item.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DefaultSpecialty;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.ShotGun;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.view.activity.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.view.activity.EquipmentListActivity;

import java.util.List;

/**
 * The type Equipment adapter.
 */
public class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.ViewHolder> {

    /**
     * Stored as given, not copied, so add, remove and clear here also change the caller's list.
     */
    private final List<ShootingEquipment> data;

    /**
     * The activity supplies the equipment type, starts the detail screen, opens the context menu
     * and performs deletions.
     */
    private EquipmentListActivity activity;
    /**
     * Null until the first onCreateViewHolder call; binding and context-menu creation read it
     * afterwards.
     */
    private Context context;
    /**
     * Called from ViewHolder.onClick with the holder's current adapter position.
     */
    OnItemClickListener mItemClickListener;
    /**
     * Set by a star tap or a long press, so it names the row the latest specialty menu was opened
     * for.
     */
    private ShootingEquipment clickedEquipment;
    /**
     * Reference specialties for checkForDefault; whether a setup contains them depends on
     * DefaultSpecialty's equals.
     */
    private DefaultSpecialty trap;
    private DefaultSpecialty skeet;
    /**
     * Instantiates a new Equipment adapter.
     *
     * @param activity the activity
     * @param data     the data
     */
    public EquipmentAdapter(EquipmentListActivity activity, List<ShootingEquipment> data) {
        this.data = data;
        this.activity = activity;
        // Built once, so checkForDefault adds these same instances to every item it updates.
        trap = new DefaultSpecialty(SpecialtyType.TRAP);
        skeet = new DefaultSpecialty(SpecialtyType.SKEET);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    /**
     * On create view holder view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View eventViewModel = inflater.inflate(R.layout.equipment_row, parent, false);

        return new ViewHolder(eventViewModel);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clears any long-click listener on a reused row; the touch and click listeners are
        // replaced again on each bind.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * On bind view holder.
     *
     * @param holder   the holder
     * @param position the position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 int position) {

        // Captured by every listener below, so each rebind points them at the new item.
        ShootingEquipment shotGun = data.get(position);
        /*Setting the touch detector*/
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false makes the touch listener return false for the down event, so the
                // container's own handling still runs, including the long click that builds its
                // context menu.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Opens the detail screen in edit mode with the list's type name and this item's
                // id; the result comes back under EQUIPMENT_DETAIL_REQUEST_CODE.
                Intent intent = new Intent(activity, EquipmentDetailActivity.class);
                intent.putExtra("EXTRA_IS_ADDING_EQUIPMENT", false);
                intent.putExtra("EXTRA_EQUIPMENT_TYPE", activity.getType().getName());
                intent.putExtra("EXTRA_SHOOTING_EQUIPMENT_ID", shotGun.getId());
                activity.startActivityForResult(intent, EquipmentListActivity.EQUIPMENT_DETAIL_REQUEST_CODE);
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // Records the item so a later menu choice can be applied to it.
                setClickedEquipment(shotGun);
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Resets badges and star first because holders are reused; otherwise a previous row's
        // badges would remain.
        holder.skeetDefault.setVisibility(View.GONE);
        holder.trapDefault.setVisibility(View.GONE);
        holder.universalTrapDefault.setVisibility(View.GONE);
        holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border));
        // TRAP, UNIVERSAL_TRAP and SKEET each show their badge and fill the star, while COMPAK
        // changes nothing. A setup of [COMPAK] keeps an empty star, and [SKEET, TRAP] shows two
        // badges and a filled star.
        for (DefaultSpecialty defaultSpecialty : shotGun.getSetup())
            switch (defaultSpecialty.getEnum()) {
                case TRAP:
                    holder.trapDefault.setVisibility(View.VISIBLE);
                    holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_big2));
                    break;
                case UNIVERSAL_TRAP:
                    holder.universalTrapDefault.setVisibility(View.VISIBLE);
                    holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_big2));
                    break;
                case SKEET:
                    holder.skeetDefault.setVisibility(View.VISIBLE);
                    holder.starImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_big2));
                    break;
                case COMPAK:
                    break;
            }
        /*Setting the text into the textView*/
        holder.equipmentTextView.setText(shotGun.getBrand()+" "+shotGun.getModel());
        /*Setting the star button*/
        holder.startContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the item before opening the menu, so the menu choice refers to this row.
                setClickedEquipment(shotGun);
                activity.openContextMenu(holder.equipmentContainer);
            }
        });
        /*Setting the touch listener*/
        holder.equipmentContainer.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    holder.itemView.setSelected(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // nothing
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    holder.itemView.setSelected(false);
                    break;
                default:
                    break;
            }
            return gestureDetector.onTouchEvent(event);
        });
        /*Setting onClick listener for the delete button*/
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it reflects later moves;
                // it is -1 (NO_POSITION) if the row is no longer in the adapter.
                showDeleteAlert(shotGun.getId(), holder.getAdapterPosition());
    }
        });

    }

    /**
     * Builds the confirmation message from the list's equipment type; a type without a case keeps
     * the generic request string.
     */
    private String getDeleteStringFromType(EquipmentType type) {
        String deleteString = activity.getString(R.string.delete_equipment_request);
        switch (type) {
            case WEARABLE: {
                deleteString = activity.getString(R.string.delete_wearable);
                break;
            }
            case GLASSES: {
                deleteString = activity.getString(R.string.delete_glasses);
                break;
            }
            case EAR: {
                deleteString = activity.getString(R.string.delete_ear);
                break;
            }
            case SHOES: {
                deleteString = activity.getString(R.string.delete_shoes);
                break;
            }
            case GILET: {
                deleteString = activity.getString(R.string.delete_gilet);
                break;
            }
            case AMMO: {
                deleteString = activity.getString(R.string.delete_ammo);
                break;
            }
            case RIFLE: {
                deleteString = activity.getString(R.string.delete_rifle);
                break;
            }
        }

        return deleteString;
    }


    /**
     * If the item at pointerPosition holds skeet and/or trap, each is added to the first other
     * item in list order, and that row is refreshed. For items A, B and C with pointer B holding
     * both, both are added to A (index 0). A list with one item is left unchanged. The pointer
     * item keeps its own entries.
     */
    public void checkForDefault(int pointerPosition){
        ShootingEquipment pointerEquipment = data.get(pointerPosition);
        boolean skeetDone = false;
        boolean trapDone = false;
        /*So we add it to another equipment*/
        for (int i = 0; i < data.size(); i++){
            ShootingEquipment equipment = data.get(i);
                /*Adding the default specialty skeet to the first other equipment*/
                if(pointerEquipment.getSetup().contains(skeet) && pointerEquipment != equipment && skeetDone == false) {
                    equipment.getSetup().add(skeet);
                    notifyItemChanged(i);
                    skeetDone = true;
                }
                if(pointerEquipment.getSetup().contains(trap) && pointerEquipment != equipment && trapDone == false) {
                    equipment.getSetup().add(trap);
                    notifyItemChanged(i);
                    trapDone = true;
                }
        }
    }


    public ShootingEquipment getClickedEquipment() {
        return clickedEquipment;
    }

    public void setClickedEquipment(ShootingEquipment clickedEquipment) {
        this.clickedEquipment = clickedEquipment;
    }

    /**
     * Notifies a single removal so the list can animate it, whereas deleteItemByPosition refreshes
     * everything.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(ShotGun item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<ShootingEquipment> list) {
        if (list == null || list.size() == 0) return;
        data.addAll(list);
    }

    /**
     * Clears and refills the shared list in place; a null or empty list leaves the adapter empty.
     */
    public void updateData(List<ShootingEquipment> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list adds nothing but still refreshes every row.
     */
    public void appendData(List<ShootingEquipment> list) {
        addAll(list);
        notifyDataSetChanged();
    }

    /*Deletes an item by its index*/
    public void deleteItemByPosition(int index){
        data.remove(index);
        notifyDataSetChanged();
    }

    public ShootingEquipment getItemAtPosition(int index){
        return data.get(index);
    }

    /**
     * The deletion is left to the activity with the id and the position captured at click time;
     * the adapter itself removes nothing here.
     */
    private void showDeleteAlert(Long equipmentId, final int position){
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_equipment_title))
                .setMessage(getDeleteStringFromType(activity.getType()))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.deleteEquipment(equipmentId, position);
                        Log.d("DELETE", "POSITION: " + position + "items: " + getItemCount());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Item count.
     *
     * @return the set size.
     */
    @Override
    public int getItemCount() {
        // The count always matches the shared list, so changes made to it outside the adapter need
        // a notify call to show.
        return data.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public RelativeLayout equipmentContainer;
        public TextView equipmentTextView;
        public RelativeLayout deleteContainer;
        public RelativeLayout startContainer;
        public ImageView starImageView;
        public TextView skeetDefault;
        public TextView universalTrapDefault;
        public TextView trapDefault;
        public TextView compakDefault;
        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            equipmentTextView = itemView.findViewById(R.id.titleTextView);
            equipmentContainer = itemView.findViewById(R.id.equipmentContainer);
            deleteContainer = itemView.findViewById(R.id.deleteContainer);
            trapDefault  = itemView.findViewById(R.id.defaultTrapTextView);
            skeetDefault  = itemView.findViewById(R.id.defaultSkeetTextView);
            universalTrapDefault  = itemView.findViewById(R.id.defaultUniversalTrapTextView);
            compakDefault  = itemView.findViewById(R.id.defaultCompakTextView);
            startContainer = itemView.findViewById(R.id.starContainer);
            starImageView = itemView.findViewById(R.id.starImageView);
            // Registering here lets both a long press and activity.openContextMenu build the
            // specialty menu for this row.
            equipmentContainer.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (mItemClickListener != null) {
                    // The position comes from getAdapterPosition at click time; any exception from
                    // the listener is printed rather than passed on.
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the context captured in onCreateViewHolder; the header is inflated without a
            // parent.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_set_default_equipment, null);
            menu.setHeaderView(header);
            // Item ids 1 to 4 map to trap, universal trap, skeet and compak, and whatever handles
            // the choice receives these ids.
            menu.add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.trap));
            menu.add(Menu.NONE, 2, Menu.NONE, context.getString(R.string.universal_trap));
            menu.add(Menu.NONE, 3, Menu.NONE, context.getString(R.string.skeet));
            menu.add(Menu.NONE, 4, Menu.NONE, context.getString(R.string.compak));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
