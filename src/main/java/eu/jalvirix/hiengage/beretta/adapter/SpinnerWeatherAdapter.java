/*
 * Shows weather codes in a spinner. Position 0 is a placeholder that shows the code's raw name in
 * the hint colour. Every other position shows a localised name looked up through WeatherType. The
 * closed view and the drop-down view apply the same text rules, so they stay consistent.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.models.WeatherType;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;

import java.util.List;

public class SpinnerWeatherAdapter extends ArrayAdapter<SerieConfigurationModel.WeatherCode> {
    /**
     * This is the same list reference that is handed to super, so indexes here match the adapter's
     * positions.
     */
    List<SerieConfigurationModel.WeatherCode> codes;
    Context context;

    public SpinnerWeatherAdapter(Context context, int textViewResourceId,
                                 List<SerieConfigurationModel.WeatherCode> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.codes = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base view is reused and only its text and colour are overwritten. The cast assumes
        // the row layout is a plain TextView.
        View view = super.getDropDownView(position, convertView, parent);

        TextView textView = (TextView) view;

        if (position == 0) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            textView.setText(codes.get(position).getName());

        } else {
            // Black is set explicitly so that a recycled view that last showed the placeholder
            // loses the hint colour.
            textView.setTextColor(Color.BLACK);
            textView.setText(getText(codes.get(position)));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Unlike the drop-down path, this path checks the view type before casting.
        if (view instanceof TextView) {
            if (position == 0) {
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
                textView.setText(codes.get(position).getName());

            } else {
                ((TextView) view).setText(getText(codes.get(position)));
            }
        }
        return view;
    }


    /**
     * Maps a code's name to the text shown for it, using the context passed to the constructor.
     */
    private String getText(SerieConfigurationModel.WeatherCode weatherCode) {
        return WeatherType.getDisplayName(context, weatherCode.getName());
    }

}
