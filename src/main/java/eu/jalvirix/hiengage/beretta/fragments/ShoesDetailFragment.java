/*
 * Shows a form for one shoes equipment record, with a model text field and brand and type
 * spinners, and either creates a new record or loads and edits an existing one by id. In edit mode
 * the shared response callback fills the form through setupViews, which keeps currentEquipment as
 * the saved state and tmpEquipment as a working copy that updateTmpEquipment rewrites from the
 * widgets. Every text or spinner change runs checkForEquipmentsChanges, which compares the two
 * objects and shows or hides the confirm button. Confirm and back press both validate brand and
 * model before sending an add or edit request, and success replaces currentEquipment and calls the
 * host's setActivityResult. View updates from callbacks are posted through parent.runOnUiThread
 * and skipped when parent is null or the fragment is not added.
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Shoes;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel.ConfInfo;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel.EquipmentConfiguration;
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
 * Hosted by EquipmentDetailActivity as a Backable, so the activity can ask onBackPressed whether
 * this fragment consumed the back press.
 */
public class ShoesDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
    public static final String NAME = "ShoesDetailFragment";
    /**
     * Argument keys as read in onCreate: param1 is the title, param2 the adding flag and param3
     * the equipment id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    CoordinatorLayout coordinatorLayout;

    TextInputLayout modelInputLayout;
    FloatingActionButton confirmButton;
    EditText modelEditText;
    SwipeRefreshLayout swipeRefreshLayout;

    Spinner typeSpinner;
    Spinner brandSpinner;
    TextView brandErrorLabel;
    TextView marcaLabel;
    TextView typeLabel;
    RelativeLayout marcaLayout;


    private String title;
    /**
     * True while creating a record; finalizeAdd sets it to false, so saves after the first one go
     * through editEquipment and the change check.
     */
    private boolean isAddingEquipment = false;
    private Long equipment_id;

    private OnFragmentInteractionListener mListener;
    private BerettaAPI berettaAPI;

    /**
     * currentEquipment holds the last loaded or saved state and tmpEquipment the copy rebuilt from
     * the form; the two are compared with equals to decide whether anything changed.
     */
    private Shoes currentEquipment;
    private Shoes tmpEquipment;
    /**
     * Set only in onAttach(Context) when the host is an EquipmentDetailActivity, which is why most
     * UI paths check it for null first.
     */
    private EquipmentDetailActivity parent;
    private RuntimeStorageManager runtimeStorageManager;

    /**
     * Extra spinner rows that all use id -1: the empty items fill position 0 as placeholders, and
     * otherItem always fills the last position, where it opens the custom-value dialog.
     */
    private ConfInfo typeEmptyItem;
    private ConfInfo brandEmptyItem;
    private ConfInfo otherItem;
    private SpinnerAdapter<ConfInfo> type_adapter;
    private SpinnerAdapter<ConfInfo> brand_adapter;
    /**
     * Backing lists shared with the adapters; they are changed in place and followed by
     * notifyDataSetChanged, so the spinners show the new rows without new adapters.
     */
    private List<ConfInfo> types = new ArrayList<>();
    private List<ConfInfo> brands = new ArrayList<>();

    private EquipmentConfiguration equipmentConfiguration;

    /**
     * Last position selected that was not the "other" row; the custom dialog's cancel button
     * restores it.
     */
    private int typeIndex;
    private int brandIndex;

    private ProgressDialog progressDialog;

    public ShoesDetailFragment() {
        // Required empty public constructor
    }

    /**
     * param3 goes to putLong and is unboxed there, so a null id throws NullPointerException;
     * creation mode still needs some id value.
     */
    public static ShoesDetailFragment newInstance(String param1, boolean param2, Long param3) {
        ShoesDetailFragment fragment = new ShoesDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putLong(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach runs before onCreate, so parent is already set when the API instance and the
     * progress dialog are built from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }
        berettaAPI = BerettaAPI.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.SHOES);

        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shoes_detail, container, false);
        // Views are looked up before the placeholder items and adapters are built, and
        // setupSpinners needs all of them, so these steps must stay in this order.
        findViewsByIds(view);
        setViewsListeners(view);
        otherItem = new ConfInfo(Long.valueOf(-1), getString(R.string.other_hint));
        brandEmptyItem = new ConfInfo(Long.valueOf(-1), getString(R.string.brand));
        typeEmptyItem = new ConfInfo(Long.valueOf(-1), getString(R.string.shoes_type));
        // The adapters wrap the same list objects that setupSpinners and updateSpinner later
        // mutate.
        type_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, types);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        setupEditText();
        setupSpinners();
        // Edit mode hides confirm until a change is detected and loads the record; add mode
        // installs an empty Shoes so tmpEquipment exists and flags the empty required fields
        // straight away.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            setupViews(currentEquipment = new Shoes());
            validateRequiredField();
        }
        return view;
    }

    /**
     * The model field also gets a watcher in setupEditText, so each text change runs both
     * onModelChanged and checkForEquipmentsChanges.
     */
    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
        ((EditText)view.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onModelChanged();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Add mode always sends the form; edit mode first refreshes tmpEquipment and sends only when
     * it differs from currentEquipment, so an unchanged form makes no request.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }

        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);

        } else if ((currentEquipment != null && tmpEquipment != null)) {

            updateTmpEquipment();
            if (!currentEquipment.equals(tmpEquipment)) {
                editEquipment(tmpEquipment);
                LogUtils.LOGD("SHOES", "EDITED");
            } else {
                LogUtils.LOGD("SHOES", "NOT EDITED");
            }
        }
    }

    /**
     * Clears the old error and re-validates only while the field has focus.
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
     * Collects a free-text value after "other" is picked; defaultIndex is the position to go back
     * to on cancel, list is the spinner's backing list and elements the configured entries.
     */
    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String name,
                                    int defaultIndex, List<ConfInfo> list, List<ConfInfo> elements){
        View dialogView = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);
        EditText editText = dialogView.findViewById(R.id.textEditText);
        TextInputLayout textInputLayout = dialogView.findViewById(R.id.textLayout);
        textInputLayout.setHint(name);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The click listeners are attached after show() because getButton returns the buttons only
        // once the dialog is shown; replacing the button listeners also means the dialog closes
        // only through the dismiss calls below.
        AlertDialog dialog = MessageUtils.createCustomDialog(parent, dialogView,"OK", "");
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setSelection(defaultIndex);
                dialog.dismiss();
            }
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text sets the required-field error and leaves the dialog open; the watcher
                // above clears that error on the next keystroke.
                if (editText.getText().toString().equals("")) {
                    textInputLayout.setError(parent.getString(R.string.required_field));

                } else {
                    // The custom value gets id -1 like the other extra rows and is inserted at
                    // position 1 by updateSpinner.
                    ConfInfo newItem = new ConfInfo(Long.valueOf(-1), editText.getText().toString());
                    updateSpinner(spinner, adapter, newItem, list, elements);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Recomputes the change state after every edit of the model text, including text set from
     * setupViews.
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
     * Each list is built as placeholder, configured entries, then otherItem; with 3 configured
     * types the list has 5 rows and "other" is at position 4.
     */
    private void setupSpinners() {
        types.clear();
        types.add(typeEmptyItem);
        types.addAll(equipmentConfiguration.getShoes_type());
        types.add(otherItem);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(type_adapter);
        type_adapter.notifyDataSetChanged();
        typeIndex = typeSpinner.getSelectedItemPosition();
        // The tag keeps the placeholder so updateSpinner can put it back at position 0 when it
        // rebuilds the list.
        typeSpinner.setTag(typeEmptyItem);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(typeLabel, i, true);

                // The last position is always the "other" row, since the list holds at least the
                // placeholder and otherItem.
                int lastElementIndex = types.size() - 1;

                // Picking "other" opens the dialog and keeps typeIndex unchanged so cancel can
                // restore it; any other pick becomes the new restore point.
                if (lastElementIndex != 0 && adapterView.getSelectedItemPosition() == lastElementIndex){
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.shoes_type), typeIndex, types,
                            equipmentConfiguration.getShoes_type());
                } else {
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                int lastElementIndex = types.size() - 1;
                if (lastElementIndex != 0 && adapterView.getSelectedItemPosition() == lastElementIndex){
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.shoes_type), typeIndex, types,
                            equipmentConfiguration.getShoes_type());
                } else {
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

        brands.clear();
        brands.add(brandEmptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();
        brandIndex = brandSpinner.getSelectedItemPosition();
        brandSpinner.setTag(brandEmptyItem);

        // Brand rows follow the same placeholder, entries, "other" layout and dialog handling as
        // the type spinner.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(marcaLabel, i, true);

                int lastElementIndex = brands.size() - 1;

                if (lastElementIndex != 0 && adapterView.getSelectedItemPosition() == lastElementIndex){
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands,
                            equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                // Repeats the empty-brand check against brandErrorLabel after every selection; the
                // returned value is not used here.
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                int lastElementIndex = brands.size() - 1;
                if (lastElementIndex != 0 && adapterView.getSelectedItemPosition() == lastElementIndex){
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands,
                            equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });
    }

    /**
     * Turns on the refresh indicator and requests the record with the shared callback, which turns
     * the indicator off and fills the form on success.
     */
    private void getEquipmentDetail(Long equipment_id) {
        setRefreshing(true);
        berettaAPI.getEquipmentDetail(equipment_id, EquipmentType.SHOES, callback);
    }

    /**
     * Only set up in edit mode; a pull reloads the record and setupViews resets both the saved
     * state and the working copy from the result.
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
     * Posted to the UI thread and skipped once the fragment is detached, because network callbacks
     * also call it.
     */
    private void setRefreshing(final boolean refreshing){
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
    }

    /**
     * Both fields are replaced even when the views cannot be updated, so the change check always
     * compares against the newest loaded record.
     */
    private void setupViews(Shoes equipment) {
        currentEquipment = equipment;
        tmpEquipment = new Shoes(currentEquipment);

        if (parent != null && equipment != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting the text and selections fires the watchers and selection listeners,
                    // which re-run checkForEquipmentsChanges against the copy just made.
                    modelEditText.setText(equipment.getModel());
                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands,
                            equipmentConfiguration.getBrands());
                    setSpinnerData(typeSpinner, equipment.getShoesType(), type_adapter, types,
                            equipmentConfiguration.getShoes_type());
                }
            });
    }

    /**
     * Configured entries sit after the placeholder and any custom item, so a match at position 2
     * in elements is selected as spinner index 3, or 4 after a custom item. A value not found in
     * the configuration is added as a custom item; a null or empty value leaves the spinner
     * unchanged.
     */
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter adapter,
                                List<ConfInfo> list, List<ConfInfo> elements) {
        Integer position = GenericUtils.getSpinnerPositionByString(elements, data);
        if (position != null) {
            // The offset counts the rows before the configured entries: with 3 configured brands a
            // 5-row list gives 1, and a 6-row list holding a custom item gives 2.
            spinner.setSelection(position + list.size() - elements.size() - 1);

        } else if (data != null && !data.equals("")) {
            ConfInfo newItem = new ConfInfo(Long.valueOf(-1), data);
            updateSpinner(spinner, adapter, newItem, list, elements);
        }
    }

    /**
     * Rebuilds the list as placeholder, custom item, configured entries, otherItem, so any earlier
     * custom value is dropped and at most one custom row exists.
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, ConfInfo itemToAdd,
                               List<ConfInfo> list, List<ConfInfo> elements) {

        list.clear();
        list.add((ConfInfo) spinner.getTag());
        list.add(itemToAdd);
        list.addAll(elements);
        list.add(otherItem);
        // Selecting position 1 fires the selection listener, which stores 1 as the restore index
        // and re-checks for changes.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by getEquipmentDetail; the cast means the response for a SHOES request must be a
     * Shoes instance, or a ClassCastException is thrown.
     */
    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment equipment) {
            setRefreshing(false);
            if (equipment != null) {
                setupViews((Shoes) equipment);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // An auth failure ends the session through Session instead of showing a message.
            if (parent != null)
                Session.getInstance(parent).requestLogout(parent);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded())
                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded())
                MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both checks always run, without stopping at the first failure, so the brand and model errors
     * can show together.
     */
    private boolean validateRequiredField() {
        boolean validationOk = true;

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            validationOk = false;
        }

        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(parent.getString(R.string.required_field));
            validationOk = false;
        }

        return validationOk;
    }

    /**
     * Runs the same two checks as validateRequiredField and shakes the layout of each field that
     * fails.
     */
    private void shakeInvalidField(){
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }

        if (modelEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(modelInputLayout);
        }
    }

    /**
     * A host without OnFragmentInteractionListener is rejected with a RuntimeException; parent
     * stays null for hosts that are not EquipmentDetailActivity.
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
     * The Fragment base class calls this overload from onAttach(Context) when there is a host
     * activity, so the listener check runs again for the same host.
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
        // Only the listener is cleared; parent keeps its reference after detach.
        mListener = null;
    }

    /**
     * Does nothing until both objects exist, which in edit mode means until the first load has
     * finished.
     */
    private void updateTmpEquipment() {
        if (tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.SHOES.getName());

            // Position 0 is the placeholder, so an unchosen brand becomes the empty string.
            String brandStr = "";
            if (brandSpinner.getSelectedItemPosition() != 0)
                brandStr = brandSpinner.getSelectedItem().toString();
            // A name found in the configured brands stores its id and name and clears the custom
            // brand; any other text, including an empty one, becomes the custom brand with both id
            // and name set to null.
            Long brandId = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brandStr);
            if (brandId != null) {
                LogUtils.LOGD("xlogger", "brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(brandId);
                tmpEquipment.setEquipment_brand(brandStr);
            } else {
                tmpEquipment.setCustom_brand(brandStr);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LogUtils.LOGD("xlogger", "brand NOT list");
            }

            // Type is mapped the same way: a configured type gets its id and name, and anything
            // else becomes the custom type.
            String type = "";
            if (typeSpinner.getSelectedItemPosition() != 0)
                type = typeSpinner.getSelectedItem().toString();
            Long typeTypeId = runtimeStorageManager.contains(equipmentConfiguration.getShoes_type(), type);
            if (typeTypeId != null) {
                LogUtils.LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_shoes_type(null);
                tmpEquipment.setShoes_type_id(typeTypeId);
                tmpEquipment.setEquipment_shoes_type(type);
            } else {
                tmpEquipment.setCustom_shoes_type(type);
                tmpEquipment.setEquipment_shoes_type(null);
                tmpEquipment.setShoes_type_id(null);
                LogUtils.LOGD("xlogger", "model NOT list");
            }
        }
    }

    /**
     * Switches the form to edit mode so later changes go through editEquipment, and makes
     * currentEquipment equal to the sent data, which hides confirm until the next change.
     */
    private void finalizeAdd(final Shoes shoes) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAddingEquipment = false;
                    currentEquipment = shoes;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, parent.getString(R.string.equipment_created), Snackbar.LENGTH_LONG);
                    ShoesDetailFragment.this.parent.setActivityResult();
                }
            });
    }

    /**
     * After a successful edit the sent copy becomes the saved state, so the change check sees no
     * difference until the next edit.
     */
    private void finalizeEdit(final Shoes shoes) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = shoes;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, parent.getString(R.string.equipment_edited), Snackbar.LENGTH_LONG);
                    ShoesDetailFragment.this.parent.setActivityResult();
                }
            });
    }

    /**
     * The progress dialog stays up until one of the four callbacks closes it.
     */
    private void addEquipment(final Shoes shoes) {
        enableProgressDialog(true);
        berettaAPI.addEquipmentByType(shoes, EquipmentType.SHOES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment equipment) {
                enableProgressDialog(false);
                // Both callers pass the tmpEquipment field as shoes, so setting the id here puts
                // the server id into the copy that finalizeAdd stores.
                tmpEquipment.setId(equipment.getId());
                finalizeAdd(new Shoes(shoes));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null)
                Session.getInstance(parent).requestLogout(parent);
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Sends the same object as addEquipment and uses the same progress and error handling, but
     * calls finalizeEdit on success.
     */
    private void editEquipment(final Shoes shoes) {
        enableProgressDialog(true);
        berettaAPI.editEquipmentByType(shoes, EquipmentType.SHOES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment equipment) {
                enableProgressDialog(false);
                // Copies the returned id into the working copy before the copy is stored as the
                // saved state.
                tmpEquipment.setId(equipment.getId());
                finalizeEdit(new Shoes(shoes));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null)
                    Session.getInstance(parent).requestLogout(parent);
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Posted to the UI thread because the request callbacks call it, and skipped once the fragment
     * is detached.
     */
    private void enableProgressDialog(final boolean enable) {
        if (parent != null && isAdded())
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

    /**
     * Syncs tmpEquipment from the form first; add mode always counts as needing a save, even when
     * the form is empty, and edit mode only when the two objects differ.
     */
    private boolean needToSave(){
        updateTmpEquipment();

        if (isAddingEquipment){
            return true;
        }

        if (currentEquipment != null && tmpEquipment != null) {
            if (!currentEquipment.equals(tmpEquipment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first listener validates and then saves through add or edit; the second leaves through
     * parent.goBack without saving.
     */
    public void showSaveDataAlert(boolean isAddingEquipment, Shoes tmpEquipment) {
        MessageUtils.createSaveToExitDialog(parent,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Invalid fields are shaken and nothing is sent.
                        if (!validateRequiredField()) {
                            shakeInvalidField();
                            return;
                        }

                        if (isAddingEquipment) {
                            addEquipment(tmpEquipment);
                        } else {
                            editEquipment(tmpEquipment);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parent.goBack();
                    }
                }).show();
    }

    /**
     * Returns true when the save prompt was shown, so the activity does not also go back; false
     * lets the activity go back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        return false;
    }

    /**
     * Only runs in edit mode, so the confirm button stays visible while adding. It shows the
     * button when the form differs from the saved state and hides it otherwise, including when
     * either object is still null.
     */
    private void checkForEquipmentsChanges(){
        if (!isAddingEquipment) {
            updateTmpEquipment();
            if (currentEquipment != null && tmpEquipment != null) {
                if (!currentEquipment.equals(tmpEquipment)) {
                    confirmButton.show();
                    return;
                }
            }
            confirmButton.hide();
        }
    }
}
