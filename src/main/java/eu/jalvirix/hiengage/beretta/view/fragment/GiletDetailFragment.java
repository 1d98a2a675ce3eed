/*
 * Shows and edits one gilet record through a form with a brand spinner and a model text field. In
 * add mode the form starts from a blank Gilet. Otherwise the record is fetched by id through
 * EquipmentRepo, and the shared callback fills the views. Every form change rebuilds tmpEquipment
 * from the views and compares it with currentEquipment; that comparison decides whether the
 * confirm button shows and whether leaving asks to save. Confirming or saving on exit sends an add
 * or edit request, and UI work from callbacks goes through runOnUiThread, guarded by parent and
 * isAdded.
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
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Gilet;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel.ConfInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel.EquipmentConfiguration;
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

/**
 * Meets the activity's Backable contract through onBackPressed, which returns true after showing
 * the save prompt and false otherwise.
 */
public class GiletDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    public static final String NAME = "GiletDetailFragment";
    /**
     * The argument keys hold the title (param1), the add-mode flag (param2) and the equipment id
     * (param3); onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String title;
    /**
     * Set only in onAttach(Context) when the host is an EquipmentDetailActivity; it is the context
     * for the repo, dialogs and adapter, and many methods skip UI work while it is null.
     */
    private EquipmentDetailActivity parent;
    CoordinatorLayout coordinatorLayout;
    TextInputLayout modelInputLayout;
    FloatingActionButton confirmButton;
    Spinner brandSpinner;
    EditText modelEditText;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView brandErrorLabel;
    TextView marcaLabel;
    RelativeLayout marcaLayout;
    /**
     * True while a new record is being created; finalizeAdd clears it, so a later confirm takes
     * the edit path.
     */
    private boolean isAddingEquipment = false;
    private Long equipment_id;
    private EquipmentRepo berettaApi;
    /**
     * Last loaded or saved state, the baseline that form changes are compared against.
     */
    private Gilet currentEquipment;
    /**
     * Working copy made in setupViews; updateTmpEquipment overwrites it with the form values
     * before each comparison or request.
     */
    private Gilet tmpEquipment;
    private RuntimeStorageManager runtimeStorageManager;
    private EquipmentConfiguration equipmentConfiguration;
    /**
     * Backing list of brand_adapter, changed in place so the adapter sees updates after
     * notifyDataSetChanged. Order: placeholder at 0, an optional custom entry at 1, the configured
     * brands, then the "other" entry last.
     */
    private List<ConfInfo> brands = new ArrayList<>();
    private SpinnerAdapter<ConfInfo> brand_adapter;
    /**
     * Position-0 placeholder with id -1; a selection at 0 means no brand.
     */
    private ConfInfo emptyItem;
    /**
     * Last entry with id -1; selecting it opens the custom-brand dialog instead of choosing a
     * brand.
     */
    private ConfInfo otherItem;
    /**
     * Last spinner position chosen that was not the "other" entry; the dialog's negative button
     * restores it.
     */
    private int brandIndex;
    private ProgressDialog progressDialog;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared by the first load and swipe refresh. Each outcome stops the refresh indicator first.
     */
    private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi.ResponseCallback<ShootingEquipment>() {

        @Override
        public void onResponse(Call call, ShootingEquipment object) {

            setRefreshing(false);

            // The request asks for the GILET type, hence the cast; a null body leaves the form
            // unchanged.
            if (object != null) {
                setupViews((Gilet) object);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);

            if (parent != null) {
                // An auth failure asks the session to log the user out through the host activity.
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);

            // getString needs the fragment attached, so the message is skipped once it is
            // detached.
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

    public GiletDetailFragment() {
        // Required empty public constructor
    }

    /**
     * param3 is stored with putLong, which takes a primitive, so the Long passed must be non-null.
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

        // With no arguments, the title and id stay null and the fragment opens in edit mode.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }

        // onAttach runs before onCreate, so parent is already set here when the host is an
        // EquipmentDetailActivity.
        berettaApi = EquipmentRepo.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        // setupSpinners calls getBrands on this configuration, so it must exist in runtime storage
        // before the view is built.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.GILET);

        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gilet_detail, container, false);

        findViewsByIds(view);

        setViewsListeners(view);

        // Wraps the still-empty brands list; setupSpinners fills it later.
        brand_adapter = new SpinnerAdapter<ConfInfo>(parent, R.layout.spinner_item, brands);

        // Both special items must exist before setupSpinners inserts them into the list.
        otherItem = new ConfInfo(-1L, getString(R.string.other_hint));

        emptyItem = new ConfInfo(-1L, getString(R.string.brand));

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // These register listeners that call checkForEquipmentsChanges, which does nothing in add
        // mode.
        setupEditText();
        setupSpinners();

        // Edit mode hides the confirm button until something changes and loads the record
        // asynchronously. Add mode disables pull-to-refresh, sets a blank Gilet as the baseline
        // and validates at once, so the required-field errors show from the start.
        if (!isAddingEquipment) {
            setupSwipeRefresh();
            confirmButton.hide();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            setupViews(currentEquipment = new Gilet());
            validateRequiredField();
        }

        return view;
    }


    /**
     * Wires the confirm button and a model watcher. The model field ends up with two watchers:
     * this one for validation and the one from setupEditText for change tracking.
     */
    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(fab -> onClickConfirm());

        ((EditText) view.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onModelChanged();
            }
        });
    }

    /**
     * An invalid form only shakes its bad fields. Add mode always sends the form. Edit mode sends
     * only when the form differs from currentEquipment, and does nothing when both objects are
     * still missing.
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

    /**
     * The model error clears on every change, but validation reruns only while the field has
     * focus, so text set by setupViews without focus does not flag the brand as missing.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }


    private
    void findViewsByIds(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = view.findViewById(R.id.modelInputEditText);
        confirmButton = view.findViewById(R.id.fab);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        modelEditText = view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        brandErrorLabel = view.findViewById(R.id.brandErrorLabel);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        marcaLayout = view.findViewById(R.id.marcaLayout);
    }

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
     * Rebuilds the list as placeholder, configured brands, "other". Example: three configured
     * brands give five items, with "other" at position 4.
     */
    private void setupSpinners() {
        brands.clear();
        brands.add(emptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        brands.add(otherItem);

        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();

        // Records the spinner's starting position as the restore point for a cancelled dialog.
        brandIndex = brandSpinner.getSelectedItemPosition();

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);

                // Picking the final "other" entry opens the custom-brand dialog with the current
                // restore point. Any other pick becomes the new restore point. Example: with five
                // items, position 4 opens the dialog and position 2 sets brandIndex to 2.
                int lastPosition = brands.size() - 1;
                if (lastPosition != 0 && parent.getSelectedItemPosition() == lastPosition) {
                    createCustomDialog(brandSpinner, brand_adapter, GiletDetailFragment.this.parent.getString(R.string.brand),
                            brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                // Each selection refreshes the confirm button and the brand error label.
                checkForEquipmentsChanges();

                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Same handling as onItemSelected, applied when the selection is cleared.
                int lastPosition = brands.size() - 1;
                if (lastPosition != 0 && parent.getSelectedItemPosition() == lastPosition) {
                    createCustomDialog(brandSpinner, brand_adapter, GiletDetailFragment.this.parent.getString(R.string.brand),
                            brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });
    }

    /**
     * Asks for a custom brand in a dialog that cannot be cancelled. The button listeners are
     * replaced after show(), because getButton returns buttons only once the dialog is shown, and
     * a replaced listener stops the automatic dismiss. That lets an empty entry keep the dialog
     * open with an error.
     */
    private void createCustomDialog(Spinner spinner, ArrayAdapter arrayAdapter, String hint,
                                    int currentIndex, List<ConfInfo> newBrands, List<ConfInfo> oldBrands) {
        View view = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);
        EditText editText = view.findViewById(R.id.textEditText);
        TextInputLayout textLayout = view.findViewById(R.id.textLayout);
        textLayout.setHint(hint);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a previous required-field error.
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog dialog = MessageUtils.createCustomDialog(parent, view, "OK", "");

        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the spinner back on the last real selection, so "other" does not
                // stay selected.
                spinner.setSelection(currentIndex);
                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exact empty string is rejected; any other text becomes a new id -1
                // entry.
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(GiletDetailFragment.this.parent.getString(R.string.required_field));
                } else {
                    ConfInfo confInfo = new ConfInfo(-1L, editText.getText().toString());
                    updateSpinner(spinner, arrayAdapter, confInfo, newBrands, oldBrands);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds newItems as placeholder, the custom entry, oldItems, "other", and selects the
     * custom entry at 1. Because the list is cleared first, a later custom entry replaces the
     * earlier one. Example: configured [A, B] and entry X give [placeholder, X, A, B, other].
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter arrayAdapter, ConfInfo confInfo, List<ConfInfo> newItems, List<ConfInfo> oldItems) {
        newItems.clear();
        newItems.add(emptyItem);
        newItems.add(confInfo);
        newItems.addAll(oldItems);
        newItems.add(otherItem);

        spinner.setSelection(1);
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh reloads the same record through the shared callback.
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
     * Turns on the refresh indicator; the shared callback turns it off when the request ends.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        berettaApi.getEquipmentDetail(id, EquipmentType.GILET, callback);
    }

    /**
     * Posted to the UI thread so it can be called from the network callbacks; skipped when there
     * is no host or the fragment is detached.
     */
    private void setRefreshing(boolean isRefreshing) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            });
        }
    }

    /**
     * Stores the new baseline and a fresh working copy before the null and attachment checks, so
     * change tracking has a baseline even when the views are not updated.
     */
    private void setupViews(Gilet object) {
        currentEquipment = object;

        tmpEquipment = new Gilet(currentEquipment);

        if (parent == null || object == null) {
            return;
        }

        if (isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Setting the brand and the model fires the spinner and text listeners. Those
                    // compare the form against the copy just made.
                    setSpinnerData(brandSpinner, object.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    modelEditText.setText(object.getModel());
                }
            });
        }

    }

    /**
     * Selects the stored brand. If the brand is in the configured list, the spinner position is
     * the list index plus 1, to skip the placeholder: list index 2 becomes spinner position 3.
     * When a custom entry also precedes the configured items, the offset grows by 1 more. A
     * non-empty brand that is not configured is added as a custom entry. A null or empty brand
     * leaves the selection unchanged.
     */
    private void setSpinnerData(Spinner spinner, String object, ArrayAdapter arrayAdapter,
                                List<ConfInfo> newItems, List<ConfInfo> oldItems) {

        // The brand is looked up among the configured brands only; null means it was not found.
        Integer position = GenericUtils.getSpinnerPositionByString(oldItems, object);
        if (position != null) {
            spinner.setSelection(position + newItems.size() - oldItems.size() - 1);
        } else if (object != null && !object.equals("")) {
            ConfInfo confInfo = new ConfInfo(-1L, object);
            updateSpinner(spinner, arrayAdapter, confInfo, newItems, oldItems);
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
     * Both checks always run, so the model error is set even when the brand is also missing.
     */
    private boolean validateRequiredField() {
        boolean isValidForm = true;

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            isValidForm = false;
        }

        if (modelEditText.getText().toString().equals("")) {
            isValidForm = false;
            modelInputLayout.setError(getString(R.string.required_field));
        }

        return isValidForm;
    }

    /**
     * Shakes the container of each required field that is still empty.
     */
    private void shakeInvalidField() {

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            AnimationUtils.shakeView(marcaLayout);
        }

        if (modelEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(modelInputLayout);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnFragmentInteractionListener is rejected at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // For any other host, parent stays null and the guarded methods skip their UI work.
        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * The androidx onAttach(Context) calls this overload through super when the host is an
     * activity, so the listener check runs here as well. This overload does not set parent.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is released; parent keeps its reference.
        mListener = null;
    }

    /**
     * Does nothing until setupViews has supplied both objects. Writes the model text as
     * custom_model and sets the gilet type name.
     */
    private void updateTmpEquipment() {
        if (currentEquipment == null || tmpEquipment == null) {
            return;
        }

        tmpEquipment.setCustom_model(modelEditText.getText().toString());
        tmpEquipment.setType(EquipmentType.GILET.getName());

        String brand = "";
        // Position 0 is the placeholder, so it maps to an empty brand string.
        if (brandSpinner.getSelectedItemPosition() != 0) {
            brand = brandSpinner.getSelectedItem().toString();
        }

        // The lookup goes by the brand text, not by the ConfInfo id, so custom entries (id -1) are
        // still matched by name.
        Long id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brand);

        // A configured brand stores its id and name and clears the custom field. Any other text is
        // stored only as custom_brand, with the id and name cleared.
        if (id != null) {
            LogUtils.LOGD("xlogger", "brand in list");
            tmpEquipment.setCustom_brand(null);
            tmpEquipment.setBrand_id(id);
            tmpEquipment.setEquipment_brand(brand);
        } else {
            tmpEquipment.setCustom_brand(brand);
            tmpEquipment.setEquipment_brand(null);
            tmpEquipment.setBrand_id(null);
            LogUtils.LOGD("xlogger", "brand NOT list");
        }
    }

    /**
     * On the UI thread, switches the fragment to edit mode with the saved copy as the new
     * baseline. It hides the confirm button, shows the created message and tells the activity to
     * set its result.
     */
    private void finalizeAdd(Gilet equipment) {
        if (parent == null || !isAdded()) {
            return;
        }

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                isAddingEquipment = false;
                currentEquipment = equipment;
                confirmButton.hide();

                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_created));
                parent.setActivityResult();
            }
        });

    }

    /**
     * Same as finalizeAdd but stays in edit mode. The saved copy becomes the baseline, so the
     * button stays hidden until the next change.
     */
    private void finalizeEdit(Gilet equipment) {
        if (parent == null || !isAdded()) {
            return;
        }

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                currentEquipment = equipment;
                confirmButton.hide();

                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_edited));
                parent.setActivityResult();
            }
        });

    }

    /**
     * Shows the progress dialog and sends the create request. On success, the returned id is put
     * on tmpEquipment before copying; the callers in this class pass tmpEquipment itself, so the
     * baseline copy carries the new id.
     */
    private void addEquipment(Gilet equipment) {
        enableProgressDialog(true);

        berettaApi.addEquipmentByType(equipment, EquipmentType.GILET, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment shootingEquipment) {
                enableProgressDialog(false);
                tmpEquipment.setId(shootingEquipment.getId());
                finalizeAdd(new Gilet(equipment));
            }

            @Override
            public void onAuthError(Call call) {
                // Every failure first dismisses the progress dialog so the screen does not stay
                // blocked.
                enableProgressDialog(false);

                if (parent != null) {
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
     * Mirrors addEquipment with the edit request. The id returned by the server is copied into
     * tmpEquipment before the new baseline is made.
     */
    private void editEquipment(Gilet equipment) {
        enableProgressDialog(true);

        berettaApi.editEquipmentByType(equipment, EquipmentType.GILET, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment shootingEquipment) {
                enableProgressDialog(false);
                tmpEquipment.setId(shootingEquipment.getId());
                finalizeEdit(new Gilet(equipment));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);

                if (parent != null) {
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
     * Shows or dismisses the dialog on the UI thread; both are skipped while the fragment is
     * detached.
     */
    private void enableProgressDialog(boolean enable) {
        if (parent != null && isAdded()) {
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
     * Refreshes tmpEquipment first. Add mode always counts as unsaved, even with an empty form.
     * Edit mode counts only a difference from the baseline.
     */
    private boolean needToSave() {
        updateTmpEquipment();

        if (isAddingEquipment) {
            return true;
        } else {
            if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first listener validates before saving; on an invalid form it only shakes the bad
     * fields. The second listener leaves through the activity without saving.
     */
    public void showSaveDataAlert(boolean isAdding, Gilet equipment) {
        new SaveToExitDialog(parent, (dialog, which) -> {
            if (!validateRequiredField()) {
                shakeInvalidField();
                return;
            }

            if (isAdding) {
                addEquipment(equipment);
            } else {
                editEquipment(equipment);
            }
        }, (dialog, which) -> {
            parent.goBack();
        }).show();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after showing the save prompt and false when there is nothing to save.
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        return false;
    }


    /**
     * Edit mode only: the confirm button shows exactly when the rebuilt form differs from the
     * baseline, and stays hidden while either object is missing. In add mode the button is left as
     * it is.
     */
    private void checkForEquipmentsChanges() {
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
