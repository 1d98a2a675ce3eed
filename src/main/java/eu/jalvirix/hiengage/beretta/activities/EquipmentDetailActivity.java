/*
 * Shows the detail or creation screen for one piece of shooting equipment by reading the equipment
 * type, an item id and an adding flag from the launching intent, then placing the matching detail
 * fragment in the equipment container. The title shown in the toolbar comes from the same type
 * that picks the fragment. Back presses are first offered to the current fragment through the
 * nested Backable interface, and fragments can call setActivityResult and goBack to report success
 * and close the screen.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.fragments.AmmoDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.GiletDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.GlassesDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.HeadPhoneDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.ShoesDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.ShotGunDetailFragment;
import eu.jalvirix.hiengage.beretta.fragments.WearableDetailFragment;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

public class EquipmentDetailActivity extends AbstractDrawerActivity implements OnFragmentInteractionListener{

    CoordinatorLayout coordinatorLayout;
    RelativeLayout settingsParent;
    TextView toolbarTitle;
    /**
     * Intent extra key for the id of the item to show; when absent, the id read in onCreate
     * becomes -1.
     */
    public static final String EXTRA_SHOOTING_EQUIPMENT_ID = "EXTRA_SHOOTING_EQUIPMENT_ID";
    /**
     * Intent extra key for the flag that selects creation mode over viewing an existing item; it
     * defaults to false.
     */
    public static final String EXTRA_IS_ADDING_EQUIPMENT = "EXTRA_IS_ADDING_EQUIPMENT";


    /**
     * Type parsed from the intent; it picks both the toolbar title and which fragment is created.
     */
    private EquipmentType thisType;
    private Long equipment_id;
    private boolean isAddingEquipment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_detail);
        findViewsByIds();

        Intent intent = getIntent();
        if (intent != null) {
            // The type key is written here as a literal rather than a shared constant, so callers
            // must put their extra under exactly this string.
            String typeName = intent.getStringExtra("EXTRA_EQUIPMENT_TYPE");
            EquipmentType type = EquipmentType.fromString(typeName);
            // The same flag decides which analytics screen is tracked and is passed on to the
            // fragment, so creation and detail views share one activity.
            isAddingEquipment = intent.getBooleanExtra(EXTRA_IS_ADDING_EQUIPMENT,false);
            if (!isAddingEquipment) {
                 AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_DETAIL);
            } else {
                AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_CREATION);
            }

            equipment_id = intent.getLongExtra(EXTRA_SHOOTING_EQUIPMENT_ID, -1);
            thisType = type;
            toolbarTitle.setText(EquipmentType.getDisplayName(this,type));
            // On recreation the fragment manager restores the fragment it already holds, so adding
            // one here only on first creation keeps two copies from stacking in the container.
            if (savedInstanceState == null) {
                startFragment(thisType, isAddingEquipment, equipment_id);
            }
            LogUtils.LOGD("xlogger","id: "+equipment_id+" type: "+ type.getName());

        }

    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout)findViewById(R.id.settingsParent);
    }

    /**
     * Each case builds its fragment with the same title, flag and id, adds it to the equipment
     * container under its NAME tag, and records the transaction on the back stack under that same
     * name. A type with no case adds nothing and leaves the container empty.
     */
    private void startFragment(EquipmentType type, boolean isAddingEquipment, Long equipment_id){

        String title = EquipmentType.getDisplayName(this, type);
        switch (type){
            case GILET:
                //init new fragment
                GiletDetailFragment giletFragment = GiletDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, giletFragment, GiletDetailFragment.NAME)
                        .addToBackStack(GiletDetailFragment.NAME)
                        .commit();
                break;
            case GLASSES:
                //init new fragment
                GlassesDetailFragment glassesFragment = GlassesDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, glassesFragment, GlassesDetailFragment.NAME)
                        .addToBackStack(GlassesDetailFragment.NAME)
                        .commit();
                break;
            case EAR:
                //init new fragment
                HeadPhoneDetailFragment headPhoneDetailFragment = HeadPhoneDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, headPhoneDetailFragment, HeadPhoneDetailFragment.NAME)
                        .addToBackStack(HeadPhoneDetailFragment.NAME)
                        .commit();
                break;
            case WEARABLE:
                //init new fragment
                WearableDetailFragment wearableFragment = WearableDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, wearableFragment, WearableDetailFragment.NAME)
                        .addToBackStack(WearableDetailFragment.NAME)
                        .commit();
                break;
            case AMMO:
                //init new fragment
                AmmoDetailFragment ammoFragment = AmmoDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, ammoFragment, AmmoDetailFragment.NAME)
                        .addToBackStack(AmmoDetailFragment.NAME)
                        .commit();
                break;
            case RIFLE:
                //init new fragment
                ShotGunDetailFragment shotGunDetailFragment = ShotGunDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, shotGunDetailFragment, ShotGunDetailFragment.NAME)
                        .addToBackStack(ShotGunDetailFragment.NAME)
                        .commit();
                break;
            case SHOES:
                //init new fragment
                ShoesDetailFragment shoesDetailFragment = ShoesDetailFragment.newInstance(title,isAddingEquipment,equipment_id);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.equipmentContainer, shoesDetailFragment, ShoesDetailFragment.NAME)
                        .addToBackStack(ShoesDetailFragment.NAME)
                        .commit();
                break;
        }

    }




    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the settings area is hidden again whenever
        // the screen returns. INVISIBLE keeps its layout space.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void onFragmentInteraction() {
        //Activity level callbacks for fragments
    }

    /**
     * Sets RESULT_OK with a fixed "result" extra. It only reaches the launching activity if it is
     * called before this activity finishes, for example before goBack.
     */
    public void setActivityResult(){
        Intent intent = new Intent();
        intent.putExtra("result","result");
        setResult(RESULT_OK,intent);
    }

    @Override
    public void onBackPressed() {

        // The fragment found here decides whether the press is consumed. Only fragments that
        // implement Backable get the chance to intercept it.
        Fragment currentFragment = GenericUtils.getCurrentFragment(this);

        if (currentFragment instanceof Backable){
            // A true return means the fragment handled the press itself, so the activity's own
            // back handling is skipped.
            if (((Backable) currentFragment).onBackPressed()){
                return;
            }
            super.onBackPressed();
        }
        super.onBackPressed();

    }

    /**
     * Closes the activity directly without going through the fragment back stack, so any result
     * must already be set.
     */
    public void goBack(){
        finish();
    }

    /**
     * Implemented by detail fragments that want the first chance at a back press; returning true
     * consumes it, returning false lets the activity continue.
     */
    public interface Backable {
        boolean onBackPressed();
    }
}
