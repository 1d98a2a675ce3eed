/*
 * Presents a purchasable feature as a paged DialogFragment. A ViewPager driven by
 * PurchaseDialogAdapter shows the pages, a row of dot indicators marks the current one, and two
 * text buttons move forward and back. The feature also sets the header icon and how many dots are
 * built. One page-change listener keeps the dots, the forward label and the back button's
 * visibility in step with the current page, and the forward button wraps from the last page to the
 * first.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.view.adapter.PurchaseDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragmentDialog extends DialogFragment {

    public static final String TAG = "PurchaseFragmentDialog";

    /**
     * Both are handed to the adapter, which builds the pages.
     */
    private final PurchasableFeature feature;
    private final PurchaseProvider purchaseProvider;

    public PurchaseFragmentDialog(PurchasableFeature feature, PurchaseProvider purchaseProvider) {
        this.feature = feature;
        this.purchaseProvider = purchaseProvider;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase_feature_container, parent, false);

        findViewsByIds(view);

        return view;
    }

    ImageView featureIcon;
    ViewPager vpPager;
    LinearLayout indicatorGroup;
    ImageView indicator0;
    TextView skipTextView;
    TextView backTextView;

    private void findViewsByIds(View view) {
        featureIcon = view.findViewById(R.id.feature_icon);

        vpPager = view.findViewById(R.id.vpPager);
        indicatorGroup = view.findViewById(R.id.IntroIndicatorGroup);
        indicator0 = view.findViewById(R.id.indicator0);
        skipTextView = view.findViewById(R.id.SetupWizardSkip);
        backTextView = view.findViewById(R.id.SetupWizardBack);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        /*
         * Setup Image
         */
        featureIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), feature.getIcon()));


        // Dots are indexed by page position, so the list needs an entry for every page the adapter
        // supplies; a position past its end throws IndexOutOfBoundsException.
        List<ImageView> indicators = new ArrayList<>();
        indicators.add(indicator0);

        // setup layout params for each indicator
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) GenericUtils.getPixelFromDip(requireContext(), 8), (int) GenericUtils.getPixelFromDip(requireContext(), 8), 0.0F);
        layoutParams.leftMargin = (int) GenericUtils.getPixelFromDip(requireContext(), 4);
        layoutParams.rightMargin = (int) GenericUtils.getPixelFromDip(requireContext(), 4);

        // Dots are added beside indicator0: TRAJECTORY_3D gives 2 dots in all, USER_KPI gives 5,
        // and any other feature leaves indicator0 alone.
        int size = 0;
        switch (feature) {
            case TRAJECTORY_3D:
                size = 1;
                break;
            case USER_KPI:
                size = 4;
                break;
        }
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(requireContext());
            indicator.setLayoutParams(layoutParams);

            indicatorGroup.addView(indicator);
            indicators.add(indicator);
        }

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            // Lets onPageScrolled select page 0 once, on the first callback with zero offset, and
            // then stop.
            boolean first = true;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (first) {
                    if (v == 0.0F && i1 == 0) {
                        onPageSelected(0);
                        first = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                updateIndicators(i);
                setSkipVisibility(i);
                setBackVisibility(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }


            void updateIndicators(int position) {
                for (int i = 0; i < indicators.size(); i++) {
                    // All dots are reset to unselected before the current one is highlighted, so
                    // exactly one is marked.
                    indicators.get(i).setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.blue_indicator_unselected));

                }
                indicators.get(position).setImageDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.blue_indicator_selected));
            }

            // Picks the forward label for the first page, the last page, or any page in between;
            // with USER_KPI's 5 dots, positions 1 to 3 get the middle label. With a single dot,
            // position 0 matches the first check.
            void setSkipVisibility(int position) {
                if (position == 0)
                    skipTextView.setText("Scopri di più");
                else if (position == indicators.size() - 1)
                    skipTextView.setText("Acquista");
                else
                    skipTextView.setText("Avanti");
            }

            void setBackVisibility(int position) {
                // INVISIBLE rather than GONE keeps the back text's space, so the row does not
                // shift.
                if (position == 0)
                    backTextView.setVisibility(View.INVISIBLE);
                else
                    backTextView.setVisibility(View.VISIBLE);

            }
        };

        vpPager.addOnPageChangeListener(onPageChangeListener);
        // Applied now, before the adapter is set, and again from a queued runnable that runs after
        // the pager has been laid out.
        onPageChangeListener.onPageSelected(vpPager.getCurrentItem());
        vpPager.post(() -> onPageChangeListener.onPageSelected(vpPager.getCurrentItem()));

        /*
         * Skip Button
         */
        skipTextView.setOnClickListener(v -> {
            // Wraps with modulo: with 5 dots, a tap on position 4 moves to 0.
            int position = (vpPager.getCurrentItem() + 1) % indicators.size();
            vpPager.setCurrentItem(position, true);
        });
        backTextView.setOnClickListener(v -> {
            int position = vpPager.getCurrentItem();
            // Back is invisible on page 0, and invisible views take no taps, so a tap never asks
            // for position -1.
            vpPager.setCurrentItem(position - 1, true);
        });

        /*
         * Setup Adapter
         */
        PurchaseDialogAdapter adapter = new PurchaseDialogAdapter(getChildFragmentManager(), feature, purchaseProvider, this);

        /*
         * Setup View Pager
         */

        vpPager.setAdapter(adapter);
        vpPager.setCurrentItem(0);

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
