/*
 * Runs the screen for creating or editing one glasses item: it loads the item or starts from a
 * blank one, shows the model text, a brand spinner, a lens spinner and a list of lenses, and saves
 * through the equipment repository. Two Glasses objects are kept: currentEquipment is the last
 * loaded or saved state, and tmpEquipment is a working copy that updateTmpEquipment refills from
 * the views. Spinner, text and lens changes call checkForEquipmentsChanges, which compares the two
 * to show or hide the confirm button in edit mode. Repository callbacks post UI work through
 * runOnUiThread and check parent and isAdded first. Back navigation goes through needToSave, which
 * asks whether to save before leaving.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Glasses;
import eu.jalvirix.hiengage.beretta.model.data.Lens;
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
import eu.jalvirix.hiengage.beretta.view.adapter.LensAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkCancelDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * Hosted by EquipmentDetailActivity, which receives back presses through the Backable interface
 * and is called for the activity result and for going back.
 */
public class GlassesDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {

    public static final String NAME = GlassesDetailFragment.class.getSimpleName();


    /**
     * Argument keys for the title, the add-or-edit flag and the equipment id, written by
     * newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    CoordinatorLayout coordinatorLayout;

    TextInputLayout modelInputLayout;

    FloatingActionButton confirmButton;

    EditText modelEditText;

    SwipeRefreshLayout swipeRefreshLayout;

    Spinner brandSpinner;

    Spinner lensSpinner;

    TextView brandErrorLabel;

    RecyclerView lensRecyclerView;

    TextView emptyView;

    TextView marcaLabel;

    RelativeLayout marcaLayout;
    private String title;
    private Long equipment_id;
    private boolean isAddingEquipment = false;
    private OnFragmentInteractionListener mListener;
    private BerettaApi berettaApi;
    private EquipmentRepo equipmentRepository;
    private RuntimeStorageManager runtimeStorageManager;
    private EquipmentDetailActivity parent;
    /**
     * Snapshot of the item as last loaded or saved; tmpEquipment is compared against it to detect
     * unsaved edits.
     */
    private Glasses currentEquipment;
    /**
     * Working copy built from currentEquipment in setupViews and overwritten from the views by
     * updateTmpEquipment before each comparison or save.
     */
    private Glasses tmpEquipment;
    private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;
    /**
     * Backing lists of the two spinner adapters; updateSpinner clears and rebuilds them in place
     * so the adapters keep the same list objects.
     */
    private List<EquipmentConfigurationResponseModel.ConfInfo> lens = new ArrayList<>();
    private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> lens_adapter;
    private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
    /**
     * Placeholder entries that all carry id -1: otherItem is the last entry and opens the
     * custom-value dialog, while emptyItem and addLensItem sit at position 0 of the brand and lens
     * spinners.
     */
    private EquipmentConfigurationResponseModel.ConfInfo otherItem;
    private EquipmentConfigurationResponseModel.ConfInfo emptyItem;
    private EquipmentConfigurationResponseModel.ConfInfo addLensItem;
    /**
     * Last position chosen in each spinner other than the "other" entry, restored when the
     * custom-value dialog is cancelled.
     */
    private int brandIndex, lensIndex;

    private ArrayList<Lens> lens_list = new ArrayList<>();

    private LensAdapter lensAdapter;

    /**
     * Set through setLensEdited and cleared after a successful edit; it makes a lens change count
     * as unsaved even when the Glasses comparison finds no difference.
     */
    private boolean lensEdited = false;

