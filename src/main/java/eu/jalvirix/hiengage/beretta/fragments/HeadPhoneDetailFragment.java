/*
 * Shows a form for creating or editing one headphone equipment record. It has a model text field
 * and four spinners (brand, type, technology, connectivity) filled from the cached EAR
 * configuration. In edit mode it loads the record from BerettaAPI and copies it into tmpEquipment.
 * Each view change rebuilds tmpEquipment and compares it with currentEquipment, and the confirm
 * button shows only while they differ. In add mode a new empty HeadPhone is the starting point. A
 * successful create switches the fragment into edit mode. Back presses go through onBackPressed,
 * which offers to save unsaved work before leaving.
 */
package eu.jalvirix.hiengage.beretta.fragments;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.HeadPhone;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

/**
 * The host activity calls onBackPressed through Backable; a true result means this fragment has
 * consumed the back press and shown its own save prompt.
 */
public class HeadPhoneDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
    public static final String NAME = "HeadPhoneDetailFragment";

    /**
     * The framework recreates fragments through this no-argument constructor, so every input must
     * travel in the arguments bundle built by newInstance.
     */
    public HeadPhoneDetailFragment() {
        // Required empty public constructor
    }

    /**
     * This is set in onAttach only when the host is an EquipmentDetailActivity. It serves as the
     * Context for the API, dialogs and adapters, and as the thread used to post UI work. The
     * guarded helpers skip their work while it is null.
     */
    private EquipmentDetailActivity parent;


    /**
     * These are the bundle keys for, in order, the title, the add-mode flag and the equipment id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String title;

    private OnFragmentInteractionListener mListener;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton confirmButton;
    TextInputLayout modelInputLayout;
    EditText modelEditText;
    private ProgressDialog progressDialog;
    private Long equipment_id;
    /**
     * This comes from the arguments. True means create mode until finalizeAdd sets it false after
     * a successful create, so that later saves go through editEquipment instead.
     */
    private boolean isAddingEquipment = false;

    /**
     * Each adapter is built over one of the lists below. setupSpinners and updateSpinner refill
     * those lists in place and then notify the adapter.
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> conn_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> type_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> tech_adapter;

    /**
     * These are sentinel entries with id -1. otherItem is always the last entry of every list, and
     * selecting it opens the free-text dialog. Each empty item is the placeholder at position 0
     * and is also stored as its spinner's tag, so updateSpinner can put it back.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo connEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo typeEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo techEmptyItem;

    /**
     * Each list is laid out as placeholder, optional custom entry, catalog entries, otherItem. For
     * example, a catalog of 3 gives 5 entries, or 6 after a custom value is added.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> connectivities = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> types = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> technologies = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();



    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment HeadPhoneDetailFragment.
     */
    public static HeadPhoneDetailFragment newInstance(String param1, boolean param2, Long param3) {
        HeadPhoneDetailFragment fragment = new HeadPhoneDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        // param3 is unboxed for putLong, so callers must not pass null. In add mode the id is read
        // but never used.
        args.putLong(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }


    //private models
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    /**
     * currentEquipment is the last loaded or saved state. tmpEquipment is a working copy that
     * updateTmpEquipment fills from the views, and equals between the two decides whether anything
     * was edited. Both stay null in edit mode until the detail response arrives.
     */
    private HeadPhone currentEquipment; //current saved EAR
    private HeadPhone tmpEquipment;

    private BerettaAPI berettaAPI;
    private RuntimeStorageManager runtimeStorageManager;

    /*SPINNERS*/
    Spinner brandSpinner;
    Spinner typeSpinner;
    Spinner tecSpinner;
    Spinner connSpinner;

    /**
     * Each index holds the last selected position that was not otherItem. createCustomDialog
     * receives it so that cancelling the dialog can restore the earlier choice.
     */
    private int connIndex;
    private int brandIndex;
    private int typeIndex;
    private int techIndex;

    TextView marcaLabel;
    TextView typeLabel;
    TextView tecLabel;
    TextView connLabel;

    /**
     * This label is passed with brandSpinner to GenericUtils.isEmptySpinner, whose result decides
     * whether a brand counts as chosen.
     */
    TextView brandErrorLabel;

    /**
     * shakeInvalidField animates this container when no brand is chosen.
     */
    RelativeLayout marcaLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            // getLong returns 0 when the key is absent.
            equipment_id = getArguments().getLong(ARG_PARAM3);

        }

        // parent is already set here because onAttach runs before onCreate. The API, the progress
        // dialog and the adapters all depend on the host being an EquipmentDetailActivity.
        berettaAPI = BerettaAPI.getInstance(parent);

        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // The cached EAR catalogs feed every spinner list, and updateTmpEquipment uses them to map
        // names to ids. setupSpinners dereferences this value directly.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.EAR);
        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_headphone_detail, container, false);

        // The view fields must be bound before any later step here, because the adapters, the
        // listeners and setupViews all use them.
        findViewsByIds(v);


        setViewsListeners(v);



        conn_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, connectivities);
        tech_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, technologies);
        type_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, types);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);

        // The sentinels need getString, so they are built here once the fragment is attached. They
        // must exist before setupSpinners puts them into the lists.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.brand));
        connEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.connectivity));
        techEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.tecnology));
        typeEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.headphone_type));


        // setupEditText attaches a second watcher to the same model field that setViewsListeners
        // already registered for onModelChanged.
        setupEditText();
        setupSpinners();

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // In edit mode the confirm button starts hidden. checkForEquipmentsChanges shows it only
        // after tmpEquipment differs from the loaded record.
        if (!isAddingEquipment) { //edit equipment
            confirmButton.hide();

            setupSwipeRefresh();

            getEquipmentDetail(equipment_id);

        } else { //add equipment
            // Add mode has nothing to reload, so pull-to-refresh is disabled and the form starts
            // from an empty HeadPhone.
            swipeRefreshLayout.setEnabled(false);
            currentEquipment  = new HeadPhone();
            setupViews(currentEquipment);
            // Validating right away marks the empty brand and model fields before the user types
            // anything.
            validateRequiredField();
        }


        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setViewsListeners(View v) {
        // This is the same view bound to confirmButton. Tapping it runs validation and then either
        // the add or the edit request.
        v.findViewById(R.id.fab).setOnClickListener((view)-> onClickConfirm());

        ((EditText)v.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                onModelChanged();
            }
        });
    }

    /**
     * Invalid input only shakes the offending fields. In add mode the request is always sent. In
     * edit mode it is sent only when the rebuilt tmpEquipment differs from currentEquipment, so an
     * unchanged form makes no call.
     */
    void onClickConfirm(){

        if(!validateRequiredField()){
            shakeInvalidField();
            return;
        }

        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else {
            // Both objects are null until the detail request succeeds, so taps before the load
            // finishes do nothing.
            if (currentEquipment != null && tmpEquipment != null) {

                updateTmpEquipment();

                if(!currentEquipment.equals(tmpEquipment)) {
                    LOGD("HEADPHONE", "EDITED");
                    editEquipment(tmpEquipment);
                }
                else{
                    LOGD("HEADPHONE", "NOT EDITED");
                }
            }
        }
    }

    /**
     * The model error is cleared on every change, but a fresh check runs only when the field has
     * focus, so text set by setupViews while the field is unfocused raises no error.
     */
    void onModelChanged(){
        modelInputLayout.setError(null);
        if(modelEditText.hasFocus())
            validateRequiredField();
    }


    private void findViewsByIds(View v) {
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
        modelInputLayout = (TextInputLayout)v.findViewById(R.id.modelInputEditText);
        confirmButton = (FloatingActionButton) v.findViewById(R.id.fab);
        modelEditText = (EditText)v.findViewById(R.id.modelEditText);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swiperefresh);

        /*SPINNERS*/
        typeSpinner = (Spinner)v.findViewById(R.id.typeSpinner);
        tecSpinner = (Spinner)v.findViewById(R.id.tecSpinner);
        connSpinner = (Spinner)v.findViewById(R.id.connSpinner);
        brandSpinner = (Spinner)v.findViewById(R.id.brandSpinner);

        brandErrorLabel = (TextView)v.findViewById(R.id.brandErrorLabel);

        marcaLabel = (TextView)v.findViewById(R.id.marcaLabel);
        typeLabel = (TextView)v.findViewById(R.id.typeLabel);
        tecLabel = (TextView)v.findViewById(R.id.tecLabel);
        connLabel = (TextView)v.findViewById(R.id.connLabel);

        marcaLayout = (RelativeLayout)v.findViewById(R.id.marcaLayout);
    }

    /**
     * On every model edit this re-derives tmpEquipment and toggles the confirm button.
     */
    private void setupEditText(){
        modelEditText.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /**
     * The four blocks below repeat one pattern. Each rebuilds its list as placeholder, catalog,
     * otherItem, and binds it to its adapter and spinner. Each records the starting index, stores
     * the placeholder as the tag, and installs a listener. Choosing the last entry opens the
     * custom-value dialog, and any other choice is remembered as the new index.
     */
    private void setupSpinners() {

            /*
         *********************************************************************************
         *
         *
         *                                     TYPES
         *
         *
         *********************************************************************************
         */

        types.clear();
        types.add(typeEmptyItem);
        types.addAll(equipmentConfiguration.getEar_phones_types());
        types.add(otherItem);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(type_adapter);
        type_adapter.notifyDataSetChanged();
        // Right after the adapter is set, the selection is normally the placeholder, so the
        // starting index points at it.
        typeIndex = typeSpinner.getSelectedItemPosition();
        // updateSpinner reads this tag back when it rebuilds the list with a custom entry.
        typeSpinner.setTag(typeEmptyItem);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                GenericUtils.updateSpinnerLabel(typeLabel, position, true);

                // The last position is otherItem. For example, a catalog of 3 gives 5 entries,
                // size becomes 4, and selecting position 4 opens the dialog. If the list held a
                // single entry, that entry would be the placeholder, so size 0 opens nothing.
                int size = types.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) { //other
                    // typeIndex is passed before it is updated, so it still holds the previous
                    // choice for the dialog's cancel button to restore.
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.headphone_type), typeIndex, types, equipmentConfiguration.getEar_phones_types());
                }
                else{
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                // This runs on every selection, including those made by setSpinnerData while
                // loading, so the confirm button always reflects the current difference.
                checkForEquipmentsChanges();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // This repeats the onItemSelected logic without the label update.
                int size = types.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) { //other
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.headphone_type), typeIndex, types, equipmentConfiguration.getEar_phones_types());
                }
                else{
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

                 /*
         *********************************************************************************
         *
         *
         *                               TECHNOLOGIES
         *
         *
         *********************************************************************************
         */

        technologies.clear();
        technologies.add(techEmptyItem);
        technologies.addAll(equipmentConfiguration.getEar_phones_techs());
        technologies.add(otherItem);
        tech_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tecSpinner.setAdapter(tech_adapter);
        tech_adapter.notifyDataSetChanged();
        techIndex = tecSpinner.getSelectedItemPosition();
        tecSpinner.setTag(techEmptyItem);
        tecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                GenericUtils.updateSpinnerLabel(tecLabel, position, true);

                int size = technologies.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) {
                    // Technology follows the same flow as type, with techIndex keeping the last
                    // non-custom choice.
                    createCustomDialog(tecSpinner, tech_adapter, parent.getString(R.string.tecnology), techIndex, technologies, equipmentConfiguration.getEar_phones_techs());
                }
                else{
                    techIndex = tecSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int size = technologies.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) { //other
                    createCustomDialog(tecSpinner, tech_adapter, parent.getString(R.string.tecnology), techIndex, technologies, equipmentConfiguration.getEar_phones_techs());
                }
                else{
                    techIndex = tecSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

         /*
         *********************************************************************************
         *
         *
         *                               CONNECTIVITIES
         *
         *
         *********************************************************************************
         */

        connectivities.clear();
        connectivities.add(connEmptyItem);
        connectivities.addAll(equipmentConfiguration.getEar_phones_connectivities());
        connectivities.add(otherItem);
        conn_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connSpinner.setAdapter(conn_adapter);
        conn_adapter.notifyDataSetChanged();
        connIndex = connSpinner.getSelectedItemPosition();
        connSpinner.setTag(connEmptyItem);
        connSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                GenericUtils.updateSpinnerLabel(connLabel, position, true);

                int size = connectivities.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) {
                    // Connectivity follows the same flow, with connIndex used for restoring after
                    // a cancel.
                    createCustomDialog(connSpinner, conn_adapter, parent.getString(R.string.connectivity), connIndex, connectivities, equipmentConfiguration.getEar_phones_connectivities());
                }
                else{
                    connIndex = connSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int size = connectivities.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) { //other
                    createCustomDialog(connSpinner, conn_adapter, parent.getString(R.string.connectivity), connIndex, connectivities, equipmentConfiguration.getEar_phones_connectivities());
                }
                else{
                    connIndex = connSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

                /*
         *********************************************************************************
         *
         *
         *                               BRANDS
         *
         *
         *********************************************************************************
         */

        brands.clear();
        brands.add(brandEmptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();
        brandIndex = brandSpinner.getSelectedItemPosition();
        brandSpinner.setTag(brandEmptyItem);
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);

                int size = brands.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                }
                else{
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();

                // Only the brand is required, so its listener also refreshes the brand error label
                // after each selection.
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                int size = brands.size() - 1;
                if(size != 0 && arg0.getSelectedItemPosition() == size) { //other
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                }
                else{
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });


    }

    /**
     * This opens a modal text prompt for a value that is missing from the catalog. OK with text
     * rebuilds the spinner list with that value as a custom entry. The negative button returns the
     * spinner to index, the position held before otherItem was chosen.
     */
    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String label, int index, List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList, List<EquipmentConfigurationResponseModel.ConfInfo> pojoList){
        View v = LayoutInflater.from(parent)
                .inflate(R.layout.dialog_edittext, null);

        EditText editText = (EditText)v.findViewById(R.id.textEditText);
        TextInputLayout layout = (TextInputLayout) v.findViewById(R.id.textLayout);
        layout.setHint(label);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // create alert dialog
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, v, "OK", "");
        // Back and outside taps cannot dismiss the dialog, so it closes only through the two
        // buttons and the spinner never stays on otherItem.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Reselecting index fires the spinner listener again. That listener records the index and
        // rechecks for changes.
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinner.setSelection(index);

                alertDialog.dismiss();
            }
        });

        // Replacing the button's click listener after show stops the dialog from closing on its
        // own, so an empty entry can keep it open while the error is displayed.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Only a completely empty string is rejected, so text made of spaces is
                        // accepted as a custom value.
                        if(editText.getText().toString().equals("")){
                            layout.setError(parent.getString(R.string.required_field));
                        }
                        else{
                            EquipmentConfigurationResponseModel.ConfInfo item = new EquipmentConfigurationResponseModel.ConfInfo(-1L, editText.getText().toString());
                            updateSpinner(spinner, adapter, item, spinnerList, pojoList);
                            alertDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * The list is rebuilt as placeholder, custom item, full catalog, otherItem. Any earlier custom
     * entry is therefore replaced, never stacked. For example, a catalog of 3 becomes 6 entries
     * with the new value at position 1.
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter,EquipmentConfigurationResponseModel.ConfInfo item, List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList, List<EquipmentConfigurationResponseModel.ConfInfo> pojoList) {
        spinnerList.clear();
        spinnerList.add((EquipmentConfigurationResponseModel.ConfInfo)spinner.getTag());
        spinnerList.add(item);
        spinnerList.addAll(pojoList);
        spinnerList.add(otherItem);

        // Position 1 is always the new custom entry. The listener that this selection triggers
        // stores 1 as the remembered index.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * The spinner animation starts first. The shared callback below stops it on every outcome.
     */
    private void getEquipmentDetail(Long id){

        setRefreshing(true);
        berettaAPI.getEquipmentDetail(id, EquipmentType.EAR, callback);
    }


    /**
     * BerettaAPI may deliver these results off the main thread, so every UI change inside goes
     * through runOnUiThread-based helpers.
     */
    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment body) {

            setRefreshing(false);

            // The body is cast to HeadPhone because the request asked for EquipmentType.EAR. A
            // null body leaves the form unchanged.
            if (body != null) {
                setupViews((HeadPhone) body);
            }
        }


        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);

            // An authentication failure asks the session to log out whenever parent is set, even
            // if the fragment is no longer added.
            if(parent != null)
                Session.getInstance(parent).requestLogout(parent);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            // isAdded is checked because getString needs an attached fragment.
            if(parent != null && isAdded()) {
                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if(parent != null && isAdded()) {

                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);

            }
        }
    };


    /**
     * Pull-to-refresh reloads the same record. setupViews then replaces currentEquipment and
     * tmpEquipment, which discards any unsaved edits.
     */
    private void setupSwipeRefresh(){


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getEquipmentDetail(equipment_id);
            }
        });

    }

    /**
     * The change is posted to the UI thread because network callbacks may run elsewhere. It is
     * skipped once the fragment is detached.
     */
    private void setRefreshing(final boolean refreshing) {
        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }

    }

    /**
     * Catalog positions are shifted past the placeholder at 0 and any custom entry at 1. For
     * example, a value found at catalog index 2 is selected at spinner position 3, or 4 after a
     * custom entry. A value not in the catalog is added as a custom entry. Null or empty leaves the
     * spinner on its current selection.
     */
    private void setSpinnerData(Spinner spinner, String spinnerValue, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList, List<EquipmentConfigurationResponseModel.ConfInfo> pojoList){
        Integer index = GenericUtils.getSpinnerPositionByString(pojoList, spinnerValue);
        if (index != null){
            spinner.setSelection(index + spinnerList.size() - pojoList.size() - 1);
        }
        else{
            if(spinnerValue != null && !spinnerValue.equals("")){
                updateSpinner(spinner, adapter, new EquipmentConfigurationResponseModel.ConfInfo(-1L, spinnerValue), spinnerList, pojoList);
            }
        }
    }

    /**
     * Both references are reset before the view update is posted. tmpEquipment starts as a copy so
     * that equals holds until the user edits something.
     */
    private void setupViews(HeadPhone equipment) {

        currentEquipment = equipment;
        tmpEquipment = new HeadPhone(currentEquipment);

        if(parent != null && equipment != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting the text and the selections here fires the watchers and spinner
                    // listeners, which re-derive tmpEquipment from the views.
                    modelEditText.setText(equipment.getModel());
                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    setSpinnerData(typeSpinner, equipment.getEarPhoneType(), type_adapter, types, equipmentConfiguration.getEar_phones_types());
                    setSpinnerData(tecSpinner, equipment.getEarPhoneTech(), tech_adapter, technologies, equipmentConfiguration.getEar_phones_techs());
                    setSpinnerData(connSpinner, equipment.getEarPhoneConnectivity(), conn_adapter, connectivities, equipmentConfiguration.getEar_phones_connectivities());

                }
            });
        }
    }

    /**
     * Both checks always run, so the brand and model errors can appear together. The method
     * returns true only when a brand is chosen and the model text is non-empty.
     */
    private boolean validateRequiredField(){
        boolean returnVal;

        returnVal = !GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);

        if(modelEditText.getText().toString().equals("")){
            modelInputLayout.setError(getString(R.string.required_field));
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Each empty required field is animated separately. The brand check calls isEmptySpinner again
     * with the error label.
     */
    private void shakeInvalidField(){
        if(GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) AnimationUtils.shakeView(marcaLayout);
        if(modelEditText.getText().toString().equals("")) AnimationUtils.shakeView(modelInputLayout);
    }


    /**
     * super.onAttach(context) in AndroidX also calls the Activity overload when the host is an
     * activity, so the listener check can run twice. parent is assigned only here.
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

        if(context instanceof EquipmentDetailActivity){
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * This overload enforces the same listener requirement for the Activity form of the callback.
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
        // Only the listener is cleared. parent keeps its reference, so the guarded helpers rely on
        // isAdded to stop once the fragment is detached.
        super.onDetach();
        mListener = null;
    }


    /**
     * Each spinner is mapped the same way. Position 0 yields an empty string. When
     * runtimeStorageManager.contains finds the selected text in the catalog, its id and name are
     * set and the custom field is cleared. Otherwise the text goes into the custom field and the
     * id and name fields are cleared. Nothing happens while either equipment object is null.
     */
    private void updateTmpEquipment(){
         /*
        Update temp equipment to check if has been edited or not
         */
        if(tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.EAR.getName());

            String brand = "";
            // The placeholder is not a real brand, so it is treated as an empty value instead of
            // using its label text.
            if(brandSpinner.getSelectedItemPosition() != 0) brand = brandSpinner.getSelectedItem().toString();
            // contains returns the catalog id of a matching name, or null when none matches, as
            // with a value entered through the custom dialog.
            Long brand_id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brand);
            if (brand_id != null) {
                LOGD("xlogger", "brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(brand_id);
                tmpEquipment.setEquipment_brand(brand);
            } else {
                tmpEquipment.setCustom_brand(brand);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LOGD("xlogger", "brand NOT list");
            }

            String type = "";
            if(typeSpinner.getSelectedItemPosition() != 0) type = typeSpinner.getSelectedItem().toString();
            Long type_id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_types(), type);
            if (type_id != null) {
                LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_ear_phones_type(null);
                tmpEquipment.setEar_phones_type_id(type_id);
                tmpEquipment.setEquipment_ear_phones_type(type);
            } else {
                tmpEquipment.setCustom_ear_phones_type(type);
                tmpEquipment.setEquipment_ear_phones_type(null);
                tmpEquipment.setEar_phones_type_id(null);
                LOGD("xlogger", "model NOT list");
            }

            // Technology and connectivity below follow the same id-or-custom split.
            String tech = "";
            if(tecSpinner.getSelectedItemPosition() != 0) tech = tecSpinner.getSelectedItem().toString();
            Long tech_id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_techs(), tech);
            if (tech_id != null) {
                LOGD("xlogger", "caliber in list");
                tmpEquipment.setCustom_ear_phones_tech(null);
                tmpEquipment.setEar_phones_tech_id(tech_id);
                tmpEquipment.setEquipment_ear_phones_tech(tech);
            } else {
                tmpEquipment.setCustom_ear_phones_tech(tech);
                tmpEquipment.setEar_phones_tech_id(null);
                tmpEquipment.setEquipment_ear_phones_tech(null);
                LOGD("xlogger", "caliber NOT list");
            }

            String connectivity = "";
            if(connSpinner.getSelectedItemPosition() != 0) connectivity = connSpinner.getSelectedItem().toString();
            Long connectivity_details_id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_connectivities(), connectivity);
            if (connectivity_details_id != null) {
                LOGD("xlogger", "caliber in list");
                tmpEquipment.setCustom_ear_phones_connectivity(null);
                tmpEquipment.setEar_phones_connectivity_id(connectivity_details_id);
                tmpEquipment.setEquipment_ear_phones_connectivity(connectivity);
            } else {
                tmpEquipment.setCustom_ear_phones_connectivity(connectivity);
                tmpEquipment.setEquipment_ear_phones_connectivity(null);
                tmpEquipment.setEar_phones_connectivity_id(null);
                LOGD("xlogger", "caliber NOT list");
            }
        }
    }


    /**
     * After a successful create the fragment switches to edit mode on the UI thread. The returned
     * copy becomes the saved state, and the host activity records that it has a result.
     */
    private void finalizeAdd(HeadPhone pistol){

        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With add mode off, checkForEquipmentsChanges and needToSave compare against
                    // the saved copy from now on.
                    isAddingEquipment = false;
                    currentEquipment = pistol;
                    String str = getString(R.string.equipment_created);
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, str, Snackbar.LENGTH_LONG);

                    parent.setActivityResult();
                }
            });
        }


    }

    /**
     * A successful edit stores the copy as the new saved state, hides the confirm button and flags
     * the host's result.
     */
    private void finalizeEdit(HeadPhone pistol){

        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = pistol;
                    String str = getString(R.string.equipment_edited);
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, str, Snackbar.LENGTH_LONG);

                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * A progress dialog blocks the form while the create request is in flight. Every callback path
     * dismisses it.
     */
    private void addEquipment(HeadPhone p){

        enableProgressDialog(true);

        berettaAPI.addEquipmentByType(p, EquipmentType.EAR, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment res) {

                enableProgressDialog(false);

                // On every call path shown, p is tmpEquipment. Setting the server id first means
                // the copy passed to finalizeAdd carries that id and equals tmpEquipment.
                tmpEquipment.setId(res.getId());
                finalizeAdd(new HeadPhone(p));
            }

            @Override
            public void onAuthError(Call call) {

                enableProgressDialog(false);

                if(parent != null)
                    Session.getInstance(parent).requestLogout(parent);

            }

            @Override
            public void onError(Call call) {

                enableProgressDialog(false);

                if(parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);

                if(parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);

                }
            }
        });
    }

    /**
     * This mirrors addEquipment but sends an update for the existing record.
     */
    private void editEquipment(HeadPhone p){

        enableProgressDialog(true);

        berettaAPI.editEquipmentByType(p, EquipmentType.EAR, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment res) {

                enableProgressDialog(false);

                // As in addEquipment, p is tmpEquipment here, so the saved copy includes the id
                // and matches the working copy.
                tmpEquipment.setId(res.getId());
                finalizeEdit(new HeadPhone(p));
            }

            @Override
            public void onAuthError(Call call) {

                enableProgressDialog(false);

                if(parent != null)
                    Session.getInstance(parent).requestLogout(parent);

            }

            @Override
            public void onError(Call call) {

                enableProgressDialog(false);

                if(parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);

                if(parent != null && isAdded()) {

                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The dialog is shown or dismissed on the UI thread, and only while the fragment is attached.
     */
    private void enableProgressDialog(boolean enable){
        if(parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(enable)
                        progressDialog.show();
                    else
                        progressDialog.dismiss();
                }
            });
        }

    }

    /**
     * updateTmpEquipment runs first so the comparison uses the current views. Add mode always
     * reports unsaved work, even when the form is still empty.
     */
    private boolean needToSave(){

        updateTmpEquipment();

        if(isAddingEquipment) return true; //checking in add equipment

        if(currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)){
            return true;
        }
        return false;
    }

    /**
     * The first listener validates and then adds or edits r. When validation fails it only shakes
     * the fields and leaves the user on the form. The second listener leaves through parent.goBack
     * without saving.
     */
    public void showSaveDataAlert(final boolean add, final HeadPhone r){
         /* Create an alert to confirm abort */
        AlertDialog alert = MessageUtils.createSaveToExitDialog(parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if(validateRequiredField()){
                    if(add){
                        addEquipment(r);
                    }
                    else{
                        editEquipment(r);
                    }
                }
                else{
                    shakeInvalidField();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                parent.goBack();
            }
        });

        alert.show();
    }

    /**
     * Returning true keeps the host from navigating away while the save prompt is open. False lets
     * the normal back behaviour run.
     */
    @Override
    public boolean onBackPressed(){
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add mode is skipped because the confirm button there stays visible until a create succeeds.
     */
    private void checkForEquipmentsChanges(){
        if (!isAddingEquipment) {
            updateTmpEquipment();
            if(currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)){
                confirmButton.show();
            }else{
                confirmButton.hide();
            }
        }
    }
}
