/*
 * Opens the detail or creation screen for one piece of shooting equipment. onCreate reads the
 * equipment type, the adding flag and the equipment id from the starting intent, and records a
 * detail or creation screen event. It then titles the toolbar and, on a fresh start, adds the
 * fragment that matches the type into the equipment container. Back presses go first to the
 * current fragment when it implements Backable. A fragment can call setActivityResult and then
 * goBack to close the screen with RESULT_OK.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.fragment.AmmoDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.GiletDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.GlassesDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.HeadPhoneDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.ShoesDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.ShotGunDetailFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.WearableDetailFragment;

public class EquipmentDetailActivity extends AbstractDrawerActivity  implements OnFragmentInteractionListener {

    /**
     * Intent extra key for the equipment's id; when it is absent, onCreate falls back to -1.
     */
    public static final String EXTRA_SHOOTING_EQUIPMENT_ID = "EXTRA_SHOOTING_EQUIPMENT_ID";
    /**
     * Key for the add-versus-view flag; onCreate reads it through a string literal with the same
     * text.
     */
    public static final String EXTRA_IS_ADDING_EQUIPMENT = "EXTRA_IS_ADDING_EQUIPMENT";

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;

    private EquipmentType thisType;
    private boolean isAddingEquipment = false;


    private Long equipment_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_detail);
        // Must run after setContentView, because findViewById only searches the layout that has
        // already been inflated.
        findViewsByIds();

        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            EquipmentType equipmentType = EquipmentType.fromString(startingIntent.getStringExtra("EXTRA_EQUIPMENT_TYPE"));
            // A missing flag defaults to false, so the screen opens as a detail view and logs the
            // detail screen event.
            isAddingEquipment = startingIntent.getBooleanExtra("EXTRA_IS_ADDING_EQUIPMENT",false);
            if(!isAddingEquipment) {
                AnalyticsManager.getInstance(this)
                        .trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_DETAIL);
            } else {
                AnalyticsManager.getInstance(this)
                        .trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_CREATION);
            }
            // With no id extra, for example when creating new equipment, the id becomes -1. The
            // primitive is then boxed into the Long field.
            equipment_id = startingIntent.getLongExtra(EXTRA_SHOOTING_EQUIPMENT_ID, -1);
            thisType = equipmentType;
            toolbarTitle.setText(EquipmentType.getDisplayName(this, equipmentType));
            // After recreation the fragment manager restores the fragment that was already added,
            // so adding it again here would stack a second copy in the container.
            if (savedInstanceState == null) startFragment(thisType, isAddingEquipment, equipment_id);
            LogUtils.LOGD("xlogger", "id: " + equipment_id + " type: " + equipmentType.getName());
        }
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
    }

    /**
     * Each case calls the fragment's newInstance with the same title, flag and id. It then adds
     * the fragment to equipmentContainer under its NAME tag and pushes the transaction onto the
     * back stack under that same name. Types without a case fall to default, which adds nothing
     * and leaves the container empty.
     */
    private void startFragment(EquipmentType equipmentType, boolean isAddingEquipment, Long equipment_id) {

        String fragmentTitle = EquipmentType.getDisplayName(this, equipmentType);
        switch (equipmentType) {

            case WEARABLE:

                WearableDetailFragment fragment = WearableDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction().add(R.id.equipmentContainer, fragment, WearableDetailFragment.NAME)
                        .addToBackStack(WearableDetailFragment.NAME).commit();
                break;
            case AMMO:
                AmmoDetailFragment ammoDetailFragment = AmmoDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction().add(R.id.equipmentContainer, ammoDetailFragment, AmmoDetailFragment.NAME)
                        .addToBackStack(AmmoDetailFragment.NAME).commit();
                break;
            case GILET:
                GiletDetailFragment giletDetailFragment = GiletDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction().add(R.id.equipmentContainer, giletDetailFragment, GiletDetailFragment.NAME).
                        addToBackStack(GiletDetailFragment.NAME).commit();
                break;
            case SHOES:
                ShoesDetailFragment shoesDetailFragment = ShoesDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, shoesDetailFragment, ShoesDetailFragment.NAME).addToBackStack(ShoesDetailFragment.NAME).commit();
                break;
            case GLASSES:
                GlassesDetailFragment glassesDetailFragment = GlassesDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, glassesDetailFragment, GlassesDetailFragment.NAME).addToBackStack(GlassesDetailFragment.NAME).commit();
                break;
            case RIFLE:
                ShotGunDetailFragment shotGunDetailFragment = ShotGunDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, shotGunDetailFragment, ShotGunDetailFragment.NAME).addToBackStack(ShotGunDetailFragment.NAME).commit();
                break;
            case EAR:
                HeadPhoneDetailFragment headPhoneDetailFragment = HeadPhoneDetailFragment.newInstance(fragmentTitle, isAddingEquipment, equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, headPhoneDetailFragment, HeadPhoneDetailFragment.NAME).addToBackStack(HeadPhoneDetailFragment.NAME).commit();
                break;
            default:


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the settings area from the layout stays hidden whenever this
        // screen is in front.
        settingsParent.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Fragments report interactions here, but the activity takes no action on them.
     */
    @Override
    public void onFragmentInteraction() {
    }

    /**
     * Fragments implement this to handle a back press before the activity does. Returning true
     * means the fragment consumed the press and the activity returns without further handling.
     */
    public interface Backable {
        boolean onBackPressed();
    }


    /**
     * Sets RESULT_OK with an intent whose "result" extra holds the string "result". The caller
     * receives it only when the activity finishes, for example through goBack. A later call to
     * setResult would replace it.
     */
    public void setActivityResult() {
        Intent i = new Intent();
        i.putExtra("result", "result");
        setResult(RESULT_OK, i);

    }

    @Override
    public void onBackPressed() {
        // GenericUtils looks up whichever fragment is current, and its Backable handler decides
        // whether the activity's default back handling still runs.
        Fragment currentFragment = GenericUtils.getCurrentFragment(this);

        if ((currentFragment instanceof Backable)) {

            if (((Backable) currentFragment).onBackPressed()) return;
            super.onBackPressed();
        }
        super.onBackPressed();

    }

    public void goBack() {

        // Closes the activity with whatever result was set last. If setActivityResult was never
        // called, the caller gets the default result.
        finish();
    }



}
