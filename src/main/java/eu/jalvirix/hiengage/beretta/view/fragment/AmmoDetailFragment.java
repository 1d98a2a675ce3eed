/*
 * Shows and edits one ammunition record inside the equipment detail screen. In add mode it starts
 * from a blank Ammo; otherwise it loads the record by id through the equipment repository and
 * fills the form when the response arrives. Every form change is copied into a working copy
 * (tmpEquipment) and compared with the loaded record (currentEquipment) to show or hide the
 * confirm button. Brand and weight spinners list a placeholder first, then the configured values,
 * then a last "other" entry that asks for a free value. Confirming, or leaving with unsaved
 * changes, validates the required fields, sends an add or edit request and then reloads the cached
 * ammo list.
 */
package eu.jalvirix.hiengage.beretta.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Ammo;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.NumberTextWatcherForThousand;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.utils.unitConverter.UnitConverter;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * Implements the activity's back hook, so onBackPressed can stop the user from leaving while the
 * form holds unsaved changes.
 */
public class AmmoDetailFragment extends Fragment implements EquipmentDetailActivity.Backable{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance writes these keys and onCreate reads them back: ARG_PARAM1 holds the title,
     * ARG_PARAM2 the add-mode flag and ARG_PARAM3 the equipment id.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    public static final String NAME = "AmmoDetailFragment";


    /**
     * These views are bound in findViewsByIds, which must run before any setup method touches
     * them.
     */
    CoordinatorLayout coordinatorLayout;
    TextInputLayout modelInputLayout;
    EditText modelEditText;
    EditText speedEditText;
    Spinner rechargedSpinner;
    SwipeRefreshLayout swipeRefreshLayout;
    Spinner brandSpinner;
    Spinner gramSpinner;
    FloatingActionButton confirmButton;
    TextView marcaLabel;
    TextView gramLabel;
    /**
     * This is the layout around the speed field; setupEditText puts the speed unit symbol in its
     * hint.
     */
    TextInputLayout speedInputEditText;
    TextView brandErrorLabel;
    TextView gramErrorLabel;
    RelativeLayout gramLayout;
    RelativeLayout marcaLayout;

    ProgressDialog progressDialog;


    private String title;
    /**
     * True while a new record is being created. finalizeAdd clears it after a successful add, and
     * from then on the fragment uses edit-mode change detection.
     */
    private boolean isAddingEquipment = false;
    /**
     * The record last known to match the server. Both onClickConfirm and checkForEquipmentsChanges
     * use it as the baseline for equals comparisons.
     */
    private Ammo currentEquipment;
    /**
     * A working copy created in setupViews. updateTmpEquipment overwrites it with the form values,
     * and it is the object sent to the server.
     */
    private Ammo tmpEquipment;
    /**
     * A sentinel entry with id -1 that is appended last in both spinner lists; selecting it opens
     * the dialog for a custom value.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    /**
     * These placeholders sit at index 0 of their lists. They are also stored as spinner tags, so
     * updateSpinner and setSpinnerData can rebuild a list that starts with the same entry.
     */
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo gramEmptyItem;
    /**
     * Backing lists shared with the spinner adapters. They are always rebuilt in place with clear
     * and add, so the adapters see the new content after notifyDataSetChanged.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> grams = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();
    /**
     * The last selected position that was not "other". The custom-value dialog restores it when
     * cancelled.
     */
    private int gramIndex;
    private int brandIndex;

    private Long equipment_id;
    private BerettaApi berettaApi;
    private EquipmentRepo equipmentRepository;
    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Cached brand and weight options for AMMO. They supply the configured spinner entries and the
     * name-to-id lookups in updateTmpEquipment.
     */
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

    private OnFragmentInteractionListener mListener;
    /**
     * Set only in onAttach(Context), and only when the host is an EquipmentDetailActivity. Most UI
     * updates below return early while it is null.
     */
    private EquipmentDetailActivity parent;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> gram_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    private UnitConverter unitConverter;

