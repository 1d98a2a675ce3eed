/*
 * Shows weather codes in a spinner and treats the first code as a hint: position 0 shows its raw
 * name in the hint colour, while every later code is shown through WeatherType.getDisplayName.
 * Both getView and getDropDownView start from ArrayAdapter's row and then overwrite its text. The
 * text is read from codes, which is the same list reference handed to the superclass.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.WeatherType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;

import java.util.List;

public class SpinnerWeatherAdapter extends ArrayAdapter<SerieConfigurationModel.WeatherCode> {

    Context context;
    List<SerieConfigurationModel.WeatherCode> codes;

    public SpinnerWeatherAdapter(Context context, int textViewResourceId,
                                 List<SerieConfigurationModel.WeatherCode> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.codes = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        View v = super.getDropDownView(position, cnvtView, prnt);
        // The cast holds because this adapter passes no field id to ArrayAdapter, which then
        // requires the row layout itself to be a TextView.
        TextView textView = (TextView)v;
        if(position==0){
            textView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorHint));
            textView.setText(codes.get(position).getName());
        }else{
            // Non-hint rows are set back to black so that a dropdown row reused from position 0
            // does not keep the hint colour.
            textView.setTextColor(Color.BLACK);
            textView.setText(getText(codes.get(position)));
        }

        return v;
    }

    @NonNull
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        View view =  super.getView(pos, cnvtView, prnt);
        if(view instanceof TextView){
            if(pos==0) {
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
                textView.setText(codes.get(pos).getName());
            } else {
                ((TextView) view).setText(getText(codes.get(pos)));
            }
        }
        return view;
    }

    private String getText(SerieConfigurationModel.WeatherCode code) {
        return WeatherType.getDisplayName(context, code.getName());
    }

}
