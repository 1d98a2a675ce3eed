package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;

import java.util.List;

/**
 * <h1>SpinnerInfoAdapter.java</h1>
 *
 * It manages the different spinners through all the app
 *
 */
public class SpinnerInfoAdapter extends ArrayAdapter<SerieConfigurationModel.Info> {

    public enum InfoType {
        SPECIALTIES,
        COMPETITIONS,
        OTHER,
        SCHEMES
    }

    Context context;
    List<SerieConfigurationModel.Info> infos;
    InfoType infoType;
    boolean hasHint;

    public SpinnerInfoAdapter(Context context, int resource, List<SerieConfigurationModel.Info> objects, InfoType infoType, boolean hasHint) {
        super(context, resource, objects);
        this.context = context;
        this.infos = objects;
        this.infoType = infoType;
        this.hasHint = hasHint;
    }

    /**
     * Manages the view of the different elements of the adapter
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) view;
        if (hasHint && position == 0) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            tv.setText(infos.get(position).getName());
        } else {
            tv.setTextColor(Color.BLACK);
            tv.setText(getText(infoType, infos.get(position)));
        }
        return view;
    }

    /**
     * Manages the view of the different elements of the adapter
     *
     * @return the view selected
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            // Like the dropdown, the closed spinner treats position 0 as the hint only when
            // hasHint is set. Other positions do not have their color reset.
            if (hasHint && position == 0) {
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
                tv.setText(infos.get(position).getName());
            } else
                ((TextView) view).setText(getText(infoType, infos.get(position)));
        }
        return view;
    }

    private String getText(InfoType infoType, SerieConfigurationModel.Info serie) {
        switch (infoType) {
            case SPECIALTIES:
                // SPECIALTIES and COMPETITIONS translate the name through their type's display
                // name. OTHER and unknown types show the raw name.
                return SpecialtyType.getDisplayName(context, serie.getName());
            case COMPETITIONS:
                return CompetitionType.getDisplayName(context, serie.getName());
            case SCHEMES:
                // Schema with id 10 is marked as UT only
                return serie.getName() + (serie.getId() == 10 ? " " + context.getString(R.string.ut_only) : "");
            default:
                return serie.getName();
        }
    }

}
