/*
 * Static page that only inflates kpi_description_fragment4 and holds no state; attachToRoot is
 * false, so the view is returned without being added to the container.
 */
package eu.jalvirix.hiengage.beretta.view.fragment.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.jalvirix.hiengage.beretta.R;

public class KpiDescriptionFragment4 extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.kpi_description_fragment4, container, false);
    }
}
