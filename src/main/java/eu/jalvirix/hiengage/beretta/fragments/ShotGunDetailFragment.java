/*
 * Shows one shotgun record in a form made of text fields, date pickers and spinners, and edits it;
 * the record is either new or fetched from the backend by id. Spinner lists come from the cached
 * equipment configuration, with a placeholder at index 0 and an "other" entry last that opens a
 * free-text dialog. setupViews loads a record as the baseline and makes tmpEquipment a copy of it.
 * Each field change rebuilds that copy through updateTmpEquipment and compares it with the
 * baseline to show or hide the confirm button. Confirming, or answering the back-press prompt,
 * checks brand and model and then sends an add or edit request. On success the sent record becomes
 * the new baseline.
 */
package eu.jalvirix.hiengage.beretta.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.ShotGun;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.NumberTextWatcherForThousand;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * Hosted by EquipmentDetailActivity. onBackPressed is its Backable hook: it returns true when it
 * has opened the save prompt instead of letting the back press go ahead.
 */
public class ShotGunDetailFragment extends Fragment implements EquipmentDetailActivity.Backable{

    public static final String NAME = "ShotGunDetailFragment";

    /**
     * Argument keys written by newInstance and read in onCreate: param1 holds the title, param2
     * the adding flag and param3 the record id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * UI reference
     */
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText matr1EditText;
    EditText matr2EditText;
    EditText weightEditText;
    TextInputLayout weightInputEditText;
    EditText pesoCannaEditText;
    TextInputLayout pesoCannaInputEditText;
    EditText lungCannaEditText;
    TextInputLayout lungCannaInputEditText;
    EditText dateEditText;
    EditText profiloEditText;
    TextInputLayout profiloInputEditText;
    EditText bindellaEditText;
    TextInputLayout bindellaInputEditText;
    EditText purchaseDateEditText;
    EditText maintenanceDateEditText;
    EditText maintenanceTypeEditText;
    Spinner modelSpinner;
    Spinner brandSpinner;
    Spinner caliberSpinner;
    Spinner mirinoSpinner;
    Spinner mirinoIntermediateSpinner;
    Spinner strozz1Spinner;
    Spinner strozz2Spinner;
    Spinner calcioSpinner;
    LinearLayout maintenanceTypeContainer;
    /**
     * Labels whose look GenericUtils.updateSpinnerLabel updates from their spinner's selected
     * position on every item-selected callback.
     */
    TextView marcaLabel;
    TextView modelLabel;
    TextView strozz1Label;
    TextView strozz2Label;
    TextView calcioLabel;
    TextView mirinoLabel;
    TextView calibroLabel;
    /**
     * Error labels for brand and model, the only two required fields. They are passed to
     * GenericUtils.isEmptySpinner by the listeners, by validateRequiredField and by
     * shakeInvalidField.
     */
    TextView marcaErrorLabel;
    TextView modelErrorLabel;
    /**
     * Containers that shakeInvalidField shakes when their spinner is still on the placeholder.
     */
    RelativeLayout marcaLayout;
    RelativeLayout modelLayout;
    NestedScrollView scrollView;
    /**
     * Shown in add mode from the start. In edit mode it stays hidden until
     * checkForEquipmentsChanges finds a difference, and finalizeAdd and finalizeEdit hide it again
     * after each successful save.
     */
    FloatingActionButton confirmButton;
    /**
     * Spinner Adapters
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> models_adapter;
    /**
     * Each adapter is built over the matching list field below. The code changes those lists in
     * place and then calls notifyDataSetChanged, so the adapters are never replaced.
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> strozz1_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> strozz2_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> caliber_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> calcio_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> mirino_adapter;
    /**
     * Ui data
     */
    private boolean isAddingEquipment = false;
    /**
     * Backing lists of the spinners. Once filled, each holds a placeholder at index 0, then
     * optionally one custom entry, then the configured entries, then otherItem last. The listeners
     * therefore find the "other" entry at size() - 1.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> models = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> strozzs1 = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> strozzs2 = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> calibers = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> calci = new ArrayList();
    private List<EquipmentConfigurationResponseModel.ConfInfo> mirini = new ArrayList();

    /**
     * Placeholders with id -1 whose names are the field labels. Each is also set as its spinner's
     * tag, so updateSpinner can put the right placeholder back at index 0 when it rebuilds a list.
     * otherItem is the shared last entry that triggers the free-text dialog.
     */
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo modelEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo caliberEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo mirinoEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo calcioEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo strozz1EmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo strozz2EmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;

    /**
     * Last accepted position of each spinner. createCustomDialog receives it so that cancelling
     * moves the spinner back off the "other" entry to where it was.
     */
    private int modelsIndex;
    private int caliberIndex;
    private int calcioIndex;
    private int brandIndex;
    private int strozz1Index;
    private int strozz2Index;
    private int mirinoIndex;
    /**
     *  spinner initialization
     */
    private int spinBrandInit = 0;
    /**
     * Each spinner counter makes its onItemSelected ignore the first callback, the one fired when
     * the spinner first settles its selection, so building the form neither opens a dialog nor
     * overwrites an index. firstSpinCall instead counts brand-driven calls to
     * updateModelsSpinnerList in edit mode.
     */
    private int firstSpinCall = 0;
    private int spinModelInit = 0;
    private int spinStrozz1Init = 0;
    private int spinStrozz2Init = 0;
    private int spinCaliberInit = 0;
    private int spinMirinoInit = 0;
    private int spinCalcioInit = 0;

    /**
     * Data
     */

    private String title;
    /**
     * currentEquipment is the baseline, last loaded or saved. tmpEquipment is the working copy
     * that updateTmpEquipment refreshes from the form, and the date pickers write into it
     * directly. The confirm button, needToSave and onClickConfirm all compare the two with equals.
     */
    private ShotGun currentEquipment;
    private ShotGun tmpEquipment;
    /**
     * Read from param3. In edit mode the record is fetched by this id, both at creation and on
     * every pull-to-refresh.
     */
    private Long equipmentId;

    /************
     * Managers
     **************/

    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    private BerettaAPI berettaAPI;
    /**
     * Converts numbers between backend values and the units shown, and supplies the unit symbols
     * used in the field hints.
     */
    private UnitConverter unitConverter;
    private RuntimeStorageManager runtimeStorageManager;

