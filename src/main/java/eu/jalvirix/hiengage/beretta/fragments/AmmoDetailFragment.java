/*
 * Shows one ammunition item as a form (model text, speed, recharged yes/no, brand and weight
 * spinners) and either creates it or saves edits through BerettaAPI. In edit mode the item is
 * fetched by id, then stored as a baseline (currentEquipment) plus a working copy (tmpEquipment).
 * Field changes rewrite the working copy from the views, and the confirm button shows only while
 * it differs from the baseline; in add mode a blank Ammo seeds both and the button stays visible.
 * Brand and weight spinners each list a placeholder, the configured entries and a final Other
 * entry that opens a dialog for a custom value. Network callbacks push view updates through
 * runOnUiThread, and a successful save refreshes the cached equipment list and sets the host's
 * activity result.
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
import eu.jalvirix.hiengage.beretta.models.Ammo;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.NumberTextWatcherForThousand;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.UnitConverter;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * Implements Backable so the host activity can ask this fragment first whether a back press should
 * be held for a save prompt.
 */
public class AmmoDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    public static final String NAME = "AmmoDetailFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String title;
    /**
     * Set only in onAttach(Context) when the host is an EquipmentDetailActivity; most UI helpers
     * below check it for null and do nothing while it is missing.
     */
    private EquipmentDetailActivity parent;
    private OnFragmentInteractionListener mListener;
    /**
     * Server id of the item to load; it is read from the arguments in both modes but only used for
     * fetching in edit mode.
     */
    private Long equipment_id;
    /**
     * Shared Other entry, appended last to both the brand and weight lists; selecting the last
     * position is what opens the custom-value dialog.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private BerettaAPI berettaAPI;
    /**
     * Backing lists handed to the spinner adapters and mutated in place, so every change must be
     * followed by notifyDataSetChanged on the matching adapter.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> grams = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();

    /**
     * Baseline that the working copy is compared with by equals(); null until setupViews runs, and
     * while null the change checks do nothing.
     */
    private Ammo currentEquipment;
    /**
     * Working copy rewritten from the views by updateTmpEquipment; it is the object sent on add
     * and edit.
     */
    private Ammo tmpEquipment;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> gram_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    /**
     * Last selected position that was not Other, passed to the custom dialog so Cancel can restore
     * it; for example brandIndex 2 puts the spinner back on the second configured brand.
     */
    private int gramIndex;
    private int brandIndex;

    private RuntimeStorageManager runtimeStorageManager;
    private UnitConverter unitConverter;
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

    /**
     * Placeholders at index 0 of their lists; they are also stored as the spinner tags so
     * updateSpinner can rebuild a list with the same first entry.
     */
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo gramEmptyItem;
    private boolean isAddingEquipment = false; // true if the user is adding a new equipment, false otherwise
    /**
     * Created in onCreate with parent as its context, and shown or dismissed only through
     * enableProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Handles the detail fetch for both the first load and pull-to-refresh; every outcome first
     * clears the refresh spinner.
     */
    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment object) {
            setRefreshing(false);

            if (object != null) {
                // Relies on a fetch of EquipmentType.AMMO yielding an Ammo instance; a null body
                // leaves the form as it was.
                Ammo ammo = (Ammo) object;
                setupViews(ammo);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // An authentication failure requests a logout from the session even when the fragment
            // is no longer added.
            if (parent != null) {
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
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

    /**
     * Bound by findViewsByIds; all remain null until onCreateView has run.
     */
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton confirmButton;
    TextInputLayout modelInputLayout;
    EditText modelEditText;
    SwipeRefreshLayout swipeRefreshLayout;
    TextInputLayout speedInputEditText;
    EditText speedEditText;
    Spinner rechargedSpinner;
    Spinner brandSpinner;
    Spinner gramSpinner;
    TextView brandErrorLabel;
    TextView gramErrorLabel;
    TextView marcaLabel;
    TextView gramLabel;
    RelativeLayout gramLayout;
    RelativeLayout marcaLayout;

    /**
     * Packs the title, the add flag and the id into the arguments bundle so they come back in
     * onCreate after the fragment is recreated.
     */
    public static AmmoDetailFragment newInstance(String title, boolean addEquipment, Long equipment_id) {
        AmmoDetailFragment fragment = new AmmoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putBoolean(ARG_PARAM2, addEquipment);
        // putLong takes a primitive, so equipment_id is unboxed here and must not be null, even
        // when the fragment is created for adding.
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

        // onAttach runs before onCreate in the fragment lifecycle, so parent is already set here
        // when the host is an EquipmentDetailActivity.
        berettaAPI = BerettaAPI.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // Configured brands and ammo weights are read once from the runtime cache and feed both
        // the spinners and the brand and weight id lookups.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.AMMO);
        progressDialog = new ProgressDialog(parent);
        unitConverter = UnitConverter.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ammo_detail, container, false);
        findViewsByIds(view);
        // The views must be bound before listeners are attached and before the spinners and edit
        // texts are set up below.
        setViewsListeners(view);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // All three synthetic entries use id -1L; they must exist before setupSpinners because it
        // puts them into the backing lists.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.brand));
        // The weight placeholder label gets the current unit symbol appended, matching the label
        // text set in setupSpinners.
        gramEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.grammatura)+unitConverter.getAmmoWeightSymbol(parent));

        // Adapters wrap the grams and brands lists themselves, which is why setupSpinners and
        // updateSpinner change those lists in place.
        gram_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, grams);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);

        setupEditText();
        setupSpinners();

        // Edit mode hides the confirm button until checkForEquipmentsChanges finds a difference,
        // and loads the item asynchronously through the shared callback.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            // setupViews is posted with runOnUiThread, which runs it at once on the main thread,
            // so both equipment fields are set before validation runs.
            currentEquipment = new Ammo();
            setupViews(currentEquipment);
            // Runs validation at once so a new, empty form already shows its required-field
            // errors.
            validateRequiredField();
        }

        return view;
    }

    private void findViewsByIds(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = (TextInputLayout) view.findViewById(R.id.modelInputEditText);
        confirmButton = (FloatingActionButton) view.findViewById(R.id.fab);
        modelEditText = (EditText) view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        speedEditText = (EditText) view.findViewById(R.id.speedEditText);
        rechargedSpinner = (Spinner) view.findViewById(R.id.rechargedSpinner);
        brandSpinner = (Spinner) view.findViewById(R.id.brandSpinner);
        gramSpinner = (Spinner) view.findViewById(R.id.gramSpinner);
        speedInputEditText = (TextInputLayout) view.findViewById(R.id.speedInputEditText);
        brandErrorLabel = (TextView) view.findViewById(R.id.brandErrorLabel);
        gramErrorLabel = (TextView) view.findViewById(R.id.gramErrorLabel);
        marcaLabel = (TextView) view.findViewById(R.id.marcaLabel);
        gramLabel = (TextView) view.findViewById(R.id.gramLabel);
        gramLayout = (RelativeLayout) view.findViewById(R.id.gramLayout);
        marcaLayout = (RelativeLayout) view.findViewById(R.id.marcaLayout);
    }

    private void setViewsListeners(View view) {
        // The floating button is the only trigger for onClickConfirm; it is hidden in edit mode
        // until a change is detected.
        view.findViewById(R.id.fab).setOnClickListener(view1 -> onClickConfirm());

        EditText modelEditText = (EditText) view.findViewById(R.id.modelEditText);
        modelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every keystroke, including edits that empty the field, unlike the
                // shared watcher in setupEditText that skips empty text.
                onModelChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Invalid required fields stop the save and shake their layouts. In add mode the working copy
     * is always sent; in edit mode it is sent only if it no longer equals the baseline, so
     * pressing confirm with no real change makes no request.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }

        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else if (currentEquipment != null && tmpEquipment != null) {
            updateTmpEquipment();
            if (!currentEquipment.equals(tmpEquipment)) {
                // send request if equipment created object and current database object is not equal
                LogUtils.LOGD("AMMO", "EDITED");
                editEquipment(tmpEquipment);
            } else {
                LogUtils.LOGD("AMMO", "NOT EDITED");
            }
        }
    }

    /**
     * Clears the model error first, then revalidates every field only while the model field has
     * focus, so setText calls from setupViews do not trigger validation.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }

    private void enableProgressDialog(boolean enable) {
        if (parent != null && isAdded()) {
            // Called from network callbacks as well as the UI, so showing or dismissing is posted
            // to the UI thread; it is skipped once the fragment is detached.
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
     * Setup the views for the model and the speed. Set a text listener to check if an edit button should be visible
     */
    private void setupEditText() {
        // One watcher is shared by the model and speed fields. Only non-empty text triggers a
        // change check, so clearing a field does not update the confirm button until other text or
        // a spinner changes.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && !editable.toString().equals("")) {
                    checkForEquipmentsChanges();
                }
            }
        };

        modelEditText.addTextChangedListener(textWatcher);
        speedEditText.addTextChangedListener(textWatcher);
        // The thousands watcher is added after the shared watcher on the same speed field.
        speedEditText.addTextChangedListener(new NumberTextWatcherForThousand(speedEditText));

        // The speed hint is formatted with the unit symbol from UnitConverter, the same converter
        // used to turn speed into UI and backend units.
        speedInputEditText.setHint(getString(R.string.speed, unitConverter.getSpeedSymbol(parent)));
    }

    private void setupSpinners() {
        // recharged
        String[] recharged_array = getResources().getStringArray(R.array.yes_no_array);
        // Position 0 of the yes/no array stands for recharged; setupViews and updateTmpEquipment
        // both depend on that order.
        ArrayAdapter<String> recharged_adapter = new ArrayAdapter<>(parent, R.layout.spinner_item, recharged_array);
        recharged_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rechargedSpinner.setAdapter(recharged_adapter);
        // Any selection, or losing it, rebuilds the working copy and updates the confirm button.
        rechargedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                checkForEquipmentsChanges();
            }

        });
        // Grammatura

        String label = getString(R.string.grammatura)+unitConverter.getAmmoWeightSymbol(parent);
        gramLabel.setText(label);
        grams.clear();
        // Weight list layout is placeholder, configured weights, then Other; with three configured
        // weights the list holds five entries and Other is at index 4.
        grams.add(gramEmptyItem);
        grams.addAll(equipmentConfiguration.getAmmo_weights());
        grams.add(otherItem);
        gram_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gramSpinner.setAdapter(gram_adapter);
        gram_adapter.notifyDataSetChanged();
        // Reads the spinner's initial position as the first value to restore if a custom-value
        // dialog is cancelled.
        gramIndex = gramSpinner.getSelectedItemPosition();
        // The tag holds the placeholder so updateSpinner can put it back at index 0 when it
        // rebuilds this list.
        gramSpinner.setTag(gramEmptyItem);

        gramSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(gramLabel, i, true);
                int lastValue = grams.size() - 1;
                // Choosing the last entry (Other) opens the custom-value dialog and leaves
                // gramIndex unchanged so Cancel can return to it; lastValue != 0 stops a one-entry
                // list from treating its only entry as Other.
                if (lastValue != 0 && adapterView.getSelectedItemPosition() == lastValue) {
                    createCustomDialog(gramSpinner, gram_adapter, parent.getString(R.string.grammatura)+unitConverter.getAmmoWeightSymbol(parent), gramIndex, grams, equipmentConfiguration.getAmmo_weights());
                } else {
                    // Any other choice, placeholder included, becomes the position Cancel would
                    // restore.
                    gramIndex = gramSpinner.getSelectedItemPosition();
                }

                // Passes the spinner and its error label to GenericUtils.isEmptySpinner and
                // ignores the result; the check itself happens in validateRequiredField.
                GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel);
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                int lastValue = grams.size() - 1;
                if (lastValue != 0 && adapterView.getSelectedItemPosition() == lastValue) {
                    createCustomDialog(gramSpinner, gram_adapter, parent.getString(R.string.grammatura), gramIndex, grams, equipmentConfiguration.getAmmo_weights());
                } else {
                    gramIndex = gramSpinner.getSelectedItemPosition();
                }

                GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel);
                checkForEquipmentsChanges();
            }
        });

        // brand
        brands.clear();
        // Brand list follows the same layout as the weights: placeholder, configured brands,
        // Other.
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
                // Same flow as the weight spinner: Other opens the custom dialog, any other
                // position updates brandIndex, then the error label and the confirm button are
                // refreshed.
                GenericUtils.updateSpinnerLabel(marcaLabel, i, true);
                int lastValue = brands.size() - 1;
                if (lastValue != 0 && adapterView.getSelectedItemPosition() == lastValue) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                int lastValue = brands.size() - 1;
                if (lastValue != 0 && adapterView.getSelectedItemPosition() == lastValue) {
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
     * Asks for a custom brand or weight after Other is picked. Cancel restores
     * currentSelectedIndex; OK with text rebuilds the list with the new entry. The dialog cannot
     * be dismissed any other way, so the spinner never stays on Other.
     */
    private void createCustomDialog(final Spinner spinner, final ArrayAdapter spinnerAdapter, String title, final int currentSelectedIndex, final List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> allItems) {
        final View promptsView = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);
        final EditText editText = (EditText) promptsView.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = (TextInputLayout) promptsView.findViewById(R.id.textLayout);
        textLayout.setHint(title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Positive label "OK" and an empty negative label are passed to MessageUtils, which builds
        // the dialog around the inflated view.
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, promptsView, "OK", "");

        // Not cancelable, so back or an outside tap cannot close it with the spinner still on
        // Other.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Button listeners are set after show() because AlertDialog.getButton returns null before
        // the dialog is shown; replacing the listeners also stops the default auto-dismiss.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the selection back fires the spinner's listener again with the earlier
                // position, which refreshes the label, error and confirm button.
                spinner.setSelection(currentSelectedIndex);
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            // On click method to check if the Other textbox is empty or not.
            @Override
            public void onClick(View view) {
                // Empty text keeps the dialog open with a required-field error, which the text
                // watcher clears on the next keystroke.
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(parent.getString(R.string.required_field));
                } else {
                    // Custom entries use id -1L; updateTmpEquipment matches by name, so this id is
                    // never sent.
                    EquipmentConfigurationResponseModel.ConfInfo newConfInfo = new EquipmentConfigurationResponseModel.ConfInfo(-1L, editText.getText().toString());
                    updateSpinner(spinner, spinnerAdapter, newConfInfo, items, allItems);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the list in place as placeholder, custom entry, configured entries, Other, and
     * selects the custom entry at index 1. An earlier custom entry is dropped because the list is
     * rebuilt from allItems. Example: brands A, B, C plus custom X give [placeholder, X, A, B, C,
     * Other].
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter spinnerAdapter, EquipmentConfigurationResponseModel.ConfInfo changedItem, List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> allItems) {
        items.clear();
        // The placeholder comes from the spinner tag set in setupSpinners; without that tag index
        // 0 would be null.
        items.add((EquipmentConfigurationResponseModel.ConfInfo) spinner.getTag());
        items.add(changedItem);
        items.addAll(allItems);
        items.add(otherItem);
        // Index 1 is always the entry just inserted, because the placeholder is always at index 0.
        spinner.setSelection(1);
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the configured item that matches data, shifted past the placeholder and any custom
     * entry. An unknown non-empty value is added as a custom entry. Null or empty data leaves the
     * selection unchanged.
     */
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter spinnerAdapter, List<EquipmentConfigurationResponseModel.ConfInfo> items, List<EquipmentConfigurationResponseModel.ConfInfo> allItems) {

        // For configured A, B, C with no custom entry, items has 5 entries, so a position of 1
        // selects 1 + 5 - 3 - 1 = 2, which is B; with a custom entry present items has 6 and the
        // same B is at 3.
        Integer position = GenericUtils.getSpinnerPositionByString(allItems, data);
        if (position != null) {
            // Skip the placeholder and any custom entry that sits before the configured items.
            spinner.setSelection(position + items.size() - allItems.size() - 1);
        } else if (data != null && !data.equals("")) {
            // An unknown saved value, such as a custom brand from the server, becomes the custom
            // entry and is selected at index 1.
            updateSpinner(spinner, spinnerAdapter, new EquipmentConfigurationResponseModel.ConfInfo(-1L, data), items, allItems);
        }

    }

    /**
     * The spinner is cleared in every branch of the shared callback, so each call is matched by
     * exactly one hide.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        berettaAPI.getEquipmentDetail(id, EquipmentType.AMMO, callback);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEquipmentDetail(equipment_id);
            }
        });
    }

    /**
     * Use to set the isRefreshing of the swipeRefreshLayout
     */
    private void setRefreshing(final boolean refresh) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refresh);
                }
            });
        }
    }

    /**
     * Set component of the activity
     */
    private void setupViews(final Ammo ammo) {
        // Callers include network callbacks, so a null item or a detached fragment ends here
        // without touching views.
        if (parent == null || ammo == null || !isAdded()) {
            return;
        }

        // Posted to the UI thread because the detail callback may arrive on another thread; on the
        // main thread it runs at once.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The baseline and the copy are set before any setText, because the text watchers
                // fired by setText call updateTmpEquipment, which needs both to be non-null.
                currentEquipment = ammo;
                // The working copy starts as a copy, not the same object, so later edits to it do
                // not change the baseline that equals() compares against.
                tmpEquipment = new Ammo(currentEquipment);

                // Model and both spinners are filled before speed and recharged; each setter can
                // fire listeners that rebuild tmpEquipment from all views.
                modelEditText.setText(ammo.getModel());
                setSpinnerData(brandSpinner, ammo.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                setSpinnerData(gramSpinner, ammo.getAmmoWeight(), gram_adapter, grams, equipmentConfiguration.getAmmo_weights());

                speedEditText.setText(NumberTextWatcherForThousand.getDisplayValue(unitConverter.convertSpeedForUI(ammo.getSpeed())));
                // True maps to position 0 and false to 1, the same mapping updateTmpEquipment
                // reads back.
                rechargedSpinner.setSelection(ammo.getRecharged() ? 0 : 1);
            }
        });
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
     * Validate errors and set the errorlabel of the components. Return true if the required fields are set
     */
    private boolean validateRequiredField() {
        // Each check runs even after an earlier one fails, so all error labels are set in one
        // pass.
        boolean valid = true;

        // The brand check passes its error label, so the label is updated as part of the check.
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            valid = false;
        }

        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            valid = false;
        }

        if (GenericUtils.isEmptySpinner(gramSpinner, gramErrorLabel)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Set a shaking animation for specific fields of the xml.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnFragmentInteractionListener fails at attach time rather than later.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mListener = (OnFragmentInteractionListener) context;
        // Hosts that implement the listener but are not EquipmentDetailActivity leave parent null,
        // and the guarded helpers then skip their work.
        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Switching isAddingEquipment off moves later confirms and back presses to the edit path,
     * which compares against the new baseline. Hiding the button and calling setActivityResult
     * tell the host a new item now exists.
     */
    private void finalizeAdd(final Ammo ammo) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it changes fields and views that the UI
                    // listeners also read.
                    isAddingEquipment = false;
                    currentEquipment = ammo;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_created), 0);
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * Same finish as an add but keeps edit mode; the new baseline equals the data just sent, so
     * the button stays hidden until the next change.
     */
    private void finalizeEdit(final Ammo ammo) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = ammo;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout, getString(R.string.equipment_edited), 0);
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * The progress dialog is shown for the duration of the request and dismissed in every callback
     * branch.
     */
    private void addEquipment(final Ammo ammo) {
        enableProgressDialog(true);

        berettaAPI.addEquipmentByType(ammo, EquipmentType.AMMO, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment object) {
                enableProgressDialog(false);

                // Refreshes the cached list of ammo items in the background; this does not wait
                // for the result.
                updateEquipmentByType(EquipmentType.AMMO);

                // Callers here pass tmpEquipment as ammo, so setting its id first makes the
                // baseline copy made next carry the server id too.
                tmpEquipment.setId(object.getId());
                finalizeAdd(new Ammo(ammo));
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
     * Same flow as addEquipment; the cache refresh is started after the baseline is updated.
     */
    private void editEquipment(final Ammo ammo) {
        enableProgressDialog(true);

        berettaAPI.editEquipmentByType(ammo, EquipmentType.AMMO, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment object) {
                enableProgressDialog(false);

                tmpEquipment.setId(object.getId());
                finalizeEdit(new Ammo(ammo));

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
     * copy from every view all the infos in a temp ammo
     */
    private void updateTmpEquipment() {
        // Does nothing until both equipment objects exist. Speed text has the default locale's
        // grouping separator removed before unit conversion, so with a comma separator "1,250"
        // becomes "1250" and is then converted to the backend unit and parsed.
        if (currentEquipment != null && tmpEquipment != null) {

            // Position 0 of the yes/no adapter means recharged.
            if (rechargedSpinner.getSelectedItem() != null) {
                tmpEquipment.setRecharged(rechargedSpinner.getSelectedItemPosition() == 0);
            }

            // Convert speed value entered by user to the backend unit
            tmpEquipment.setSpeed(NumberTextWatcherForThousand.getNumericValue(unitConverter.convertSpeedForBackend(speedEditText.getText().toString().replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), ""))));


            // The typed model is always stored as the custom model.
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.AMMO.getName());

            // A brand found by name in the configured list is stored as an id plus name with no
            // custom brand; any other name, including a custom entry, is stored as a custom brand
            // with no id. The placeholder at position 0 is read as an empty name rather than its
            // label.
            if (brandSpinner.getSelectedItem() != null) {
                String brandName = "";
                if (brandSpinner.getSelectedItemPosition() != 0) {
                    brandName = brandSpinner.getSelectedItem().toString();
                }
                // The lookup is by the entry's toString() text, so a custom entry whose name
                // matches a configured brand resolves to that brand's id.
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

            // Weight follows the same rule as brand: a configured name gives an id, anything else
            // becomes a custom weight.
            if (gramSpinner.getSelectedItem() != null) {
                String model = "";
                if (gramSpinner.getSelectedItemPosition() != 0) {
                    model = gramSpinner.getSelectedItem().toString();
                }
                Long id = runtimeStorageManager.contains(equipmentConfiguration.getAmmo_weights(), model);
                if (id != null) {
                    LogUtils.LOGD("xlogger", "model in list");
                    tmpEquipment.setCustom_ammo_weight(null);
                    tmpEquipment.setAmmo_weight_id(id);
                    tmpEquipment.setEquipment_ammo_weight(model);
                } else {
                    tmpEquipment.setCustom_ammo_weight(model);
                    tmpEquipment.setEquipment_ammo_weight(null);
                    tmpEquipment.setAmmo_weight_id(null);
                    LogUtils.LOGD("xlogger", "model NOT list");
                }
            }
        }
    }

    /**
     * Refreshes the runtime cache for one equipment type; failures leave the cache as it was
     * because all error handlers are empty.
     */
    private void updateEquipmentByType(final EquipmentType type) {
        BerettaAPI berettaAPI = BerettaAPI.getInstance(parent);
        berettaAPI.getEquipmentsByType(type, new BerettaAPI.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> responseObject) {
                // The cache receives a LinkedList copy of the response list.
                runtimeStorageManager.addEquipments(type, new LinkedList<>(responseObject));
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
     * Copy in the temp equipment all the info from the viewers and confront it with the current equipment
     * return true if there is differences
     *
     * @return boolean that says if you need to save or not
     */
    private boolean needToSave() {
        // The working copy is rebuilt first so the comparison reflects the current views.
        updateTmpEquipment();
        // Add mode always counts as unsaved, even for an untouched form, so leaving during an add
        // always raises the prompt.
        if (isAddingEquipment) {
            return true;
        } else if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) {
            return true;
        }

        return false;
    }

    /**
     * Show an alert if you want to save the data or not
     * @param forAdd  true if this is a new equipment, false otherwise
     */
    public void showSaveDataAlert(final boolean forAdd, final Ammo equipment) {
        // The first listener saves and the second leaves through parent.goBack(). A failed
        // validation only shakes the fields, and a successful save does not navigate back.
        MessageUtils.createSaveToExitDialog(parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validation runs again here because the fields may have been emptied since the
                // prompt was raised.
                if (!validateRequiredField()) {
                    shakeInvalidField();
                } else {
                    if (forAdd) {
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

    /**
     * Called when the user press back
     *
     * @return true if the save alert is shown
     */
    @Override
    public boolean onBackPressed() {
        // needToSave refreshes tmpEquipment, which is then the object handed to the save prompt.
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        return false;
    }

    /**
     * Updates the tmpEquipment and check if there are differences with the current equipment
     */
    private void checkForEquipmentsChanges() {
        // In add mode the confirm button stays visible regardless of changes; in edit mode it is
        // shown only while the working copy differs from the baseline.
        if (!isAddingEquipment) {
            updateTmpEquipment();

            // Relies on Ammo.equals comparing field values; identical values hide the button
            // again, for example after a change is reverted.
            if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) {
                confirmButton.show();
            } else {
                confirmButton.hide();
            }
        }
    }
}
