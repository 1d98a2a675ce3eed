/*
 * Shows a purchase offer for one PurchasableFeature as a dialog fragment. The feature icon sits
 * above a ViewPager of pages from PurchaseDialogAdapter, with a row of dot indicators and forward
 * and back text buttons. The number of dots depends on the feature. A page-change listener keeps
 * the dots, the forward label and the back button's visibility in step with the current page.
 * Forward advances and wraps to the first page; back steps one page down.
 */
package eu.jalvirix.hiengage.beretta.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.PurchaseDialogAdapter;
import eu.jalvirix.hiengage.beretta.models.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragmentDialog extends DialogFragment {
    private final PurchasableFeature feature;
    private final PurchaseProvider purchaseProvider;
    ImageView featureIcon;
    ViewPager vpPager;
    LinearLayout indicatorGroup;
    ImageView indicator0;
    TextView skipTextView;
    TextView backTextView;

    public PurchaseFragmentDialog(PurchasableFeature feature, PurchaseProvider purchaseProvider) {
        this.feature = feature;
        this.purchaseProvider = purchaseProvider;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_purchase_feature_container, container, false);
        findViewsByIds(root);
        return root;
    }

    private void findViewsByIds(View root) {
        this.featureIcon = root.findViewById(R.id.feature_icon);
        this.vpPager = root.findViewById(R.id.vpPager);
        this.indicatorGroup = root.findViewById(R.id.IntroIndicatorGroup);
        this.indicator0 = root.findViewById(R.id.indicator0);
        this.skipTextView = root.findViewById(R.id.SetupWizardSkip);
        this.backTextView = root.findViewById(R.id.SetupWizardBack);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The feature supplies its icon as a drawable resource id.
        int icon = feature.getIcon();
        this.featureIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), icon));

        List<ImageView> indicators = new ArrayList<>();
        // The first dot comes from the layout; any further dots are created below.
        indicators.add(indicator0);

        // Dots are 8 dp square with zero weight and 4 dp margins on each side; this one params
        // object is shared by every created dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) GenericUtils.getPixelFromDip(requireContext(), 8),
                (int) GenericUtils.getPixelFromDip(requireContext(), 8), 0);
        // setup margins left and right
        params.leftMargin = (int) GenericUtils.getPixelFromDip(requireContext(), 4);
        params.rightMargin = (int) GenericUtils.getPixelFromDip(requireContext(), 4);

        int slidersNumber;
        // The dot total is one more than this: five for USER_KPI, two for TRAJECTORY_3D, and one
        // for any other feature.
        switch (feature){
            case USER_KPI:
                slidersNumber = 4;
                break;
            case TRAJECTORY_3D:
                slidersNumber = 1;
                break;
            default:
                slidersNumber = 0;
        }
        for (int i = 0; i < slidersNumber; i++) {
            ImageView imageView = new ImageView(requireContext());
            imageView.setLayoutParams(params);
            this.indicatorGroup.addView(imageView);
            indicators.add(imageView);
        }

        ViewPager.OnPageChangeListener onChangeListener = new ViewPager.OnPageChangeListener() {
            boolean first = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager does not report its first page as selected, so the first scroll
                // callback that settles at zero offset marks page 0, once only.
                if (first) {
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        onPageSelected(0);
                        first = false;
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                setSkipVisibility(position);
                setBackVisibility(position);
            }

            // Each position must be below the dot count, because get(position) fails for a page
            // that has no dot.
            void updateIndicators(int position) {
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(i).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.blue_indicator_unselected));
                }
                indicators.get(position).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.blue_indicator_selected));
            }

            void setSkipVisibility(int position) {
                int size = indicators.size();
                // Page 0 is checked first, so with a single dot the only page shows the first-page
                // label rather than the last-page one.
                if (position == 0) {
                    skipTextView.setText("Scopri di pi\u00f9");
                } else if (position == (size - 1)){
                    skipTextView.setText("Acquista");
                } else {
                    skipTextView.setText("Avanti");

                }
            }

            void setBackVisibility(int position) {
                if (position == 0) {
                    backTextView.setVisibility(View.INVISIBLE);
                } else {
                    backTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        this.vpPager.addOnPageChangeListener(onChangeListener);
        // Applies the state now and again after the pager's next layout pass, so dots and labels
        // are right before any scroll event.
        onChangeListener.onPageSelected(this.vpPager.getCurrentItem());
        this.vpPager.post(() -> {
            onChangeListener.onPageSelected(this.vpPager.getCurrentItem());
        });

        skipTextView.setOnClickListener(v -> {
            // Wraps around: with five dots, page 4 goes to (4 + 1) % 5 = 0.
            int item = (vpPager.getCurrentItem() + 1) % indicators.size();
            this.vpPager.setCurrentItem(item, true);
        });
        backTextView.setOnClickListener(v -> {
            int item = vpPager.getCurrentItem();
            // Back is hidden on page 0, so it is not visible there to step below the first page.
            this.vpPager.setCurrentItem(item -1, true);
        });

        PurchaseDialogAdapter purchaseDialogAdapter = new PurchaseDialogAdapter(getChildFragmentManager(),
                feature, purchaseProvider, this);
        this.vpPager.setAdapter(purchaseDialogAdapter);

        // Starts on the first page once the adapter is attached.
        this.vpPager.setCurrentItem(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }
}
