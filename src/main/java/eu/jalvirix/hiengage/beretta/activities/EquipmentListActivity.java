/*
 * Shows the shooting equipment of one type, named by an intent extra, in a RecyclerView, and lets
 * the user add, delete and mark items as the default for a shooting specialty. Lists are loaded
 * from the server through BerettaAPI. Add opens EquipmentDetailActivity for a result, and a
 * successful result triggers a reload. Each request that turns the swipe-refresh spinner on turns
 * it off again in all four of its callback methods, and UI changes from callbacks go through
 * runOnUiThread helpers. After a delete, the shared RuntimeStorageManager cache for the type is
 * reloaded, and for glasses each item's lens configuration is fetched into it too.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.EquipmentAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.DefaultSpecialty;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Glasses;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class EquipmentListActivity extends AbstractDrawerActivity {

    /**
     * Key for the equipment type name, which is read with EquipmentType.fromString in onCreate and
     * sent to EquipmentDetailActivity in openAddEquipmentActivity.
     */
    public static final String EXTRA_EQUIPMENT_TYPE = "EXTRA_EQUIPMENT_TYPE";
    /**
     * Request code used when starting EquipmentDetailActivity; onActivityResult ignores results
     * that carry any other code.
     */
    public static final int EQUIPMENT_DETAIL_REQUEST_CODE = 73;

    CoordinatorLayout coordinatorLayout;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    RecyclerView recyclerView;

    TextView emptyTextView;

    LinearLayout contentCard;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The same list instance is handed to the adapter in setupRecyclerView, and
     * checkForEmptyDataset reads its size, so this field is never reassigned.
     */
    private List<ShootingEquipment> data = new ArrayList<>();

    private BerettaAPI berettaAPI;

    private EquipmentAdapter equipmentAdapter;

    /**
     * Null when the intent carries no extra or an unrecognised type; in that case nothing is
     * loaded and onClickAdd does nothing.
     */
    private EquipmentType thisType;

    private RuntimeStorageManager runtimeStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_list);
        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_LIST);

        berettaAPI = BerettaAPI.getInstance(this);

        setupRecyclerView(data);
        setupSwipeRefresh();

        runtimeStorageManager = RuntimeStorageManager.getInstance();

        Intent i = getIntent();
        // With a missing or unknown type the title falls back to the generic equipment string, and
        // no request is made.
        if (i != null ) {
            thisType = EquipmentType.fromString(i.getStringExtra(EXTRA_EQUIPMENT_TYPE));

            if (thisType != null) {
                toolbarTitle.setText(EquipmentType.getDisplayName(this, thisType));
                getEquipments(thisType);
            } else {
                toolbarTitle.setText(getString(R.string.equipment));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE, so the settings area keeps its space in the layout; this
        // runs again on every resume, including after returning from the detail screen.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(view -> onClickAdd());
    }

    void onClickAdd() {
        if (thisType == null) {
            return;
        }
        openAddEquipmentActivity();
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.empty_view);
        contentCard = findViewById(R.id.contentCard);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
    }

    public EquipmentType getType() {
        return thisType;
    }

    /**
     * Posts to the UI thread because it is reached from a network callback; runOnUiThread runs the
     * block at once when already on the UI thread.
     */
    private void setRecyclerViewData(List<ShootingEquipment> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                equipmentAdapter.updateData(data);
                checkForEmptyDataset();
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads using the type chosen in onCreate.
                        getEquipments(thisType);
                    }
                }
        );
    }

    /**
     * Shows the spinner, then starts the request; the result arrives in the shared callback field
     * below.
     */
    public void getEquipments(EquipmentType equipmentType) {
        setRefreshing(true);
        berettaAPI.getEquipmentsByType(equipmentType, callback);
    }

    private void setRefreshing(boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Shared by every getEquipments call. A null result only stops the spinner and leaves the list
     * as it was. An auth error logs the session out, and server or network errors show a snackbar.
     */
    private BerettaAPI.ResponseCallback<List<ShootingEquipment>> callback =
            new BerettaAPI.ResponseCallback<List<ShootingEquipment>>() {
        @Override
        public void onResponse(Call call, List<ShootingEquipment> result) {
            setRefreshing(false);
            if (result != null) {
                // Passes the adapter a fresh copy, so later changes to the server's list object
                // cannot reach the displayed data.
                setRecyclerViewData(new ArrayList<>(result));
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(EquipmentListActivity.this).requestLogout(EquipmentListActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(EquipmentListActivity.this,
                    coordinatorLayout,
                    getString(R.string.error_server),
                    0);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(EquipmentListActivity.this,
                    coordinatorLayout,
                    getString(R.string.error_internet),
                    0);
        }
    };

    private void openAddEquipmentActivity() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EquipmentListActivity.this, EquipmentDetailActivity.class);
                intent.putExtra("EXTRA_IS_ADDING_EQUIPMENT", true);
                // thisType is non-null here because onClickAdd returns early when it is null.
                intent.putExtra(EXTRA_EQUIPMENT_TYPE, thisType.getName());
                startActivityForResult(intent, EQUIPMENT_DETAIL_REQUEST_CODE);
            }
        });
    }


    /**
     * Shared marker objects: updateDefaultUI adds these same instances to an item's setup list,
     * and the reset methods find them again by equals.
     */
    private DefaultSpecialty skeet = new DefaultSpecialty(SpecialtyType.SKEET);

    private DefaultSpecialty trap = new DefaultSpecialty(SpecialtyType.TRAP);

    private DefaultSpecialty universalTrap = new DefaultSpecialty(SpecialtyType.UNIVERSAL_TRAP);

    private DefaultSpecialty compak = new DefaultSpecialty(SpecialtyType.COMPAK);

    /**
     * For each loaded item, removes the first setup entry that equals the skeet marker. Leaving
     * the inner loop right after the remove stops the for-each iterator from moving on over a list
     * it has just changed, which for standard java.util lists would throw
     * ConcurrentModificationException. Only one matching entry per item is removed.
     */
    private void resetSkeetDefault() {

        for (ShootingEquipment se : data) {
            List<DefaultSpecialty> specialties = se.getSetup();

            for (DefaultSpecialty defaultSpcialty : specialties) {
                if (defaultSpcialty.equals(skeet)) {
                    se.getSetup().remove(defaultSpcialty);
                    break;
                }
            }

        }
    }

    /**
     * Same removal as resetSkeetDefault, matched against the universal trap marker.
     */
    private void resetUniversalTrapDefault() {

        for (ShootingEquipment se : data) {
            List<DefaultSpecialty> specialties = se.getSetup();

            for (DefaultSpecialty defaultSpcialty : specialties) {
                if (defaultSpcialty.equals(universalTrap)) {
                    se.getSetup().remove(defaultSpcialty);
                    break;
                }
            }

        }
    }

    /**
     * Same removal as resetSkeetDefault, matched against the trap marker.
     */
    private void resetTrapDefault() {

        for (ShootingEquipment se : data) {
            List<DefaultSpecialty> specialties = se.getSetup();

            for (DefaultSpecialty defaultSpcialty : specialties) {
                if (defaultSpcialty.equals(trap)) {
                    se.getSetup().remove(defaultSpcialty);
                    break;
                }
            }
        }
    }

    /**
     * Same removal as resetSkeetDefault, matched against the compak marker.
     */
    private void resetCompakDefault() {

        for (ShootingEquipment se : data) {
            List<DefaultSpecialty> specialties = se.getSetup();

            for (DefaultSpecialty defaultSpcialty : specialties) {
                if (defaultSpcialty.equals(compak)) {
                    se.getSetup().remove(defaultSpcialty);
                    break;
                }
            }

        }
    }

    /**
     * Maps server error codes to names; deleteEquipment compares the response's error string with
     * getName() to pick the "equipment is a default" message.
     */
    private enum EquipError {

        EQUIP_IN_USE ("equipment_in_use");

        EquipError(String name) {
            this.name = name;
        }
        
        String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Runs on the UI thread, then refreshes the empty-state views, so removing the last row shows
     * the empty text.
     */
    private void deleteAdapterEquipment(final int position) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                equipmentAdapter.remove(position);
                checkForEmptyDataset();
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ShootingEquipment equipment =  equipmentAdapter.getClickedEquipment();
        if (equipment != null) {
            switch (item.getItemId()) {

                case 1:
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.TRAP);
                    break;
                case 2:
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.UNIVERSAL_TRAP);
                    break;
                case 3:
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.SKEET);
                    break;
                case 4:
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.COMPAK);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Updates the local copy so that only the chosen item shows the specialty. It first strips
     * that marker from every item in data, then adds the shared marker to the given equipment.
     * notifyDataSetChanged redraws every row, because the marker may have moved from one row to
     * another. A specialty other than the four listed changes nothing.
     */
    private void updateDefaultUI(final ShootingEquipment equipment, final SpecialtyType specialtyType) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specialtyType == SpecialtyType.TRAP) {
                    resetTrapDefault();
                    equipment.getSetup().add(trap);
                    LogUtils.LOGD("xlogger", "trap for" + equipment.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.UNIVERSAL_TRAP) {
                    resetUniversalTrapDefault();
                    equipment.getSetup().add(universalTrap);
                    LogUtils.LOGD("xlogger", "universal trap for" + equipment.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.SKEET) {
                    resetSkeetDefault();
                    equipment.getSetup().add(skeet);
                    LogUtils.LOGD("xlogger", "skeet for" + equipment.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.COMPAK) {
                    resetCompakDefault();
                    equipment.getSetup().add(compak);
                    LogUtils.LOGD("xlogger", "skeet for" + equipment.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                }


            }
        });

    }


    /**
     * Turns the spinner on and asks the server to set this equipment as the default for the
     * specialty within the given type. The local list changes only through updateDefaultUI, which
     * this callback calls when the response result is null.
     */
    private void setDefaultEquipmentForSpecialty(
            final ShootingEquipment equipment, EquipmentType equipmentType,
            final SpecialtyType specialtyType) {

        setRefreshing(true);

        berettaAPI.setDefaulEquipmentForSpecialty(
                equipment.getId(),
                equipmentType,
                specialtyType,
                new BerettaAPI.ResponseCallback<GenericResponseModel>() {
                    @Override
                    public void onResponse(Call call, GenericResponseModel result) {
                        setRefreshing(false);
                        if (result == null) {
                            updateDefaultUI(equipment, specialtyType);
                        }

                    }
                    @Override
                    public void onAuthError(Call call) {
                        setRefreshing(false);
                        Session.getInstance(EquipmentListActivity.this).requestLogout(EquipmentListActivity.this);
                    }
                    @Override
                    public void onError(Call call) {
                        setRefreshing(false);
                        MessageUtils.showSnackBar(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                    }
                    @Override
                    public void onNetworkError(Call call) {
                        setRefreshing(false);
                        MessageUtils.showSnackBar(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);

                    }
                });
    }


    /**
     * Vertical, non-reversed list with a divider between rows, drawn in the layout manager's
     * orientation.
     */
    private void setupRecyclerView(List<ShootingEquipment> data) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        equipmentAdapter = new EquipmentAdapter(this, data);
        recyclerView.setAdapter(equipmentAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());

        recyclerView.addItemDecoration(dividerItemDecoration);

    }


    /**
     * Swaps the content card for the empty message depending on whether the backing list has any
     * items; it touches views, so callers run it on the UI thread.
     */
    public void checkForEmptyDataset() {
        if (data.size()==0) {
            contentCard.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            contentCard.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == EQUIPMENT_DETAIL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String result = intent.getStringExtra("result");
                    if (result != null && !result.isEmpty()) {

                        if (thisType != null) {
                            getEquipments(thisType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the RuntimeStorageManager cache for the type without touching this screen's list
     * or spinner; all three failure callbacks are empty, so errors are dropped silently.
     */
    private void updateEquipmentByType(final EquipmentType equipmentType) {

        berettaAPI.getEquipmentsByType(equipmentType, new BerettaAPI.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> result) {
                // Stores a LinkedList copy of the response under the type, so the cache does not
                // share the response list.
                runtimeStorageManager.addEquipments(equipmentType, new LinkedList<>(result));

                // Glasses also need their lens settings, which the list response does not carry,
                // so one detail request is made per cached glasses item; for example, three
                // glasses lead to three getLensConfiguration calls.
                if (equipmentType == EquipmentType.GLASSES) {
                    List<ShootingEquipment> glassesEqs = runtimeStorageManager.getEquipment(EquipmentType.GLASSES);
                    for (ShootingEquipment glassEq : glassesEqs) {
                        getLensConfiguration(glassEq.getId());
                    }
                }
            }
            @Override
            public void onAuthError(Call call) {
            }
            @Override
            public void onError(Call call) {
            }
            @Override
            public void onNetworkError(Call call) {
            }
        });
    }

    /**
     * Requests the detail of one glasses item and caches its custom lens data under the equipment
     * id. The result is cast to Glasses because the request asks for the GLASSES type.
     */
    private void getLensConfiguration(final Long equipId) {
        LogUtils.LOGD("LENS", "GETTING LENS CONF");
        BerettaAPI.getInstance(this).getEquipmentDetail(equipId, EquipmentType.GLASSES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment result) {
                runtimeStorageManager.addLens(equipId, ((Glasses)result).getEquipmentCustomLens());
            }

            @Override
            public void onAuthError(Call call) { }
            @Override
            public void onError(Call call) { }
            @Override
            public void onNetworkError(Call call) { }
        });
    }

    /**
     * Deletes on the server, then removes the row at the given adapter position and reloads the
     * cache for the type. isSuccess is checked for null before it is unboxed, so a missing flag
     * counts as failure. On failure, the equipment_in_use error code gets its own message and any
     * other code gets the generic server error.
     */
    public void deleteEquipment(final Long equipId, final int position) {
        setRefreshing(true);

        berettaAPI.deleteEquipment(
                equipId,
                thisType,
                new BerettaAPI.ResponseCallback<GenericResponseModel>() {
                    @Override
                    public void onResponse(Call call, GenericResponseModel result) {
                        setRefreshing(false);
                        if (result.isSuccess() != null && result.isSuccess()) {
                            deleteAdapterEquipment(position);
                            updateEquipmentByType(thisType);

                        } else {
                            if ( result.getError() != null && result.getError().equals(EquipError.EQUIP_IN_USE.getName())) {
                                MessageUtils.showSnackBar(
                                        EquipmentListActivity.this,
                                        coordinatorLayout,
                                        getString(R.string.error_default_equip),
                                        0);
                            } else {
                                MessageUtils.showSnackBar(
                                        EquipmentListActivity.this,
                                        coordinatorLayout,
                                        getString(R.string.error_server),
                                        0);
                            }
                        }
                    }
                    @Override
                    public void onAuthError(Call call) {
                        setRefreshing(false);
                        Session.getInstance(EquipmentListActivity.this)
                                .requestLogout(EquipmentListActivity.this);
                    }
                    @Override
                    public void onError(Call call) {
                        setRefreshing(false);
                        MessageUtils.showSnackBar(
                                EquipmentListActivity.this,
                                coordinatorLayout,
                                getString(R.string.error_server),
                                0);
                    }
                    @Override
                    public void onNetworkError(Call call) {
                        setRefreshing(false);
                        MessageUtils.showSnackBar(
                                EquipmentListActivity.this,
                                coordinatorLayout,
                                getString(R.string.error_internet),
                                0);
                    }
                });
    }
}
