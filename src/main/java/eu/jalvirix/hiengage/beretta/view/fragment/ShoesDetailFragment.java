/*
 * Shows, creates and edits one pair of shoes through a model text field and brand and type
 * spinners, and saves the result through the equipment repository. In view mode the shoes are
 * fetched by id, and setupViews stores them as currentEquipment along with a copy in tmpEquipment.
 * Every widget change rebuilds tmpEquipment from the widgets and compares it with
 * currentEquipment, which shows or hides the confirm button. Each spinner list holds a
 * placeholder, then an optional custom entry, then the server entries, then an "other" entry that
 * opens a text dialog. Repository callbacks post their UI work through parent.runOnUiThread.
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
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Shoes;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ShoesDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    /**
     * Bundle keys for the title, the adding flag and the equipment id, in the order newInstance
     * stores them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    public static final String NAME = "ShoesDetailFragment";
    private BerettaApi berettaApi;
    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Shoes configuration taken from runtime storage; its brand and shoe type lists fill the
     * spinners and decide whether a selection is a known id or custom text.
     */
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    /**
     * Last loaded or saved state. tmpEquipment is a separate copy rebuilt from the widgets, and
     * unsaved changes are detected by comparing the two with equals.
     */
    private Shoes currentEquipment;
    private Shoes tmpEquipment;
    /**
     * Sentinel entries, all with id -1. otherItem always sits last and opens the custom-value
     * dialog; the empty items sit at position 0 and are also stored as spinner tags so
     * updateSpinner can put them back.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo typeEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;

    private ProgressDialog progressDialog;
    private EquipmentDetailActivity parent;

    private OnFragmentInteractionListener mListener;
    private boolean isAddingEquipment = false;
    /**
     * The same list objects back the adapters, so they are changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> types = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();


    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> type_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    private String title;
    private Long equipment_id;
    /**
     * Last selected position that was not the "other" entry; the custom dialog's cancel button
     * restores it.
     */
    private int typeIndex;
    private int brandIndex;


    Spinner typeSpinner;
    Spinner brandSpinner;

    EditText modelEditText;

    TextInputLayout modelInputLayout;

    TextView brandErrorLabel;

    TextView marcaLabel;

    RelativeLayout marcaLayout;

    TextView typeLabel;

    SwipeRefreshLayout swipeRefreshLayout;

    FloatingActionButton confirmButton;

    CoordinatorLayout coordinatorLayout;

    EquipmentRepo equipmentRepository;


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so
     * arguments travel in the Bundle from newInstance.
     */
    public ShoesDetailFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title           Title of the screen.
     * @param isAddingShoes   Whether a new pair of shoes is being added.
     * @param equipment_id    Id of the equipment to show.
     * @return A new instance of fragment ShoesDetailFragment.
     */
    public static ShoesDetailFragment newInstance(String title, boolean isAddingShoes, Long equipment_id) {
        ShoesDetailFragment fragment = new ShoesDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putBoolean(ARG_PARAM2, isAddingShoes);
        // putLong unboxes equipment_id, so callers must pass a non-null id even when adding.
        args.putLong(ARG_PARAM3, equipment_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);

        }
        // parent is assigned in onAttach(Context), which the framework runs before onCreate; it
        // stays null when the host is not an EquipmentDetailActivity.
        berettaApi = BerettaApi.getInstance(parent);
        equipmentRepository = EquipmentRepo.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        equipmentConfiguration  = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.SHOES);
        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shoes_detail, container, false);
        findViewsByIds(view);
        setViewsListeners(view);
        // The sentinels must exist before setupSpinners, which puts them into the lists and
        // spinner tags.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.brand));
        typeEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.shoes_type));
        // The adapters wrap the shared types and brands lists, so later edits to those lists show
        // once notified.
        type_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, types);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        setupEditText();
        setupSpinners();
        // View mode hides confirm until a change appears, enables pull-to-refresh and starts the
        // fetch. Add mode disables refresh, starts from an empty Shoes and validates at once so
        // the required-field errors show from the start.
        if(!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        }else{
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new Shoes();
            // setupViews also creates tmpEquipment as a copy, so saving has an object to fill;
            // checkForEquipmentsChanges returns early in add mode, so confirm stays visible.
            setupViews(currentEquipment);
            validateRequiredField();
        }
        return  view;
    }

    /**
     * The model field gets a second watcher in setupEditText, so each edit both revalidates here
     * and re-runs the change check there.
     */
    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
        ((EditText) view.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onModelChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Invalid input only shakes the failing fields. Add mode always sends; edit mode sends only
     * when the rebuilt copy differs from currentEquipment, otherwise it only logs.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }
        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else {
            if( currentEquipment != null
                    && tmpEquipment != null) {
                updateTmpEquipment();
                if(!currentEquipment.equals(tmpEquipment)) {
                    editEquipment(tmpEquipment);
                    LogUtils.LOGD("SHOES", "EDITED");
                } else {
                    LogUtils.LOGD("SHOES", "NOT EDITED");
                }
            }
        }
    }

    /**
     * The error is cleared on every change, but revalidation runs only while the field has focus,
     * so text set while unfocused raises no new errors.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }

    private void findViewsByIds(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = view.findViewById(R.id.modelInputEditText);
        confirmButton = view.findViewById(R.id.fab);
        modelEditText = view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        typeSpinner = view.findViewById(R.id.typeSpinner);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        brandErrorLabel = view.findViewById(R.id.brandErrorLabel);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        typeLabel = view.findViewById(R.id.typeLabel);
        marcaLayout = view.findViewById(R.id.marcaLayout);
    }

    /**
     * Collects a custom brand or type. Cancel puts the spinner back at currentIndex; OK with text
     * installs it as the custom entry at position 1.
     */
    private void createCustomDialog(final Spinner spinner,final ArrayAdapter adapter,String hint, int currentIndex, List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> configs){
        LayoutInflater inflater = LayoutInflater.from(parent);
        View viewInflated = inflater.inflate(R.layout.dialog_edittext, null);
        final EditText editText = viewInflated.findViewById(R.id.textEditText);
        final TextInputLayout textInputLayout = viewInflated.findViewById(R.id.textLayout);
        textInputLayout.setHint(hint);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Dialog buttons exist only after show, so show comes before getButton. Listeners set this
        // way replace the default auto-dismiss, which keeps the dialog open after an empty OK.
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, viewInflated, "OK", "");
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setSelection(currentIndex);
                alertDialog.dismiss();
            }
        });
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only sets the required error and leaves the dialog open; any other
                // text becomes a ConfInfo with id -1.
                if (editText.getText().toString().equals("")) {
                    textInputLayout.setError(parent.getString(R.string.required_field));
                } else{
                    EquipmentConfigurationResponseModel.ConfInfo conf = new EquipmentConfigurationResponseModel.ConfInfo(-1L, editText.getText().toString());
                    updateSpinner(spinner,adapter,conf,items,configs);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs after each edit, including the setText in setupViews, to refresh the confirm button's
     * visibility.
     */
    private void setupEditText() {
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
     * Builds the type list as placeholder, server types, then other. With three server types the
     * list has five entries, and index 4 is "other".
     */
    private void setupSpinners() {
        //setup types spinner
        types.clear();
        types.add(typeEmptyItem);
        types.addAll(equipmentConfiguration.getShoes_type());
        types.add(otherItem);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(type_adapter);
        type_adapter.notifyDataSetChanged();
        // Records the position right after binding, which the first cancelled dialog falls back
        // to.
        typeIndex =  typeSpinner.getSelectedItemPosition();
        // The tag keeps the placeholder so updateSpinner can rebuild the list with it at index 0.
        typeSpinner.setTag(typeEmptyItem);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(typeLabel, i, true);
                int last_index = types.size() - 1;
                // Picking the last entry opens the dialog and keeps typeIndex unchanged so cancel
                // can restore it. Any other pick, including the setSelection calls from code,
                // becomes the new typeIndex.
                if (last_index != 0 && adapterView.getSelectedItemPosition() == last_index) {
                    createCustomDialog(typeSpinner,type_adapter, parent.getString(R.string.shoes_type),typeIndex,types,equipmentConfiguration.getShoes_type());
                }else{
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }
                // Every selection re-runs the change check, which returns at once in add mode.
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Same branch as onItemSelected, so typeIndex follows whatever position the
                // spinner reports.
                int last_index = types.size() - 1;
                if (last_index != 0 && adapterView.getSelectedItemPosition() == last_index) {
                    createCustomDialog(typeSpinner,type_adapter, parent.getString(R.string.shoes_type),typeIndex,types,equipmentConfiguration.getShoes_type());
                } else {
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }
        });

        //setup brand spinner
        brands.clear();
        // Brand list built the same way as types: placeholder, server brands, other.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(marcaLabel, i, true);
                int last_index = brands.size() - 1;
                // Same "other" handling as the type spinner, using brandIndex and the brand hint.
                if (last_index != 0 && adapterView.getSelectedItemPosition() == last_index) {
                    createCustomDialog(brandSpinner,brand_adapter, parent.getString(R.string.brand),brandIndex,brands,equipmentConfiguration.getBrands());
                }else{
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
                // Brand is required, so its error label is refreshed on every selection.
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Mirrors onItemSelected so brandIndex and the error label stay in step.
                int last_index = brands.size() - 1;
                if (last_index != 0 && adapterView.getSelectedItemPosition() == last_index) {
                    createCustomDialog(brandSpinner,brand_adapter, parent.getString(R.string.brand),brandIndex,brands,equipmentConfiguration.getBrands());
                }else{
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });

    }

    /**
     * The shared callback field turns the refresh indicator off and fills the views when the fetch
     * ends.
     */
    private void getEquipmentDetail(Long idEquipment) {
        setRefreshing(true);
        equipmentRepository.getEquipmentDetail(idEquipment, EquipmentType.SHOES, callback);
    }


    /**
     * Pull-to-refresh reloads the same id through the same callback, overwriting any unsaved
     * edits.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEquipmentDetail(equipment_id);
            }
        });
    }

    /**
     * Called from repository callbacks, so the change is posted to the UI thread. It is skipped
     * when parent is null or the fragment is not added.
     */
    private void setRefreshing(final boolean refreshing) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * The current and copy fields are set before the attach check, so tmpEquipment exists even
     * when the widgets are not updated.
     */
    private void setupViews(final Shoes Shoes) {
        currentEquipment = Shoes;
        tmpEquipment = new Shoes(currentEquipment);
        if(parent != null
                && Shoes != null
                && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setText fires both text watchers. The setSelection calls inside
                    // setSpinnerData fire the spinner listeners, which re-run the change check
                    // against the new currentEquipment.
                    modelEditText.setText(Shoes.getModel());
                    setSpinnerData(brandSpinner, Shoes.getBrand(),brand_adapter,brands,equipmentConfiguration.getBrands());
                    setSpinnerData(typeSpinner, Shoes.getShoesType(),type_adapter,types,equipmentConfiguration.getShoes_type());
                }
            });
        }
    }

    /**
     * The lookup index is into the server list, which is shifted in the spinner by the leading
     * placeholder and any custom entry after it. A value found at index 2 of configs is therefore
     * selected at position 3, or 4 after a custom entry.
     */
    private void setSpinnerData(Spinner spinner, String value, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> configs) {
        Integer position = GenericUtils.getSpinnerPositionByString(configs, value);
        if (position != null) {
            spinner.setSelection(position + items.size() - configs.size() - 1);
        } else if (value != null && !value.equals("")) {
            EquipmentConfigurationResponseModel.ConfInfo conf = new EquipmentConfigurationResponseModel.ConfInfo(-1L, value);
            updateSpinner(spinner,adapter,conf,items,configs);
        }
    }

    /**
     * Rebuilds the list as placeholder, custom entry, server entries, other, and selects position
     * 1, the custom entry. Any earlier custom entry is dropped, so there is at most one; with
     * three server brands the list holds six entries.
     */
    private void updateSpinner(Spinner spinner,ArrayAdapter adapter, EquipmentConfigurationResponseModel.ConfInfo customElement, List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> configs){
        items.clear();
        items.add((EquipmentConfigurationResponseModel.ConfInfo) spinner.getTag());
        items.add(customElement);
        items.addAll(configs);
        items.add(otherItem);
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both checks always run so both errors appear together. Only brand and model are required,
     * and a model of spaces passes because only the empty string fails.
     */
    private boolean validateRequiredField() {
        boolean isValid = true;
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            isValid = false;
        }
        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(parent.getString(R.string.required_field));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Repeats the checks from validateRequiredField and shakes each failing field's container, the
     * brand layout or the model input.
     */
    private void shakeInvalidField() {
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }

        if (modelEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(modelInputLayout);
        }
    }

    //**********Activity interfaces**************//


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnFragmentInteractionListener fails at attach. parent is set only for
        // EquipmentDetailActivity hosts, and most UI work here is skipped while it is null.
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
     * Older attach path; it sets only the listener and leaves parent untouched.
     */
    @Deprecated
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
        // Only the listener is released; parent keeps its reference.
        mListener = null;
    }

    /**************
     *
     *
     *     Logic
     *
     *
     ***********/
    private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment equipment) {
            setRefreshing(false);
            if(equipment != null) {
                setupViews((Shoes) equipment);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            if(parent != null) {
                // An auth failure asks the session to log out through the host activity.
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            // Server and network errors show a snackbar only while attached; the refresh indicator
            // is turned off either way.
            if(parent != null
                    && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
            }
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if(parent != null
                    && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
            }
        }

    };

    /**
     * Rebuilds tmpEquipment from the widgets and does nothing until both objects exist. Position 0
     * counts as no choice and gives an empty string. A value that matches a server brand stores
     * its id and name with no custom brand; any other value, even empty, is stored as custom brand
     * with no id.
     */
    private void updateTmpEquipment() {
        if(tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            // The type name is always written, so it cannot be the only difference between the two
            // objects.
            tmpEquipment.setType(EquipmentType.SHOES.getName());
            String brandSelectedVal = "";
            if (brandSpinner.getSelectedItemPosition() != 0) {
                brandSelectedVal = brandSpinner.getSelectedItem().toString();
            }
            Long tmpBrandId = runtimeStorageManager.contains(equipmentConfiguration.getBrands(),brandSelectedVal);
            if (tmpBrandId != null) {
                LogUtils.LOGD("xlogger", "brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(tmpBrandId);
                tmpEquipment.setEquipment_brand(brandSelectedVal);
            } else {
                tmpEquipment.setCustom_brand(brandSelectedVal);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LogUtils.LOGD("xlogger", "brand NOT list");
            }
            // Shoe type follows the brand rule: a listed value stores its id and name, anything
            // else becomes custom text with a null id.
            String typeSelectedVal = "";
            if (typeSpinner.getSelectedItemPosition() != 0) {
                typeSelectedVal = typeSpinner.getSelectedItem().toString();
            }
            Long tmpTypeId = runtimeStorageManager.contains(equipmentConfiguration.getShoes_type(),typeSelectedVal);
            if (tmpTypeId != null) {
                LogUtils.LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_shoes_type(null);
                tmpEquipment.setShoes_type_id(tmpTypeId);
                tmpEquipment.setEquipment_shoes_type(typeSelectedVal);
            } else {
                tmpEquipment.setCustom_shoes_type(typeSelectedVal);
                tmpEquipment.setEquipment_shoes_type(null);
                tmpEquipment.setShoes_type_id(null);
                LogUtils.LOGD("xlogger", "model NOT list");
            }
        }
    }

    /**
     * Switches to edit mode so later changes are compared against the saved shoes, hides confirm
     * and reports the result to the activity.
     */
    private void finalizeAdd(final Shoes shoes) {
        if(parent != null
                && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAddingEquipment = false;
                    currentEquipment = shoes;
                    confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout, parent.getString(R.string.equipment_created));
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * Makes the saved shoes the new baseline, so confirm stays hidden until the widgets differ
     * again.
     */
    private void finalizeEdit(final Shoes shoes) {
        if(parent != null
                && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = shoes;
                    confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout, parent.getString(R.string.equipment_edited));
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * Shows the blocking progress dialog until a result or error arrives. The caller passes
     * tmpEquipment, so the id written to it below also ends up in the copy passed to finalizeAdd.
     */
    private void addEquipment(final Shoes shoes) {
        enableProgressDialog(true);
        equipmentRepository.addEquipmentByType(shoes, EquipmentType.SHOES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment equipment) {
                enableProgressDialog(false);
                tmpEquipment.setId(equipment.getId());
                // Passing a copy keeps currentEquipment and tmpEquipment as separate objects,
                // which the equals comparison needs so later edits stay detectable.
                finalizeAdd(new Shoes(shoes));
            }

            @Override
            public void onAuthError(Call call) {
                // Each failure hides the progress dialog first, then either requests logout or
                // shows a snackbar while attached.
                enableProgressDialog(false);
                if(parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if(parent != null
                        && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if(parent != null
                        && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
            }
        });
    }
    /**
     * Same flow as addEquipment, but it calls the edit endpoint and finishes through finalizeEdit.
     */
    private void editEquipment(final Shoes shoes) {
        enableProgressDialog(true);
        equipmentRepository.editEquipmentByType(shoes, EquipmentType.SHOES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment equipment) {
                enableProgressDialog(false);
                tmpEquipment.setId(equipment.getId());
                // The copy becomes the new baseline, separate from tmpEquipment, which keeps the
                // server id.
                finalizeEdit(new Shoes(shoes));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if(parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if(parent != null
                        && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if(parent != null
                        && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
            }
        });
    }

    /**
     * Show and dismiss are posted to the UI thread and skipped while detached or without a parent.
     */
    private void enableProgressDialog(final boolean enable) {
        if(parent != null
                && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds tmpEquipment first. Add mode always reports unsaved data, even with untouched
     * fields; edit mode reports it only when the objects differ.
     */
    private boolean needToSave() {
        updateTmpEquipment();
        if (isAddingEquipment) {
            return true;
        } else if ( currentEquipment != null
                && tmpEquipment != null) {
            if (!currentEquipment.equals(tmpEquipment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first button validates and then adds or edits; a validation failure only shakes fields.
     * The second button leaves through parent.goBack without saving.
     */
    public void showSaveDataAlert(boolean isAdding, final Shoes addingShoes) {
        SaveToExitDialog alertDialog = new SaveToExitDialog(parent,
                (dialog, which) -> {
                    if (!validateRequiredField()) {
                        shakeInvalidField();
                        return;
                    }
                    if (isAdding) {
                        addEquipment(addingShoes);
                    } else {
                        editEquipment(addingShoes);
                    }
                }, (dialog, which) -> parent.goBack());
        alertDialog.show();
    }

    /**
     * Returns true after showing the save dialog, meaning the fragment has taken the back press;
     * false lets the activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Edit mode only: confirm is shown exactly when the rebuilt copy differs from
     * currentEquipment, and stays hidden while either object is null.
     */
    private void checkForEquipmentsChanges() {
        if(isAddingEquipment) {
            return;
        }
        updateTmpEquipment();
        if (currentEquipment != null
                && tmpEquipment != null) {
            if (!currentEquipment.equals(tmpEquipment)) {
                confirmButton.show();
            } else {
                confirmButton.hide();
            }
        } else {
            confirmButton.hide();
        }
    }
}
