/*
 * Shows one wearable item of equipment as a form with brand and model fields and a function
 * spinner, and either creates it or edits an existing one through BerettaAPI. newInstance packs
 * the title, the add flag and the id into arguments. onCreateView builds the spinner list and, in
 * edit mode, fetches the item asynchronously and fills the form through setupViews. Two objects
 * are kept: currentEquipment, the last loaded or saved state, and tmpEquipment, a working copy
 * that updateTmpEquipment refreshes from the form. Comparing the two drives the confirm button,
 * the save on confirm and the save prompt on back, while network callbacks route their view work
 * through runOnUiThread.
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
import android.widget.EditText;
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
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.Wearable;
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
 * As an EquipmentDetailActivity.Backable, its onBackPressed returns true when it has taken over
 * the back press to ask about unsaved data.
 */
public class WearableDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
    public static final String NAME = "WearableDetailFragment";

    /**
     * Argument keys for the title, the add flag and the equipment id, in that order, written by
     * newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    CoordinatorLayout coordinatorLayout;

    EditText marcaEditText;

    TextInputLayout marcaInputLayout;

    EditText modelEditText;

    TextInputLayout modelInputLayout;

    Spinner functionSpinner;

    SwipeRefreshLayout swipeRefreshLayout;

    FloatingActionButton confirmButton;

    TextView funcLabel;

    /**
     * Adapter built over functions; that list is rebuilt in place rather than replaced, and each
     * rebuild is followed by notifyDataSetChanged.
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> func_adapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Host activity, set only in onAttach(Context) when the host is an EquipmentDetailActivity;
     * most UI work below is skipped while it is null.
     */
    private EquipmentDetailActivity parent;
    /**
     * True while the form creates a new item; finalizeAdd clears it after a successful create,
     * after which the fragment behaves as in edit mode.
     */
    private boolean isAddingEquipment = false;
    private String title;
    private Long equipment_id;
    /**
     * Last loaded or saved state, the baseline that tmpEquipment is compared against with equals.
     */
    private Wearable currentEquipment;
    private Wearable tmpEquipment;
    private BerettaAPI berettaAPI;
    private ProgressDialog progressDialog;
    /**
     * Spinner rows: hintItem at 0, an optional custom row at 1, then the configured functions, and
     * otherItem last.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> functions = new ArrayList<>();
    /**
     * Last selected row other than the Other row; cancelling the custom-value dialog restores the
     * spinner to it.
     */
    private int currentIndex;

    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    /**
     * Both use id -1: hintItem at row 0 means no function chosen, and otherItem, always added
     * last, opens the custom-value dialog.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo hintItem;

    private RuntimeStorageManager runtimeStorageManager;

    /**
     * The id must be non-null even when adding, because putLong unboxes it to a primitive.
     */
    public static WearableDetailFragment newInstance(String title, boolean isAddingEquipment, Long equipment_id) {
        WearableDetailFragment fragment = new WearableDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putBoolean(ARG_PARAM2, isAddingEquipment);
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

        // onAttach runs before onCreate, so parent is already set here when the host is an
        // EquipmentDetailActivity, and the API client and progress dialog are built with it.
        berettaAPI = BerettaAPI.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // Read once; the configuration must already be stored, since setupSpinners reads its
        // function list without a null check.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.WEARABLE);
        progressDialog = new ProgressDialog(parent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wearable_detail, container, false);

        findViewsByIds(rootView);
        setViewsListeners(rootView);

        // The adapter and both sentinel items must exist before setupSpinners binds the adapter
        // and adds the sentinels to the list.
        func_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, functions);

        // hint item
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.other_hint));
        hintItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.wearable_function));

        // waiting progress dialog
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        setupEditText();
        setupSpinners();

        // Edit mode hides confirm until a change is detected and loads the item asynchronously;
        // add mode starts from an empty Wearable with pull-to-refresh disabled.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);

        } else {
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new Wearable();
            setupViews(currentEquipment);
            // Validating at once flags any empty brand or model field before the user types.
            validateRequiredField();
        }

        return rootView;
    }

    private void findViewsByIds(View rootView) {
        functionSpinner = rootView.findViewById(R.id.functionSpinner);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        marcaInputLayout = rootView.findViewById(R.id.marcaInputEditText);
        modelInputLayout = rootView.findViewById(R.id.modelInputEditText);
        confirmButton = rootView.findViewById(R.id.fab);
        marcaEditText = rootView.findViewById(R.id.marcaEditText);
        modelEditText = rootView.findViewById(R.id.modelEditText);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        funcLabel = rootView.findViewById(R.id.functionLabel);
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
     * Registers the confirm action and a first pair of watchers that clear a field's error as it
     * changes; setupEditText adds a second pair on the same fields for change tracking.
     */
    private void setViewsListeners(View rootView) {
        rootView.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());

        ((EditText) rootView.findViewById(R.id.marcaEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onMarcaChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((EditText) rootView.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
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
     * Saves only a valid form: in add mode always, in edit mode only when the form differs from
     * currentEquipment.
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
            // In edit mode nothing happens until the detail fetch has set both objects.
            if (currentEquipment == null || tmpEquipment == null)
                return;

            updateTmpEquipment();

            if (!currentEquipment.equals(tmpEquipment)) {
                LOGD("WEARABLE", "EDITED");
                editEquipment(tmpEquipment);

            } else {
                LOGD("WEARABLE", "NOT EDITED");
            }
        }
    }

    /**
     * Revalidation runs only while the field has focus, so text set by code into an unfocused
     * field clears its error without flagging it again.
     */
    void onMarcaChanged() {
        marcaInputLayout.setError(null);
        if (marcaEditText.hasFocus())
            validateRequiredField();
    }

    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus())
            validateRequiredField();
    }


    /**
     * These watchers fire after each edit and recompute whether the confirm button should show.
     */
    private void setupEditText() {
        marcaEditText.addTextChangedListener(new TextWatcher() {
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
        });
        modelEditText.addTextChangedListener(new TextWatcher() {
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
        });
    }

    private void setupSpinners() {
        // Cleared first so a repeated call does not stack a second hint and Other row on the list.
        functions.clear();

        functions.add(hintItem);
        functions.addAll(equipmentConfiguration.getWearable_functions());
        functions.add(otherItem);

        func_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        functionSpinner.setAdapter(func_adapter);

        func_adapter.notifyDataSetChanged();

        // Taken right after binding, normally row 0, so the first cancel of the custom dialog goes
        // back to the hint.
        currentIndex = functionSpinner.getSelectedItemPosition();

        functionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the hint and is not recorded. With three configured functions the list
                // has five rows, index is 4, and choosing row 4 opens the dialog while rows 1 to 3
                // become currentIndex.
                if (position > 0) {
                    int index = functions.size() - 1;

                    // index != 0 prevents a list holding only one row from treating that row as
                    // Other.
                    if (index != 0 && parent.getSelectedItemPosition() == index) {
                        createCustomDialog(functionSpinner, WearableDetailFragment.this.parent.getString(R.string.wearable_function), currentIndex, functions);
                    } else
                        currentIndex = functionSpinner.getSelectedItemPosition();
                }

                // The label update and change check run for every row, the hint included.
                GenericUtils.updateSpinnerLabel(funcLabel, position, true);

                checkForEquipmentsChanges();
            }

            // Uses the same Other-row test as onItemSelected, based on whatever position the
            // spinner reports.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int index = functions.size() - 1;

                if (index != 0 && parent.getSelectedItemPosition() == index)
                    createCustomDialog(functionSpinner, WearableDetailFragment.this.parent.getString(R.string.wearable_function), currentIndex, functions);
                else
                    currentIndex = functionSpinner.getSelectedItemPosition();

                checkForEquipmentsChanges();
            }
        });
    }

    /**
     * Asks for a free-text function. The dialog writes into oldFunctions, which is the same
     * functions list the adapter shows, and originalPos is the row to restore on cancel.
     */
    private void createCustomDialog(Spinner spinnerToUpdate, String hintText, int originalPos, List<EquipmentConfigurationResponseModel.ConfInfo> oldFunctions) {
        // custom layout of the dialog
        LayoutInflater layoutInflater = LayoutInflater.from(parent);
        View rootView = layoutInflater.inflate(R.layout.dialog_edittext, null);

        final EditText editText = (EditText) rootView.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = (TextInputLayout) rootView.findViewById(R.id.textLayout);
        textLayout.setHint(hintText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Not cancelable, so the dialog closes only through its buttons and the spinner never
        // stays on the Other row without a decision.
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, rootView, "OK", "");
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Listeners are set after show() because the buttons exist only then; replacing the
        // default handling keeps the dialog open until dismiss() is called here.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinnerToUpdate.setSelection(originalPos);
                        alertDialog.dismiss();
                    }
                });
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty entry shows the required-field error and leaves the dialog
                        // open.
                        if (editText.getText().toString().equals(""))
                            textLayout.setError(parent.getString(R.string.required_field));
                        else {
                            EquipmentConfigurationResponseModel.ConfInfo other = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, editText.getText().toString());
                            updateSpinner(spinnerToUpdate, other, oldFunctions, equipmentConfiguration.getWearable_functions());
                            alertDialog.dismiss();
                        }
                    }
                });
    }

    // sobstition when other is selected (when user gets back to spinner or user puts other value)
    private void updateSpinner(Spinner spinner, EquipmentConfigurationResponseModel.ConfInfo confInfo, List<EquipmentConfigurationResponseModel.ConfInfo> oldFunc, List<EquipmentConfigurationResponseModel.ConfInfo> dbFunc) {
        // With three configured functions the rebuilt list has six rows: hint, custom, three
        // configured, Other. Any earlier custom row is dropped, so at most one exists.
        oldFunc.clear();

        oldFunc.add(hintItem);
        oldFunc.add(confInfo);
        oldFunc.addAll(dbFunc);
        oldFunc.add(otherItem);

        // Row 1 is the custom value; the selection event that follows records it in currentIndex
        // and rechecks changes.
        spinner.setSelection(1);
        func_adapter.notifyDataSetChanged();
    }

    /**
     * Replaces both state objects before touching the views, so the watchers fired by setText and
     * setSelection compare the form against the newly loaded item. A pull-to-refresh therefore
     * discards unsaved edits.
     */
    private void setupViews(final Wearable newEquipment) {
        currentEquipment = newEquipment;
        tmpEquipment = new Wearable(currentEquipment);
        if (parent != null && newEquipment != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    marcaEditText.setText(newEquipment.getBrand());
                    modelEditText.setText(newEquipment.getModel());

                    // get spinner position by function name
                    Integer pos = GenericUtils.getSpinnerPositionByString(equipmentConfiguration.getWearable_functions(), newEquipment.getWearableFunction());
                    // Treating pos as an index into the configured list, five rows with three
                    // configured give an offset of 1, so configured index 2 becomes spinner row 3.
                    if (pos != null) {
                        // The shift skips the hint row at 0 and any custom entry after it, which
                        // matches the layouts built by setupSpinners and updateSpinner.
                        functionSpinner.setSelection(pos + functions.size() - equipmentConfiguration.getWearable_functions().size() - 1);
                    } else if (!newEquipment.getWearableFunction().equals("")) {
                        // A stored function absent from the configuration becomes the custom row
                        // at position 1; an empty name changes no selection.
                        EquipmentConfigurationResponseModel.ConfInfo other = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, newEquipment.getWearableFunction());
                        updateSpinner(functionSpinner, other, functions, equipmentConfiguration.getWearable_functions());
                    }
                }
            });
    }

    /**
     * The refresh indicator stays on until one of the callback's four outcomes turns it off.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        berettaAPI.getEquipmentDetail(id, EquipmentType.WEARABLE, callback);
    }

    /**
     * Shared by the first load and every pull-to-refresh. Each outcome first stops the refresh
     * indicator; view updates go through runOnUiThread, so the callback may run off the main
     * thread.
     */
    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment response) {
            setRefreshing(false);
            if (response != null) {
                // The cast relies on a WEARABLE detail request returning a Wearable.
                setupViews((Wearable) response);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // Logout needs only the host activity, so it is requested even when the fragment is no
            // longer added.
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

    /**
     * Only set up in edit mode; each pull re-fetches by the id from the arguments.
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
     * Skipped when the fragment is detached, since swipeRefreshLayout belongs to its view.
     */
    private void setRefreshing(final boolean refreshing) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
    }

    /**
     * Checks both fields without stopping early so both errors can show at once; only an empty
     * string fails, so whitespace passes.
     */
    private boolean validateRequiredField() {
        boolean valid = true;

        if (marcaEditText.getText().toString().equals("")) {
            valid = false;
            marcaInputLayout.setError(getString(R.string.required_field));
        }

        if (modelEditText.getText().toString().equals("")) {
            valid = false;
            modelInputLayout.setError(getString(R.string.required_field));
        }

        return valid;
    }

    /**
     * Uses the same emptiness test as validateRequiredField, shaking only the fields that failed.
     */
    private void shakeInvalidField() {
        if (marcaEditText.getText().toString().equals(""))
            AnimationUtils.shakeView(marcaInputLayout);
        if (modelEditText.getText().toString().equals(""))
            AnimationUtils.shakeView(modelInputLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnFragmentInteractionListener fails at attach time rather than later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }


        // Other hosts leave parent null, which disables the guarded UI and network paths below.
        if (context instanceof EquipmentDetailActivity)
            parent = (EquipmentDetailActivity) context;
    }

    /**
     * Deprecated overload that applies the same listener check as onAttach(Context) but does not
     * set parent.
     */
    @SuppressWarnings("deprecation")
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
     * After a create, switches the fragment to edit behaviour: the saved copy becomes the
     * baseline, confirm hides, and the host records a result.
     */
    private void finalizeAdd(final Wearable newEquipment) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    // From here checkForEquipmentsChanges starts toggling the confirm button.
                    isAddingEquipment = false;
                    currentEquipment = newEquipment;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_created), Snackbar.LENGTH_LONG);

                    parent.setActivityResult();
                }
            });
    }

    /**
     * Same as finalizeAdd except the add flag is untouched, since the fragment is already in edit
     * mode.
     */
    private void finalizeEdit(final Wearable newEquipment) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    currentEquipment = newEquipment;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_edited), Snackbar.LENGTH_LONG);

                    parent.setActivityResult();
                }
            });
    }

    /**
     * The progress dialog blocks input until one of the four outcomes dismisses it.
     */
    private void addEquipment(final Wearable newEquipment) {
        enableProgressDialog(true);
        berettaAPI.addEquipmentByType(newEquipment, EquipmentType.WEARABLE, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);

                // In every shown call path newEquipment is tmpEquipment itself, so setting the id
                // here puts the server id into the copy that becomes currentEquipment.
                tmpEquipment.setId(response.getId());

                finalizeAdd(new Wearable(newEquipment));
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
     * Mirrors addEquipment with the edit endpoint and finalizeEdit.
     */
    private void editEquipment(final Wearable newEquipment) {
        enableProgressDialog(true);
        berettaAPI.editEquipmentByType(newEquipment, EquipmentType.WEARABLE, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);

                // As in addEquipment, newEquipment is tmpEquipment, so the returned id is carried
                // into the new baseline.
                tmpEquipment.setId(response.getId());

                finalizeEdit(new Wearable(newEquipment));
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
     * Overwrites the working copy from the form on every call, so tmpEquipment always reflects
     * what is on screen.
     */
    private void updateTmpEquipment() {
        if (tmpEquipment == null || currentEquipment == null)
            return;

        // copy the form fields into the working copy
        tmpEquipment.setCustom_brand(marcaEditText.getText().toString());
        tmpEquipment.setCustom_model(modelEditText.getText().toString());
        tmpEquipment.setType(EquipmentType.WEARABLE.getName());

        // look up the selected function among the configured ones: if found use its id,
        // otherwise store it as a custom value
        String func = (functionSpinner.getSelectedItemPosition() != 0 ? functionSpinner.getSelectedItem().toString() : "");

        // Looks the selected text up by name in the configured functions; with the hint row
        // selected, func is empty and is looked up like any other text.
        Long resultId = runtimeStorageManager.contains(equipmentConfiguration.getWearable_functions(), func);
        // A configured function is stored by id and name with no custom value, so the form
        // compares equal to a loaded item that used the same function.
        if (resultId != null) {
            LOGD("xlogger", "model in list");
            tmpEquipment.setCustom_wearable_function(null);
            tmpEquipment.setWearable_function_id(resultId);
            tmpEquipment.setEquipment_wearable_function(func);

        } else {
            // Anything not found, including a typed custom value, is stored only as custom text
            // with the id and name cleared.
            tmpEquipment.setCustom_wearable_function(func);
            tmpEquipment.setEquipment_wearable_function(null);
            tmpEquipment.setWearable_function_id(null);
            LOGD("xlogger", "model NOT list");
        }
    }

    /**
     * Show and dismiss are posted to the UI thread and skipped when the fragment is detached.
     */
    private void enableProgressDialog(final boolean enable) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    if (enable)
                        progressDialog.show();
                    else
                        progressDialog.dismiss();
                }
            });
    }

    /**
     * Refreshes tmpEquipment first so the comparison uses the current form.
     */
    private boolean needToSave() {
        updateTmpEquipment();
        // While adding, the back press always prompts, even with an empty form.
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
     * The save path validates first and keeps the user on screen if a field is empty; only the
     * second listener navigates back, through parent.goBack().
     */
    public void showSaveDataAlert(final boolean isAdding, final Wearable equipment) {
        MessageUtils.createSaveToExitDialog(parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validation reads the form fields, while the save sends the equipment passed in,
                // which onBackPressed supplies as tmpEquipment.
                if (!validateRequiredField()) {
                    shakeInvalidField();
                    return;
                }

                if (isAdding) {
                    addEquipment(equipment);
                } else {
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

    /**
     * Returning true tells the host the back press was consumed by the save prompt.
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
     * Add mode leaves the confirm button as it is; edit mode shows it only when the form differs
     * from the last loaded or saved state.
     */
    private void checkForEquipmentsChanges() {
        if (!isAddingEquipment) {
            updateTmpEquipment();
            // Before the detail fetch completes there is nothing to compare, so confirm stays
            // hidden.
            if (currentEquipment == null || tmpEquipment == null) {
                confirmButton.hide();
                return;
            }
            if (!currentEquipment.equals(tmpEquipment)) {
                confirmButton.show();

            } else {
                confirmButton.hide();
            }
        }
    }

}
