/*
 * Fills a table in which each row is a schema with five platform success rates shown as
 * colour-coded cells. Binding writes the schema name and wires an info button that opens a
 * location dialog for that schema under the adapter's specialty. It then passes platforms 1 to 5
 * to setCell, which picks a background and text from whether the platform exists and from its
 * rate. The context used by setCell and the specialty lookup is captured in onCreateViewHolder.
 * The remaining methods edit the backing list and notify the RecyclerView.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.SchemaPlatformsRates;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys.SchemaLocationDialog;

import java.util.LinkedList;
import java.util.List;

public class ShotAnalysisTableAdapter extends RecyclerView.Adapter<ShotAnalysisTableAdapter.ViewHolder> {
    private Context context;
    /**
     * Passed to TextView.setTextSize(float), whose unit is scaled pixels.
     */
    private final float SCHEMES_FONT_SIZE = 14;
    private final List<SchemaPlatformsRates> data;
    /**
     * Fixed for the adapter's life and used only to resolve the specialty display name shown in
     * the location dialog.
     */
    private final SpecialtyType specialty;


    public ShotAnalysisTableAdapter(List<SchemaPlatformsRates> data, SpecialtyType specialty) {
        this.data = data;
        this.specialty = specialty;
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

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView schemaText;
        ImageView schemaInfoButton;
        TextView platformRate1;
        TextView platformRate2;
        TextView platformRate3;
        TextView platformRate4;
        TextView platformRate5;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            schemaText = (TextView) itemView.findViewById(R.id.schemaText);
            schemaInfoButton = (ImageView) itemView.findViewById(R.id.schemaInfoButton);
            platformRate1 = (TextView) itemView.findViewById(R.id.platformRate1);
            platformRate2 = (TextView) itemView.findViewById(R.id.platformRate2);
            platformRate3 = (TextView) itemView.findViewById(R.id.platformRate3);
            platformRate4 = (TextView) itemView.findViewById(R.id.platformRate4);
            platformRate5 = (TextView) itemView.findViewById(R.id.platformRate5);

            // The whole row is clickable and reports through onClick below.
            itemView.setOnClickListener(this);
        }

        // Implement our onClick listener
        @Override
        public void onClick(View view) {
            try {
                // Sends the current adapter position to the listener when one is set; exceptions
                // are printed and not rethrown.
                if(mItemClickListener !=null)  mItemClickListener.onItemClick(view, getAdapterPosition());
            }catch (Exception e) {e.printStackTrace();}
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for setCell and the specialty lookup in onBindViewHolder, both of which run only
        // after a holder has been created.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.plate_schema_row, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        final SchemaPlatformsRates schemaPlatformRow = data.get(position);

        // A null row is skipped entirely, leaving whatever the holder showed before.
        if(schemaPlatformRow != null) {
            holder.schemaText.setText(schemaPlatformRow.getSchemaText().toString());
            holder.schemaText.setTextSize(SCHEMES_FONT_SIZE);


            final SchemaLocationsResponseModel.SchemaLocation schemaLocation = schemaPlatformRow.getSchemaLocation();
            // The info button appears only when a schema location exists. Its listener is rebuilt
            // on each bind from the specialty display name, the schema text and the location's tav
            // list.
            if(schemaLocation != null) {
                String localSpecialty = SpecialtyType.getDisplayName(context.getApplicationContext(),specialty.getId());
                holder.schemaInfoButton.setVisibility(View.VISIBLE);
                setupSchemaLocationDialogLauncher(holder.schemaInfoButton,
                        localSpecialty,
                        schemaPlatformRow.getSchemaText(),
                        schemaLocation.getTavs());
            }
            else{
                holder.schemaInfoButton.setVisibility(View.GONE);
            }


            // Platforms are requested by number, 1 to 5, one per cell in column order.
            setCell(holder.platformRate1,
                    schemaPlatformRow.getPlatform(1));
            setCell(holder.platformRate2,
                    schemaPlatformRow.getPlatform(2));
            setCell(holder.platformRate3,
                    schemaPlatformRow.getPlatform(3));
            setCell(holder.platformRate4,
                    schemaPlatformRow.getPlatform(4));
            setCell(holder.platformRate5,
                    schemaPlatformRow.getPlatform(5));
        }
    }

    /**
     * A platform that does not exist gets a blank white cell, and one that exists without a rate
     * gets a gray cell showing a dash. Otherwise the rate picks the colour: below 75 red, 75 to 87
     * yellow, 88 to 100 green, each shown as the rate followed by a percent sign. For example, 80
     * becomes a yellow cell reading 80%.
     */
    public void setCell(TextView cell, SchemaPlatformsRates.PlatformRate platformRate) {
        Integer rate = platformRate.getRate();
        Boolean exist = platformRate.getExist();

        // White text is applied before branching, so the dash and blank cases get white text too.
        cell.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        if (exist) {
            if (rate != null) {
                // A rate below 0 or above 100 matches none of these branches, so the cell keeps
                // its earlier background and text.
                if (rate >= 0 && rate < 75) { // Bad
                    cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_red));
                    cell.setText(rate.toString() + "%");
                    cell.setTextColor(Color.WHITE);
                } else if (rate >= 75 && rate < 88) { // Medium
                    cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_yellow));
                    cell.setText(rate.toString() + "%");
                    cell.setTextColor(Color.WHITE);
                } else if (rate >= 88 && rate <= 100) { // Good
                    cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_green));
                    cell.setText(rate.toString() + "%");
                    cell.setTextColor(Color.WHITE);
                }
            } else {
                cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_gray));
                cell.setText("-");
            }
        } else {
            cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_white));
            cell.setText("");
        }
    }

    // ========== (CRUD) METHODS ==========

    public void remove(int position) {
        data.remove(position);
        // Unlike deleteItemByPosition, this notifies only the removed position, so the
        // RecyclerView can animate that one change.
        notifyItemRemoved(position);
    }

    public void add(SchemaPlatformsRates item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Does not notify; updateData notifies after refilling.
     */
    private void clear() {
        data.clear();
    }

    private void addAll(List<SchemaPlatformsRates> list) {
        // Null or empty input adds nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        data.addAll(list);
    }

    public void updateData(List<SchemaPlatformsRates> list) {
        // Clear comes first, so a null or empty list leaves the table empty before the full
        // redraw.
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<SchemaPlatformsRates> list) {
        // New rows go to the end of the list and the whole table is redrawn.
        addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        // Redraws every row instead of notifying a single removal.
        data.remove(position);
        notifyDataSetChanged();
    }

    public SchemaPlatformsRates getItemAtPosition(int position) {
        return data.get(position);
    }

    /**
     * Static and based on the button's own context, so it does not depend on the adapter's stored
     * context. An empty tav list makes the click show an information dialog with the
     * missing-target message. Otherwise the click opens SchemaLocationDialog with the specialty,
     * schema and tav list captured at bind time.
     */
    private static void setupSchemaLocationDialogLauncher(View view, String specialtyName, String schemaName, LinkedList<SchemaLocationsResponseModel.TavInfo> tavInfos) {
        if (tavInfos.size() == 0) {
            view.setOnClickListener(clickView -> new SimpleTitleMessageDialog(view.getContext(),
                    view.getContext().getString(R.string.message_title_information),
                    view.getContext().getString(R.string.missing_target_msg)).show());
        } else {
            view.setOnClickListener(clickView -> new SchemaLocationDialog(view.getContext(), specialtyName, schemaName, tavInfos).show());
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return data.size();
    }
}