    /**
     * Handles the detail load. Every path first stops the refresh indicator. A non-null response
     * is cast to Ammo and becomes the new baseline through setupViews; a null response leaves the
     * form as it is.
     */
    private BerettaApi.ResponseCallback<ShootingEquipment> callback
            = new BerettaApi.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment response) {
            setRefreshing(false);
            if (response != null) {
                Ammo ammo = (Ammo) response;
                setupViews(ammo);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // An auth failure asks the Session singleton to log the user out instead of showing an
            // error.
            if(parent != null) Session.getInstance(parent).requestLogout(parent);

        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            // The isAdded check matters because getString needs an attached fragment, and the
            // response can arrive after the fragment has left its activity.
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
            }
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
            }
        }
    };


    /**
     * param1 is the title, param2 selects add mode and param3 is the id of the record to load in
     * edit mode.
     */
    public static AmmoDetailFragment newInstance(String param1, boolean param2, Long param3) {
        AmmoDetailFragment fragment = new AmmoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putLong(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public AmmoDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the arguments and gets the singleton services. parent is already set here, because
     * onAttach runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }

        berettaApi = BerettaApi.getInstance(parent);
        equipmentRepository = EquipmentRepo.getInstance(parent);
        runtimeStorageManager =  RuntimeStorageManager.getInstance();
        // The AMMO configuration must already be in the runtime cache, because setupSpinners reads
        // its lists directly.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.AMMO);
        progressDialog = new ProgressDialog(parent);
        unitConverter = UnitConverter.getInstance();
    }

    /**
     * The order matters: views are bound first, then the placeholders and adapters are built, and
     * only then do setupSpinners and setupEditText run, since they add the placeholders to the
     * lists and attach the adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ammo_detail, container, false);

        findViewsByIds(view);
        setViewsListeners(view);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        // An id of -1 marks entries that do not come from the configuration.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.brand));
        // The weight placeholder label ends with the current weight unit symbol, so it matches the
        // label set in setupSpinners.
        gramEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.grammatura) + unitConverter.getAmmoWeightSymbol(parent));
        gram_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, grams);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);

        setupEditText();
        setupSpinners();

        // In edit mode the confirm button stays hidden until a change is detected, and the record
        // is fetched by id. In add mode swipe refresh is disabled, a blank Ammo becomes the
        // baseline, and validation runs at once so the required-field errors show immediately.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new Ammo();
            setupViews(currentEquipment);
            validateRequiredField();
        }

        return view;
    }

    private void findViewsByIds(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = view.findViewById(R.id.modelInputEditText);
        confirmButton = view.findViewById(R.id.fab);
        modelEditText = view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        speedEditText = view.findViewById(R.id.speedEditText);
        rechargedSpinner = view.findViewById(R.id.rechargedSpinner);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        gramSpinner = view.findViewById(R.id.gramSpinner);
        speedInputEditText = view.findViewById(R.id.speedInputEditText);
        brandErrorLabel = view.findViewById(R.id.brandErrorLabel);
        gramErrorLabel = view.findViewById(R.id.gramErrorLabel);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        gramLabel = view.findViewById(R.id.gramLabel);
        gramLayout = view.findViewById(R.id.gramLayout);
        marcaLayout = view.findViewById(R.id.marcaLayout);
    }

    /**
     * The model watcher calls onModelChanged on every keystroke; the confirm button is wired to
     * onClickConfirm.
     */
    private void setViewsListeners(View view){
        view.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());

        ((EditText)view.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onModelChanged();
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Validation comes first; failing fields are shaken and nothing is sent. Add mode always
     * sends. Edit mode sends only when the refreshed working copy differs from the baseline, so an
     * unchanged form makes no request.
     */
    void onClickConfirm(){

        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }

        if (isAddingEquipment) {
            // Copies the form into tmpEquipment before it is sent.
            updateTmpEquipment();
            addEquipment(tmpEquipment);
            return;
        }

        if (currentEquipment != null && tmpEquipment != null) {
            updateTmpEquipment();
            if (!currentEquipment.equals(tmpEquipment)) {
                LogUtils.LOGD("AMMO", "EDITED");
                editEquipment(tmpEquipment);
            }else{
                LogUtils.LOGD("AMMO", "NOT EDITED");
            }
        }
    }

    /**
     * Clears the model error on every change but validates again only when the field has focus.
     * Text set from code while the field is unfocused, as in setupViews, therefore clears the
     * error without running validation.
     */
    void onModelChanged(){
        modelInputLayout.setError(null);
        if(modelEditText.hasFocus()){
            validateRequiredField();
        }
    }

    /**
     * Posts through runOnUiThread so the repository callbacks can call it. It does nothing once
     * the fragment is detached.
     */
    private void enableProgressDialog(boolean enabled) {
        if(parent == null || !isAdded()) return;
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (enabled) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * A single watcher is shared by the model and speed fields. It ignores empty text, so clearing
     * a field does not re-check for changes until a character is typed again.
     */
    private void setupEditText() {

        TextWatcher changeWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("")) {
                    checkForEquipmentsChanges();
                }
            }
        };

        modelEditText.addTextChangedListener(changeWatcher);
        speedEditText.addTextChangedListener(changeWatcher);

        // This formatter adds grouping separators to the speed. updateTmpEquipment strips them
        // again before parsing.
        speedEditText.addTextChangedListener(new NumberTextWatcherForThousand(speedEditText));

        speedInputEditText.setHint(getString(R.string.speed , unitConverter.getSpeedSymbol(parent)));
    }

    /**
     * The recharged spinner uses the yes/no array: position 0 means true and position 1 means
     * false, as setupViews and updateTmpEquipment both assume. The brand and weight lists are laid
     * out as placeholder, configured values, other. For example, 3 configured brands give a size
     * of 5, with "other" at index 4.
     */
    private void setupSpinners() {
        String[] confirmationArray = getResources().getStringArray(R.array.yes_no_array);
        ArrayAdapter<String> confirmationAdapter = new ArrayAdapter<>(parent, R.layout.spinner_item, confirmationArray);
        confirmationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rechargedSpinner.setAdapter(confirmationAdapter);
        rechargedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkForEquipmentsChanges();
            }
            @Override public void onNothingSelected(AdapterView<?> parentSpinner) { checkForEquipmentsChanges(); }
        });

        // initializing list of gramme
        String med_label = getString(R.string.grammatura) + unitConverter.getAmmoWeightSymbol(parent);
        gramLabel.setText(med_label);
        grams.clear();
        grams.add(gramEmptyItem);
        grams.addAll(equipmentConfiguration.getAmmo_weights());
        grams.add(otherItem);

        // create adapter for gram spinner
        gram_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gramSpinner.setAdapter(gram_adapter);
        gram_adapter.notifyDataSetChanged();
        // Records the starting position, which is the placeholder at 0 for a freshly set adapter.
        gramIndex = gramSpinner.getSelectedItemPosition();
        // The tag keeps the placeholder so later rebuilds can put it back at index 0.
        gramSpinner.setTag(gramEmptyItem);
        gramSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentSpinner, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(gramLabel, position, true);
                int lastItemIndex = grams.size() - 1;

                // Selecting the last entry ("other") opens the custom dialog and passes gramIndex
                // so a cancel can restore it. Any other selection becomes the new gramIndex.
                if (lastItemIndex != 0 && parentSpinner.getSelectedItemPosition() == lastItemIndex) {
                    createCustomDialog(gramSpinner, gram_adapter, parent.getString(R.string.grammatura) + unitConverter.getAmmoWeightSymbol(parent),
                            gramIndex, grams, equipmentConfiguration.getAmmo_weights());
                } else {
                    gramIndex = gramSpinner.getSelectedItemPosition();
                }
                // Refreshes the weight error label for the new selection before change detection
                // runs.
                GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel);
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentSpinner) {
                int lastItemIndex = grams.size() - 1;

                if (lastItemIndex != 0 && parentSpinner.getSelectedItemPosition() == lastItemIndex) {
                    createCustomDialog(gramSpinner, gram_adapter, parent.getString(R.string.grammatura), gramIndex, grams, equipmentConfiguration.getAmmo_weights());
                } else {
                    gramIndex = gramSpinner.getSelectedItemPosition();
                }
                GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel);
                checkForEquipmentsChanges();
            }
        });

        // set brand list in brand spinner
        brands.clear();
        brands.add(brandEmptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);

        // create adapter for brand spinner
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();
        brandIndex = brandSpinner.getSelectedItemPosition();
        brandSpinner.setTag(brandEmptyItem);
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentSpinner, View view, int position, long id) {

                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);

                int lastItemIndex = brands.size() - 1;

                // Same flow as the weight spinner: "other" opens the dialog, and any other
                // position is remembered in brandIndex.
                if (lastItemIndex != 0 && parentSpinner.getSelectedItemPosition() == lastItemIndex) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand),
                            brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentSpinner) {

                int lastItemIndex = brands.size() - 1;

                if (lastItemIndex != 0 && parentSpinner.getSelectedItemPosition() == lastItemIndex) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
                checkForEquipmentsChanges();
            }
        });
    }

    /**
     * Opens a non-cancelable dialog with one text field, so it closes only through its buttons.
     * The negative button restores the previous position index. The positive button requires text
     * and then puts the value at position 1 through updateSpinner.
     */
    private void createCustomDialog(Spinner spinner,
                                    ArrayAdapter<EquipmentConfigurationResponseModel.ConfInfo> adapter,
                                    String title,
                                    int index,
                                    List<EquipmentConfigurationResponseModel.ConfInfo> list,
                                    List<EquipmentConfigurationResponseModel.ConfInfo> gruppo) {

        LayoutInflater inflater = LayoutInflater.from(parent);
        View layout = inflater.inflate(R.layout.dialog_edittext, null);

        EditText demoEditText = (EditText) layout.findViewById(R.id.textEditText);
        TextInputLayout textLayout = (TextInputLayout) layout.findViewById(R.id.textLayout);

        textLayout.setHint(title);
        demoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError(null);

            }
        });
        final AlertDialog dialog = MessageUtils.createCustomDialog(parent, layout, "OK", "");
        dialog.setCancelable(false);

        // The dialog is shown before getButton is called, because AlertDialog creates its buttons
        // only when it is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setSelection(index);
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; whitespace passes as a value.
                if (demoEditText.getText().toString().equals("")) {
                    textLayout.setError(parent.getString(R.string.required_field));
                } else {
                    EquipmentConfigurationResponseModel.ConfInfo model = new EquipmentConfigurationResponseModel.ConfInfo(-1L, demoEditText.getText().toString());
                    updateSpinner(spinner, adapter, model, list, gruppo);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the list as placeholder, custom value, configured values, other, and then selects
     * the custom value. For example, configured [A, B] and custom "X" give [placeholder, X, A, B,
     * other] with position 1 selected.
     */
    private void updateSpinner(Spinner spinner,
                               ArrayAdapter adapter,
                               EquipmentConfigurationResponseModel.ConfInfo model,
                               List<EquipmentConfigurationResponseModel.ConfInfo> collection,
                               List<EquipmentConfigurationResponseModel.ConfInfo> group) {

        collection.clear();
        collection.add((EquipmentConfigurationResponseModel.ConfInfo) spinner.getTag());
        collection.add(model);
        collection.addAll(group);
        collection.add(otherItem);
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects a stored value. If it is found among the configured entries, the standard list is
     * rebuilt and index + 1 is selected to skip the placeholder; for example, "B" in [A, B, C]
     * gives index 1 and selection 2. A non-empty value that is not found is inserted as a custom
     * entry. A null or empty value leaves the list and the selection unchanged.
     */
    private void setSpinnerData(Spinner spinner,
                                String equipmentValue,
                                ArrayAdapter adapter,
                                List<EquipmentConfigurationResponseModel.ConfInfo> collection,
                                List<EquipmentConfigurationResponseModel.ConfInfo> group) {
        Integer index = GenericUtils.getSpinnerPositionByString(group, equipmentValue);
        if (index != null) {
            collection.clear();
            collection.add((EquipmentConfigurationResponseModel.ConfInfo) spinner.getTag());
            collection.addAll(group);
            collection.add(otherItem);
            adapter.notifyDataSetChanged();
            spinner.setSelection(index + 1);
        }else{
            if(equipmentValue != null && !equipmentValue.equals("")){
                EquipmentConfigurationResponseModel.ConfInfo model = new EquipmentConfigurationResponseModel.ConfInfo(-1L, equipmentValue);
                updateSpinner(spinner, adapter, model, collection, group);
            }
        }
    }

    /**
     * Starts the refresh indicator; callback stops it and fills the form.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        equipmentRepository.getEquipmentDetail(id, EquipmentType.AMMO, callback);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEquipmentDetail(equipment_id);
            }
        });
    }

    private void setRefreshing(final boolean isRefreshing) {
        if(parent == null || !isAdded()) return;
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    /**
     * Runs on the UI thread. The baseline and working copy are replaced before the fields are
     * filled, because each setText or setSelection can fire listeners that call
     * checkForEquipmentsChanges, and those checks must compare against the new record.
     */
    private void setupViews(Ammo equipment) {

        if(parent == null || equipment == null || !isAdded()) return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentEquipment = equipment;
                // The working copy is a separate Ammo instance built from the baseline, so setters
                // on it do not change the baseline object.
                tmpEquipment = new Ammo(currentEquipment);
                modelEditText.setText(equipment.getModel());
                setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                setSpinnerData(gramSpinner, equipment.getAmmoWeight(), gram_adapter, grams, equipmentConfiguration.getAmmo_weights());
                // The stored speed is converted to the display unit and then formatted with
                // grouping separators.
                speedEditText.setText(NumberTextWatcherForThousand.getDisplayValue(unitConverter.convertSpeedForUI(equipment.getSpeed())));
                rechargedSpinner.setSelection(equipment.getRecharged() ? 0 : 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Checks brand, model and weight without stopping at the first failure, so every error label
     * is updated in one pass. The result is true only if all three pass. Speed is not required.
     */
    private boolean validateRequiredField() {

        boolean isValid = true;

        if (!GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            isValid = true;
        } else {
            isValid = false;
        }

        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            isValid = false;
        }

        if (GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Repeats the three checks from validateRequiredField and shakes the container of each field
     * that fails.
     */
    private void shakeInvalidField() {

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }
        if (modelEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(modelInputLayout);
        }

        if (GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel)) {
            AnimationUtils.shakeView(gramLayout);
        }
    }

    /**
     * Throws if the host does not implement OnFragmentInteractionListener. parent is set only for
     * an EquipmentDetailActivity host; with any other host it stays null and the UI helpers return
     * early.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * Applies the same listener check for the Activity overload, but does not set parent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * On the UI thread: leaves add mode, makes the saved record the baseline, hides the confirm
     * button and tells the activity that a result exists.
     */
    private void finalizeAdd(final Ammo newEquipment) {

        if(parent == null || !isAdded()) return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAddingEquipment = false;
                currentEquipment = newEquipment;
                confirmButton.hide();
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_created));
                parent.setActivityResult();
            }
        });
    }

    private void finalizeEdit(final Ammo editedEquipment) {

        if(parent == null || !isAdded()) return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentEquipment = editedEquipment;
                confirmButton.hide();
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_edited));
                parent.setActivityResult();
            }
        });
    }

    /**
     * Shows the progress dialog while the add runs. On success it reloads the cached ammo list and
     * copies the new server id onto tmpEquipment. Both callers pass tmpEquipment itself, so the id
     * also lands on equipment, and the copy given to finalizeAdd carries it; later equals checks
     * then compare records that both have the id.
     */
    private void addEquipment(Ammo equipment) {

        enableProgressDialog(true);
        equipmentRepository.addEquipmentByType(equipment, EquipmentType.AMMO, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {

                enableProgressDialog(false);
                updateEquipmentByType(EquipmentType.AMMO);
                tmpEquipment.setId(response.getId());
                finalizeAdd(new Ammo(equipment));

            }

            @Override public void onAuthError(Call call) {
                enableProgressDialog(false);
                // Unlike the other error branches, this one does not check isAdded before logging
                // out.
                if(parent != null) Session.getInstance(parent).requestLogout(parent);
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
            }
        });
    }

    /**
     * Same flow as addEquipment, except that the baseline is replaced before the cached list is
     * reloaded.
     */
    private void editEquipment(Ammo equipment) {

        enableProgressDialog(true);
        equipmentRepository.editEquipmentByType(equipment, EquipmentType.AMMO, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {

                enableProgressDialog(false);
                tmpEquipment.setId(response.getId());
                finalizeEdit(new Ammo(equipment));
                updateEquipmentByType(EquipmentType.AMMO);
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    Session.getInstance(parent).requestLogout(parent);
                }
            }
            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
            }
        });
    }

    /**
     * Does nothing until both the baseline and the working copy exist. The speed has the locale's
     * grouping separator removed before the unit conversion and parsing; for example, "1,200" in a
     * locale that groups with "," becomes "1200".
     */
    private void updateTmpEquipment() {
        if (currentEquipment != null && tmpEquipment != null) {

            if(rechargedSpinner.getSelectedItem() != null){
                tmpEquipment.setRecharged(rechargedSpinner.getSelectedItemPosition() == 0);
            }

            tmpEquipment.setSpeed(NumberTextWatcherForThousand.getNumericValue(unitConverter.convertSpeedForBackend(speedEditText.getText().toString().replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), ""))));
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.AMMO.getName());

            // The placeholder at position 0 maps to an empty name. A name found among the
            // configured brands stores its id and clears the custom field. Any other name,
            // including dialog values with id -1, is stored as a custom brand and the id is
            // cleared.
            if(brandSpinner.getSelectedItem() != null){
                String brand = brandSpinner.getSelectedItemPosition() != 0 ? brandSpinner.getSelectedItem().toString() : "";
                Long id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brand);
                if(id != null){
                    LogUtils.LOGD("xlogger", "brand in list");
                    tmpEquipment.setCustom_brand(null);
                    tmpEquipment.setBrand_id(id);
                    tmpEquipment.setEquipment_brand(brand);

                }else{
                    tmpEquipment.setCustom_brand(brand);
                    tmpEquipment.setEquipment_brand(null);
                    tmpEquipment.setBrand_id(null);
                    LogUtils.LOGD("xlogger", "brand NOT list");
                }

            }

            // Same split for the weight: a configured name stores its id, and anything else
            // becomes a custom weight.
            if(gramSpinner.getSelectedItem() != null){
                String gram = gramSpinner.getSelectedItemPosition() != 0 ? gramSpinner.getSelectedItem().toString() : "";
                Long id = runtimeStorageManager.contains(equipmentConfiguration.getAmmo_weights(), gram);
                if(id != null){
                    LogUtils.LOGD("xlogger", "model in list");
                    tmpEquipment.setCustom_ammo_weight(null);
                    tmpEquipment.setAmmo_weight_id(id);
                    tmpEquipment.setEquipment_ammo_weight(gram);

                }else{
                    tmpEquipment.setCustom_ammo_weight(gram);
                    tmpEquipment.setEquipment_ammo_weight(null);
                    tmpEquipment.setAmmo_weight_id(null);
                    LogUtils.LOGD("xlogger", "model NOT list");
                }

            }

        }
    }

    /**
     * Reloads every record of the type into the runtime cache. The error callbacks do nothing, so
     * a failure leaves the cache as this method found it.
     */
    private void updateEquipmentByType(EquipmentType type) {
        equipmentRepository.getEquipmentsByType(type, new BerettaApi.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> response) {
                runtimeStorageManager.addEquipments(type, new LinkedList<>(response));
            }

            @Override public void onAuthError(Call call) {}

            @Override public void onError(Call call) {}

            @Override public void onNetworkError(Call call) { }
        });
    }

    /**
     * Refreshes the working copy first. Add mode always counts as needing a save, even with an
     * empty form. Edit mode needs a save only when the copy differs from the baseline.
     */
    private boolean needToSave(){
        updateTmpEquipment();
        if(isAddingEquipment){
            return true;

        }else if(currentEquipment != null && tmpEquipment != null){
            if(!currentEquipment.equals(tmpEquipment)){
                return true;
            }
        }
        return false;
    }

    /**
     * The first listener validates and then adds or edits the given copy. The second leaves
     * through parent.goBack without saving.
     */
    public void showSaveDataAlert(boolean isAdding, Ammo tmpEquipment) {
        SaveToExitDialog saveToExitDialog = new SaveToExitDialog(parent,
                (dialog, which) -> {
                    if (!validateRequiredField()) {
                        shakeInvalidField();
                        return;
                    }
                    if (isAdding) {
                        addEquipment(tmpEquipment);
                    } else {
                        editEquipment(tmpEquipment);
                    }
                },
                (dialog, which) -> {
                    parent.goBack();
                });

        saveToExitDialog.show();
    }

    /**
     * Returning true consumes the back press while the save dialog is shown; returning false lets
     * the activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if(needToSave()){
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        return false;
    }

    /**
     * Only edit mode changes the confirm button here. The button is shown exactly when the
     * refreshed working copy differs from the baseline, and stays hidden if either record is
     * missing. In add mode the button is left as it is.
     */
    private void checkForEquipmentsChanges(){
        if(!isAddingEquipment){
            updateTmpEquipment();
            if(currentEquipment != null && tmpEquipment != null){
                if(!currentEquipment.equals(tmpEquipment)){
                    confirmButton.show();
                }else{
                    confirmButton.hide();
                }
            }else{
                confirmButton.hide();
            }
        }
    }

}
