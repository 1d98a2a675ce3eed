/*
 * Shows a form for one headphone record, either a new one or an existing one fetched by id, with a
 * model text field and four spinners (brand, type, technology, connectivity) filled from the EAR
 * equipment configuration held by RuntimeStorageManager. Each spinner list is a placeholder, then
 * the configuration entries, then a shared "other" entry that opens a dialog for a custom value.
 * On each edit, tmpEquipment is rebuilt from the widgets and compared with currentEquipment, the
 * last loaded or saved state. That comparison decides whether the confirm button shows and whether
 * back asks to save. Saves go through EquipmentRepo, and network callbacks reach the UI through
 * the host activity's runOnUiThread.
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
import eu.jalvirix.hiengage.beretta.model.data.HeadPhone;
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

/**
 * Implements Backable so EquipmentDetailActivity can route back presses to onBackPressed below,
 * which may intercept them to offer saving.
 */
public class HeadPhoneDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    public static final String NAME = "HeadPhoneDetailFragment";
    /**
     * Argument keys: param1 carries the title, param2 the adding flag and param3 the equipment id
     * used to fetch an existing record.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    CoordinatorLayout coordinatorLayout;

    TextInputLayout modelInputLayout;

    FloatingActionButton confirmButton;

    EditText modelEditText;

    Spinner connSpinner;

    Spinner tecSpinner;

    Spinner typeSpinner;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Host activity, set in onAttach only when the host is an EquipmentDetailActivity; the network
     * callbacks check it, together with isAdded, before touching the UI.
     */
    private EquipmentDetailActivity parent;

    /**
     * True for a new record until the first successful add; it selects add or edit on save, stops
     * checkForEquipmentsChanges from hiding the confirm button and makes back always offer saving.
     */
    private boolean isAddingEquipment = false;

    private String title;

    private OnFragmentInteractionListener mListener;

    private RuntimeStorageManager runtimeStorageManager;

    EquipmentRepo equipmentRepository;

    /**
     * Baseline the form is compared against: the fetched record, the empty record in add mode, or
     * the copy stored after a successful save.
     */
    private HeadPhone currentEquipment;

    /**
     * Working copy rebuilt from the widgets by updateTmpEquipment; it is what gets sent to the
     * server and compared with currentEquipment.
     */
    private HeadPhone tmpEquipment;

    /**
     * The same object ends all four spinner lists, so its position is always the list size minus
     * one; choosing it opens the custom-value dialog.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;

    /**
     * Placeholders occupy position 0 of their list, which updateTmpEquipment reads as "nothing
     * chosen"; each is also stored as its spinner's tag so updateSpinner can put it back first
     * when rebuilding.
     */
    private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo connEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo techEmptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo typeEmptyItem;

    /**
     * Last position chosen in each spinner other than "other"; createCustomDialog restores it when
     * the dialog is cancelled.
     */
    private int brandIndex;
    private int connIndex;
    private int techIndex;
    private int typeIndex;

    //List of connectivities
    private List<EquipmentConfigurationResponseModel.ConfInfo> connectivities = new ArrayList<>();
    //List of types
    private List<EquipmentConfigurationResponseModel.ConfInfo> types = new ArrayList<>();
    //List of technologies
    private List<EquipmentConfigurationResponseModel.ConfInfo> technologies = new ArrayList<>();
    //List of brands
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();

    /**
     * Each adapter wraps one of the lists above directly, so the lists are always changed in place
     * and followed by notifyDataSetChanged rather than replaced.
     */
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> conn_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> tech_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> type_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;

    private Long equipment_id;

    private BerettaApi berettaApi;

    TextView tecLabel;
    TextView marcaLabel;
    TextView brandErrorLabel;
    TextView connLabel;
    TextView typeLabel;
    RelativeLayout marcaLayout;

    Spinner brandSpinner;

    private ProgressDialog progressDialog;

    /**
     * Snapshot read once in onCreate; it supplies the spinner entries and the catalogue used to
     * map a selected name back to an id.
     */
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

    public HeadPhoneDetailFragment() {
    }

    /**
     * putLong takes a primitive, so a null param3 throws NullPointerException on unboxing; the id
     * is only read on the edit path, so any value works when adding.
     */
    public static HeadPhoneDetailFragment newInstance(String param1, boolean param2, Long param3) {
        HeadPhoneDetailFragment fragment = new HeadPhoneDetailFragment();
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
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
            equipment_id = getArguments().getLong(ARG_PARAM3);
        }

        // Uses parent, which onAttach has already set because attach always precedes onCreate in
        // the fragment lifecycle.
        berettaApi = BerettaApi.getInstance(parent);
        equipmentRepository = EquipmentRepo.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.EAR);
        // Created here but given its message and indeterminate style in onCreateView.
        progressDialog = new ProgressDialog(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_headphone_detail, container, false);

        // Views must be looked up before listeners, adapters and spinner setup use them.
        findViewsByIds(view);

        setViewsListeners(view);

        // The lists are still empty here; setupSpinners fills them and notifies these adapters.
        conn_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, connectivities);
        tech_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, technologies);
        type_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, types);
        brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);


        // These items must exist before setupSpinners, which inserts them; the -1 id marks entries
        // that do not come from the configuration, the same as custom values from the dialog.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.other_hint));
        brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.brand));
        connEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.connectivity));
        techEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.tecnology));
        typeEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, getString(R.string.headphone_type));


        setupEditText();
        setupSpinners();

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // Edit path: the confirm button stays hidden until checkForEquipmentsChanges finds a
        // difference, and pull-to-refresh re-fetches the record.
        if (!isAddingEquipment) {

            confirmButton.hide();

            setupSwipeRefresh();

            getEquipmentDetail(equipment_id);

        } else {
            // Add path: no refresh, an empty record becomes the baseline, and
            // validateRequiredField flags the required fields at once.
            swipeRefreshLayout.setEnabled(false);

            currentEquipment = new HeadPhone();

            setupViews(currentEquipment);

            validateRequiredField();
        }

        return view;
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
     * The model field gets this watcher and, in setupEditText, a second one; both run on every
     * change, this one first because it is added first.
     */
    private void setViewsListeners(View view) {
        view.findViewById(R.id.fab).setOnClickListener(
                (v) -> onClickConfirm());

        EditText editText = (EditText) view.findViewById(R.id.modelEditText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onModelChanged();
            }
        });
    }

    /**
     * Invalid input only shakes the offending fields and sends nothing. When adding, the form is
     * always sent; when editing, it is sent only if the rebuilt tmpEquipment differs from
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
            // Both stay null on the edit path until the detail fetch reaches setupViews, so
            // nothing can be sent before the record has loaded.
            if (currentEquipment != null && tmpEquipment != null) {

                updateTmpEquipment();

                if (!currentEquipment.equals(tmpEquipment)) {
                    LogUtils.LOGD("HEADPHONE", "EDITED");

                    editEquipment(tmpEquipment);
                } else {
                    LogUtils.LOGD("HEADPHONE", "NOT EDITED");
                }
            }
        }
    }

    /**
     * Clears the model error on any change but re-validates only while the field has focus.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus())
            validateRequiredField();
    }

    private void findViewsByIds(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        modelInputLayout = view.findViewById(R.id.modelInputEditText);
        confirmButton = view.findViewById(R.id.fab);
        modelEditText = view.findViewById(R.id.modelEditText);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);

        typeSpinner = view.findViewById(R.id.typeSpinner);
        tecSpinner = view.findViewById(R.id.tecSpinner);
        connSpinner = view.findViewById(R.id.connSpinner);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        brandErrorLabel = view.findViewById(R.id.brandErrorLabel);
        marcaLabel = view.findViewById(R.id.marcaLabel);
        typeLabel = view.findViewById(R.id.typeLabel);
        tecLabel = view.findViewById(R.id.tecLabel);
        connLabel = view.findViewById(R.id.connLabel);
        marcaLayout = view.findViewById(R.id.marcaLayout);
    }

    //Set up the editText's view and set the onTextChangedListener
    private void setupEditText() {
        // This watcher drives the confirm button's visibility; in add mode it has no effect
        // because checkForEquipmentsChanges returns early.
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

    //Set up the spinners' views and set the onItemSelectedListeners
    private void setupSpinners() {
        // Example: configuration types [A, B] give the list [placeholder, A, B, other], so "other"
        // sits at position 3 and the placeholder at 0.
        types.clear();
        types.add(typeEmptyItem);
        types.addAll(equipmentConfiguration.getEar_phones_types());
        types.add(otherItem);

        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(type_adapter);

        type_adapter.notifyDataSetChanged();

        // Right after setAdapter the spinner is on its first entry, so the index starts at 0, the
        // placeholder.
        typeIndex = typeSpinner.getSelectedItemPosition();

        // Kept as the tag so updateSpinner can re-insert the placeholder first when the list is
        // rebuilt with a custom entry.
        typeSpinner.setTag(typeEmptyItem);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                GenericUtils.updateSpinnerLabel(typeLabel, position, true);

                // Selecting the last entry ("other") opens the dialog with the previous index, so
                // a cancel can restore it; any other selection becomes the new remembered index.
                if (types.size() - 1 != 0 && adapterView.getSelectedItemPosition() == types.size() - 1) {
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.headphone_type), typeIndex, types, equipmentConfiguration.getEar_phones_types());
                } else {
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                // Every selection reruns the change check, including the ones triggered by
                // setupViews and updateSpinner.
                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (types.size() - 1 != 0 && adapterView.getSelectedItemPosition() == types.size() - 1) {
                    createCustomDialog(typeSpinner, type_adapter, parent.getString(R.string.headphone_type), typeIndex, types, equipmentConfiguration.getEar_phones_types());
                } else {
                    typeIndex = typeSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

        // Technology follows the same pattern as type: placeholder, configuration entries,
        // "other", and a listener that opens the dialog for "other".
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                GenericUtils.updateSpinnerLabel(tecLabel, position, true);

                if (technologies.size() - 1 != 0 && adapterView.getSelectedItemPosition() == technologies.size() - 1) {
                    createCustomDialog(tecSpinner, tech_adapter, parent.getString(R.string.tecnology), techIndex, technologies, equipmentConfiguration.getEar_phones_techs());
                } else {
                    techIndex = tecSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (technologies.size() - 1 != 0 && adapterView.getSelectedItemPosition() == technologies.size() - 1) {
                    createCustomDialog(tecSpinner, tech_adapter, parent.getString(R.string.tecnology), techIndex, technologies, equipmentConfiguration.getEar_phones_techs());
                } else {
                    techIndex = tecSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });

        // Connectivity follows the same pattern with its own list, adapter and remembered index.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                GenericUtils.updateSpinnerLabel(connLabel, position, true);

                if (connectivities.size() - 1 != 0 && adapterView.getSelectedItemPosition() == connectivities.size() - 1) {
                    createCustomDialog(connSpinner, conn_adapter, parent.getString(R.string.connectivity), connIndex, connectivities, equipmentConfiguration.getEar_phones_connectivities());
                } else {
                    connIndex = connSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (connectivities.size() - 1 != 0 && adapterView.getSelectedItemPosition() == connectivities.size() - 1) {
                    createCustomDialog(connSpinner, conn_adapter, parent.getString(R.string.connectivity), connIndex, connectivities, equipmentConfiguration.getEar_phones_connectivities());
                } else {
                    connIndex = connSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
            }
        });


        // Brand follows the same pattern, but it is a required field, so its listener also
        // refreshes the brand error label.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                GenericUtils.updateSpinnerLabel(marcaLabel, position, true);

                if (brands.size() - 1 != 0 && adapterView.getSelectedItemPosition() == brands.size() - 1) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                // Refreshes the brand error label on every selection, since brand is one of the
                // two required fields.
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (brands.size() - 1 != 0 && adapterView.getSelectedItemPosition() == brands.size() - 1) {
                    createCustomDialog(brandSpinner, brand_adapter, parent.getString(R.string.brand), brandIndex, brands, equipmentConfiguration.getBrands());
                } else {
                    brandIndex = brandSpinner.getSelectedItemPosition();
                }

                checkForEquipmentsChanges();
                GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);
            }
        });
    }

    //Show a dialog asking for a custom value; on confirm the value is added to the spinner, on cancel the previous selection is restored
    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String hint, int currentIndex, List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> conf) {
        // currentIndex is captured when the dialog opens, so cancelling returns to the selection
        // held before "other" was chosen.
        final TextInputLayout textLayout;
        final EditText editText;

        final View layout = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);

        editText = layout.findViewById(R.id.textEditText);
        textLayout = layout.findViewById(R.id.textLayout);

        textLayout.setHint(hint);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, layout, "OK", "");
        // Not cancelable, so only the two buttons can close it; a back press or outside touch
        // would otherwise leave the spinner sitting on "other".
        alertDialog.setCancelable(false);
        // AlertDialog creates its buttons on show, so getButton is called afterwards. Replacing
        // the click listeners this way also stops the automatic dismissal, which lets OK keep the
        // dialog open on empty input.
        alertDialog.show();

        //Catch the click on the negative button and set the previous selected value on the spinner
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselecting the remembered position fires the spinner listener, which records
                // the same index again.
                spinner.setSelection(currentIndex);
                alertDialog.dismiss();
            }
        });

        //Positive button: require a value, then add it to the spinner
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows the required-field error; the dialog stays open until a
                // value is entered or the user cancels.
                if (editText.getText().toString().equals(""))
                    textLayout.setError(parent.getString(R.string.required_field));
                else {
                    // The custom value gets id -1 like the placeholders; updateTmpEquipment later
                    // maps it by name, not by this id.
                    EquipmentConfigurationResponseModel.ConfInfo item = new EquipmentConfigurationResponseModel.ConfInfo((long) -1, editText.getText().toString());

                    updateSpinner(spinner, adapter, item, list, conf);

                    alertDialog.dismiss();
                }
            }
        });
    }
    //Rebuild the spinner list with the custom item in first position, select it and notify the adapter
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, EquipmentConfigurationResponseModel.ConfInfo item, List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> conf) {
        // The list is rebuilt from the configuration, so an earlier custom entry is dropped and at
        // most one custom entry exists. Example: [placeholder, A, B, other] plus "X" becomes
        // [placeholder, X, A, B, other] with X selected.
        list.clear();
        list.add((EquipmentConfigurationResponseModel.ConfInfo) spinner.getTag());
        list.add(item);
        list.addAll(conf);
        list.add(otherItem);
        // Moving the selection from "other" to 1 fires the spinner listener, which stores 1 as the
        // remembered index because 1 is not the last position.
        spinner.setSelection(1);

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the refresh indicator and hands the shared callback to the repository; a successful
     * response reaches setupViews.
     */
    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        equipmentRepository.getEquipmentDetail(id, EquipmentType.EAR, callback);
    }

    /**
     * Only set on the edit path; pulling re-fetches the same equipment_id through the shared
     * callback.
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
     * Routed through runOnUiThread so it can be called from the network callbacks; it is skipped
     * once the fragment is no longer added.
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

    //Set up the view depending on the received data regarding to the equipment
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> confList, List<EquipmentConfigurationResponseModel.ConfInfo> list) {

        // The returned index is shifted below because it is counted in the configuration list,
        // which lacks the entries ahead of it in the spinner (the placeholder and any custom
        // entry); the shift is the spinner list's size minus the configuration entries and "other".
        Integer idx = GenericUtils.getSpinnerPositionByString(list, data);
        // Example: configuration [A, B, C] and spinner list [placeholder, A, B, C, other]; "B" is
        // found at 1, and 1 + 5 - 3 - 1 selects position 2. With a custom entry the list has six
        // items and "B" lands at 3.
        if (idx != null) {
            spinner.setSelection(idx + confList.size() - list.size() - 1);
        } else {
            // A value missing from the configuration is inserted as the custom entry and selected;
            // null or empty data leaves the spinner on its placeholder.
            if (data != null && !data.equals("")) {
                // Here confList is the spinner's own list and list the configuration, which
                // matches updateSpinner's (list, conf) parameter order.
                updateSpinner(spinner, adapter, new EquipmentConfigurationResponseModel.ConfInfo((long) -1, data), confList, list);
            }
        }
    }

    /**
     * Baseline and working copy are set before the widgets are filled, so the change checks fired
     * by setText and setSelection compare against the new record.
     */
    private void setupViews(HeadPhone equipment) {
        currentEquipment = equipment;
        tmpEquipment = new HeadPhone(currentEquipment);

        // A null record leaves the widgets as they are, though currentEquipment and tmpEquipment
        // have already been replaced.
        if (parent != null && equipment != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting the text fires both model watchers, so the change check runs before
                    // the spinners below have been set.
                    modelEditText.setText(equipment.getModel());
                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    setSpinnerData(typeSpinner, equipment.getEarPhoneType(), type_adapter, types, equipmentConfiguration.getEar_phones_types());
                    setSpinnerData(tecSpinner, equipment.getEarPhoneTech(), tech_adapter, technologies, equipmentConfiguration.getEar_phones_techs());
                    setSpinnerData(connSpinner, equipment.getEarPhoneConnectivity(), conn_adapter, connectivities, equipmentConfiguration.getEar_phones_connectivities());
                }
            });
        }
    }

    //Check that the only required fields are not empty and set the error messages
    private boolean validateRequiredField() {
        boolean isValid = true;

        // Both checks always run, so brand and model errors can show at the same time; either one
        // alone makes the result false.
        isValid = !GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);

        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Shakes each empty required field, so a user who left both empty sees both move.
     */
    private void shakeInvalidField() {

        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel))
            AnimationUtils.shakeView(marcaLayout);

        if (modelEditText.getText().toString().equals(""))
            AnimationUtils.shakeView(modelInputLayout);
    }

    /**
     * AndroidX Fragment's onAttach(Context) forwards to onAttach(Activity) when the host is an
     * activity, so the listener check below also runs through that overload. A host that does not
     * implement OnFragmentInteractionListener fails with RuntimeException.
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

        // Any other host leaves parent null, and the guarded UI updates are then skipped.
        if (context instanceof EquipmentDetailActivity) {
            parent = (EquipmentDetailActivity) context;
        }
    }

    /**
     * Deprecated overload, reached through super.onAttach(context) above; it repeats the listener
     * check.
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
     * Only mListener is cleared; parent stays set, so late callbacks depend on the isAdded checks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    //Update the HeadPhone object with the data selected by the user. If the spinner data is one of the list elements the Id is set
    //if not the CustomName is set
    private void updateTmpEquipment() {
        // On the edit path both are null until the first load reaches setupViews, so calls before
        // then change nothing.
        if (tmpEquipment != null && currentEquipment != null) {
            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.EAR.getName());
            Long id;
            String name = "";
            // Position 0 is the placeholder, whose text must not be saved as a brand, so the name
            // stays empty.
            if (brandSpinner.getSelectedItemPosition() != 0) {
                name = brandSpinner.getSelectedItem().toString();
            }
            // Returns the matching entry's id or null; the lookup is by name, so a custom value
            // spelled like a catalogue entry is stored with that entry's id.
            id = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), name);
            if (id != null) {
                LogUtils.LOGD("xlogger", "brand in list");
                tmpEquipment.setCustom_brand(null);
                tmpEquipment.setBrand_id(id);
                tmpEquipment.setEquipment_brand(name);
            } else {
                // Also reached when nothing was chosen, leaving an empty custom brand.
                tmpEquipment.setCustom_brand(name);
                tmpEquipment.setEquipment_brand(null);
                tmpEquipment.setBrand_id(null);
                LogUtils.LOGD("xlogger", "brand NOT list");
            }

            // The else branch matters here: without it name would still hold the brand chosen
            // above.
            if (typeSpinner.getSelectedItemPosition() != 0) {
                name = typeSpinner.getSelectedItem().toString();
            } else {
                name = "";
            }
            id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_types(), name);
            if (id != null) {
                LogUtils.LOGD("xlogger", "model in list");
                tmpEquipment.setCustom_ear_phones_type(null);
                tmpEquipment.setEar_phones_type_id(id);
                tmpEquipment.setEquipment_ear_phones_type(name);
            } else {
                tmpEquipment.setCustom_ear_phones_type(name);
                tmpEquipment.setEquipment_ear_phones_type(null);
                tmpEquipment.setEar_phones_type_id(null);
                LogUtils.LOGD("xlogger", "model NOT list");
            }

            // Same mapping for technology, again resetting name when the placeholder is selected.
            if (tecSpinner.getSelectedItemPosition() != 0) {
                name = tecSpinner.getSelectedItem().toString();
            } else {
                name = "";
            }
            id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_techs(), name);
            if (id != null) {
                LogUtils.LOGD("xlogger", "caliber in list");
                tmpEquipment.setCustom_ear_phones_tech(null);
                tmpEquipment.setEar_phones_tech_id(id);
                tmpEquipment.setEquipment_ear_phones_tech(name);
            } else {
                tmpEquipment.setCustom_ear_phones_tech(name);
                tmpEquipment.setEar_phones_tech_id(null);
                tmpEquipment.setEquipment_ear_phones_tech(null);
                LogUtils.LOGD("xlogger", "caliber NOT list");
            }

            // Same mapping for connectivity, the last of the four fields.
            if (connSpinner.getSelectedItemPosition() != 0) {
                name = connSpinner.getSelectedItem().toString();
            } else {
                name = "";
            }
            id = runtimeStorageManager.contains(equipmentConfiguration.getEar_phones_connectivities(), name);
            if (id != null) {
                LogUtils.LOGD("xlogger", "caliber in list");
                tmpEquipment.setCustom_ear_phones_connectivity(null);
                tmpEquipment.setEar_phones_connectivity_id(id);
                tmpEquipment.setEquipment_ear_phones_connectivity(name);
            } else {
                tmpEquipment.setCustom_ear_phones_connectivity(name);
                tmpEquipment.setEquipment_ear_phones_connectivity(null);
                tmpEquipment.setEar_phones_connectivity_id(null);
                LogUtils.LOGD("xlogger", "caliber NOT list");
            }
        }
    }

    /**
     * On the UI thread after a successful add: leaves add mode so later changes go through the
     * edit path, makes the saved copy the baseline, hides the button and sets the activity result.
     */
    private void finalizeAdd(HeadPhone equipment) {
        if (parent != null && isAdded()) {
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
    }

    /**
     * The saved copy becomes the baseline, so checkForEquipmentsChanges finds no difference until
     * the next edit.
     */
    private void finalizeEdit(HeadPhone equipment) {
        if (parent != null && isAdded()) {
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
    }

    /**
     * Shows the progress dialog and dismisses it on each of the four outcomes; only a successful
     * response updates the form state.
     */
    private void addEquipment(HeadPhone equipment) {
        enableProgressDialog(true);
        equipmentRepository.addEquipmentByType(equipment, EquipmentType.EAR, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);

                // The id is stored on tmpEquipment before the copy for finalizeAdd is made; the
                // copy comes from equipment, which is tmpEquipment when called from onClickConfirm
                // or onBackPressed.
                tmpEquipment.setId(response.getId());

                finalizeAdd(new HeadPhone(equipment));
            }

            @Override
            public void onAuthError(Call call) {
                enableProgressDialog(false);
                if (parent != null) {
                    // An auth failure ends the session instead of showing a message; it has no
                    // isAdded check, only a null check on parent.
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
     * Same flow as addEquipment, but it calls the repository's edit method and finishes through
     * finalizeEdit.
     */
    private void editEquipment(HeadPhone equipment) {

        enableProgressDialog(true);

        equipmentRepository.editEquipmentByType(equipment, EquipmentType.EAR, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);

                tmpEquipment.setId(response.getId());

                finalizeEdit(new HeadPhone(equipment));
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
     * Show and dismiss both go through the UI thread, because the callbacks that call this may run
     * elsewhere; nothing happens once the fragment is detached from the UI.
     */
    private void enableProgressDialog(final boolean enable) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        progressDialog.show();
                    } else
                        progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Rebuilds tmpEquipment from the widgets first so the comparison sees the latest input. In add
     * mode it always returns true, even for an untouched form.
     */
    private boolean needToSave() {
        updateTmpEquipment();

        if (isAddingEquipment) {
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
     * The positive choice validates and then adds or edits the given record, staying on the
     * screen. An invalid form only shakes its fields. The negative choice leaves through
     * parent.goBack without saving.
     */
    public void showSaveDataAlert(boolean isAdding, final HeadPhone equipment) {

        SaveToExitDialog saveToExitDialog = new SaveToExitDialog(parent, (dialog, which) -> {

            if (!validateRequiredField()) {
                shakeInvalidField();
            } else {

                if (isAdding) {

                    addEquipment(equipment);

                } else {

                    editEquipment(equipment);

                }
            }
        }, (dialog, which) -> parent.goBack());
        saveToExitDialog.show();

    }


    /**
     * Shared by the first load and pull-to-refresh; each outcome stops the refresh indicator
     * before anything else.
     */
    private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi.ResponseCallback<ShootingEquipment>() {
        @Override
        public void onResponse(Call call, ShootingEquipment response) {
            setRefreshing(false);

            // A null response only stops the indicator and leaves the form unchanged.
            if (response != null) {
                // The cast requires the repository to return a HeadPhone for EquipmentType.EAR;
                // any other type would throw ClassCastException.
                setupViews((HeadPhone) response);
            }
        }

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
     * Returns true only when the save prompt was shown, leaving the back press to the prompt;
     * false lets the normal back handling go ahead.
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
     * Edit mode only: the confirm button is visible exactly while the form differs from the
     * baseline. In add mode the button keeps its state until finalizeAdd hides it.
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
