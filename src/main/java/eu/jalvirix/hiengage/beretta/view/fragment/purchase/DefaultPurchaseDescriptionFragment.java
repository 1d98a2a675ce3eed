/*
 * Static page that only inflates default_purchase_description_fragment, with no state or logic;
 * attachToRoot is false, so the returned view is not added to the container here.
 */
package eu.jalvirix.hiengage.beretta.view.fragment.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.jalvirix.hiengage.beretta.R;

public class DefaultPurchaseDescriptionFragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.default_purchase_description_fragment, container, false);
    }
}
