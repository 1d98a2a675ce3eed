/*
 * Feeds a purchase dialog's pager. Page 0 is a fresh in-app purchase screen wired to the purchase
 * provider and the dialog. Each later page is one of the description fragments that the
 * constructor picks from the feature. The pager calls getCount and getItem to build pages, and
 * setPrimaryItem records which fragment is in front so callers can read it through
 * getCurrentFragment.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.view.dialog.PurchaseFragmentDialog;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.InAppPurchaseFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.KpiDescriptionFragment1;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.KpiDescriptionFragment2;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.KpiDescriptionFragment3;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.KpiDescriptionFragment4;
import eu.jalvirix.hiengage.beretta.view.fragment.purchase.TrajectoryDescriptionFragment1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseDialogAdapter extends FragmentPagerAdapter {

    /**
     * Filled only by the constructor and holds the description pages, so index i here is pager
     * position i + 1.
     */
    private final List<Fragment> descriptionFragments = new ArrayList<>();
    private final PurchasableFeature feature;
    private final PurchaseProvider purchaseProvider;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment currentFragment;
    private final PurchaseFragmentDialog dialog;

    public PurchaseDialogAdapter(@NonNull FragmentManager fm, PurchasableFeature feature,
                                 PurchaseProvider purchaseProvider,
                                 PurchaseFragmentDialog dialog) {
        super(fm);
        this.feature = feature;
        this.purchaseProvider = purchaseProvider;
        this.dialog = dialog;

        // Any feature other than the two listed adds no description, which leaves the purchase
        // page as the only page.
        switch (feature) {
            case USER_KPI:
                descriptionFragments.addAll(Arrays.asList(new KpiDescriptionFragment1(),
                        new KpiDescriptionFragment2(),
                        new KpiDescriptionFragment3(),
                        new KpiDescriptionFragment4()));
                break;
            case TRAJECTORY_3D:
                descriptionFragments.addAll(Arrays.asList(new TrajectoryDescriptionFragment1()));
                break;
            default:
                break;
        }

    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        // The extra page is the purchase screen at position 0, so USER_KPI gives 5 pages,
        // TRAJECTORY_3D gives 2 and any other feature gives 1.
        return descriptionFragments.size() + 1;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 3 maps to descriptionFragments.get(2). Description pages reuse the instances
        // made in the constructor, while position 0 builds a new purchase fragment on each call.
        if (position > 0)
            return descriptionFragments.get(position - 1);

        return new InAppPurchaseFragment(purchaseProvider, dialog);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Compares by reference, so the field changes only when the pager brings a different
        // fragment object to the front.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
