/*
 * Shows a screen for creating or editing one glasses equipment record: a model text field, a brand
 * spinner, and a lens spinner whose picks are added to a lens list shown in a RecyclerView. In
 * edit mode the record is fetched through BerettaAPI and shown. Each later input change copies the
 * inputs into tmpEquipment and compares that copy with currentEquipment to show or hide the
 * confirm button. In add mode the button is never hidden by that check. Confirming, or accepting
 * the save prompt on back, sends the copy to the add or edit endpoint and then refreshes the
 * cached glasses list and each item's lenses in RuntimeStorageManager. Network callbacks post
 * their view work to the UI thread through the host activity, behind checks on parent and
 * isAdded().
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.LensAdapter;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Glasses;
import eu.jalvirix.hiengage.beretta.models.Lens;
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
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class GlassesDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    private OnFragmentInteractionListener mListener;
    /**
     * Bundle keys for the title, the add-mode flag and the equipment id; newInstance writes them
     * and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    public static final String NAME = GlassesDetailFragment.class.getSimpleName();
    private String title;

    /**
     * Set in onAttach only when the host is an EquipmentDetailActivity, and never cleared. It
     * serves as Context, as the way to post work to the UI thread, and as the target of
     * setActivityResult and goBack.
     */
    private EquipmentDetailActivity parent;

    CoordinatorLayout coordinatorLayout;
    FloatingActionButton confirmButton;
    EditText modelEditText;
    TextInputLayout modelInputLayout;
    Spinner brandSpinner;
    Spinner lensSpinner;
    TextView brandErrorLabel;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView lensRecyclerView;
    TextView emptyView;
    TextView marcaLabel;
    RelativeLayout marcaLayout;

    /**
     * Id read from the arguments. In edit mode it is fetched when the view is created and again on
     * each swipe refresh.
     */
    private Long equipment_id;
    /**
     * Baseline of the last loaded or saved record. tmpEquipment starts as a copy of it in
     * setupViews and is overwritten from the inputs by updateTmpEquipment, so equals between the
     * two tells whether anything changed.
     */
    private Glasses currentEquipment;
    private Glasses tmpEquipment;
    private BerettaAPI berettaAPI;
    private LensAdapter lensAdapter;
    private ProgressDialog progressDialog;


    private RuntimeStorageManager runtimeStorageManager;

    /**
     * Cached brand and lens choices for glasses, read once in onCreate. setupSpinners and
     * updateTmpEquipment dereference it without a null check, so it must already be in
     * RuntimeStorageManager.
     */
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

    /**
     * Backing lists for the two spinner adapters, mutated in place by setupSpinners and
     * updateSpinner. Their layout is a placeholder, then an optional custom entry, then the
     * configuration entries, then otherItem.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> lens = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();

    /**
     * Synthetic entries, all with id -1. otherItem sits last and opens the free-text dialog;
     * emptyItem heads the brand list and addLensItem heads the lens list as position 0.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo emptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo addLensItem;

    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> lens_adapter;

    /**
     * Selection before the user picked otherItem, restored when the free-text dialog is cancelled.
     */
    private int brandIndex;
    private int lensIndex;

    /**
     * True from the arguments until finalizeAdd succeeds. While true it disables
     * checkForEquipmentsChanges and makes needToSave report true.
     */
    private boolean isAddingEquipment = false;

    /**
     * Lenses shown in the RecyclerView and sent with the record; addLens refuses to grow it past
     * 10 entries.
     */
    private ArrayList<Lens> lens_list = new ArrayList<>();
    /**
     * Set by setLensEdited and cleared by finalizeEdit. While set, the confirm button and the back
     * prompt appear even when the two Glasses compare equal.
     */
    private boolean lensEdited = false;

    public GlassesDetailFragment() {}


    /**
     * Stores the three values in the argument Bundle, which the framework keeps across fragment
     * recreation, for onCreate to read.
     */
    public static GlassesDetailFragment newInstance(String title, boolean addingEquipment, Long equipmentId) {
        GlassesDetailFragment fragment = new GlassesDetailFragment();
        Bundle bdl = new Bundle();
        bdl.putString(ARG_PARAM1, title);
        bdl.putBoolean(ARG_PARAM2, addingEquipment);
        bdl.putLong(ARG_PARAM3, equipmentId);
        fragment.setArguments(bdl);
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
        // onAttach runs before onCreate, so parent is already set here and serves as Context for
        // the API client and the ProgressDialog.
        berettaAPI = BerettaAPI.getInstance(parent);

        runtimeStorageManager = RuntimeStorageManager.getInstance();
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.GLASSES);

        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glasses_detail, container, false);
        findViewsByIds(view);
        setViewsListeners(view);

        // Has to run after findViewsByIds, since it configures lensRecyclerView; it passes
        // lens_list to the adapter.
        setupRecyclerView(lens_list);

        // These items must exist before setupSpinners puts them into the lists and before
        // updateSpinner can rebuild a list.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));
        emptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.brand));
        addLensItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.add_lens));

        // The adapters are built over the still-empty lists; setupSpinners then fills those same
        // list objects and calls notifyDataSetChanged.
        lens_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, lens);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        setupEditText();
        setupSpinners();
        // Edit mode hides the confirm button until checkForEquipmentsChanges sees a difference,
        // then loads the record. Add mode disables pull-to-refresh, starts from an empty Glasses
        // and validates at once, so the required-field errors show from the start.
        if(!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        }
        else {
            swipeRefreshLayout.setEnabled(false);
            currentEquipment = new Glasses();
            setupViews(currentEquipment);
            validateRequiredField();
        }

        return view;
    }

    /**
     * Binds the view fields; everything that touches those fields afterwards assumes this has run.
     */
    private void findViewsByIds(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = view.findViewById(R.id.modelInputEditText);
        confirmButton = view.findViewById(R.id.fab);
        modelEditText = view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        lensSpinner = view.findViewById(R.id.lensSpinner);
        brandErrorLabel = view.findViewById(R.id.brandErrorLabel);
        lensRecyclerView = view.findViewById(R.id.lensRecyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        marcaLayout = view.findViewById(R.id.marcaLayout);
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
     * Adds the first text watcher to the model field. setupEditText adds a second, so each edit
     * both clears the model error and re-runs the change check.
     */
    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(clickView -> onClickConfirm());
        ((EditText)view.findViewById(R.id.modelEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onModelChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Validates brand and model first and shakes the empty fields instead of sending. In add mode
     * the inputs are copied into tmpEquipment and posted. In edit mode the request goes out only
     * when the copy differs or lensEdited is set; otherwise only a debug log is written.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }

        if(isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else {
            // Both objects exist only after setupViews has run, so a tap before the fetch returns
            // does nothing.
            if(currentEquipment != null && tmpEquipment != null) {
                updateTmpEquipment();
                if (currentEquipment.equals(tmpEquipment) && !lensEdited) {
                    LogUtils.LOGD("GLASSES", "NOT EDITED");
                }
                else {
                    LogUtils.LOGD("GLASSES", "EDITED");
                    editEquipment(tmpEquipment);
                }
            }
        }
    }

    /**
     * Clears the model error on every edit but re-validates only while the field has focus, so
     * text set by code into an unfocused field does not trigger validation of both fields.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus())
            validateRequiredField();
    }

    /**
     * Marks the lens list as changed and re-runs the change check. In edit mode this turns the
     * confirm button on even if the Glasses copies compare equal.
     */
    public void setLensEdited(){
        lensEdited = true;
        checkForEquipmentsChanges();
    }

    /**
     * Builds a vertical list with dividers; setHasFixedSize tells RecyclerView that item changes
     * do not resize the RecyclerView itself.
     */
    private void setupRecyclerView(List<Lens> lensList) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(parent, LinearLayoutManager.VERTICAL, false);
        lensRecyclerView.setLayoutManager(mLayoutManager);
        lensAdapter = new LensAdapter(this, lensList);
        lensRecyclerView.setAdapter(lensAdapter);
        lensRecyclerView.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(lensRecyclerView.getContext(),
                mLayoutManager.getOrientation());
        lensRecyclerView.addItemDecoration(divider);
    }

    /**
     * Opens a free-text dialog for a custom brand or lens. Cancel restores indexSelected, the
     * selection held before otherItem was picked. OK with non-empty text inserts the text as a new
     * entry through updateSpinner, which also selects it.
     */
    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String hint, int indexSelected,
                                    List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList,
                                    List<EquipmentConfigurationResponseModel.ConfInfo> configurationsList){

        View dialogContent = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);
        EditText input = dialogContent.findViewById(R.id.textEditText);
        TextInputLayout inputLayout = dialogContent.findViewById(R.id.textLayout);
        inputLayout.setHint(hint);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayout.setError(null);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        AlertDialog dialog = MessageUtils.createCustomDialog(parent,
                dialogContent, "OK", "");
        // Non-cancelable, so the spinner cannot be left resting on otherItem; the user must press
        // one of the buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The listeners are attached after show because AlertDialog creates its buttons only then.
        // Setting them on the buttons replaces the automatic dismiss, which lets OK with empty
        // text keep the dialog open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setSelection(indexSelected);
                dialog.dismiss();
            }
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows the required-field error and leaves the dialog open.
                if(input.getText().toString().equals(""))
                    inputLayout.setError(parent.getString(R.string.required_field));
                else {
                    // The typed entry gets a null id, unlike the -1 of the synthetic items.
                    EquipmentConfigurationResponseModel.ConfInfo confInfo = new EquipmentConfigurationResponseModel.ConfInfo(null, input.getText().toString());
                    updateSpinner(spinner, adapter, confInfo, spinnerList, configurationsList);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Selects the configured entry that matches data. When data is a non-empty name absent from
     * the configuration, it is added as a custom entry instead, so a saved custom brand still
     * shows after loading.
     */
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter adapter,
                                List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList,
                                List<EquipmentConfigurationResponseModel.ConfInfo> configurationsList) {
        // The shift skips the placeholder at index 0 and any custom entry after it. Example:
        // configuration [A, B] with data "B" gives position 1, so the spinner selects 2, or 3
        // after a custom entry.
        Integer position = GenericUtils.getSpinnerPositionByString(configurationsList, data);
        if (position != null) {
            spinner.setSelection(position + spinnerList.size() - configurationsList.size() - 1);
        } else if (data != null && !data.equals("")) {
            EquipmentConfigurationResponseModel.ConfInfo confInfo = new EquipmentConfigurationResponseModel.ConfInfo(null, data);
            updateSpinner(spinner, adapter, confInfo, spinnerList, configurationsList);
        }
    }

    /**
     * Rebuilds the list with exactly one custom entry at index 1, dropping any earlier custom
     * entry. Example: brand configuration [A, B] and typed X give [placeholder, X, A, B, other],
     * and X is selected at position 1.
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter,
                               EquipmentConfigurationResponseModel.ConfInfo item,
                               List<EquipmentConfigurationResponseModel.ConfInfo> spinnerList,
                               List<EquipmentConfigurationResponseModel.ConfInfo> configurationsList) {
        spinnerList.clear();
        // The tag set in setupSpinners marks the lens spinner, so it keeps addLensItem as its
        // placeholder.
        if (spinner.getTag() != null && spinner.getTag().equals("lens")) {
            spinnerList.add(addLensItem);
        } else {
            spinnerList.add(emptyItem);
        }
        spinnerList.add(item);
        spinnerList.addAll(configurationsList);
        spinnerList.add(otherItem);
        // For the lens spinner, moving the selection from the last position to 1 fires
        // onItemSelected at 1, which proposes adding the typed lens.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-runs the change check after each model edit, keeping the confirm button in step with the
     * text.
     */
    private void setupEditText() {
        modelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) { checkForEquipmentsChanges(); }
        });
    }

    /**
     * Fills both spinners from equipmentConfiguration and installs their listeners. Picking the
     * last entry opens the free-text dialog; any other pick is remembered as the position to
     * restore. A lens pick other than the placeholder proposes adding that lens; a brand pick
     * updates the label, the change check and the brand error.
     */
    private void setupSpinners() {

        lensSpinner.setTag("lens");
        lens.clear();
        lens.add(addLensItem);
        lens.addAll(equipmentConfiguration.getLens());
        lens.add(otherItem);
        lens_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lensSpinner.setAdapter(lens_adapter);
        lens_adapter.notifyDataSetChanged();
        // Recorded before the listener is attached, so cancelling the first dialog restores the
        // initial position.
        lensIndex = lensSpinner.getSelectedItemPosition();
        lensSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // length is the index of otherItem; when it is 0 the list holds only one item and
                // no dialog opens.
                int length = lens.size() - 1;
                if (length != 0 && parent.getSelectedItemPosition() == length) {
                    createCustomDialog(lensSpinner, lens_adapter, GlassesDetailFragment.this.parent.getString(R.string.lens), lensIndex, lens, equipmentConfiguration.getLens());
                } else {
                    lensIndex = lensSpinner.getSelectedItemPosition();
                    // Position 0 is addLensItem and adds nothing. addLens resets the spinner to 0
                    // afterwards, so picking the same lens again fires once more.
                    if(position != 0){
                        Lens lens = new Lens();
                        lens.setCustom_lens_name(lensSpinner.getSelectedItem().toString());
                        // New lenses go in at index 0, the top of the list.
                        addLens(lens, 0);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int length = lens.size() - 1;
                if (length != 0 && parent.getSelectedItemPosition() == length) {
                    createCustomDialog(lensSpinner, lens_adapter, GlassesDetailFragment.this.parent.getString(R.string.lens), lensIndex, lens, equipmentConfiguration.getLens());
                } else {
                    lensIndex = lensSpinner.getSelectedItemPosition();
                }
            }
        });

        brands.clear();
        brands.add(emptyItem);
        brands.addAll(equipmentConfiguration.getBrands());
        // Skips a second other entry when the configured brands already hold an item equal to
        // otherItem.
        if(!brands.contains(otherItem))
            brands.add(otherItem);
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);
        brand_adapter.notifyDataSetChanged();
        brandIndex = brandSpinner.getSelectedItemPosition();
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);
                int length = brands.size() - 1;
                if (length != 0 && parent.getSelectedItemPosition() == length) {
                    createCustomDialog(brandSpinner, brand_adapter, GlassesDetailFragment.this.parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }
                // updateTmpEquipment reads the selected brand, so each selection re-runs the
                // change check and refreshes the brand error label.
                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int length = brands.size() - 1;
                if (length != 0 && parent.getSelectedItemPosition() == length) {
                    createCustomDialog(brandSpinner, brand_adapter, GlassesDetailFragment.this.parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }
                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });
    }

    /**
     * Shows emptyView in place of the list when lens_list has no items; it runs after each
     * insertion and after loading.
     */
    public void checkForEmptyLens() {
        if(lens_list.size() == 0){
            lensRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            lensRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before inserting lens at defaultIndex. On confirm, a lens already in
     * lens_list (by Lens.equals) or an eleventh lens is refused with a snackbar, and the first
     * lens added to an empty list becomes the default. Cancel, a duplicate and a successful insert
     * reset the lens spinner to its placeholder; the limit case returns before that reset.
     */
    private void addLens(final Lens lens, final int defaultIndex){

        MessageUtils.createCompleteDialog(parent, getString(R.string.add_lens), getString(R.string.dialog_add_lens),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!lens_list.contains(lens)){
                            // Example: with 10 lenses present, the next one is refused and the
                            // list stays at 10.
                            if (lens_list.size() >= 10) {
                                dialog.dismiss();
                                MessageUtils.showSnackBar(parent, coordinatorLayout,
                                        getString(R.string.error_max_10_lens), Snackbar.LENGTH_SHORT);
                                return;
                            }
                            if(lens_list.size() == 0) lens.setDefault(true);
                            lens_list.add(defaultIndex, lens);
                            // notifyItemInserted plus the scroll bring the new top row into view
                            // without rebinding the whole list.
                            lensAdapter.notifyItemInserted(defaultIndex);
                            lensRecyclerView.scrollToPosition(defaultIndex);
                            checkForEquipmentsChanges();
                            checkForEmptyLens();
                        }
                        else MessageUtils.showSnackBar(parent, coordinatorLayout,
                                getString(R.string.error_lens_just_added), Snackbar.LENGTH_SHORT);
                        lensSpinner.setSelection(0);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        lensSpinner.setSelection(0);
                    }
                }).show();
    }

    /**
     * Starts the refresh indicator; the shared callback field stops it and fills the views.
     */
    private void getEquipmentDetail(Long glasses_id){
        setRefreshing(true);
        berettaAPI.getEquipmentDetail(glasses_id, EquipmentType.GLASSES, callback);
    }

    /**
     * Installed only in edit mode. A pull re-fetches the record, and setupViews then resets both
     * Glasses and the inputs from the server copy, replacing unsaved edits.
     */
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

    /**
     * Handles the detail fetch for both the first load and swipe refresh. Every path stops the
     * refresh indicator. A non-null response is cast to Glasses and shown, an auth error requests
     * logout, and server or network errors show a snackbar while the fragment is attached.
     */
    private BerettaAPI.ResponseCallback<ShootingEquipment> callback = new BerettaAPI.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment response) {
            setRefreshing(false);
            if(response != null)
                setupViews((Glasses)response);
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            if (parent != null) Session.getInstance(parent).requestLogout(parent);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded())
                MessageUtils.showSnackBar(parent, coordinatorLayout,
                        getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            if (parent != null && isAdded())
                MessageUtils.showSnackBar(parent, coordinatorLayout,
                        getString(R.string.error_internet), Snackbar.LENGTH_LONG);
        }
    };

    /**
     * Posts the indicator change to the UI thread, since network callbacks may arrive on another
     * thread, and skips it once the fragment is no longer added.
     */
    private void setRefreshing(final boolean refreshing) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
    }

    /**
     * Makes the given record the baseline and a copy of it the editable tmpEquipment, then fills
     * the model field, the brand spinner and the lens list from it.
     */
    private void setupViews(final Glasses equipment) {
        if (parent != null && equipment != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentEquipment = equipment;
                    tmpEquipment = new Glasses(currentEquipment);
                    modelEditText.setText(equipment.getModel());
                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    // With null data, no custom lens entry is added here.
                    setSpinnerData(lensSpinner, null, lens_adapter, GlassesDetailFragment.this.lens, equipmentConfiguration.getLens());
                    setRecyclerViewData(equipment.getEquipmentCustomLens());
                }
            });
        }
    }

    /**
     * Hands the loaded lenses to the adapter and updates the empty view, on the UI thread.
     */
    private void setRecyclerViewData(final List<Lens> equipments) {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lensAdapter.updateData(equipments);
                checkForEmptyLens();
            }
        });
    }

    /**
     * Checks both fields without stopping at the first failure, so both errors can show at once;
     * empty model text sets the required-field error.
     */
    private boolean validateRequiredField() {
        boolean valid = true;
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel))
            valid = false;
        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            valid = false;
        }
        return valid;
    }

    /**
     * Shakes the container of each field that is still empty, using the same checks as
     * validateRequiredField.
     */
    private void shakeInvalidField() {
        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel))
            AnimationUtils.shakeView(marcaLayout);
        if (modelEditText.getText().toString().equals(""))
            AnimationUtils.shakeView(modelInputLayout);
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener. parent stays null unless
     * the host is an EquipmentDetailActivity, and many calls below check parent for null before
     * touching the UI.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * Older overload that applies the same listener check.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the listener; parent is kept.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Copies the inputs into tmpEquipment, but only once both Glasses exist. Position 0 of the
     * brand spinner gives an empty brand name. A name found among the configured brands is stored
     * as a brand id with its name and no custom brand; any other name, typed ones included, is
     * stored as a custom brand with no id.
     */
    private void updateTmpEquipment(){

        if(tmpEquipment != null && currentEquipment != null){
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.GLASSES.getName());
            // The lens list is set from lens_list on every call, so the copy reflects lenses added
            // since the last update.
            tmpEquipment.setEquipmentCustomLens(lens_list);

            String brand = "";
            if (brandSpinner.getSelectedItemPosition() != 0) {
                brand = brandSpinner.getSelectedItem().toString();
            }

            Long brand_id;
            if ((brand_id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), brand)) != null){
                LogUtils.LOGD("xlogger","brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(brand_id);
                tmpEquipment.setEquipment_brand(brand);
            }
            else {
                tmpEquipment.setCustom_brand(brand);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LogUtils.LOGD("xlogger","brand NOT list");
            }
        }
    }

    /**
     * After a successful create, leaves add mode so later saves take the edit path. It reports a
     * result to the activity, stores the saved copy as the baseline and hides the button.
     */
    private void finalizeAdd(final Glasses equipment) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAddingEquipment = false;
                    parent.setActivityResult();
                    currentEquipment = equipment;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.equipment_created), Snackbar.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * After a successful edit, clears lensEdited and makes the saved copy the new baseline, so the
     * change check keeps the button hidden until the next change.
     */
    private void finalizeEdit(final Glasses equipment) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lensEdited = false;
                    currentEquipment = equipment;
                    confirmButton.hide();
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.equipment_edited), Snackbar.LENGTH_LONG);
                    parent.setActivityResult();
                }
            });
        }
    }

    /**
     * Shows the progress dialog and posts the record. On success it copies the returned id into
     * tmpEquipment, then calls finalizeAdd and refreshes the cache.
     */
    private void addEquipment(final Glasses equipment) {
        enableProgressDialog(true);

        berettaAPI.addEquipmentByType(equipment, EquipmentType.GLASSES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                // Both callers pass tmpEquipment, so the copy made on the next line carries the
                // new id.
                tmpEquipment.setId(response.getId());
                finalizeAdd(new Glasses(equipment));
                updateEquipmentByType(EquipmentType.GLASSES);
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null) Session.getInstance(parent).requestLogout(parent);
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }

        });
    }

    /**
     * Follows the same flow as addEquipment, but against the edit endpoint, and ends in
     * finalizeEdit.
     */
    private void editEquipment(final Glasses equipment) {
        enableProgressDialog(true);

        berettaAPI.editEquipmentByType(equipment, EquipmentType.GLASSES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                tmpEquipment.setId(response.getId());
                finalizeEdit(new Glasses(equipment));
                updateEquipmentByType(EquipmentType.GLASSES);
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null) Session.getInstance(parent).requestLogout(parent);
            }

            @Override
            public void onError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                enableProgressDialog(false);
                if (parent != null && isAdded())
                    MessageUtils.showSnackBar(parent, coordinatorLayout,
                            getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }

        });
    }

    /**
     * Fetches one glasses record and stores its lens list in RuntimeStorageManager under its id.
     * Every failure is ignored, leaving the cache as it was.
     */
    private void getLensConfiguration(final Long equipId){
        LogUtils.LOGD("LENS", "GETTING LENS CONF");
        BerettaAPI.getInstance(parent).getEquipmentDetail(equipId, EquipmentType.GLASSES, new BerettaAPI.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                runtimeStorageManager.addLens(equipId, ((Glasses) response).getEquipmentCustomLens());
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
     * Replaces the cached list for equipmentType with the server list, then fetches lenses for
     * each cached glasses item, one request per item. Failures are ignored.
     */
    private void updateEquipmentByType(final EquipmentType equipmentType) {
        BerettaAPI.getInstance(parent).getEquipmentsByType(equipmentType, new BerettaAPI.ResponseCallback<List<ShootingEquipment>>() {

            @Override
            public void onResponse(Call call, List<ShootingEquipment> response) {
                runtimeStorageManager.addEquipments(equipmentType, new LinkedList<>(response));
                // Iterates the glasses cache whatever equipmentType is; both callers pass GLASSES.
                for(ShootingEquipment equip : runtimeStorageManager.getEquipment(EquipmentType.GLASSES))
                    getLensConfiguration(equip.getId());
            }
            @Override
            public void onError(Call call) {

            }

            @Override
            public void onNetworkError(Call call) {

            }

            @Override
            public void onAuthError(Call call) {

            }
        });
    }

    /**
     * Shows or dismisses the shared ProgressDialog on the UI thread while the fragment is added.
     */
    private void enableProgressDialog(final boolean enable) {
        if (parent != null && isAdded())
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable)
                        progressDialog.show();
                    else
                        progressDialog.dismiss();
                }
            });
    }

    /**
     * Refreshes tmpEquipment first, so the comparison reflects the current inputs. Add mode always
     * needs saving; edit mode needs it when the copy differs or lensEdited is set.
     */
    private boolean needToSave(){
        updateTmpEquipment();
        if(isAddingEquipment) return true;
        else if(currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) return true;
        else if(lensEdited) return true;
        else return false;
    }

    /**
     * Save runs the same validation as the confirm button, shaking empty fields and sending
     * nothing when validation fails; otherwise it calls addEquipment or editEquipment with the
     * given record. Discard asks the activity to go back.
     */
    public void showSaveDataAlert(final boolean addEquipment, final Glasses equipment){
        MessageUtils.createSaveToExitDialog(parent,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!validateRequiredField()) {
                            shakeInvalidField();
                            return;
                        }
                        if(addEquipment)
                            addEquipment(equipment);
                        else
                            editEquipment(equipment);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        parent.goBack();
                    }
                }).show();
    }

    /**
     * Returns true after showing the save prompt, and false when nothing needs saving.
     */
    @Override
    public boolean onBackPressed(){
        if(needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        else return false;
    }

    /**
     * Acts in edit mode only: refreshes tmpEquipment, shows the confirm button when the copy
     * differs from currentEquipment or lensEdited is set, and hides it otherwise. In add mode the
     * button is left untouched.
     */
    public void checkForEquipmentsChanges(){
        if(!isAddingEquipment) {
            updateTmpEquipment();
            if ((currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)) || lensEdited)
                confirmButton.show();
            else
                confirmButton.hide();
        }
    }
}
