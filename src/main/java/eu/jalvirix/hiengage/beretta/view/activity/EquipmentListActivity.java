/*
 * Shows the user's shooting equipment of one type, loaded from the remote repository, in a
 * swipe-to-refresh list, and lets the user add, delete or mark items as the default for a shooting
 * specialty. The type arrives as an intent extra in onCreate and drives every later request.
 * Network replies come back through BerettaApi.ResponseCallback objects, so every view change is
 * pushed onto the UI thread with runOnUiThread. The data list is shared with the adapter and
 * checked by the empty-state logic. After a delete, the screen also refreshes the
 * RuntimeStorageManager cache for the type, and for glasses it fetches each item's lens
 * configuration.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.Activity;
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
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.DefaultSpecialty;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Glasses;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.EquipmentAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class EquipmentListActivity extends AbstractDrawerActivity {

    /**
     * Request code for the add screen; onActivityResult reloads the list only when a result
     * arrives with this same code.
     */
    public static final int EQUIPMENT_DETAIL_REQUEST_CODE = 73;

    /**
     * Carries the equipment type as its string name: onCreate parses it with
     * EquipmentType.fromString, and openAddEquipmentActivity writes it back with
     * thisType.getName().
     */
    public static final String EXTRA_EQUIPMENT_TYPE = "EXTRA_EQUIPMENT_TYPE";

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout contentCard;

    TextView emptyTextView;

    private EquipmentAdapter equipmentAdapter;

    /**
     * Given to the adapter in setupRecyclerView; checkForEmptyDataset and the four reset methods
     * read this same list.
     */
    private List<ShootingEquipment> data = new ArrayList<>();

    /**
     * These four instances are the markers added to an item's setup when it becomes a default, and
     * the values the reset methods match with equals when clearing the old holder.
     */
    private DefaultSpecialty skeet = new DefaultSpecialty(SpecialtyType.SKEET);
    private DefaultSpecialty trap = new DefaultSpecialty(SpecialtyType.TRAP);
    private DefaultSpecialty universalTrap = new DefaultSpecialty(SpecialtyType.UNIVERSAL_TRAP);
    private DefaultSpecialty compak = new DefaultSpecialty(SpecialtyType.COMPAK);


    private EquipmentRepo equipmentRepository;

    /**
     * Stays null when the intent has no recognised type; then no list is requested and the add
     * button does nothing.
     */
    private EquipmentType thisType;

    private RuntimeStorageManager runtimeStorageManager;


    /**
     * Shared by every full list load: onCreate, swipe refresh and the reload after the add screen
     * returns. Each branch stops the spinner first so it never stays on after a reply.
     */
    private BerettaApi.ResponseCallback<List<ShootingEquipment>> callback = new BerettaApi.ResponseCallback<List<ShootingEquipment>>() {
        @Override
        public void onResponse(Call call, List<ShootingEquipment> response) {
            setRefreshing(false);
            // A null list only stops the spinner and leaves the rows already shown in place.
            if (response != null) {
                setRecyclerViewData(new ArrayList<>(response));
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // An authentication failure ends the session through requestLogout instead of showing
            // a message.
            Session.getInstance(EquipmentListActivity.this).requestLogout(EquipmentListActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_list);
        findViewsByIds();
        setViewsListeners();
        // Records a screen view with analytics each time the activity is created.
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_ITEM_LIST);
        equipmentRepository = EquipmentRepo.getInstance(this);
        // The adapter and refresh listener must exist before getEquipments runs below, since the
        // callback and setRefreshing use them.
        setupRecyclerView(data);
        setupSwipeRefresh();
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        Intent myIntent = getIntent();
        if (myIntent != null) {
            // fromString decides whether the screen can load anything; a null result falls through
            // to the generic title with no request.
            thisType = EquipmentType.fromString(myIntent.getStringExtra(EXTRA_EQUIPMENT_TYPE));
            if (thisType != null) {
                toolbarTitle.setText(EquipmentType.getDisplayName(this, thisType));
                getEquipments(thisType);
                // Returning here keeps the type-specific title from being overwritten by the
                // generic one set below.
                return;
            }
            toolbarTitle.setText(getString(R.string.equipment));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the settings area is hidden again even if
        // another path showed it.
        settingsParent.setVisibility(View.INVISIBLE);
    }


    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(view -> onClickAdd());
    }

    void onClickAdd() {
        // Without a known type the detail screen could not be told what kind of item to create, so
        // the tap is ignored.
        if (thisType != null) {
            openAddEquipmentActivity();
        }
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

    private void setRecyclerViewData(List<ShootingEquipment> equipments) {
        // Callback replies may arrive off the main thread; posting here keeps adapter and view
        // updates on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                equipmentAdapter.updateData(equipments);
                checkForEmptyDataset();
            }
        });
    }

    //SWIPE REFRESH
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads the same type the screen was opened with.
                getEquipments(thisType);
            }
        });
    }

    //API
    public void getEquipments(EquipmentType type) {
        // The spinner is switched on before the request, and each callback branch switches it off.
        setRefreshing(true);
        equipmentRepository.getEquipmentsByType(type, callback);
    }


    /**
     * Triggers if to show or hide the circular progress bar
     *
     * @param refreshing boolean to show or hide the animation
     */
    private void setRefreshing(final boolean refreshing) {
        // runOnUiThread runs at once when already on the main thread and posts otherwise, so this
        // can be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void openAddEquipmentActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EquipmentListActivity.this, EquipmentDetailActivity.class);
                // Tells the detail screen to start in add mode rather than showing an existing
                // item.
                intent.putExtra("EXTRA_IS_ADDING_EQUIPMENT", true);
                // thisType is non-null here because onClickAdd is the only caller and checks it.
                intent.putExtra(EXTRA_EQUIPMENT_TYPE, thisType.getName());
                startActivityForResult(intent, EQUIPMENT_DETAIL_REQUEST_CODE);

            }
        });
    }

    /**
     * Removes the skeet marker from every item in data; the break stops iterating that item's
     * setup right after the removal, so only its first matching entry is removed.
     */
    private void resetSkeetDefault() {
        for (ShootingEquipment equip : data) {
            for (DefaultSpecialty def : equip.getSetup()) {
                if (def.equals(skeet)) {
                    equip.getSetup().remove(def);
                    break;
                }
            }
        }
    }

    /**
     * Same clearing pass as resetSkeetDefault, for the universal trap marker.
     */
    private void resetUniversalTrapDefault() {
        for (ShootingEquipment equip : data) {
            for (DefaultSpecialty def : equip.getSetup()) {
                if (def.equals(universalTrap)) {
                    equip.getSetup().remove(def);
                    break;
                }
            }
        }
    }


    /**
     * Same clearing pass as resetSkeetDefault, for the trap marker.
     */
    private void resetTrapDefault() {
        for (ShootingEquipment equip : data) {
            for (DefaultSpecialty def : equip.getSetup()) {
                if (def.equals(trap)) {
                    equip.getSetup().remove(def);
                    break;
                }
            }
        }
    }

    /**
     * Same clearing pass as resetSkeetDefault, for the Compak marker.
     */
    private void resetCompakDefault() {
        for (ShootingEquipment equip : data) {
            for (DefaultSpecialty def : equip.getSetup()) {
                if (def.equals(compak)) {
                    equip.getSetup().remove(def);
                    break;
                }
            }
        }
    }


    /**
     * position must index the adapter's current list; the empty-state check runs after the removal
     * so the last deleted row shows the empty view.
     */
    private void deleteAdapterEquipment(int position) {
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
        // If the adapter holds no clicked item, the menu choice is ignored but still passed to the
        // superclass.
        ShootingEquipment equipment = equipmentAdapter.getClickedEquipment();
        if (equipment != null) {
            // Menu ids map to specialties in fixed order: 1 trap, 2 universal trap, 3 skeet, 4
            // Compak; for example, choosing id 3 marks the item as the skeet default.
            switch (item.getItemId()) {
                case 1: {
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.TRAP);
                    break;
                }
                case 2: {
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.UNIVERSAL_TRAP);
                    break;
                }
                case 3: {
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.SKEET);
                    break;
                }
                case 4: {
                    setDefaultEquipmentForSpecialty(equipment, thisType, SpecialtyType.COMPAK);
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * For the chosen specialty it first clears that marker from items in data, then adds it to
     * equip. The previous default therefore loses its badge before the new one gains it, and
     * notifyDataSetChanged redraws every row.
     */
    private void updateDefaultUI(ShootingEquipment equip, SpecialtyType specialtyType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specialtyType == SpecialtyType.TRAP) {
                    resetTrapDefault();
                    equip.getSetup().add(trap);
                    LogUtils.LOGD("xlogger", "trap for" + equip.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.UNIVERSAL_TRAP) {
                    resetUniversalTrapDefault();
                    equip.getSetup().add(universalTrap);
                    LogUtils.LOGD("xlogger", "universal trap for" + equip.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.SKEET) {
                    resetSkeetDefault();
                    equip.getSetup().add(skeet);
                    LogUtils.LOGD("xlogger", "skeet for" + equip.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                } else if (specialtyType == SpecialtyType.COMPAK) {
                    resetCompakDefault();
                    equip.getSetup().add(compak);
                    LogUtils.LOGD("xlogger", "skeet for" + equip.getSetup().size());
                    equipmentAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * The server request is sent first; the local setup lists and rows change only inside the
     * callback.
     */
    private void setDefaultEquipmentForSpecialty(final ShootingEquipment equip, EquipmentType equipmentType, SpecialtyType specialtyType) {
        setRefreshing(true);
        equipmentRepository.setDefaultEquipmentForSpecialty(equip.getId(),
                equipmentType, specialtyType, new BerettaApi.ResponseCallback<GenericResponseModel>() {
                    @Override
                    public void onResponse(Call call, GenericResponseModel response) {
                        setRefreshing(false);
                        if (response == null) {
                            updateDefaultUI(equip, specialtyType);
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
                        SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }

                    @Override
                    public void onNetworkError(Call call) {
                        setRefreshing(false);
                        SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_internet));
                    }
                });
    }

    /**
     * Builds a vertical list with dividers; the adapter is created over the shared data list.
     */
    private void setupRecyclerView(List<ShootingEquipment> data) {

        // Setup the RecyclerView's Layout Manager, which defines how the RecyclerView is organized
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Create an adapter for the RecyclerView
        equipmentAdapter = new EquipmentAdapter(this, data);
        recyclerView.setAdapter(equipmentAdapter);

        // Configure the divider between elements
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    /**
     * Reads the shared data list rather than the adapter. An empty list hides the content card and
     * shows the empty message; any other size does the reverse.
     */
    public void checkForEmptyDataset() {
        if (data.size() == 0) {
            contentCard.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            contentCard.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when all hold: this request code, RESULT_OK, a non-null intent, a
        // non-empty "result" extra and a known type.
        if (requestCode == EQUIPMENT_DETAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                if (result != null && !result.isEmpty()) {
                    if (thisType != null) {
                        getEquipments(thisType);
                    }
                }
            }
        }
    }


    /**
     * Refreshes the RuntimeStorageManager cache for the type after a delete; auth, server and
     * network errors are ignored and leave the cache as it was.
     */
    private void updateEquipmentByType(final EquipmentType equipmentType) {
        equipmentRepository.getEquipmentsByType(equipmentType, new BerettaApi.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> response) {
                // The reply replaces the cached list for this type through addEquipments.
                runtimeStorageManager.addEquipments(equipmentType, new LinkedList<>(response));
                // Glasses need one extra detail request per cached item to store its lens
                // configuration; with three glasses, three requests follow.
                if (equipmentType == EquipmentType.GLASSES) {
                    List<ShootingEquipment> list = runtimeStorageManager.getEquipment(EquipmentType.GLASSES);
                    for (ShootingEquipment equipmentStarter : list) {
                        getLensConfiguration(equipmentStarter.getId());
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
     * Fetches one item's detail as GLASSES and stores its custom lens in RuntimeStorageManager
     * keyed by equipId. The reply is cast to Glasses because the request names that type; failures
     * are ignored.
     */
    private void getLensConfiguration(final Long equipId) {
        LogUtils.LOGD("LENS","GETTING LENS CONF");
        equipmentRepository.getEquipmentDetail(equipId, EquipmentType.GLASSES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                runtimeStorageManager.addLens(equipId, ((Glasses) response).getEquipmentCustomLens());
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
     * equipId selects the item on the server, and position selects the row removed from the
     * adapter on success.
     */
    public void deleteEquipment(final Long equipId, final int position) {
        setRefreshing(true);
        equipmentRepository.deleteEquipment( equipId, thisType, new BerettaApi.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel response) {
                setRefreshing(false);
                // isSuccess returns a Boolean, so it is checked for null before unboxing; a reply
                // with success false or null falls to the error branch.
                if (response != null && response.isSuccess()!=null && response.isSuccess()) {
                    // The row is removed locally first, then the cached list for the type is
                    // reloaded from the server.
                    deleteAdapterEquipment(position);
                    updateEquipmentByType(thisType);
                } else {
                    // An error string equal to "equipment_in_use" shows the message about a
                    // default item; any other failure shows the generic server error.
                    if (response != null && response.getError() != null && response.getError().equals(EquipError.EQUIP_IN_USE.getName())) {
                        SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_default_equip));
                    } else {
                        SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }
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
                SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(EquipmentListActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Maps server error codes in delete replies to names compared in deleteEquipment; only the
     * in-use code is defined.
     */
    private enum EquipError {
        EQUIP_IN_USE("equipment_in_use");

        String name;

        EquipError(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
