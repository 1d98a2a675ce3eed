/*
 * Shows a form for one wearable equipment item, with brand, model and a function spinner. The same
 * form creates a new item or views and edits an existing one, depending on the arguments given to
 * newInstance. In edit mode the item is fetched through EquipmentRepo and written into the views
 * by setupViews. After that, each text or spinner change copies the form into tmpEquipment and
 * compares it with currentEquipment to show or hide the confirm button. Confirming, or accepting
 * the save prompt on back, sends tmpEquipment to the repository, and the callbacks post view
 * updates to the host activity's UI thread. The spinner list is a hint entry, an optional custom
 * entry, the configured functions and a final "other" entry that opens a free-text dialog.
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
import android.widget.EditText;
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
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.Wearable;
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

/**
 * Implements Backable so the host activity can ask the fragment first whether leaving must be
 * interrupted by a save prompt.
 */
public class WearableDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
    public static final String NAME = "WearableDetailFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    FloatingActionButton confirmButton;
    EditText marcaEditText;
    EditText modelEditText;
    Spinner functionSpinner;
    CoordinatorLayout coordinatorLayout;
    TextInputLayout marcaInputLayout;
    TextInputLayout modelInputLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView funcLabel;
    EquipmentRepo equipmentRepository;
    private OnFragmentInteractionListener mListener;
    private EquipmentDetailActivity parent;
    private String title;
    /**
     * Chooses between create and edit behaviour throughout the fragment; finalizeAdd flips it to
     * false once the server has created the item, so later confirms become edits.
     */
    private boolean isAddingEquipment = false;
    /**
     * Shared by reference with func_adapter, so updateSpinner and setupSpinners mutate this list
     * in place and then notify the adapter instead of building a new one.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> functions = new ArrayList<>();
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> func_adapter;
    private BerettaApi berettaApi;
    private Long equipment_id;
    /**
     * Last state known to match the server, used as the baseline when deciding whether the form
     * holds unsaved changes.
     */
    private Wearable currentEquipment;
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo hintItem;
    private ProgressDialog progressDialog;
    /**
     * Spinner position to restore when the custom-function dialog is cancelled, so picking "other"
     * and backing out returns to the previous choice.
     */
    private int currentIndex;
    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Working copy that updateTmpEquipment fills from the form; it must be a separate object from
     * currentEquipment or the equals comparisons would always report no change.
     */
    private Wearable tmpEquipment;

    public WearableDetailFragment() {
    }

    /**
     * param1 is the title, param2 selects add mode and param3 is the equipment id to load in edit
     * mode.
     */
    public static WearableDetailFragment newInstance(String param1, boolean param2, Long param3) {
        WearableDetailFragment fragment = new WearableDetailFragment();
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
        // Without arguments the defaults stay in place: edit mode is off and equipment_id stays
        // null.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }
        // parent is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        berettaApi = BerettaApi.getInstance(parent);
        equipmentRepository = EquipmentRepo.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.WEARABLE);
        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wearable_detail, container, false);
        findViewsByIds(rootView);
        setViewsListeners(rootView);

        // The adapter is bound to the still-empty functions list; setupSpinners fills it after
        // hintItem and otherItem exist.
        func_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, functions);
        // Both synthetic entries use id -1 so they are told apart from configured functions only
        // by position, not by id.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        hintItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.wearable_function));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        // The completion watcher is installed before any text is set, so the setText calls in
        // setupViews already trigger checkForEquipmentsChanges.
        setupEditText();
        setupSpinners();
        // Edit mode starts with the confirm button hidden and shows it only once a change is
        // detected; add mode leaves it visible and disables pull-to-refresh because there is
        // nothing on the server yet.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new Wearable();
            setupViews(currentEquipment);
            // Marks the empty brand and model fields as required right away in add mode.
            validateRequiredField();
        }
        return rootView;
    }

    private void findViewsByIds(View rootView) {
        functionSpinner = (Spinner) rootView.findViewById(R.id.functionSpinner);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        marcaInputLayout = (TextInputLayout) rootView.findViewById(R.id.marcaInputEditText);
        modelInputLayout = (TextInputLayout) rootView.findViewById(R.id.modelInputEditText);
        confirmButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        marcaEditText = (EditText) rootView.findViewById(R.id.marcaEditText);
        modelEditText = (EditText) rootView.findViewById(R.id.modelEditText);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        funcLabel = (TextView) rootView.findViewById(R.id.functionLabel);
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
     * These watchers clear a field's error on each keystroke and revalidate only while that field
     * has focus, so text set from code does not raise errors.
     */
    private void setViewsListeners(View rootView) {
        rootView.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
        EditText marcaEditText = (EditText) rootView.findViewById(R.id.marcaEditText);
        marcaEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onMarcaChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        EditText modelEditText = (EditText) rootView.findViewById(R.id.modelEditText);
        modelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onModelChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Stops and shakes the empty fields when validation fails. In edit mode it sends a request
     * only when the form differs from currentEquipment, and otherwise just logs.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }
        // updateTmpEquipment must run first so tmpEquipment holds the current form values before
        // it is sent.
        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else {
            // Both objects exist only after setupViews has run, which in edit mode happens after
            // the detail request succeeds; confirming before that does nothing.
            if (currentEquipment != null && tmpEquipment != null) {
                updateTmpEquipment();
                if (!currentEquipment.equals(tmpEquipment)) {
                    LogUtils.LOGD("WEARABLE", "EDITED");
                    editEquipment(tmpEquipment);
                } else {
                    LogUtils.LOGD("WEARABLE", "NOT EDITED");
                }
            }
        }
    }

    /**
     * Clearing the error first means a field that just became non-empty loses its message even
     * when the whole form is still invalid.
     */
    void onMarcaChanged() {
        marcaInputLayout.setError(null);
        if (marcaEditText.hasFocus()) {
            validateRequiredField();
        }
    }

    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }

    /**
     * A single watcher shared by both fields re-runs change detection after every edit, which
     * drives the confirm button in edit mode.
     */
    private void setupEditText() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkForEquipmentsChanges();
            }
        };
        marcaEditText.addTextChangedListener(textWatcher);
        modelEditText.addTextChangedListener(textWatcher);
    }

    /**
     * The list is rebuilt as hint, configured functions, then "other"; with three configured
     * functions that gives positions 0 for hint, 1 to 3 for the functions and 4 for "other".
     */
    private void setupSpinners() {
        functions.clear();
        functions.add(hintItem);
        functions.addAll(equipmentConfiguration.getWearable_functions());
        functions.add(otherItem);
        func_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        functionSpinner.setAdapter(func_adapter);
        func_adapter.notifyDataSetChanged();

        // Captures the initial selection, normally 0, as the fallback for a cancelled custom
        // dialog.
        currentIndex = functionSpinner.getSelectedItemPosition();
        functionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Position 0 is the hint and is never recorded as currentIndex, so cancelling the
                // dialog can still return to the hint if nothing else was chosen.
                if (position > 0) {
                    int lastPositionIndex = functions.size() - 1;
                    // Choosing the last entry ("other") opens the free-text dialog and keeps
                    // currentIndex unchanged; any other real choice becomes the new fallback.
                    if (lastPositionIndex != 0 && parent.getSelectedItemPosition() == lastPositionIndex) {
                        createCustomDialog(functionSpinner, WearableDetailFragment.this.parent.getString(R.string.wearable_function), currentIndex, functions);
                    } else {
                        currentIndex = functionSpinner.getSelectedItemPosition();
                    }
                }
                // Runs for every position including the hint, so the label and change detection
                // follow each selection.
                GenericUtils.updateSpinnerLabel(funcLabel, position, true);
                checkForEquipmentsChanges();
            }

            // Applies the same "other" check as onItemSelected, using whatever position the
            // spinner reports when nothing is selected.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int lastPositionIndex = functions.size() - 1;
                if (lastPositionIndex != 0 && parent.getSelectedItemPosition() == lastPositionIndex) {
                    createCustomDialog(functionSpinner, WearableDetailFragment.this.parent.getString(R.string.wearable_function), currentIndex, functions);
                } else {
                    currentIndex = functionSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
            }
        });


    }

    /**
     * The currentIndex parameter is a snapshot taken when the dialog opens; Cancel restores
     * exactly that position.
     */
    private void createCustomDialog(Spinner spinner, String hint, int currentIndex,
                                    List<EquipmentConfigurationResponseModel.ConfInfo> list) {
        View v = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);
        EditText editText = (EditText) v.findViewById(R.id.textEditText);
        TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.textLayout);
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
        // Cancelling by tapping outside or with back is disabled, so the user must use one of the
        // two buttons and the spinner never stays on "other".
        final AlertDialog dialog = MessageUtils.createCustomDialog(parent, v, "OK", "");
        dialog.setCancelable(false);
        dialog.show();
        // Listeners are attached after show() because AlertDialog buttons exist only then;
        // replacing them this way also stops the positive button from closing the dialog on empty
        // input.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setSelection(currentIndex);
                dialog.dismiss();
            }
        });
        // An empty entry shows an error and keeps the dialog open; otherwise the text becomes a
        // custom entry with id -1 and is selected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    textInputLayout.setError(parent.getString(R.string.required_field));
                } else {
                    EquipmentConfigurationResponseModel.ConfInfo confInfo = new EquipmentConfigurationResponseModel.ConfInfo(-1L, editText.getText().toString());
                    updateSpinner(spinner, confInfo, list, equipmentConfiguration.getWearable_functions());
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Rebuilds the list as hint, custom entry, clearList, then "other", so any earlier custom
     * entry is dropped. With three configured functions the list has six items and the custom
     * entry sits at position 1.
     */
    private void updateSpinner(Spinner spinner, EquipmentConfigurationResponseModel.ConfInfo confInfo, List<EquipmentConfigurationResponseModel.ConfInfo> currentList,
                               List<EquipmentConfigurationResponseModel.ConfInfo> clearList) {
        currentList.clear();
        currentList.add(hintItem);
        currentList.add(confInfo);
        currentList.addAll(clearList);
        currentList.add(otherItem);
        // Selects position 1, where the custom entry was just inserted.
        spinner.setSelection(1);
        func_adapter.notifyDataSetChanged();
    }

    /**
     * Records the baseline and a fresh working copy first; the views are then filled on the UI
     * thread because this runs from network callbacks.
     */
    private void setupViews(Wearable equipment) {
        currentEquipment = equipment;
        // Built from currentEquipment, so until the form changes the two compare as equal and the
        // confirm button stays hidden.
        tmpEquipment = new Wearable(currentEquipment);
        if (parent != null && equipment != null && isAdded()) {
            // The view work is skipped when the fragment is no longer added, which avoids touching
            // views that have been torn down.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marcaEditText.setText(equipment.getBrand());
                    modelEditText.setText(equipment.getModel());
                    // Example: with three configured functions and no custom entry the spinner has
                    // five items, so a match at index 2 gives 2 + 5 - 3 - 1 = 3.
                    Integer pos = GenericUtils.getSpinnerPositionByString(
                            equipmentConfiguration.getWearable_functions(), equipment.getWearableFunction());
                    if (pos != null) {
                        // The spinner list starts with hintItem at index 0, possibly followed by a
                        // custom entry, so a position found in the configured functions is lower
                        // than its spinner position by one, or by two when a custom entry is present.
                        int rawPos = pos + functions.size() - equipmentConfiguration.getWearable_functions().size() - 1; //Skip the hint object and any custom entry before the configured functions
                        functionSpinner.setSelection(rawPos);
                    } else {
                        // A non-empty stored function that is not among the configured ones is
                        // added back as a custom entry so it stays visible and selected.
                        if (!equipment.getWearableFunction().equals("")) {
                            EquipmentConfigurationResponseModel.ConfInfo confInfo =
                                    new EquipmentConfigurationResponseModel.ConfInfo(-1L, equipment.getWearableFunction());
                            updateSpinner(functionSpinner, confInfo, functions, equipmentConfiguration.getWearable_functions());
                        }
                    }
                }
            });
        }

    }

    /**
     * The result arrives through the shared callback field, which also clears the refresh
     * indicator.
     */
    private void getEquipmentDetail(Long equipmentId) {
        setRefreshing(true);
        equipmentRepository.getEquipmentDetail(equipmentId, EquipmentType.WEARABLE, callback);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getEquipmentDetail(equipment_id);
                    }
                }
        );
    }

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
     * Shared by the initial load and every pull-to-refresh; each outcome first stops the refresh
     * spinner.
     */
    private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment response) {
            setRefreshing(false);
            // The cast relies on the repository returning a Wearable for the WEARABLE type; a null
            // response leaves the form as it was.
            if (response != null) {
                setupViews((Wearable) response);
            }
        }

        // An authentication failure ends the session through Session instead of showing a message.
        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            if (parent != null) {
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(
                        R.string.error_server));
            }
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(
                        R.string.error_internet));
            }
        }

    };

    // Required field validation
    private boolean validateRequiredField() {
        // Both fields are checked and both get an error when empty; the early return in the model
        // branch yields the same false as falling through.
        boolean valid = true;
        if (marcaEditText.getText().toString().equals("")) {
            marcaInputLayout.setError(getString(R.string.required_field));
            valid = false;
        }
        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            valid = false;
            return valid;
        }
        return valid;
    }

    /**
     * Animates only the fields that are empty, matching the errors that validateRequiredField
     * sets.
     */
    private void shakeInvalidField() {
        if (marcaEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(marcaInputLayout);
        }
        if (modelEditText.getText().toString().equals("")) {
            AnimationUtils.shakeView(modelInputLayout);
        }
    }

    /**
     * Any host that does not implement OnFragmentInteractionListener is rejected with a
     * RuntimeException; parent stays null unless the host is an EquipmentDetailActivity, and most
     * UI work checks parent before running.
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
        // Other callbacks check parent for null because this assignment happens only for that
        // activity type.
        if (context instanceof EquipmentDetailActivity) {
            this.parent = (EquipmentDetailActivity) context;
        }
    }


    /**
     * This older overload applies the same listener check but does not set parent.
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

    /**
     * Only the listener is cleared; parent keeps its reference, which is why callbacks also check
     * isAdded().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * After a successful create, switches the fragment into edit mode: the confirm button hides
     * and change detection starts comparing against the newly saved copy.
     */
    private void finalizeAdd(Wearable equipment) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Must be cleared so checkForEquipmentsChanges and needToSave treat later
                    // changes as edits rather than a second creation.
                    isAddingEquipment = false;
                    // The passed object is a new copy, so currentEquipment no longer shares an
                    // instance with tmpEquipment and later form edits show up as differences.
                    currentEquipment = equipment;
                    confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout,
                            getString(R.string.equipment_created));
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * Same as finalizeAdd except that the mode flag is left unchanged, because the item already
     * existed.
     */
    private void finalizeEdit(Wearable equipment) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = equipment;
                    confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout,
                            getString(R.string.equipment_edited));
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * The progress dialog covers the request and is dismissed first in every outcome.
     */
    private void addEquipment(Wearable equipment) {
        enableProgressDialog(true);
        equipmentRepository.addEquipmentByType(equipment, EquipmentType.WEARABLE, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                // The id is written to tmpEquipment before the copy for finalizeAdd is made;
                // callers pass tmpEquipment itself as equipment, so the copy already carries the
                // new id.
                tmpEquipment.setId(response.getId());
                finalizeAdd(new Wearable(equipment));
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
                    SnackBarHelper.show(parent, coordinatorLayout, getString(
                            R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(
                            R.string.error_internet));
                }
            }
        });
    }

    /**
     * Mirrors addEquipment, sending the request through editEquipmentByType and ending in
     * finalizeEdit.
     */
    private void editEquipment(Wearable equipment) {
        enableProgressDialog(true);
        equipmentRepository.editEquipmentByType(equipment, EquipmentType.WEARABLE, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                tmpEquipment.setId(response.getId());
                finalizeEdit(new Wearable(equipment));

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
                    SnackBarHelper.show(parent, coordinatorLayout, getString(
                            R.string.error_server));
                }
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded()) {
                    SnackBarHelper.show(parent, coordinatorLayout, getString(
                            R.string.error_internet));
                }
            }
        });
    }

    /**
     * Copies the form into tmpEquipment. The function is stored either as a configured function,
     * with its id and name, or as free text, and the other fields are cleared so the two forms
     * never mix.
     */
    private void updateTmpEquipment() {
        if (tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setCustom_brand(marcaEditText.getText().toString());
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.WEARABLE.getName());
            // Position 0 is the hint, so no selection becomes the empty string rather than the
            // hint text.
            String func = "";
            if (functionSpinner.getSelectedItemPosition() != 0) {
                func = functionSpinner.getSelectedItem().toString();
            }
            // When the lookup in the configured functions returns an id, the selection counts as a
            // known function; any other text, including an empty one, is saved as a custom
            // function.
            Long id = runtimeStorageManager.contains(
                    equipmentConfiguration.getWearable_functions(),
                    func);
            if (id != null) {
                LogUtils.LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_wearable_function(null);
                tmpEquipment.setWearable_function_id(id);
                tmpEquipment.setEquipment_wearable_function(func);
            } else {
                tmpEquipment.setCustom_wearable_function(func);
                tmpEquipment.setEquipment_wearable_function(null);
                tmpEquipment.setWearable_function_id(null);
                LogUtils.LOGD("xlogger", "model NOT list");
            }
        }
    }

    /**
     * Posts to the UI thread because the repository callbacks that call this may run elsewhere.
     */
    private void enableProgressDialog(boolean show) {
        if (parent != null && isAdded()) {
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

    /**
     * Also refreshes tmpEquipment as a side effect, which showSaveDataAlert then relies on. Add
     * mode always asks to save, even when nothing was typed.
     */
    private boolean needToSave() {
        updateTmpEquipment();
        if (isAddingEquipment) {
            return true;
        }
        if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first listener saves: it validates and shakes on failure, then adds or edits with the
     * given tmpEquipment; the second listener leaves through the activity's goBack.
     */
    public void showSaveDataAlert(boolean isAdding, Wearable tmpEquipment) {

        // No new updateTmpEquipment call is made here because onBackPressed has just run
        // needToSave, which filled tmpEquipment.
        new SaveToExitDialog(parent, (dialog, which) -> {
            if (!validateRequiredField()) {

                shakeInvalidField();
                return;
            }

            if (isAdding) {
                addEquipment(tmpEquipment);
            } else {
                editEquipment(tmpEquipment);
            }
        }, (dialog, which) ->

                parent.goBack()

        ).

                show();

    }

    /**
     * Returning true tells the activity the back press was handled, so it waits for the save
     * prompt instead of leaving.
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
     * Only edit mode toggles the confirm button; in add mode it stays visible from creation until
     * finalizeAdd hides it.
     */
    private void checkForEquipmentsChanges() {
        if (!isAddingEquipment) {
            updateTmpEquipment();
            if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) {
                confirmButton.show();
            } else {
                confirmButton.hide();
            }
        }
    }
}
