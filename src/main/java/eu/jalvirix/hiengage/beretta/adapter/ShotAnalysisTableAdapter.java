/*
 * Fills a RecyclerView table in which each row is a schema with five platform hit-rate cells.
 * onCreateViewHolder stores the parent's context, which onBindViewHolder and setCell then use for
 * colors, drawables and the specialty name, so binding relies on a holder having been created
 * first. Each cell's background is chosen by its rate band. When a row has a schema location, an
 * info button opens either a dialog built from its tavs or a missing-target message. Row taps go
 * to an optional listener with the row's adapter position.
 */
package eu.jalvirix.hiengage.beretta.adapter;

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
import eu.jalvirix.hiengage.beretta.models.SchemaPlatformsRates;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * <h1>ShotAnalysisTableAdapter</h1>
 * <p>
 * Adapter for the dynamic table on the page Shot Analysis
 */
public class ShotAnalysisTableAdapter extends RecyclerView.Adapter<ShotAnalysisTableAdapter.ViewHolder> {


    /**
     * Optional row-tap callback; while it is null, taps are ignored.
     */
    OnItemClickListener mItemClickListener;
    private final List<SchemaPlatformsRates> data;
    private final SpecialtyType specialty;
    /**
     * Null until the first onCreateViewHolder call.
     */
    private Context context;

    /**
     * Passed to TextView.setTextSize(float), which interprets the value in scaled pixels.
     */
    private final float SCHEMES_FONT_SIZE = 14.0f;

    public ShotAnalysisTableAdapter(List<SchemaPlatformsRates> data, SpecialtyType specialty) {
        this.data = data;
        this.specialty = specialty;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.plate_schema_row, parent, false);
        return new ViewHolder(contactView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView schemaText;
        ImageView schemaInfoButton;
        TextView platformRate1;
        TextView platformRate2;
        TextView platformRate3;
        TextView platformRate4;
        TextView platformRate5;

        public ViewHolder(View itemView) {
            super(itemView);
            schemaText = itemView.findViewById(R.id.schemaText);
            schemaInfoButton = itemView.findViewById(R.id.schemaInfoButton);
            platformRate1 = itemView.findViewById(R.id.platformRate1);
            platformRate2 = itemView.findViewById(R.id.platformRate2);
            platformRate3 = itemView.findViewById(R.id.platformRate3);
            platformRate4 = itemView.findViewById(R.id.platformRate4);
            platformRate5 = itemView.findViewById(R.id.platformRate5);

            // The whole row is the click target, so a tap anywhere in it reaches onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SchemaPlatformsRates schemaRates = data.get(position);
        // A null entry leaves the holder's views as they were from its previous binding.
        if (schemaRates != null) {
            holder.schemaText.setText(schemaRates.getSchemaText().toString());
            holder.schemaText.setTextSize(SCHEMES_FONT_SIZE);

            final SchemaLocationsResponseModel.SchemaLocation schemaLocation = schemaRates.getSchemaLocation();
            if (schemaLocation != null) {
                // The specialty name resolved here becomes the dialog title for this row's info
                // button.
                final String specialityTitle = SpecialtyType.getDisplayName(context.getApplicationContext(), specialty.getId());
                holder.schemaInfoButton.setVisibility(View.VISIBLE);
                setupSchemaLocationDialogLauncher(holder.schemaInfoButton, specialityTitle, schemaRates.getSchemaText(), schemaLocation.getTavs());
            } else {
                holder.schemaInfoButton.setVisibility(View.GONE);
            }

            // Columns map in order to platforms 1 through 5.
            setCell(holder.platformRate1, schemaRates.getPlatform(1));
            setCell(holder.platformRate2, schemaRates.getPlatform(2));
            setCell(holder.platformRate3, schemaRates.getPlatform(3));
            setCell(holder.platformRate4, schemaRates.getPlatform(4));
            setCell(holder.platformRate5, schemaRates.getPlatform(5));
        }

    }

    /**
     * Set the background & the string to show on the cell
     */
    public void setCell(TextView cell, SchemaPlatformsRates.PlatformRate platform) {
        Integer rate = platform.getRate();
        Boolean exist = platform.getExist();

        // White text is set first, so each branch starts from the same color.
        cell.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        // A platform not in the schema gives a blank white cell. A platform in the schema with a
        // null rate gives a grey cell showing "-".
        if (exist) {
            if (rate == null) {
                cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_gray));
                cell.setText("-");
            } else if (rate >= 0 && rate < 75) {
                cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_red));
                cell.setText(rate.toString() + "%");
                cell.setTextColor(Color.WHITE);
            } else if (rate >= 75 && rate < 88) {
                cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_yellow));
                cell.setText(rate.toString() + "%");
                cell.setTextColor(Color.WHITE);
            } else if (rate >= 88 && rate <= 100) {
                cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_green));
                cell.setText(rate.toString() + "%");
                cell.setTextColor(Color.WHITE);
            }
        } else {
            cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_white));
            cell.setText("");
        }

    }

    public void remove(int position) {
        data.remove(position);
        // Only the removed row is notified, whereas deleteItemByPosition redraws the whole table.
        notifyItemRemoved(position);
    }

    public void add(SchemaPlatformsRates item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<SchemaPlatformsRates> list) {
        // A null or empty list is ignored, so updateData with either leaves the table empty.
        if (list != null && list.size() != 0) {
            data.addAll(list);
        }
    }


    public void updateData(List<SchemaPlatformsRates> viewModels) {
        clear();
        addAll(viewModels);
        notifyDataSetChanged();
    }

    public void appendData(List<SchemaPlatformsRates> viewModels) {
        // The table is redrawn even when nothing was added.
        addAll(viewModels);
        notifyDataSetChanged();
    }


    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0..size-1.
     */
    public SchemaPlatformsRates getItemAtPosition(int position) {
        return data.get(position);
    }

    /**
     * Sets the schema location dialog popup on click of the given view.
     */
    private static void setupSchemaLocationDialogLauncher(final View clickView, final String speciality, final String schemaTitle, final LinkedList<SchemaLocationsResponseModel.TavInfo> tavs) {
        // The choice between the two dialogs is made when the row is bound. On a rebind, the new
        // listener replaces the previous one on the same button.
        if (tavs.size() == 0) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no tavs, the user gets an information dialog saying the target is
                    // missing.
                    MessageUtils.createSimpleDialog(clickView.getContext(), clickView.getContext().getString(R.string.message_title_information), clickView.getContext().getString(R.string.missing_target_msg)).show();
                }
            });
        } else {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured speciality, schema title and tavs are passed to the schema
                    // location dialog.
                    MessageUtils.createSchemaLocationDialog(clickView.getContext(), speciality, schemaTitle, tavs);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

}