    /**
     * Set in onAttach only when the host is an EquipmentDetailActivity. The UI updates from
     * network callbacks check it for null, and usually isAdded too, before touching views.
     */
    private EquipmentDetailActivity parent;
    private ProgressDialog progressDialog;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment ShotGunDetailFragment.
     */
    public static ShotGunDetailFragment newInstance(String param1, boolean param2, Long param3) {
        // The title, adding flag and id go into the argument bundle, where onCreate reads them.
        // param3 is unboxed for putLong, so it must not be null.
        ShotGunDetailFragment fragment = new ShotGunDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putLong(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * CALLBACKS
     *
     */

    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment currentEquipment) {
            setRefreshing(false);
            if (currentEquipment != null) {
                // The response of a RIFLE detail request is cast to ShotGun before it reaches
                // setupViews.
                setupViews((ShotGun) currentEquipment);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            if(parent != null){
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            // getString needs an attached fragment, so the snackbar is skipped once the fragment
            // has been removed.
            if(parent != null && isAdded()){
                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
            }
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if(parent != null && isAdded()){
                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: edit mode with a null id.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipmentId = getArguments().getLong(ARG_PARAM3);
        }
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // The spinner configuration comes from the runtime cache, not from a request. Its brands,
        // models, calibers, scopes, grips and bottlenecks are read once here.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.RIFLE);
        unitConverter = UnitConverter.getInstance();
        // parent is already set because onAttach runs before onCreate. The API singleton and the
        // progress dialog are built with it.
        berettaAPI = BerettaAPI.getInstance(parent);
        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shot_gun_detail, container, false);
        // Views are bound first because every setup step below reads the view fields directly.
        findViewsByIds(view);
        setViewsListeners(view);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // The adapters are created over lists that are still empty; setupSpinners fills them.
        models_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, models);
        brand_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, brands);
        caliber_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, calibers);
        mirino_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, mirini);
        calcio_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, calci);
        strozz1_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, strozzs1);
        strozz2_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent, R.layout.spinner_item, strozzs2);

        // The placeholder and other items need string resources and therefore an attached context.
        // They are created before setupSpinners, which adds them to the lists.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.brand));
        modelEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.model));
        strozz1EmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.strozz_1));
        strozz2EmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.strozz_2));
        calcioEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.calcio));
        mirinoEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.mirino));
        caliberEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.caliber));
        // Text watchers are attached before any record is shown, so the text that setupViews
        // writes also passes through them.
        setupEditText();
        setupSpinners();
        // In edit mode the confirm button starts hidden, pull-to-refresh is wired up and the
        // record is fetched by id. In add mode refresh is disabled and an empty ShotGun becomes
        // the baseline. validateRequiredField then runs at once, flagging brand and model and
        // scrolling to the first empty one.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipmentId);
        } else {
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new ShotGun();
            setupViews(currentEquipment);
            validateRequiredField();
        }
        return view;
    }

    private void setViewsListeners(View view) {
        // The FAB found here is the same view that findViewsByIds binds to confirmButton.
        view.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
    }

    /**
     * If brand or model is empty, the only effect is a shake. In add mode the form is copied into
     * tmpEquipment and always sent. In edit mode an edit request goes out only when the refreshed
     * copy differs from the baseline, so confirming an unchanged form sends nothing.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
        }
        else{
            if(isAddingEquipment){
                updateTmpEquipment();
                addEquipment(tmpEquipment);
            }
            else{
                // Both stay null until setupViews has run for the fetched record, so confirming
                // before the first response arrives does nothing.
                if(currentEquipment != null && tmpEquipment != null){
                    updateTmpEquipment();
                    if(!currentEquipment.equals(tmpEquipment)) {
                        LogUtils.LOGD("SHOTGUN", "EDITED");
                        editEquipment(tmpEquipment);
                    }
                    else{
                        LogUtils.LOGD("SHOTGUN", "NOT EDITED");
                    }
                }
            }
        }
    }

    private void findViewsByIds(View view) {
        // Each id must exist in fragment_shot_gun_detail. A missing one leaves its field null, and
        // it fails at first use.
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        confirmButton = view.findViewById(R.id.fab);
        matr1EditText = view.findViewById(R.id.matr1EditText);
        matr2EditText = view.findViewById(R.id.matr2EditText);
        weightEditText = view.findViewById(R.id.weightEditText);
        weightInputEditText = view.findViewById(R.id.weightInputEditText);
        lungCannaEditText = view.findViewById(R.id.lungCannaEditText);
        lungCannaInputEditText = view.findViewById(R.id.lungCannaInputEditText);
        pesoCannaEditText = view.findViewById(R.id.pesoCannaEditText);
        pesoCannaInputEditText = view.findViewById(R.id.pesoCannaInputEditText);
        profiloEditText = view.findViewById(R.id.profiloEditText);
        profiloInputEditText = view.findViewById(R.id.profiloInputEditText);
        dateEditText = view.findViewById(R.id.dateEditText);
        strozz1Spinner = view.findViewById(R.id.strozz1Spinner);
        strozz2Spinner = view.findViewById(R.id.strozz2Spinner);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        modelSpinner = view.findViewById(R.id.modelSpinner);
        mirinoSpinner = view.findViewById(R.id.mirinoSpinner);
        calcioSpinner = view.findViewById(R.id.calcioSpinner);
        caliberSpinner = view.findViewById(R.id.calibroSpinner);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        bindellaEditText = view.findViewById(R.id.bindellaEditText);
        bindellaInputEditText = view.findViewById(R.id.bindellaInputEditText);
        purchaseDateEditText = view.findViewById(R.id.purchaseDateEditText);
        maintenanceDateEditText = view.findViewById(R.id.maintenanceDateEditText);
        maintenanceTypeEditText = view.findViewById(R.id.maintenanceTypeEditText);
        mirinoIntermediateSpinner = view.findViewById(R.id.mirinoIntermediateSpinner);
        marcaErrorLabel = view.findViewById(R.id.marcaErrorLabel);
        modelErrorLabel = view.findViewById(R.id.modelErrorLabel);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        marcaLayout = view.findViewById(R.id.marcaLayout);
        modelLabel = view.findViewById(R.id.modelLabel);
        modelLayout = view.findViewById(R.id.modelLayout);
        calibroLabel = view.findViewById(R.id.calibroLabel);
        mirinoLabel = view.findViewById(R.id.mirinoLabel);
        calcioLabel = view.findViewById(R.id.calcioLabel);
        strozz1Label = view.findViewById(R.id.strozz1Label);
        strozz2Label = view.findViewById(R.id.strozz2Label);
        maintenanceTypeContainer = view.findViewById(R.id.maintenanceTypeContainer);
        scrollView = view.findViewById(R.id.scrollView);
    }

    private void setupEditText(){
        // One watcher instance is shared by every text field, and any finished edit reruns the
        // change check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkForEquipmentsChanges();
            }
        };

        matr1EditText.addTextChangedListener(textWatcher);
        matr2EditText.addTextChangedListener(textWatcher);
        bindellaEditText.addTextChangedListener(textWatcher);
        lungCannaEditText.addTextChangedListener(textWatcher);
        maintenanceTypeEditText.addTextChangedListener(textWatcher);
        weightEditText.addTextChangedListener(textWatcher);
        profiloEditText.addTextChangedListener(textWatcher);
        pesoCannaEditText.addTextChangedListener(textWatcher);
        // Weight, barrel weight, barrel length and profile each get their own
        // NumberTextWatcherForThousand as well. Watchers are called in the order they were added,
        // so the change check runs before these.
        weightEditText.addTextChangedListener(new NumberTextWatcherForThousand(weightEditText));
        pesoCannaEditText.addTextChangedListener(new NumberTextWatcherForThousand(pesoCannaEditText));
        lungCannaEditText.addTextChangedListener(new NumberTextWatcherForThousand(lungCannaEditText));
        profiloEditText.addTextChangedListener(new NumberTextWatcherForThousand(profiloEditText));
        // The hints embed the unit symbols from unitConverter. These match the conversions used by
        // setupViews for display and by updateTmpEquipment for the backend.
        weightInputEditText.setHint(getString(R.string.weight, unitConverter.getGunWeightSymbol(parent)));
        lungCannaInputEditText.setHint(getString(R.string.length_canna, unitConverter.getGunLengthSymbol(parent)));
        pesoCannaInputEditText.setHint(getString(R.string.weigth_canna, unitConverter.getGunWeightSymbol(parent)));
        profiloInputEditText.setHint(getString(R.string.profile, unitConverter.getProfileSymbol(parent)));
        bindellaInputEditText.setHint(getString(R.string.lung_bindella, unitConverter.getWidthSymbol(parent)));
    }

    private void setupSpinners() {

        // The intermediate-scope spinner uses a fixed two-item string array. Position 0 means true
        // in both setupViews and updateTmpEquipment. Its listener has no first-call skip and only
        // reruns the change check.
        String[] arraySpinner = getResources().getStringArray(R.array.yes_no_array);
        ArrayAdapter<String> mirinoSpinnerAdapter = new ArrayAdapter<String>(this.parent,
                R.layout.spinner_item, arraySpinner);
        mirinoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mirinoIntermediateSpinner.setAdapter(mirinoSpinnerAdapter);
        mirinoIntermediateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.LOGD("MIRINO","selected");
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                checkForEquipmentsChanges();
            }

        });
        /************
         * Brand Spinner
         *************/
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Brand list: the placeholder, the configured brands, then otherItem. With 3 configured
        // brands it has 5 items, and "other" sits at index 4.
        brandSpinner.setAdapter(brand_adapter);

        brands.clear();
        brands.add(brandEmptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);
        brand_adapter.notifyDataSetChanged();
        brandIndex = 0;
        // The tag keeps the placeholder so updateSpinner can put it back at index 0 after a
        // rebuild.
        brandSpinner.setTag(brandEmptyItem);
        LogUtils.LOGD("xlogger", "brandIndex: "+ brandIndex);

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                // The label is updated on every callback, including the skipped first one.
                // Everything after the counter check runs only from the second callback on.
                GenericUtils.updateSpinnerLabel(marcaLabel, i, true);
                spinBrandInit++;
                if (spinBrandInit > 1) {
                    int other_index = brands.size() -1;
                    // Picking the last entry opens the free-text dialog, with brandIndex kept as
                    // the position to return to on cancel. The != 0 test keeps a list holding only
                    // one item from counting that item as "other".
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(brandSpinner, brand_adapter, ShotGunDetailFragment.this.parent.getString(R.string.brand),
                                brandIndex, brands, equipmentConfiguration.getBrands());
                    }
                    else{
                        brandIndex = i;
                        LogUtils.LOGD("xlogger", "SELECTED brandIndex: "+ brandIndex);
                        // Only a real brand reloads the model list. Going back to the placeholder
                        // keeps the current models.
                        if (!brandSpinner.getSelectedItem().toString().equals("")
                                && brandSpinner.getSelectedItemPosition() != 0) {
                            updateModelsSpinnerList(((EquipmentConfigurationResponseModel.ConfInfo) brandSpinner.getSelectedItem()).getId());
                        }
                    }
                    checkForEquipmentsChanges();
                    GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Called when the spinner's selection disappears. It applies the same routing as
                // onItemSelected, without the first-call skip.
                int other_index = brands.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand),
                            brandIndex, brands, equipmentConfiguration.getBrands());
                }
                else{
                    brandIndex = brandSpinner.getSelectedItemPosition();
                    LogUtils.LOGD("xlogger", "NOTHING SELECTED brandIndex: "+ brandIndex);
                }
                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel);
            }
        });

        /************
         * Model Spinner
         *************/
        models_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(models_adapter);
        // Models start as just the placeholder and otherItem. Real entries arrive through
        // updateModelsSpinnerList once a brand is picked, or through setModelsSpinnerData when a
        // record is loaded.
        models.clear();
        models.add(modelEmptyItem);
        models.add(otherItem);
        models_adapter.notifyDataSetChanged();
        modelsIndex = 0;
        modelSpinner.setTag(modelEmptyItem);
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(modelLabel, i, true);
                LogUtils.LOGD("ZZZ", "MODEL item select");
                spinModelInit ++;
                if (spinModelInit > 1) {
                    int other_index = models.size() -1;
                    LogUtils.LOGD("zzz", "MODEL modelindex: "+ modelsIndex);
                    LogUtils.LOGD("zzz", "MODEL item select inside i: "+ i);
                    LogUtils.LOGD("zzz", "MODEL item select inside list size: "+ models.size());
                    LogUtils.LOGD("zzz", "MODEL item select inside otherIndex: "+ other_index);
                    // On "other", the dialog's rebuild uses the configured models filtered by the
                    // selected brand item's getEquipmentBrandId. If that id is null, the filter
                    // returns nothing and only the new custom entry sits between the placeholder
                    // and otherItem.
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                          createCustomDialog(modelSpinner, models_adapter, ShotGunDetailFragment.this.parent.getString(R.string.model),
                                modelsIndex, models, filterModelByBrand(((EquipmentConfigurationResponseModel.ConfInfo)
                                        brandSpinner.getSelectedItem()).getEquipmentBrandId(), equipmentConfiguration.getModels()));
                    }
                    else {
                        modelsIndex = i;
                    }
                    checkForEquipmentsChanges();
                    GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = models.size() -1;
                LogUtils.LOGD("SPINNER", "MODEL: nothing index: "+ other_index);
                // This path hands the dialog the configured models without the brand filter.
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(modelSpinner, models_adapter, parent.getString(R.string.model),
                            modelsIndex, models, equipmentConfiguration.getModels());
                }
                else{
                    modelsIndex = modelSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel);
            }

        });

        /************
         * Striozz 1 Spinner
         *************/
        strozzs1.clear();
        // Both choke spinners draw on the same configured barrel-bottleneck list but keep separate
        // backing lists, so a custom value added to one does not appear in the other.
        strozzs1.add(strozz1EmptyItem);
        strozzs1.addAll(equipmentConfiguration.getBarrel_bottlenecks());
        strozzs1.add(otherItem);
        strozz1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        strozz1Spinner.setAdapter(strozz1_adapter);
        strozz1_adapter.notifyDataSetChanged();
        strozz1Index = 0;
        strozz1Spinner.setTag(strozz1EmptyItem);
        strozz1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same routing as the brand spinner, but without an error label. The chokes, stock,
            // scope and caliber are not required by validateRequiredField.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(strozz1Label, i, true);
                spinStrozz1Init++;
                if (spinStrozz1Init > 1) {
                    int other_index = strozzs1.size() -1;
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(strozz1Spinner, strozz1_adapter, ShotGunDetailFragment.this.parent.getString(R.string.shoes_type),
                                strozz1Index, strozzs1, equipmentConfiguration.getBarrel_bottlenecks());
                    }
                    else{
                        strozz1Index = i;
                    }
                    checkForEquipmentsChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = strozzs1.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                        createCustomDialog(strozz1Spinner, strozz1_adapter, parent.getString(R.string.shoes_type),
                                strozz1Index, strozzs1, equipmentConfiguration.getBarrel_bottlenecks());
                }
                else {
                    strozz1Index = strozz1Spinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }

        });

        /************
         * Striozz 2 Spinner
         *************/
        strozzs2.clear();
        strozzs2.add(strozz2EmptyItem);
        strozzs2.addAll(equipmentConfiguration.getBarrel_bottlenecks());
        strozzs2.add(otherItem);
        strozz2_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        strozz2Spinner.setAdapter(strozz2_adapter);
        strozz2_adapter.notifyDataSetChanged();
        strozz2Index = 0;
        strozz2Spinner.setTag(strozz2EmptyItem);
        strozz2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same routing as the first choke spinner, working on strozzs2 and strozz2Index.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(strozz2Label, i, true);
                spinStrozz2Init++;
                if (spinStrozz2Init > 1) {
                    int other_index = strozzs2.size() -1;
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(strozz2Spinner, strozz2_adapter, ShotGunDetailFragment.this.parent.getString(R.string.strozz_1),
                                strozz2Index, strozzs2, equipmentConfiguration.getBarrel_bottlenecks());
                    }
                    else{
                        strozz2Index = i;
                    }
                    checkForEquipmentsChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = strozzs2.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(strozz2Spinner, strozz2_adapter, parent.getString(R.string.strozz_1),
                            strozz2Index, strozzs2, equipmentConfiguration.getBarrel_bottlenecks());
                }
                else {
                    strozz2Index = strozz2Spinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }

        });

        /************
         * Calcio Spinner
         *************/
        calci.clear();
        // Stock list built from the configured grips, framed by the placeholder and otherItem.
        calci.add(calcioEmptyItem);
        calci.addAll(equipmentConfiguration.getGrips());
        calci.add(otherItem);
        calcio_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calcioSpinner.setAdapter(calcio_adapter);
        calcio_adapter.notifyDataSetChanged();
        calcioIndex = 0;
        calcioSpinner.setTag(calcioEmptyItem);
        calcioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same routing as the choke spinners, working on calci and calcioIndex.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(calcioLabel, i, true);
                spinCalcioInit++;
                if (spinCalcioInit > 1) {
                    int other_index = calci.size() -1;
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(calcioSpinner, calcio_adapter, ShotGunDetailFragment.this.parent.getString(R.string.calcio),
                                calcioIndex, calci, equipmentConfiguration.getGrips());
                    }
                    else{
                        calcioIndex = i;
                    }
                    checkForEquipmentsChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = calci.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(calcioSpinner, calcio_adapter, parent.getString(R.string.calcio),
                            calcioIndex, calci, equipmentConfiguration.getGrips());
                }
                else {
                    calcioIndex = calcioSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }

        });

        /************
         * Mirino Spinner
         *************/
        mirini.clear();
        // Scope list built from the configured scopes, framed by the placeholder and otherItem.
        mirini.add(mirinoEmptyItem);
        mirini.addAll(equipmentConfiguration.getScopes());
        mirini.add(otherItem);
        mirino_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mirinoSpinner.setAdapter(mirino_adapter);
        mirino_adapter.notifyDataSetChanged();
        mirinoIndex = 0;
        mirinoSpinner.setTag(mirinoEmptyItem);
        mirinoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(mirinoLabel, i, true);
                spinMirinoInit++;
                if (spinMirinoInit > 1) {
                    int other_index = mirini.size() -1;
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(mirinoSpinner, mirino_adapter, ShotGunDetailFragment.this.parent.getString(R.string.mirino),
                                mirinoIndex, mirini, equipmentConfiguration.getScopes());
                    }
                    else{
                        mirinoIndex = i;
                    }
                    checkForEquipmentsChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = mirini.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(mirinoSpinner, mirino_adapter, parent.getString(R.string.mirino),
                            mirinoIndex, mirini, equipmentConfiguration.getScopes());
                }
                else {
                    mirinoIndex = mirinoSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }

        });

        /************
         * calibro Spinner
         *************/
        calibers.clear();
        // Caliber list built from the configured calibers, framed by the placeholder and
        // otherItem.
        calibers.add(caliberEmptyItem);
        calibers.addAll(equipmentConfiguration.getCaliber());
        calibers.add(otherItem);
        caliber_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        caliberSpinner.setAdapter(caliber_adapter);
        caliber_adapter.notifyDataSetChanged();
        caliberIndex = 0;
        caliberSpinner.setTag(caliberEmptyItem);
        caliberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int i, long id) {
                GenericUtils.updateSpinnerLabel(calibroLabel, i, true);
                spinCaliberInit ++;
                if (spinCaliberInit > 1) {
                    int other_index = calibers.size() -1;
                    if (other_index != 0 && parent.getSelectedItemPosition() == other_index) {
                        createCustomDialog(caliberSpinner, caliber_adapter, ShotGunDetailFragment.this.parent.getString(R.string.caliber),
                                caliberIndex, calibers, equipmentConfiguration.getCaliber());
                    }
                    else{
                        caliberIndex = i;
                    }
                    checkForEquipmentsChanges();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int other_index = calibers.size() -1;
                if (other_index != 0 && arg0.getSelectedItemPosition() == other_index) {
                    createCustomDialog(caliberSpinner, caliber_adapter, parent.getString(R.string.caliber),
                            caliberIndex, calibers, equipmentConfiguration.getCaliber());
                }
                else {
                    caliberIndex = caliberSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }

        });
    }

    /**
     * Keeps, in configuration order, the models whose getEquipmentBrandId equals brandId. A null
     * brandId gives an empty list rather than every model. Example: models of brands 7, 9 and 7
     * filtered by 7 keep the first and the third.
     */
    private ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filterModelByBrand(Long brandId, List<EquipmentConfigurationResponseModel.ConfInfo> models){
        ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filteredModels = new ArrayList<>();
        if(brandId != null){
            for(EquipmentConfigurationResponseModel.ConfInfo conf : models){
                if(conf.getEquipmentBrandId().equals(brandId)){
                    filteredModels.add(conf);
                }
            }
        }

        return filteredModels;
    }

    /**
     * Rebuilds the model list for a loaded record and selects its model. The brand's configured
     * models follow the placeholder only when the brand id is known and not -1. A stored model
     * found among them is selected at its position plus one. Example: brand models A, B and C with
     * stored model B at position 1 give the list [placeholder, A, B, C, other] with selection 2. A
     * stored model not found is inserted at index 1 and selected. An empty or null model selects
     * the placeholder.
     */
    private void setModelsSpinnerData(Long branId, String model) {
        models.clear();
        models.add(modelEmptyItem);
        ArrayList<EquipmentConfigurationResponseModel.ConfInfo> modelz = filterModelByBrand(branId, equipmentConfiguration.getModels());
        int toSelect = 0;
        if (model != null && !model.equals("")) {
            Integer spinnerPos = GenericUtils.getSpinnerPositionByString(modelz, model);
            if (spinnerPos == null) {
                models.add(new EquipmentConfigurationResponseModel.ConfInfo(-1l, model));
                toSelect = 1;
            } else {
                toSelect = spinnerPos + 1;
            }
        }
        if (branId != null && branId != -1l && modelz.size() != 0) {
            models.addAll(modelz);
        }
        models.add(otherItem);
        models_adapter.notifyDataSetChanged();
        if (model != null && !model.equals("")) {
            modelSpinner.setSelection(toSelect);
        } else {
            modelSpinner.setSelection(0);
        }
    }

    /**
     * Resets the models to the brand's configured ones and the selection to the placeholder. In
     * add mode it always runs, and firstSpinCall is not incremented because || short-circuits. In
     * edit mode the first call is skipped, so the model selected by setModelsSpinnerData while
     * loading is not wiped by the brand selection that comes with it.
     */
    private void updateModelsSpinnerList(Long brand_id) {
        if (isAddingEquipment || ++firstSpinCall > 1){
            models.clear();
            models.add(modelEmptyItem);
            ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filtered_models = filterModelByBrand(brand_id, equipmentConfiguration.getModels());
            if (brand_id != null && brand_id != -1l && filtered_models.size() != 0) {
                models.addAll(filtered_models);
            }
            models.add(otherItem);
            models_adapter.notifyDataSetChanged();
            modelSpinner.setSelection(0);
        }
    }

    private void getEquipmentDetail(Long id){
        // The refresh indicator is switched on here; every branch of the shared callback switches
        // it off.
        setRefreshing(true);
        berettaAPI.getEquipmentDetail(id, EquipmentType.RIFLE, callback);
    }

    private void setupSwipeRefresh(){
        // A pull reloads the same id. The response resets both currentEquipment and tmpEquipment,
        // so unsaved spinner and text edits give way to the server values.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEquipmentDetail(equipmentId);
            }
        });
    }

    private void setRefreshing(final boolean refreshing){
        // The if covers the whole runOnUiThread call. Posting to the UI thread lets network
        // callbacks call this from any thread.
        if(parent != null && isAdded())
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Asks for a free-text value after "other" was picked. The dialog cannot be cancelled, so the
     * user has to choose a button. The buttons are fetched after show() because AlertDialog
     * creates them then. Replacing their click listeners keeps the dialog open when OK is pressed
     * with empty text, and an error is shown instead.
     */
    private void createCustomDialog(final Spinner spin, final ArrayAdapter adapter, String title,
                                    final int currentIndex, final List<EquipmentConfigurationResponseModel.ConfInfo> list,
                                    final List<EquipmentConfigurationResponseModel.ConfInfo> conf) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent);
        View promptView = layoutInflater.inflate(R.layout.dialog_edittext, null);
        final EditText editText = (EditText) promptView.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = (TextInputLayout) promptView.findViewById(R.id.textLayout);
        textLayout.setHint(title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears any required-field error left by an earlier empty OK.
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final AlertDialog alertD = MessageUtils.createCustomDialog(parent, promptView, "OK", "");
        alertD.setCancelable(false);
        alertD.show();

        alertD.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns to currentIndex, the last accepted position, so the spinner
                // does not stay on the "other" entry.
                spin.setSelection(currentIndex);
                LogUtils.LOGD("zzz", "Model current index: "+currentIndex);
                alertD.dismiss();
            }
        });

        alertD.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(parent.getString(R.string.required_field));
                }
                else {
                    // The typed text becomes a ConfInfo with id -1. updateSpinner puts it at index
                    // 1 of the rebuilt list and selects it.
                    EquipmentConfigurationResponseModel.ConfInfo confInfo = new EquipmentConfigurationResponseModel.ConfInfo(-1l, editText.getText().toString());
                    updateSpinner(spin, adapter, confInfo, list, conf);
                    alertD.dismiss();
                }
            }
        });
    }

    private void updateSpinner(Spinner spin, ArrayAdapter adapter, EquipmentConfigurationResponseModel.ConfInfo confInfo,
                               List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> conf) {

        // Rebuilds the list as the tag placeholder, the custom item if given, the configured items
        // and otherItem, then selects index 1. Any earlier custom entry is dropped. Example: 3
        // configured calibers and custom text X give [placeholder, X, c1, c2, c3, other] with X
        // selected. With a null confInfo, index 1 is the first configured item.
        list.clear();
        list.add((EquipmentConfigurationResponseModel.ConfInfo) spin.getTag());
        if (confInfo != null)
            list.add(confInfo);
        list.addAll(conf);
        list.add(otherItem);
        adapter.notifyDataSetChanged();
        spin.setSelection(1);
        if(confInfo != null && spin.getTag() == modelEmptyItem){
            LogUtils.LOGD("ZZZ","MODEL SELECTION: "+ confInfo.getName());
            LogUtils.LOGD("ZZZ","MODEL size: "+ list.size());
            LogUtils.LOGD("ZZZ","MODEL conf size: "+ conf.size());
        }
    }

    private void updateSpinnerIndex(){
        // Copies each spinner's current position into its index field. This runs once setupViews
        // has selected every spinner, so a cancelled custom dialog later falls back to the loaded
        // values.
        brandIndex = brandSpinner.getSelectedItemPosition();
        modelsIndex = modelSpinner.getSelectedItemPosition();
        caliberIndex = caliberSpinner.getSelectedItemPosition();
        mirinoIndex =  mirinoSpinner.getSelectedItemPosition();
        calcioIndex = calcioSpinner.getSelectedItemPosition();
        strozz1Index = strozz1Spinner.getSelectedItemPosition();
        strozz2Index = strozz2Spinner.getSelectedItemPosition();
    }

    /**
     * A value found in the configuration is selected at pos + 1, because index 0 is the
     * placeholder, or at pos + 2 after a custom entry at index 1. An unknown non-empty value is
     * added as a custom entry at index 1. An empty or null value selects the placeholder.
     */
    private void setSpinnerData(Spinner spin, String data, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> confInfos,
                                List<EquipmentConfigurationResponseModel.ConfInfo> conf) {
        Integer pos = GenericUtils.getSpinnerPositionByString(conf, data);
        if (pos != null) {
            LogUtils.LOGD("SPINNER", "FOUND ITEM IN CONF: SET POS: "+ pos);
            // Example: 4 configured entries in a 6-item list give pos + 6 - 4 - 1, that is pos +
            // 1. With a custom entry the list has 7 items and the same formula gives pos + 2.
            spin.setSelection(pos + confInfos.size() - conf.size() - 1);
        } else if (data != null && !data.equals("")) {
            LogUtils.LOGD("SPINNER", "NOT FOUND ITEM IN CONF");
            updateSpinner(spin, adapter, new EquipmentConfigurationResponseModel.ConfInfo(-1l, data), confInfos, conf);
        }  else {
            LogUtils.LOGD("SPINNER", "ITEM IS EMPTY");
            spin.setSelection(0);
        }
    }

    private void setupViews(final ShotGun currentEquipment) {
        // All work is posted to the UI thread because this runs from a network callback. Nothing
        // happens when the host is gone, the fragment is detached or the record is null.
        if(parent != null && currentEquipment != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loaded record becomes the baseline, and tmpEquipment a new ShotGun built
                    // from it through the copy constructor.
                    ShotGunDetailFragment.this.currentEquipment = currentEquipment;
                    tmpEquipment = new ShotGun(ShotGunDetailFragment.this.currentEquipment);
                    setSpinnerData(brandSpinner, currentEquipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    // Models are rebuilt from the stored brand id directly, not from the brand
                    // spinner's selection.
                    setModelsSpinnerData(currentEquipment.getBrand_id(), currentEquipment.getModel());
                    setSpinnerData(caliberSpinner, currentEquipment.getCaliber(), caliber_adapter, calibers, equipmentConfiguration.getCaliber());
                    setSpinnerData(mirinoSpinner, currentEquipment.getScope(), mirino_adapter, mirini, equipmentConfiguration.getScopes());
                    setSpinnerData(calcioSpinner, currentEquipment.getGrip(), calcio_adapter, calci, equipmentConfiguration.getGrips());
                    setSpinnerData(strozz1Spinner, currentEquipment.getFirstBarrelBottleNeck(), strozz1_adapter, strozzs1, equipmentConfiguration.getBarrel_bottlenecks());
                    setSpinnerData(strozz2Spinner, currentEquipment.getSecondBarrelBottleNeck(), strozz2_adapter, strozzs2, equipmentConfiguration.getBarrel_bottlenecks());
                    // The index fields are captured only after every spinner has its loaded
                    // selection.
                    updateSpinnerIndex();
                    matr1EditText.setText(currentEquipment.getSerial1());
                    matr2EditText.setText(currentEquipment.getSerial2());
                    // Numbers from the backend are converted to the user's units and then
                    // formatted for display. updateTmpEquipment applies the reverse steps.
                    weightEditText.setText(
                            NumberTextWatcherForThousand.getDisplayValue(
                                    unitConverter.convertGunWeightForUI(
                                            currentEquipment.getWeight())));
                    lungCannaEditText.setText(
                            NumberTextWatcherForThousand.getDisplayValue(
                                    unitConverter.convertGunLengthForUI(
                                            currentEquipment.getBarrelLength())));
                    pesoCannaEditText.setText(
                            NumberTextWatcherForThousand.getDisplayValue(
                                    unitConverter.convertGunWeightForUI(
                                            currentEquipment.getBarrelWeight())));
                    profiloEditText.setText(
                            NumberTextWatcherForThousand.getDisplayValue(
                                    unitConverter.convertProfileForUI(
                                            currentEquipment.getConicalProfile())));
                    // Date texts are written only when a date exists, so a null date leaves
                    // whatever text the field already had.
                    if (currentEquipment.getLastGripEdit() != null)
                        dateEditText.setText(currentEquipment.getLastGripEditString());
                    bindellaEditText.setText(currentEquipment.getSightingBarWidth());
                    if (currentEquipment.getPurchaseDate() != null)
                        purchaseDateEditText.setText(currentEquipment.getPurchaseDateString());
                    maintenanceTypeEditText.setText(currentEquipment.getLastMaintenanceInterventionType());
                    if (currentEquipment.getLastMaintenanceInterventionDate() != null)
                        maintenanceDateEditText.setText(currentEquipment.getLastMaintenanceInterventionDateString());
                    // Position 0 of the yes/no spinner stands for an intermediate scope set to
                    // true.
                    mirinoIntermediateSpinner.setSelection(currentEquipment.getIntermediateScope() ? 0 : 1);
                    // Each picker listener builds the chosen day in the default time zone, shows
                    // it in the standard format and writes it straight into tmpEquipment.
                    // updateTmpEquipment never reads the date fields, so the pickers are the only
                    // way dates change.
                    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // With hour, minute, second and millisecond fixed at 08:00:00.000, two
                            // picks of the same day give equal dates.
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            /**
                             * On date selected update the field and the edited equipment
                             **/
                            dateEditText.setText(GenericUtils.getStandardDateFormat(cal.getTime()));
                            tmpEquipment.setLastGripEdit(cal.getTime());
                            checkForEquipmentsChanges();
                        }

                    };

                    // Same steps as the grip-edit listener, applied to the last maintenance date.
                    final DatePickerDialog.OnDateSetListener maintenance_date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            /**
                             * On date selected update the field and the edited equipment
                             **/
                            maintenanceDateEditText.setText(GenericUtils.getStandardDateFormat(cal.getTime()));
                            tmpEquipment.setLastMaintenanceInterventionDate(cal.getTime());
                            checkForEquipmentsChanges();
                        }

                    };

                    // Same steps again, applied to the purchase date.
                    final DatePickerDialog.OnDateSetListener purchase_date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            /**
                             * On date selected update the field and the edited equipment
                             **/
                            purchaseDateEditText.setText(GenericUtils.getStandardDateFormat(cal.getTime()));
                            tmpEquipment.setPurchaseDate(cal.getTime());
                            checkForEquipmentsChanges();
                        }

                    };
                    maintenanceDateEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens on the baseline's date, not tmpEquipment's, or on
                            // today when the baseline has none.
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            if (currentEquipment.getLastMaintenanceInterventionDate() != null)
                                cal.setTime(currentEquipment.getLastMaintenanceInterventionDate());

                            DatePickerDialog datePicker = new DatePickerDialog(parent,
                                    R.style.DialogTheme,
                                    maintenance_date,
                                    // start from the stored date, or today if none
                                    cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DAY_OF_MONTH));
                            // The neutral Clear button empties the field, sets the working date to
                            // null and reruns the change check.
                            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    maintenanceDateEditText.setText("");
                                    tmpEquipment.setLastMaintenanceInterventionDate(null);
                                    checkForEquipmentsChanges();
                                }
                            });
                            // The maximum is the current moment, so future days cannot be picked.
                            datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                            datePicker.show();
                        }
                    });

                    purchaseDateEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens on the baseline's purchase date, or today, with the same Clear
                            // button and maximum date.
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            if (currentEquipment.getPurchaseDate() != null)
                                cal.setTime(currentEquipment.getPurchaseDate());
                            DatePickerDialog datePicker = new DatePickerDialog(parent,
                                    R.style.DialogTheme,
                                    purchase_date,
                                    // start from the stored date, or today if none
                                    cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DAY_OF_MONTH));
                            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    purchaseDateEditText.setText("");
                                    tmpEquipment.setPurchaseDate(null);
                                    checkForEquipmentsChanges();
                                }
                            });
                            datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                            datePicker.show();
                        }
                    });
                    dateEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens on the baseline's last grip edit date, or today, with the same
                            // Clear button and maximum date.
                            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
                            if (currentEquipment.getLastGripEdit() != null)
                                cal.setTime(currentEquipment.getLastGripEdit());
                            DatePickerDialog datePicker = new DatePickerDialog(parent,
                                    R.style.DialogTheme,
                                    date,
                                    // start from the stored date, or today if none
                                    cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DAY_OF_MONTH));
                            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dateEditText.setText("");
                                    tmpEquipment.setLastGripEdit(null);
                                    checkForEquipmentsChanges();
                                }
                            });
                            datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                            datePicker.show();
                        }
                    });
                }
            });
    }

    private void updateTmpEquipment(){

        // Copies every text and spinner field of the form into tmpEquipment and leaves dates
        // alone. It does nothing until setupViews has created both copies.
        if (tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setSerial1(matr1EditText.getText().toString());
            tmpEquipment.setSerial2(matr2EditText.getText().toString());
            // Each number is converted from display units to backend units while still text, then
            // parsed by getNumericValue.
            tmpEquipment.setBarrelLength(
                    NumberTextWatcherForThousand.getNumericValue(
                            unitConverter.convertGunLengthForBackend(
                                    lungCannaEditText.getText().toString())));
            tmpEquipment.setBarrelWeight(
                    NumberTextWatcherForThousand.getNumericValue(
                            unitConverter.convertGunWeightForBackend(
                                    pesoCannaEditText.getText().toString())));
            tmpEquipment.setConicalProfile(
                    NumberTextWatcherForThousand.getNumericValue(
                            unitConverter.convertProfileForBackend(
                                    profiloEditText.getText().toString())));
            tmpEquipment.setWeight(
                    NumberTextWatcherForThousand.getNumericValue(
                            unitConverter.convertGunWeightForBackend(
                                    weightEditText.getText().toString())));
            // Position 0 maps back to true, mirroring setupViews.
            tmpEquipment.setIntermediateScope(mirinoIntermediateSpinner.getSelectedItemPosition() == 0);
            tmpEquipment.setLastMaintenanceInterventionType(maintenanceTypeEditText.getText().toString());
            tmpEquipment.setSightingBarWidth(bindellaEditText.getText().toString());
            /*******
             * TYPE OF EQUIPMENT
             *******/
            tmpEquipment.setType(EquipmentType.RIFLE.getName());
            /***********
             * Brand Data
             ************/
            String brand = "";
            // Position 0 is the placeholder and gives an empty name. The name is looked up in the
            // configured brands. On a match, its id and configured name are stored and the custom
            // field is cleared. Otherwise the name goes into the custom field and the id and
            // configured name are cleared, so each pair holds one kind of value. An empty name
            // goes through the same lookup.
            if (brandSpinner.getSelectedItemPosition() != 0)
                brand = brandSpinner.getSelectedItem().toString();

            Long brand_id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brand);

            if(brand_id != null){
                LogUtils.LOGD("xlogger", "brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(brand_id);
                tmpEquipment.setEquipment_brand(brand);
            }
            else{
                tmpEquipment.setCustom_brand(brand);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LogUtils.LOGD("xlogger", "brand NOT list");
            }

            /*********
             * Model Data
             **********/
            String model = "";
            if (modelSpinner.getSelectedItemPosition() != 0)
                model = modelSpinner.getSelectedItem().toString();

            // The model name is looked up among all configured models, not only those of the
            // selected brand.
            Long model_id = runtimeStorageManager.contains(equipmentConfiguration.getModels(), model);

            if(model_id != null){
                LogUtils.LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_model(null);
                tmpEquipment.setModel_id(model_id);
                tmpEquipment.setEquipment_model(model);
            }
            else{
                tmpEquipment.setCustom_model(model);
                tmpEquipment.setEquipment_model(null);
                tmpEquipment.setModel_id(null);
                LogUtils.LOGD("xlogger", "model NOT list");
            }

            /*********
             * Calibro
             **********/
            String calibro = "";
            // Caliber, scope, stock and both chokes below follow the same placeholder and lookup
            // rule as brand.
            if (caliberSpinner.getSelectedItemPosition() != 0)
                calibro = caliberSpinner.getSelectedItem().toString();

            Long caliber_id = runtimeStorageManager.contains(equipmentConfiguration.getCaliber(), calibro);

            if(caliber_id != null){
                LogUtils.LOGD("xlogger", "caliber in list");
                tmpEquipment.setCustom_caliber(null);
                tmpEquipment.setCaliber_id(caliber_id);
                tmpEquipment.setEquipment_caliber(calibro);
            }
            else{
                tmpEquipment.setCustom_caliber(calibro);
                tmpEquipment.setEquipment_caliber(null);
                tmpEquipment.setCaliber_id(null);
                LogUtils.LOGD("xlogger", "caliber NOT list");
            }
            /*************
             * Mirino
             *************/
            String mirino = "";
            if (mirinoSpinner.getSelectedItemPosition() != 0)
                mirino = mirinoSpinner.getSelectedItem().toString();

            Long mirino_id = runtimeStorageManager.contains(equipmentConfiguration.getScopes(), mirino);

            if(mirino_id != null){
                tmpEquipment.setCustom_scope(null);
                tmpEquipment.setScope_id(mirino_id);
                tmpEquipment.setEquipment_scope(mirino);
                LogUtils.LOGD("xlogger", "scope in list");
            }
            else{
                tmpEquipment.setCustom_scope(mirino);
                tmpEquipment.setEquipment_scope(null);
                tmpEquipment.setScope_id(null);
                LogUtils.LOGD("xlogger", "scope NOT list");
            }
            /**************
             * Calcio
             **************/
            String calcio = "";
            if (calcioSpinner.getSelectedItemPosition() != 0)
                calcio = calcioSpinner.getSelectedItem().toString();

            Long calcio_id = runtimeStorageManager.contains(equipmentConfiguration.getGrips(), calcio);

            if(calcio_id != null){
                LogUtils.LOGD("xlogger", "grip in list");
                tmpEquipment.setCustom_grip(null);
                tmpEquipment.setGrip_id(calcio_id);
                tmpEquipment.setEquipment_grip(calcio);
            }
            else{
                tmpEquipment.setCustom_grip(calcio);
                tmpEquipment.setEquipment_grip(null);
                tmpEquipment.setGrip_id(null);
                LogUtils.LOGD("xlogger", "grip NOT list");
            }
            /************
             * Strozz 1
             ***************/
            String strozz1 = "";
            if (strozz1Spinner.getSelectedItemPosition() != 0)
                strozz1 = strozz1Spinner.getSelectedItem().toString();

            // Both chokes are looked up in the same configured bottleneck list.
            Long strozz1_id = runtimeStorageManager.contains(equipmentConfiguration.getBarrel_bottlenecks(), strozz1);

            if(strozz1_id != null){
                LogUtils.LOGD("xlogger", "first list");
                tmpEquipment.setCustom_first_barrel_bottleneck(null);
                tmpEquipment.setFirst_barrel_bottleneck_id(strozz1_id);
                tmpEquipment.setEquipment_first_barrel_bottleneck(strozz1);
            }
            else{
                tmpEquipment.setCustom_first_barrel_bottleneck(strozz1);
                tmpEquipment.setEquipment_first_barrel_bottleneck(null);
                tmpEquipment.setFirst_barrel_bottleneck_id(null);
                LogUtils.LOGD("xlogger", "first NOT list");
            }

            /************
             * Strozz 2
             ***************/
            String strozz2 = "";
            if (strozz2Spinner.getSelectedItemPosition() != 0)
                strozz2 = strozz2Spinner.getSelectedItem().toString();

            Long strozz2_id = runtimeStorageManager.contains(equipmentConfiguration.getBarrel_bottlenecks(), strozz2);

            if(strozz2_id != null){
                LogUtils.LOGD("xlogger", "second in list");
                tmpEquipment.setCustom_second_barrel_bottleneck(null);
                tmpEquipment.setSecond_barrel_bottleneck_id(strozz2_id);
                tmpEquipment.setEquipment_second_barrel_bottleneck(strozz2);
            }
            else{
                tmpEquipment.setCustom_second_barrel_bottleneck(strozz2);
                tmpEquipment.setEquipment_second_barrel_bottleneck(null);
                tmpEquipment.setSecond_barrel_bottleneck_id(null);
                LogUtils.LOGD("xlogger", "second NOT list");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void finalizeAdd(final ShotGun shotGun){
        // After a successful create, the fragment switches to edit mode so later changes are
        // compared rather than always offering a save. The saved copy becomes the baseline, the
        // button is hidden, success is reported and the activity result is set.
        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.getInstance(parent).trackShotGunCreationEvent();
                    isAddingEquipment = false;
                    currentEquipment = shotGun;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_created), 0);
                    parent.setActivityResult();
                }
            });
        }
    }

    private void finalizeEdit(final ShotGun shotGun){
        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The sent copy becomes the new baseline, so the button stays hidden until the
                    // next change.
                    currentEquipment = shotGun;
                    parent.setActivityResult();
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_edited), 0);
                }
            });
        }
    }

    private void addEquipment(final ShotGun shotGun){
        // Sends the record with a blocking progress dialog. On success the cached RIFLE list is
        // reloaded in the background and the server id is stored in tmpEquipment. A copy of the
        // sent record then becomes the baseline.
        showProgressDialog(true);
        berettaAPI.addEquipmentByType(shotGun, EquipmentType.RIFLE, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment object) {
                showProgressDialog(false);
                updateEquipmentByType(EquipmentType.RIFLE);
                // When shotGun is tmpEquipment, as in onClickConfirm and onBackPressed, this id
                // also ends up in the copy passed to finalizeAdd.
                tmpEquipment.setId(object.getId());
                finalizeAdd(new ShotGun(shotGun));
            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                if(parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                if(parent != null && isAdded()){
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                if(parent != null && isAdded()){
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
                }
            }
        });
    }

    private void editEquipment(final ShotGun shotGun){
        showProgressDialog(true);
        // On success a copy of the sent record becomes the baseline and the cached RIFLE list is
        // reloaded. Failures only close the progress dialog and report the error, so the form
        // keeps its edits.
        berettaAPI.editEquipmentByType(shotGun, EquipmentType.RIFLE, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment object) {
                showProgressDialog(false);
                finalizeEdit(new ShotGun(shotGun));
                updateEquipmentByType(EquipmentType.RIFLE);
            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                if(parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                if(parent != null && isAdded()){
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                if(parent != null && isAdded()){
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
                }
            }
        });
    }

    private void scrollToView(View view, boolean doScroll) {
        // Does nothing when doScroll is false; validateRequiredField uses this to scroll only to
        // the first empty field.
        if (doScroll) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    private boolean validateRequiredField() {
        // Brand and model are checked every time, so both error labels are updated. Only the first
        // empty one is scrolled to: an empty brand sets scrolled, and the model check then passes
        // false. Returns true only when neither is empty.
        boolean scrolled = false;
        if (GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel)) {
            scrolled = true;
            scrollToView(brandSpinner, scrolled);
        }
        if (GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel)) {
            scrollToView(modelSpinner, !scrolled);
            scrolled = true;
        }
        return !scrolled;
    }

    private void shakeInvalidField(){
        // Repeats the empty checks of validateRequiredField and shakes the container of each
        // spinner still on its placeholder.
        if (GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }
        if (GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel)) {
            AnimationUtils.shakeView(modelLayout);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener fails at attach time.
        // parent is set only for an EquipmentDetailActivity; with any other host it stays null and
        // the guarded UI updates are skipped.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if(context instanceof EquipmentDetailActivity){
            parent = (EquipmentDetailActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The same checks as the Context overload; both assign the same fields, so running both
        // leaves the same state.
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if(activity instanceof EquipmentDetailActivity){
            parent = (EquipmentDetailActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is released. parent keeps its reference, which is why the guards also
        // test isAdded.
        mListener = null;
    }

    private void updateEquipmentByType(EquipmentType equipmentTypes){
        final EquipmentType equipmentType = equipmentTypes;
        // Reloads every record of the given type and stores them in runtimeStorageManager as a
        // LinkedList. Failures are ignored and leave the cache as it was.
        BerettaAPI.getInstance(parent).getEquipmentsByType(equipmentTypes, new BerettaAPI.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> object) {
                runtimeStorageManager.addEquipments(equipmentType, new LinkedList<>(object));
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

    private void showProgressDialog(final boolean show){
        // Switched to the UI thread because the API callbacks call it. Skipped while the host is
        // missing or the fragment is detached.
        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /***********
     * BACK PRESSED
     **************/

    private boolean needToSave(){
        // Refreshes the working copy first. A new record always asks to be saved, an edited one
        // only when it differs from the baseline, and nothing needs saving before a record has
        // loaded.
        updateTmpEquipment();
        if(isAddingEquipment)
            return true;
        if(currentEquipment != null && tmpEquipment != null){

            boolean eq = currentEquipment.equals(tmpEquipment);
            return !eq;
        }
        return false;
    }

    public void showSaveDataAlert(final boolean isAddingEquipment, final ShotGun equipment){
        // The first listener checks brand and model and then adds or edits the given record, so an
        // invalid form only shakes and does not leave. The second leaves through parent.goBack
        // without saving.
        MessageUtils.createSaveToExitDialog(parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!validateRequiredField()){
                    shakeInvalidField();
                }
                else{
                    if(isAddingEquipment)
                        addEquipment(equipment);
                    else
                        editEquipment(equipment);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                parent.goBack();
            }
        }).show();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it opens the save prompt with the current working copy, and false when
        // there is nothing to save.
        if(needToSave()){
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        else{
            return false;
        }
    }

    private void checkForEquipmentsChanges(){
        // In edit mode, refreshes tmpEquipment and shows the confirm button only while it differs
        // from the baseline, hiding it again when a change is undone. Before a record has loaded,
        // the button is hidden. In add mode the button is left visible.
        if(!isAddingEquipment) {
            updateTmpEquipment();
            if (currentEquipment != null && tmpEquipment != null) {

                // eq is true when the two records differ.
                boolean eq = !currentEquipment.equals(tmpEquipment);
                if(eq){
                    confirmButton.show();
                }
                else{
                    confirmButton.hide();
                }
                return;
            }
            confirmButton.hide();
        }
    }

}
