/*
 * Shows a form for one gilet (a brand spinner and a model text field) and either creates a new one
 * or edits an existing one through BerettaAPI. In edit mode the record is fetched, shown in the
 * views and kept as currentEquipment, and tmpEquipment starts from it. updateTmpEquipment copies
 * the views into tmpEquipment, and comparing it with currentEquipment decides whether the confirm
 * button shows and whether leaving asks to save. Network callbacks reach the UI only through
 * parent.runOnUiThread and only while the fragment is added. The brand list holds a placeholder
 * first and an "other" entry last, which opens a dialog for a typed custom brand.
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
import eu.jalvirix.hiengage.beretta.activities.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Gilet;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Implements Backable so the host activity can ask this fragment first; onBackPressed returns true
 * when it has taken over the back action.
 */
public class GiletDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
    public static final String NAME = "GiletDetailFragment";

    /**
     * Argument keys for the title, the add-mode flag and the equipment id, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Wraps the brands list itself, so any change to brands must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;

    /**
     * True while creating a new gilet; finalizeAdd sets it to false, so after a successful add the
     * fragment behaves as in edit mode.
     */
    private boolean isAddingEquipment = false;
    private String title;

    /**
     * Last loaded or saved state; tmpEquipment is the working state refreshed from the views, and
     * the two are compared with equals.
     */
    private Gilet currentEquipment;
    private Gilet tmpEquipment;
    private Long equipment_id;
    private BerettaAPI berettaAPI;
    private RuntimeStorageManager runtimeStorageManager;

    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

    /**
     * Spinner contents: index 0 is emptyItem, then an optional custom brand at index 1, then the
     * configured brands, and otherItem last.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();

    /**
     * Last selected position that was not the "other" entry; the custom-brand dialog restores it
     * on cancel.
     */
    private int brandIndex;

    private OnFragmentInteractionListener mListener;
    /**
     * Set only when the host is an EquipmentDetailActivity, which is why most UI paths check it
     * for null.
     */
    private EquipmentDetailActivity parent;

    FloatingActionButton confirmButton;
    CoordinatorLayout coordinatorLayout;
    Spinner brandSpinner;
    TextView brandErrorLabel;
    TextView marcaLabel;
    RelativeLayout marcaLayout;
    EditText modelEditText;
    TextInputLayout modelInputLayout;
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Both use id -1; otherItem is always the last spinner entry and emptyItem the first, acting
     * as the "no brand" placeholder.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo emptyItem;

    private ProgressDialog progressDialog;

    public GiletDetailFragment() {

    }

    /**
     * param3 is unboxed by putLong, so passing null throws a NullPointerException here.
     */
    public static GiletDetailFragment newInstance(String param1, boolean param2, Long param3) {
        GiletDetailFragment fragment = new GiletDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putLong(ARG_PARAM3, param3);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment keeps its defaults: no title, edit mode, and a null
        // equipment_id.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }

        // parent is already set because onAttach(Context) runs before onCreate; it stays null if
        // the host is not an EquipmentDetailActivity.
        berettaAPI = BerettaAPI.getInstance(parent);

        runtimeStorageManager = RuntimeStorageManager.getInstance();

        // The GILET configuration supplies the known brands that setupSpinners and
        // updateTmpEquipment read.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.GILET);

        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gilet_detail, container, false);

        findViewsByIds(view);

        setViewsListeners(view);

        // Created before setupSpinners fills brands; the adapter and the field share one list.
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);

        // These two must exist before setupSpinners, which places them at the first and last
        // spinner positions.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.other_hint));
        emptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.brand));

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        setupEditText();

        setupSpinners();

        // Edit mode hides confirm until a change is detected and loads the record asynchronously;
        // add mode disables pull-to-refresh and starts from an empty Gilet.
        if (!isAddingEquipment) {
            setupSwipeRefresh();
            confirmButton.hide();
            getEquipmentDetail(equipment_id);
        } else {

            swipeRefreshLayout.setEnabled(false);

            currentEquipment = new Gilet();

            setupViews(currentEquipment);
            // Run once at start so the empty required fields show their errors right away in add
            // mode.
            validateRequiredField();
        }

        return view;
    }

    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(v -> {
            onClickConfirm();
        });

        // A second watcher on the same field; setupEditText adds another, so each edit both
        // revalidates and re-checks for changes.
        view.<EditText>findViewById(R.id.modelEditText).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                onModelChanged();
            }
        });
    }

    /**
     * Invalid input only shakes the fields. In add mode the refreshed tmpEquipment is always sent;
     * in edit mode it is sent only when it differs from currentEquipment.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
        } else {
            if (isAddingEquipment) {
                updateTmpEquipment();

                addEquipment(tmpEquipment);
            } else {
                // Both stay null in edit mode until the detail response reaches setupViews, so
                // tapping confirm before then does nothing.
                if (currentEquipment != null && tmpEquipment != null) {
                    updateTmpEquipment();

                    if (!currentEquipment.equals(tmpEquipment)) {
                        LogUtils.LOGD("GILET", "EDITED");

                        editEquipment(tmpEquipment);
                    } else {
                        LogUtils.LOGD("GILET", "NOT EDITED");
                    }
                }
            }
        }
    }

    /**
     * The error is always cleared, but revalidation runs only while the field has focus, so text
     * set while the field is unfocused, as by setupViews, does not raise an error.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);

        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }

    private void findViewsByIds(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = (TextInputLayout) view.findViewById(R.id.modelInputEditText);
        confirmButton = (FloatingActionButton) view.findViewById(R.id.fab);
        brandSpinner = (Spinner) view.findViewById(R.id.brandSpinner);
        modelEditText = (EditText) view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        brandErrorLabel = (TextView) view.findViewById(R.id.brandErrorLabel);
        marcaLabel = (TextView) view.findViewById(R.id.marcaLabel);
        marcaLayout = (RelativeLayout) view.findViewById(R.id.marcaLayout);
    }

    /**
     * Every model change refreshes tmpEquipment and toggles the confirm button in edit mode.
     */
    private void setupEditText() {
        modelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkForEquipmentsChanges();
            }
        });
    }

    //SETUP SPINNERS
    private void setupSpinners() {

        // Cleared first because the list is shared with the adapter and is rebuilt in place.
        brands.clear();

        brands.add(emptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);

        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();

        // Seeds brandIndex with the spinner's current position, normally the placeholder at 0.
        brandIndex = brandSpinner.getSelectedItemPosition();

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);

                // The "other" entry is always last; the != 0 guard keeps a one-item list from
                // treating its only entry as "other".
                int otherIndex = brands.size() - 1;

                if (otherIndex != 0 &&
                        parentView.getSelectedItemPosition() == otherIndex) {

                    // brandIndex is passed unchanged, so cancelling the dialog returns to the
                    // brand that was selected before "other".
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                // Runs for every selection, including the ones made in code by setSpinnerData and
                // updateSpinner.
                checkForEquipmentsChanges();

                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }

            // Mirrors onItemSelected so that a cleared selection is handled the same way.
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                int otherIndex = brands.size() - 1;

                if (otherIndex != 0 &&
                        parentView.getSelectedItemPosition() == otherIndex) {

                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();

                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });
    }

    /**
     * Lets the user type a brand that is not in the configuration. The dialog cannot be dismissed
     * from outside, so only its two buttons close it.
     */
    private void createCustomDialog(final Spinner spinner, final ArrayAdapter adapter, String hint, final int index, final List<EquipmentConfigurationResponseModel.ConfInfo> confList, final List<EquipmentConfigurationResponseModel.ConfInfo> equipConfList){
        View view = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);

        final EditText editText = view.findViewById(R.id.textEditText);
        final TextInputLayout textInputLayout = view.findViewById(R.id.textLayout);

        textInputLayout.setHint(hint);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "required" error as soon as the user types after an empty submit.
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, view,"OK","");
        alertDialog.setCancelable(false);
        alertDialog.show();

        // The buttons exist only after show(), so the listeners are attached afterwards; replacing
        // the default listeners keeps the dialog open when the text is empty.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restoring the earlier position fires onItemSelected again, which records that
                // position in brandIndex.
                spinner.setSelection(index);

                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only shows the required-field error and leaves the dialog open.
                if (editText.getText().toString().equals("")) {
                    textInputLayout.setError(parent.getString(R.string.required_field));
                } else {
                    EquipmentConfigurationResponseModel.ConfInfo item = new EquipmentConfigurationResponseModel.ConfInfo(-1l, editText.getText().toString());

                    updateSpinner(spinner, adapter, item, confList, equipConfList);

                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the list so the new item sits at position 1 and any earlier custom item is dropped.
     * Example: configured brands [A, B] and custom X give [placeholder, X, A, B, other], with X
     * selected.
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, EquipmentConfigurationResponseModel.ConfInfo item, List<EquipmentConfigurationResponseModel.ConfInfo> confList, List<EquipmentConfigurationResponseModel.ConfInfo> equipConfList) {

        confList.clear();

        confList.add(emptyItem);
        confList.add(item);
        confList.addAll(equipConfList);
        confList.add(otherItem);

        // Selecting position 1 fires onItemSelected, which stores 1 in brandIndex because it is
        // not the "other" entry.
        spinner.setSelection(1);

        adapter.notifyDataSetChanged();
    }


    //SWIPE REFRESH
    private void setupSwipeRefresh() {
        // Pull-to-refresh is wired only in edit mode and reloads the same id.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEquipmentDetail(equipment_id);
            }
        });
    }


    /**
     * Shows the refresh indicator, requests the GILET record and passes a non-null response to
     * setupViews. An auth error logs the session out; server and network errors show a snackbar.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);

        BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                setRefreshing(false);

                if (response != null) {
                    // The cast relies on the GILET request returning a Gilet.
                    setupViews((Gilet) response);
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                if (parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);

                // getString needs an attached fragment, so the message is skipped once the
                // fragment has been removed.
                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);

                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
                }
            }
        };

        berettaAPI.getEquipmentDetail(id, EquipmentType.GILET, callback);
    }

    /**
     * Posts to the UI thread so network callbacks can call it; it does nothing while the fragment
     * is detached.
     */
    private void setRefreshing(final boolean value) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(value);
                }
            });
        }
    }

    /**
     * Both fields are set at once, while the views are filled later on the UI thread; filling them
     * fires the watchers, which compare the two states again.
     */
    private void setupViews(final Gilet equipment) {
        currentEquipment = equipment;
        // Built with the Gilet(Gilet) constructor from currentEquipment; the equals checks in
        // checkForEquipmentsChanges, needToSave and onClickConfirm compare these two.
        tmpEquipment = new Gilet(currentEquipment);

        if (parent != null && equipment != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The brand is set before the model, so the model watcher compares a
                    // tmpEquipment that already holds the loaded brand.
                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());

                    modelEditText.setText(equipment.getModel());
                }
            });
        }
    }

    /**
     * The found index is shifted by the entries before the configured brands: the placeholder, and
     * the custom item when present. For example, with no custom item, the brand at arrayToSearch
     * index 2 is selected at spinner position 3. A brand that is not in the
     * list, and is not null or empty, is added as a custom item. Otherwise the selection is left
     * unchanged.
     */
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> arrayList, List<EquipmentConfigurationResponseModel.ConfInfo> arrayToSearch) {
        // A null index is handled as no match in the configured brands.
        Integer index = GenericUtils.getSpinnerPositionByString(arrayToSearch, data);

        if (index != null) {
            spinner.setSelection(index + arrayList.size() - arrayToSearch.size() - 1);
        } else if (data != null && !data.equals("")) {
            EquipmentConfigurationResponseModel.ConfInfo item = new EquipmentConfigurationResponseModel.ConfInfo(-1l, data);

            updateSpinner(spinner, adapter, item, arrayList, arrayToSearch);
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


    /**
     * Both checks always run, without stopping early, so each empty field gets its own error; the
     * result is false if either fails.
     */
    private boolean validateRequiredField() {
        boolean result = true;

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            result = false;
        }

        if (modelEditText.getText().toString().equals("")){
            modelInputLayout.setError(getString(R.string.required_field));
            result = false;
        }

        return result;
    }

    /**
     * Shakes only the fields that fail, repeating the same emptiness tests as
     * validateRequiredField.
     */
    private void shakeInvalidField() {
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }

        if (modelEditText.getText().toString().equals("")){
            AnimationUtils.shakeView(modelInputLayout);
        }
    }

    /**
     * Fails fast if the host does not implement OnFragmentInteractionListener; parent is kept only
     * for EquipmentDetailActivity hosts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString()+" must implement OnFragmentInteractionListener");
        }

        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * Repeats the listener check for hosts passed through the Activity overload; it does not set
     * parent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) activity;
        }
        else {
            throw new RuntimeException(activity.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Copies the view state into tmpEquipment. A brand found in the configuration stores its id
     * and name with no custom brand; any other text, including "" for the placeholder, is stored
     * as the custom brand with no id.
     */
    private void updateTmpEquipment() {
        if (currentEquipment != null && tmpEquipment != null) {
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.GILET.getName());

            String brandName = "";

            // Position 0 is the placeholder, so it maps to an empty brand name; other positions
            // use the selected item's toString().
            if (brandSpinner.getSelectedItemPosition() != 0) {
                brandName = brandSpinner.getSelectedItem().toString();
            }

            // Yields the configured brand id for this name, or null when no configured brand
            // matches.
            Long id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brandName);

            if (id != null) {
                LogUtils.LOGD("xlogger", "brand in list");

                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(id);
                tmpEquipment.setEquipment_brand(brandName);
            } else {
                tmpEquipment.setCustom_brand(brandName);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);

                LogUtils.LOGD("xlogger", "brand NOT list");
            }
        }
    }

    /**
     * Switching isAddingEquipment off makes later back presses and change checks work as in edit
     * mode against the saved gilet.
     */
    private void finalizeAdd(final Gilet gilet){
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAddingEquipment = false;
                    currentEquipment = gilet;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_created), 0);

                    parent.setActivityResult();
                }
            });
        }
    }

    private void finalizeEdit(final Gilet gilet){
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = gilet;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_edited), 0);

                    parent.setActivityResult();
                }
            });
        }
    }

    private void addEquipment(final Gilet gilet) {
        enableProgressDialog(true);

        berettaAPI.addEquipmentByType(gilet, EquipmentType.GILET, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);

                // gilet is tmpEquipment in both callers, so the id set here is also in the copy
                // passed to finalizeAdd.
                tmpEquipment.setId(response.getId());

                finalizeAdd(new Gilet(gilet));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);

                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);

                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
                }
            }
        });
    }

    /**
     * Same flow as addEquipment, but sends an update and finishes through finalizeEdit.
     */
    private void editEquipment(final Gilet equipment) {
        enableProgressDialog(true);

        berettaAPI.editEquipmentByType(equipment, EquipmentType.GILET, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                // As in addEquipment, the id lands on tmpEquipment, which is also the equipment
                // copied into currentEquipment.
                tmpEquipment.setId(response.getId());
                finalizeEdit(new Gilet(equipment));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null){
                    Session.getInstance(parent).requestLogout(parent);
                }
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);

                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);

                if (parent != null && isAdded()) {
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), 0);
                }
            }
        });
    }

    /**
     * Show and dismiss are posted to the UI thread so the network callbacks can call this method.
     */
    private void enableProgressDialog(final boolean enabled){
        if (parent != null && isAdded()) {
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
    }

    /**
     * Refreshes tmpEquipment first. In add mode it always reports unsaved data, even with empty
     * fields; in edit mode only when the two states differ.
     */
    private boolean needToSave(){
        updateTmpEquipment();

        if (isAddingEquipment) {
            return true;
        } else {
            if (currentEquipment != null && tmpEquipment != null) {
                if (!currentEquipment.equals(tmpEquipment)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first listener validates and then adds or edits the given gilet; the second leaves
     * without saving through parent.goBack.
     */
    public void showSaveDataAlert(final boolean isAdding, final Gilet equipment) {
        MessageUtils.createSaveToExitDialog(parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!validateRequiredField()) {
                    shakeInvalidField();
                } else {
                    if (isAdding) {
                        addEquipment(equipment);
                    } else {
                        editEquipment(equipment);
                    }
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
    public boolean onBackPressed(){
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only edit mode toggles the confirm button; in add mode it keeps whatever visibility it has.
     */
    private void checkForEquipmentsChanges(){
        if (!isAddingEquipment) {
            updateTmpEquipment();

            if (currentEquipment != null && tmpEquipment != null) {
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
}
