/*
 * Shows a list of Info items in a spinner and turns each into a label according to the adapter's
 * InfoType. Both the drop-down and the closed view get their view from super and then overwrite
 * its text. When hasHint is set, item 0 shows its raw name in the hint colour, and every other
 * item goes through getText. getText localises specialty and competition names, adds an extra
 * string for one scheme id, and otherwise returns the raw name.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel.Info;

import java.util.List;

public class SpinnerInfoAdapter extends ArrayAdapter<Info> {
    /**
     * Used by getText to resolve display names and string resources.
     */
    Context context;
    /**
     * The same list given to the super constructor, read by position whenever text is set.
     */
    List<Info> infos;
    boolean hasHint;
    InfoType infoType;

    public SpinnerInfoAdapter(@NonNull Context context, int resource, @NonNull List<Info> objects,
                              InfoType infoType, boolean hasHint) {
        super(context, resource, objects);
        this.context = context;
        infos = objects;
        this.infoType = infoType;
        this.hasHint = hasHint;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) view;

        // Non-hint drop-down text is set to black, so a view reused from the hint position does
        // not keep the grey.
        if (hasHint && position == 0) {
            // Set the hint text color gray
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            tv.setText(infos.get(position).getName());
        }
        else {
            tv.setTextColor(Color.BLACK);
            tv.setText(getText(infoType, infos.get(position)));
        }
        return view;
    }
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {

            // The closed spinner greys item 0 and shows its raw name only when it is a hint;
            // otherwise item 0 uses the normal label.
            if (hasHint && position == 0) {
                TextView tv = (TextView) view;
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
                    tv.setText(infos.get(position).getName());
            } else {
                ((TextView)view).setText(getText(infoType, infos.get(position)));
            }
        }
        return view;
    }

    /**
     * Chooses the label by type. Specialties and competitions look up a display name from the
     * item's name; schemes append a space and the ut_only string when the id equals 10; OTHER and
     * any other value return the name unchanged. For example, a scheme with id 10 shows its name
     * followed by that string, while id 11 shows the name alone.
     */
    private String getText(InfoType infoType, Info info) {

        switch (infoType) {
            case SPECIALTIES:
                return SpecialtyType.getDisplayName(context, info.getName());
            case COMPETITIONS:
                return CompetitionType.getDisplayName(context, info.getName());
            case SCHEMES:
                return info.getName() + (info.getId() == 10 ? (" " + context.getString(R.string.ut_only)) : "");
            case OTHER:
            default:
                return info.getName();
        }
    }

    /**
     * OTHER shares the default branch in getText, and SCHEMES is the only type whose label depends
     * on the item id.
     */
    public enum InfoType {
        SPECIALTIES, COMPETITIONS, OTHER, SCHEMES
    }
}