    public GlassesDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment GlassesDetailFragment.
     */
    public static GlassesDetailFragment newInstance(String param1, boolean param2, Long param3) {
        GlassesDetailFragment fragment = new GlassesDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        // param3 is unboxed by putLong, so a null id cannot be passed here, even in add mode.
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
        // parent is already set here because onAttach runs before onCreate; it stays null if the
        // host is not an EquipmentDetailActivity.
        berettaApi = BerettaApi.getInstance(parent);
        equipmentRepository = EquipmentRepo.getInstance(parent);
        runtimeStorageManager = RuntimeStorageManager.getInstance();


        // The brand and lens choices offered by the spinners come from this cached configuration,
        // so it must already be stored before the fragment is created.
        equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.GLASSES);
        progressDialog = new ProgressDialog(parent);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_glasses_detail, container, false);
        // Views must be found before the recycler view, adapters and spinners are set up, since
        // each of those steps uses them.
        findViewsByIds(view);
        setViewsListeners(view);
        setupRecyclerView(lens_list);
        // The placeholder items are created before setupSpinners, which inserts them into the lens
        // and brand lists.
        otherItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.other_hint));
        emptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.brand));
        addLensItem = new EquipmentConfigurationResponseModel.ConfInfo(-1l, getString(R.string.add_lens));

        lens_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent
                , R.layout.spinner_item, lens);
        brand_adapter = new SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo>(parent
                , R.layout.spinner_item, brands);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        setupEditText();
        setupSpinners();

        // In edit mode the button stays hidden until checkForEquipmentsChanges sees a change, and
        // the item is fetched from the server. In add mode pull-to-refresh is disabled and a blank
        // Glasses is shown, and validation runs at once so the required-field errors are visible
        // from the start.
        if (!isAddingEquipment) {
            confirmButton.hide();
            setupSwipeRefresh();
            getEquipmentDetail(equipment_id);
        } else {
            swipeRefreshLayout.setEnabled(false);
            this.currentEquipment = new Glasses();
            setupViews(currentEquipment);
            validateRequiredField();
        }
        return view;
    }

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

    private void setViewsListeners(View view) {
        // The model field also has a second watcher, added in setupEditText; this one handles
        // validation and that one handles change detection.
        view.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());

        EditText modelEditText = view.findViewById(R.id.modelEditText);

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
     * Nothing is sent until both required fields pass; failing fields are shaken instead.
     */
    void onClickConfirm() {
        if (!validateRequiredField()) {
            shakeInvalidField();
            return;
        }

        // In add mode the working copy is always sent. In edit mode a request is sent only when
        // the copy differs from the loaded item or a lens was edited; with no change only a log
        // line is written.
        if (isAddingEquipment) {
            updateTmpEquipment();
            addEquipment(tmpEquipment);
        } else {
            // Both objects are null until the first detail response arrives, so confirming before
            // then does nothing.
            if (currentEquipment != null && tmpEquipment != null) {

                updateTmpEquipment();

                if (currentEquipment.equals(tmpEquipment) && !lensEdited) {
                    LogUtils.LOGD("GLASSES", "NOT EDITED");
                } else {
                    LogUtils.LOGD("GLASSES", "EDITED");
                    editEquipment(tmpEquipment);

                }
            }
        }
    }

    /**
     * The error is cleared on every keystroke, but validation runs again only while the field has
     * focus. Text set from code while the field has no focus, as in setupViews, does not bring the
     * required-field errors back.
     */
    void onModelChanged() {
        modelInputLayout.setError(null);
        if (modelEditText.hasFocus()) {
            validateRequiredField();
        }
    }


    /**
     * Marks the lens list as changed and refreshes the confirm button at once.
     */
    public void setLensEdited() {
        this.lensEdited = true;
        checkForEquipmentsChanges();

    }

    /**
     * The adapter gets this fragment and lens_list; checkForEmptyLens and updateTmpEquipment read
     * the same lens_list field.
     */
    private void setupRecyclerView(List<Lens> lens_list) {
        LinearLayoutManager llm = new LinearLayoutManager(parent, LinearLayoutManager.VERTICAL, false);

        lensRecyclerView.setLayoutManager(llm);
        lensAdapter = new LensAdapter(this, lens_list);
        lensRecyclerView.setAdapter(lensAdapter);
        lensRecyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(lensRecyclerView.getContext(),
                llm.getOrientation());

        lensRecyclerView.addItemDecoration(dividerItemDecoration);

    }

    private void createCustomDialog(final Spinner spinner
            , final ArrayAdapter adapter
            , String hint
            , final int currentIndex
            , List<EquipmentConfigurationResponseModel.ConfInfo> default_list
            , List<EquipmentConfigurationResponseModel.ConfInfo> configurationList) {
        // Builds the dialog for typing a value that is not in the configuration list. Confirming
        // it rebuilds the spinner list with that value at position 1, and cancelling it restores
        // the spinner's previous selection.
        View dialogLayout = LayoutInflater.from(parent).inflate(R.layout.dialog_edittext, null);

        final EditText editText = (EditText) dialogLayout.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = dialogLayout.findViewById(R.id.textLayout);

        textLayout.setHint(hint);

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


        // The negative button label is empty; the button is still looked up below and given a
        // listener.
        final AlertDialog alertDialog = MessageUtils
                .createCustomDialog(parent, dialogLayout, "OK", "");

        // Not cancellable, so the dialog can only close through its two buttons, and cancelling
        // always restores the spinner selection.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Listeners are replaced after show() because AlertDialog creates its buttons only when
        // shown. Replacing them also stops the positive button from closing the dialog
        // automatically, which lets an empty entry keep the dialog open with an error.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinner.setSelection(currentIndex);
                        alertDialog.dismiss();
                    }
                });
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editText.getText().toString().equals("")) {
                            textLayout.setError(parent.getString(R.string.required_field));
                        } else {
                            // A typed value gets a null id, which later marks the brand as custom
                            // unless its text matches a configured brand.
                            EquipmentConfigurationResponseModel.ConfInfo conf = new EquipmentConfigurationResponseModel.ConfInfo(null, editText.getText().toString());
                            updateSpinner(spinner, adapter, conf, default_list, configurationList);
                            alertDialog.dismiss();
                        }

                    }
                });
    }



    /**
     * Position 0 is always the placeholder, followed by any custom entry, so a match at index i in
     * default_data is at spinner position i + 1, or i + 2 after a custom entry. A value that is not
     * found and not empty is added as a custom entry. A null or empty value leaves the selection
     * unchanged.
     */
    private void setSpinnerData(Spinner spinner, String data, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> default_data) {
        Integer selection = GenericUtils.getSpinnerPositionByString(default_data, data);
        if (selection != null) {
            // Worked example: with three default brands the list is placeholder, three brands and
            // "other", so size 5. A match at index 1 gives 1 + 5 - 3 - 1 = 2. After a custom entry
            // the size is 6, so the same match gives position 3.
            spinner.setSelection(selection + list.size() - default_data.size() - 1);
        } else {
            if (data != null && !data.equals("")) {
                EquipmentConfigurationResponseModel.ConfInfo conf = new EquipmentConfigurationResponseModel.ConfInfo(null, data);
                updateSpinner(spinner, adapter, conf, list, default_data);
            }
        }

    }

    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, EquipmentConfigurationResponseModel.ConfInfo conf, List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> default_list) {
        // Rebuilds the list in the order placeholder, custom entry, defaults, "other". Any earlier
        // custom entry is dropped, so a spinner holds at most one custom value.
        list.clear();

        // The tag set in setupSpinners chooses the lens placeholder; any other spinner gets the
        // brand placeholder.
        if (spinner.getTag() != null && spinner.getTag().equals("lens")) {
            list.add(addLensItem);
        } else {
            list.add(emptyItem);
        }


        list.add(conf);

        list.addAll(default_list);
        list.add(otherItem);
        // Position 1 is always the custom entry just inserted. Changing the selection can fire the
        // spinner's selection listener, which for the lens spinner leads to the add-lens prompt.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    private void setupEditText() {
        // Every change to the model text refreshes the confirm button through
        // checkForEquipmentsChanges, in addition to the validation watcher added in
        // setViewsListeners.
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


        // The tag lets updateSpinner tell the lens spinner from the brand spinner when it rebuilds
        // a list.
        lensSpinner.setTag("lens");
        // Lens list layout is placeholder, configured lenses, then "other"; the placeholder at
        // position 0 means no lens is picked.
        lens.clear();
        lens.add(addLensItem);
        lens.addAll(equipmentConfiguration.getLens());
        lens.add(otherItem);

        lens_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lensSpinner.setAdapter(lens_adapter);

        lens_adapter.notifyDataSetChanged();

        // Records the starting position so a cancelled custom dialog has a value to restore.
        lensIndex = lensSpinner.getSelectedItemPosition();

        lensSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {

                        // "other" is always the last entry. The non-zero check prevents the
                        // placeholder itself from being treated as "other" if the list held a
                        // single item.
                        int otherOptionPos = lens.size() - 1;

                        if (otherOptionPos != 0 &&
                                parent.getSelectedItemPosition() == otherOptionPos) {
                            createCustomDialog(lensSpinner, lens_adapter
                                    , GlassesDetailFragment.this.parent.getString(R.string.lens)
                                    , lensIndex
                                    , lens
                                    , equipmentConfiguration.getLens());
                        } else {
                            lensIndex = lensSpinner.getSelectedItemPosition();
                            // Choosing any real lens, configured or custom, starts the add-lens
                            // confirmation. addLens then resets the spinner to the placeholder, so
                            // the spinner only works as a picker and never holds a lens.
                            if (pos != 0) {
                                Lens lens = new Lens();
                                lens.setCustom_lens_name(lensSpinner.getSelectedItem().toString());
                                addLens(lens, 0);
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                        int otherOptionPos = lens.size() - 1;

                        if (otherOptionPos != 0 &&
                                parent.getSelectedItemPosition() == otherOptionPos) {
                            createCustomDialog(lensSpinner, lens_adapter
                                    , GlassesDetailFragment.this.parent.getString(R.string.lens)
                                    , lensIndex
                                    , lens
                                    , equipmentConfiguration.getLens());
                        } else {
                            lensIndex = lensSpinner.getSelectedItemPosition();

                        }

                    }


                }
        );

        // Brand list layout is the "Brand" placeholder, configured brands, then "other". The
        // contains check keeps "other" from being added a second time if the list already holds an
        // equal entry.
        brands.clear();
        brands.add(emptyItem);
        brands.addAll(equipmentConfiguration.getBrands());

        if (!brands.contains(otherItem)) {
            brands.add(otherItem);
        }

        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brand_adapter);

        brand_adapter.notifyDataSetChanged();

        // Same starting position record as for lenses, restored when the brand dialog is
        // cancelled.
        brandIndex = brandSpinner.getSelectedItemPosition();

        brandSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // Unlike the lens spinner, a brand choice stays selected; the label is
                        // updated, changes are checked, and the empty-brand error state is
                        // refreshed on every selection.
                        GenericUtils.updateSpinnerLabel(marcaLabel, pos, true);
                        int otherOptionPos = brands.size() - 1;

                        if (otherOptionPos != 0 &&
                                parent.getSelectedItemPosition() == otherOptionPos) {

                            createCustomDialog(brandSpinner, brand_adapter
                                    , GlassesDetailFragment.this.parent.getString(R.string.brand)
                                    , brandIndex
                                    , brands
                                    , equipmentConfiguration.getBrands());
                        } else {
                            brandIndex = brandSpinner.getSelectedItemPosition();

                        }
                        checkForEquipmentsChanges();
                        GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                        int otherOptionPos = brands.size() - 1;

                        if (otherOptionPos != 0 &&
                                parent.getSelectedItemPosition() == otherOptionPos) {
                            createCustomDialog(brandSpinner, brand_adapter
                                    , GlassesDetailFragment.this.parent.getString(R.string.brand)
                                    , brandIndex, brands
                                    , equipmentConfiguration.getBrands());
                        } else {
                            brandIndex = brandSpinner.getSelectedItemPosition();
                        }
                        checkForEquipmentsChanges();

                        GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel);


                    }


                }
        );

    }

    public void checkForEmptyLens() {
        // Shows the empty-state text instead of the list when lens_list has no entries.
        if (lens_list.size() == 0) {
            lensRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lensRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void addLens(Lens lens, int defaultIndex) {


        // Asks before adding the chosen lens. On confirm a lens already in the list is rejected
        // with a message, and the list is capped at 10 entries. The first lens added to an empty
        // list becomes the default.
        new SimpleTitleMessageOkCancelDialog(parent, getString(R.string.add_lens)
                , getString(R.string.dialog_add_lens)
                , (dialog, which) -> {
            // Duplicate detection relies on Lens equality, so two lenses count as the same when
            // equals says so.
            if (!lens_list.contains(lens)) {
                // At the cap the dialog closes and an error is shown; this branch returns before
                // the spinner reset below, so the chosen lens stays selected.
                if (lens_list.size() >= 10) {
                    dialog.dismiss();
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_max_10_lens));
                    return;
                }
                if (lens_list.size() == 0) {
                    lens.setDefault(true);
                }

                // New lenses go to the top, so the list is scrolled to position 0 to show the
                // insertion.
                lens_list.add(0, lens);
                lensAdapter.notifyItemInserted(0);
                lensRecyclerView.scrollToPosition(0);

                checkForEquipmentsChanges();
                checkForEmptyLens();
            } else {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_lens_just_added));
            }
            // Resetting to the placeholder lets the same lens be picked again and fire the
            // listener once more.
            lensSpinner.setSelection(0);
        }, (dialog, which) -> {
            dialog.dismiss();
            lensSpinner.setSelection(0);
        }).show();


    }


    private void getEquipmentDetail(Long id) {
        setRefreshing(true);
        // Uses the shared callback below, which fills the views from the response; pull-to-refresh
        // calls this method again with the same id.
        equipmentRepository.getEquipmentDetail(id, EquipmentType.GLASSES, callback);
    }

    private void setupSwipeRefresh() {

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        GlassesDetailFragment.this.getEquipmentDetail(equipment_id);
                    }
                }
        );

    }

    private void setRefreshing(final boolean refreshing) {
        // Repository callbacks can arrive after the fragment is detached, so UI work is skipped
        // when there is no host or the fragment is no longer added, and it is posted to the UI
        // thread otherwise.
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
     * Shared callback for loading the item. A non-null response is cast to Glasses and shown. An
     * auth error requests logout, and other errors show a snackbar only while the fragment is
     * attached.
     */
    private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi.ResponseCallback<ShootingEquipment>() {

        @Override
        public void onResponse(Call ignored, ShootingEquipment response) {
            setRefreshing(false);
            if (response != null) {
                setupViews((Glasses) response);
            }
        }

        @Override
        public void onAuthError(Call ignored) {
            setRefreshing(false);
            if (parent != null) {
                Session.getInstance(parent).requestLogout(parent);
            }
        }

        @Override
        public void onError(Call ignored) {
            setRefreshing(false);
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_server));
            }
        }

        @Override
        public void onNetworkError(Call ignored) {
            setRefreshing(false);
            if (parent != null && isAdded()) {
                SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.error_internet));
            }
        }
    };


    private void setupViews(Glasses equipment) {
        // Resets both snapshots from the given item: currentEquipment takes it as is and
        // tmpEquipment is a new copy, so the confirm button hides until the user changes
        // something.
        if (parent != null && equipment != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    GlassesDetailFragment.this.currentEquipment = equipment;

                    GlassesDetailFragment.this.tmpEquipment = new Glasses(GlassesDetailFragment.this.currentEquipment);


                    modelEditText.setText(equipment.getModel());


                    setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
                    // Passing null leaves the lens spinner on its placeholder, since saved lenses
                    // are shown in the list and not in the spinner.
                    setSpinnerData(lensSpinner, null, lens_adapter, lens, equipmentConfiguration.getLens());

                    setRecyclerViewData(equipment.getEquipmentCustomLens());

                }
            });
        }
    }

    private void setRecyclerViewData(List<Lens> data) {
        // Posts to the UI thread because it can be reached from a repository callback; the empty
        // view is refreshed after the adapter gets the new data.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lensAdapter.updateData(data);
                checkForEmptyLens();
            }
        });
    }

    private boolean validateRequiredField() {
        // Both checks always run, so the errors for the brand and the model show together instead
        // of one at a time.
        boolean valid = true;


        if (GenericUtils.isEmptySpinner(brandSpinner, brandErrorLabel)) {
            valid = false;
        }

        if (modelEditText.getText().toString().equals("")) {
            modelInputLayout.setError(getString(R.string.required_field));
            valid = false;
        }

        return valid;
    }

    /**
     * Shakes only the fields that fail the same checks used by validateRequiredField.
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
        // A host that does not implement OnFragmentInteractionListener fails at attach time;
        // parent is set only when the host is an EquipmentDetailActivity.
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

    @Override
    public void onAttach(Activity activity) {
        // Older attach overload: it checks the listener too but does not set parent.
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
        mListener = null;
    }

    private void updateTmpEquipment() {
        // Does nothing until both snapshots exist, that is before the first detail response in
        // edit mode.
        if (tmpEquipment != null && currentEquipment != null) {

            tmpEquipment.setCustom_model(modelEditText.getText().toString());
            tmpEquipment.setType(EquipmentType.GLASSES.getName());
            tmpEquipment.setEquipmentCustomLens(lens_list);
            // Position 0 is the placeholder, so an unchosen brand becomes the empty string.
            String brand =
                    brandSpinner.getSelectedItemPosition() != 0 ?
                            brandSpinner.getSelectedItem().toString() : "";

            // A brand whose text matches a configured entry is stored by id with custom_brand
            // cleared. Any other text, including the empty string from an unchosen brand, is
            // stored as a custom brand with no id. This is how typed values that equal a
            // configured brand end up linked to it.
            Long id = runtimeStorageManager
                    .contains(equipmentConfiguration.getBrands()
                            , brand);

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
    }

    private void finalizeAdd(final Glasses equipment) {
        // After a successful add the fragment leaves add mode, so later changes take the edit path
        // and checkForEquipmentsChanges begins to show or hide the button.
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAddingEquipment = false;
                    parent.setActivityResult();
                    GlassesDetailFragment.this.currentEquipment = equipment;

                    GlassesDetailFragment.this.confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_created));
                }
            });
        }
    }

    private void finalizeEdit(final Glasses equipment) {
        if (parent != null && isAdded()) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The saved lenses are now the baseline, so the lens flag is cleared and
                    // currentEquipment becomes the saved copy.
                    lensEdited = false;
                    GlassesDetailFragment.this.currentEquipment = equipment;

                    GlassesDetailFragment.this.confirmButton.hide();
                    SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_edited));
                    parent.setActivityResult();
                }
            });
        }

    }


    private void addEquipment(final Glasses equipment) {
        // The progress dialog blocks input until the repository replies. On success the id from
        // the server is stored on tmpEquipment, which is the same object as equipment when called
        // from onClickConfirm or the back dialog, and is then copied into currentEquipment.
        enableProgressDialog(true);
        equipmentRepository.addEquipmentByType(equipment, EquipmentType.GLASSES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
            @Override
            public void onResponse(Call call, ShootingEquipment response) {
                enableProgressDialog(false);
                tmpEquipment.setId(response.getId());
                finalizeAdd(new Glasses(equipment));
                // After a save the cached glasses list is reloaded so other screens see the new or
                // changed item.
                updateEquipmentByType(EquipmentType.GLASSES);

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

    private void editEquipment(final Glasses equipment) {
        enableProgressDialog(true);
        // Same flow as addEquipment, but it finishes with finalizeEdit, which also clears the lens
        // flag.
        equipmentRepository.editEquipmentByType(equipment, EquipmentType.GLASSES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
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


    private void getLensConfiguration(final Long equipId) {
        LogUtils.LOGD("LENS", "GETTING LENS CONF");

        // Fetches one item's details only to store its lens list in the runtime cache under the
        // item's id; all failures are ignored.
        equipmentRepository.getEquipmentDetail(equipId, EquipmentType.GLASSES, new BerettaApi.ResponseCallback<ShootingEquipment>() {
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


    private void updateEquipmentByType(final EquipmentType equipmentType) {
        // Replaces the cached list for the type, then requests details for each cached glasses
        // item, one request per item, to fill the lens cache. Failures leave the old cache as is.
        equipmentRepository.getEquipmentsByType(equipmentType, new BerettaApi.ResponseCallback<List<ShootingEquipment>>() {
            @Override
            public void onResponse(Call call, List<ShootingEquipment> response) {
                runtimeStorageManager.addEquipments(equipmentType, new LinkedList<ShootingEquipment>(response));
                List<ShootingEquipment> list = runtimeStorageManager.getEquipment(EquipmentType.GLASSES);
                for (ShootingEquipment eq : list) {
                    getLensConfiguration(eq.getId());
                }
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

    private void enableProgressDialog(final boolean enable) {
        // Same attach guard and UI-thread posting as setRefreshing, since it is called from
        // repository callbacks.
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


    private boolean needToSave() {
        // The working copy is refreshed first so the comparison reflects what the views show now.
        // In add mode leaving always counts as unsaved, even on an untouched blank form.
        updateTmpEquipment();

        if (isAddingEquipment) {
            return true;
        }
        if (currentEquipment != null && tmpEquipment != null) {
            if (!currentEquipment.equals(tmpEquipment)) {
                return true;
            }
        }

        if (lensEdited) {
            return true;
        }


        return false;
    }


    public void showSaveDataAlert(final boolean isNewLabel, final Glasses equipment) {


        // Confirming validates before saving and keeps the dialog's caller on screen when a field
        // is missing. Declining leaves through parent.goBack without saving.
        new SaveToExitDialog(parent
                , (dialog, which) -> {
            if (!validateRequiredField()) {
                shakeInvalidField();
                return;
            }
            if (isNewLabel) {
                addEquipment(equipment);
            } else {
                editEquipment(equipment);
            }
        }
                , (dialog, which) -> parent.goBack()).show();


    }


    @Override
    public boolean onBackPressed() {

        // Returns true after showing the save dialog, and false when nothing is unsaved.
        if (needToSave()) {
            showSaveDataAlert(isAddingEquipment, tmpEquipment);
            return true;
        }
        return false;

    }

    /**
     * Only applies in edit mode. The button is shown when the working copy differs from the loaded
     * item or a lens was edited, and hidden otherwise, including before the item has loaded.
     */
    public void checkForEquipmentsChanges() {

        if (!isAddingEquipment) {
            // The working copy is refilled from the views before comparing, so each spinner, text
            // or lens change is seen at once.
            updateTmpEquipment();

            if (currentEquipment != null && tmpEquipment != null) {
                if (!currentEquipment.equals(tmpEquipment) || lensEdited) {
                    confirmButton.show();
                    return;
                }
            }
            confirmButton.hide();
        }

    }


}
