/*
 * Shows one shotgun, stored under EquipmentType.RIFLE, as a form of spinners, text fields and date
 * pickers, and either creates it or edits it through EquipmentRepo. In edit mode the record is
 * fetched by ID, and setupViews copies it into currentEquipment (the saved state) and tmpEquipment
 * (the working copy). Typed changes in the watched fields, spinner selections and date picks call
 * checkForEquipmentsChanges, which rebuilds tmpEquipment from the views with updateTmpEquipment
 * and shows the confirm button only while the two differ. Each spinner list holds a placeholder at
 * position 0, configuration entries from RuntimeStorageManager and an "other" entry last; that
 * last entry opens a dialog whose free-text value is inserted at position 1, and the model list is
 * filtered by the chosen brand. Confirming, or answering the save alert on back, first checks that
 * brand and model are chosen, then adds or edits, and on success currentEquipment takes a copy of
 * what was sent.
 */
package eu.jalvirix.hiengage.beretta.view.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.ShotGun;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.NumberTextWatcherForThousand;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.utils.unitConverter.UnitConverter;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.EquipmentDetailActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * Implements EquipmentDetailActivity.Backable; its onBackPressed returns true when it has shown a
 * save prompt instead of letting the back action go on, and false when there is nothing to save.
 */
public class ShotGunDetailFragment extends Fragment implements EquipmentDetailActivity.Backable {
  public static final String NAME = "ShotGunDetailFragment";


  private BerettaApi berettaApi;

  /**
   * ARG_PARAM1 to ARG_PARAM3 carry the title, the adding flag and the equipment ID from
   * newInstance to onCreate.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private static final String ARG_PARAM3 = "param3";
  private static final String ARG_PARAM4 = "param4";

  private String title;
  /**
   * True while the form creates a new shotgun. finalizeAdd sets it to false after a successful
   * add, which switches confirm, change tracking and back handling over to edit behaviour.
   */
  private boolean isAddingEquipment = false;
  private Long equipmentId;
  /**
   * State last loaded from the server or last saved successfully; tmpEquipment is compared against
   * it with equals to decide whether anything has changed.
   */
  private ShotGun currentEquipment;
  /**
   * Working copy, created in setupViews as a copy of currentEquipment and overwritten from the
   * views by updateTmpEquipment; it is the object that add and edit send.
   */
  private ShotGun tmpEquipment;

  /**
   * Host activity seen as OnFragmentInteractionListener; onAttach throws unless the host
   * implements it, and onDetach clears it.
   */
  private OnFragmentInteractionListener mListener;
  /**
   * Host activity when it is an EquipmentDetailActivity, otherwise null. It is the Context for
   * adapters, dialogs and singletons and the thread target for UI work, and most callbacks check
   * it for null before touching the UI.
   */
  private EquipmentDetailActivity parent;
  private RuntimeStorageManager runtimeStorageManager;

  private ProgressDialog progressDialog;
  /**
   * Option lists for brands, models, calibers, scopes, grips and barrel bottlenecks, taken once in
   * onCreate from RuntimeStorageManager for EquipmentType.RIFLE.
   */
  private EquipmentConfigurationResponseModel.EquipmentConfiguration equipmentConfiguration;

  /**
   * Each adapter wraps one of the lists declared below, so the code changes a list in place and
   * then calls notifyDataSetChanged; assigning a new list object would leave the adapter showing
   * the old one.
   */
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> brand_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> models_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> strozz1_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> strozz2_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> calcio_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> mirino_adapter;
  private SpinnerAdapter<EquipmentConfigurationResponseModel.ConfInfo> caliber_adapter;
  /**
   * Shared last entry of every spinner list, with ID -1; selecting it opens createCustomDialog so
   * the user can type a value that is not in the configuration.
   */
  private EquipmentConfigurationResponseModel.ConfInfo otherItem;

  /**
   * Placeholders at position 0 of each list, also stored as each spinner's tag so updateSpinner
   * can put the right placeholder back after clearing a list. Position 0 is saved as an empty
   * value by updateTmpEquipment.
   */
  private EquipmentConfigurationResponseModel.ConfInfo brandEmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo modelEmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo strozz1EmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo strozz2EmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo calcioEmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo mirinoEmptyItem;
  private EquipmentConfigurationResponseModel.ConfInfo caliberEmptyItem;


  /**
   * Last accepted position of each spinner. createCustomDialog gets it as the index to restore
   * when its dialog is cancelled, so the other entry does not stay selected.
   */
  private int brandIndex, modelsIndex, strozz1Index, strozz2Index, calcioIndex, mirinoIndex, caliberIndex;


  /**
   * Backing lists of the adapters. Each holds the placeholder, the configuration entries (for
   * models only those of the chosen brand), at most one custom entry at position 1, and otherItem
   * last.
   */
  private List<EquipmentConfigurationResponseModel.ConfInfo> models = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> brands = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> strozzs1 = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> strozzs2 = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> calibers = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> calci = new ArrayList<>();
  private List<EquipmentConfigurationResponseModel.ConfInfo> mirini = new ArrayList<>();


  // We need to keep track of the initialization of the spinner because this let us to
  // create custom dialog only when the user has interacted with spinner and not
  // on programmatic selected item
  private int spinBrandInit = 0;
  /**
   * Counts updateModelsSpinnerList calls in edit mode; the first such call returns without
   * changing the model list.
   */
  private int firstSpinCall = 0;


  /**
   * Repository used to fetch, add and edit the equipment and to refresh the cached equipment list;
   * set in onCreate.
   */
  EquipmentRepo equipmentRepository;
  CoordinatorLayout coordinatorLayout;

  EditText matr1EditText;
  EditText matr2EditText;
  TextInputLayout weightInputEditText;
  EditText weightEditText;
  TextInputLayout lungCannaInputEditText;
  EditText lungCannaEditText;
  TextInputLayout pesoCannaInputEditText;
  EditText pesoCannaEditText;
  TextInputLayout profiloInputEditText;
  EditText profiloEditText;
  TextInputLayout bindellaInputEditText;
  EditText bindellaEditText;
  EditText purchaseDateEditText;
  EditText dateEditText;
  EditText maintenanceTypeEditText;
  EditText maintenanceDateEditText;

  Spinner brandSpinner;
  Spinner modelSpinner;
  Spinner strozz1Spinner;
  Spinner strozz2Spinner;
  Spinner calcioSpinner;
  Spinner mirinoSpinner;
  Spinner caliberSpinner;

  TextView marcaErrorLabel;
  TextView modelErrorLabel;
  TextView marcaLabel;
  TextView modelLabel;
  TextView calibroLabel;
  TextView mirinoLabel;
  TextView calcioLabel;
  TextView strozz1Label;
  TextView strozz2Label;

  RelativeLayout marcaLayout;
  RelativeLayout modelLayout;



  Spinner mirinoIntermediateSpinner;
  FloatingActionButton confirmButton;
  SwipeRefreshLayout swipeRefreshLayout;
  LinearLayout maintenanceTypeContainer;
  NestedScrollView scrollView;
  /**
   * Handles the detail fetch started by getEquipmentDetail; every outcome first stops the refresh
   * indicator.
   */
  private BerettaApi.ResponseCallback<ShootingEquipment> callback = new BerettaApi
      .ResponseCallback<ShootingEquipment>() {
    @Override
    public void onResponse(Call call, ShootingEquipment response) {
      setRefreshing(false);
      // A null response leaves the form as it is; a non-null one is cast to ShotGun, so the fetch
      // for EquipmentType.RIFLE must return that subtype.
      if (response != null) {
        setupViews((ShotGun) response);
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
      // isAdded is checked because getString needs an attached fragment, and the reply can arrive
      // after the fragment has been detached.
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
   * Converts weights, lengths and profile values between backend values and the display units, and
   * supplies the unit symbols for the hints.
   */
  private UnitConverter unitConverter;

  /**
   * Like spinBrandInit, each counter lets one spinner's listener treat its first onItemSelected
   * call as a no-op.
   */
  private int spinModelInit;
  private int spinStrozz1Init;
  private int spinStrozz2Init;
  private int spinCaliberInit;
  private int spinMirinoInit;
  private int spinCalcioInit;


  public ShotGunDetailFragment() {
    // Required empty public constructor
  }

  /**
   * param3 is stored with putLong, so it is unboxed and must not be null. In add mode the ID is
   * read but not used, since only edit mode fetches by it.
   */
  public static ShotGunDetailFragment newInstance(String param1, boolean param2, Long param3) {
    ShotGunDetailFragment fragment = new ShotGunDetailFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putBoolean(ARG_PARAM2, param2);
    args.putLong(ARG_PARAM3, param3);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * onAttach runs before onCreate, so parent is already set when the API, repository and
   * ProgressDialog are created with it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      title = getArguments().getString(ARG_PARAM1);
      isAddingEquipment = getArguments().getBoolean(ARG_PARAM2);
      equipmentId = getArguments().getLong(ARG_PARAM3);
    }
    runtimeStorageManager = RuntimeStorageManager.getInstance();
    equipmentConfiguration = runtimeStorageManager.getEquipmentConfiguration(EquipmentType.RIFLE);
    unitConverter = UnitConverter.getInstance();
    berettaApi = BerettaApi.getInstance(parent);
    equipmentRepository = EquipmentRepo.getInstance(parent);

    progressDialog = new ProgressDialog(parent);

  }

  /**
   * The placeholders and otherItem need getString, which requires an attached fragment, so they
   * are built here after the views are found and before setupSpinners adds them to the lists.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    View rootView = inflater.inflate(R.layout.fragment_shot_gun_detail, container, false);
    findViewsByIds(rootView);
    setViewsListeners(rootView);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(getString(R.string.waiting));

    // The adapters are created over lists that are still empty; setupSpinners fills them
    // afterwards and notifies each adapter.
    models_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, models);
    brand_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, brands);
    caliber_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, calibers);
    mirino_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, mirini);
    calcio_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, calci);
    strozz1_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, strozzs1);
    strozz2_adapter = new SpinnerAdapter<>(parent, R.layout.spinner_item, strozzs2);

    otherItem = new
        EquipmentConfigurationResponseModel.ConfInfo(-1L, getString(R.string.other_hint));

    brandEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.brand));
    modelEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.model));
    strozz1EmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.strozz_1));
    strozz2EmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.strozz_2));
    calcioEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.calcio));
    mirinoEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.mirino));
    caliberEmptyItem = new EquipmentConfigurationResponseModel.ConfInfo(-1L,
        getString(R.string.caliber));


    // setupSpinners must run after the placeholders exist, because it puts them into the lists and
    // onto the spinner tags.
    setupEditText();
    setupSpinners();
    // Edit mode hides confirm until something changes and loads the record. Add mode disables
    // pull-to-refresh, fills the form from an empty ShotGun, keeps confirm visible and runs the
    // required-field check once on the empty form.
    if (!isAddingEquipment) {
      confirmButton.hide();
      setupSwipeRefresh();
      getEquipmentDetail(equipmentId);
    } else {
      swipeRefreshLayout.setEnabled(false);
      currentEquipment = new ShotGun();
      setupViews(currentEquipment);
      validateRequiredField();
    }
    return rootView;
  }

  /**
   * Only the confirm button gets its listener here; the date fields get theirs in setupViews, once
   * an equipment is known.
   */
  private void setViewsListeners(View rootView) {
    rootView.findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
  }

  /**
   * Validation runs first; if brand or model is missing, the invalid fields shake and nothing is
   * sent.
   */
  void onClickConfirm() {

    if (!validateRequiredField()) {
      shakeInvalidField();
      return;
    }

    // Add always sends tmpEquipment. Edit sends only when tmpEquipment, refreshed from the views,
    // no longer equals currentEquipment, and does nothing before the record has loaded.
    if (isAddingEquipment) {
      updateTmpEquipment();
      addEquipment(tmpEquipment);
    } else {

      // Update the temp equipment and call the edit API
      // only if it differs from the current one
      if (currentEquipment != null && tmpEquipment != null) {
        updateTmpEquipment();
        if (!currentEquipment.equals(tmpEquipment)) {
          LogUtils.LOGD("SHOTGUN", "EDITED");
          editEquipment(tmpEquipment);
        } else {
          LogUtils.LOGD("SHOTGUN", "NOT EDITED");
        }

      }

    }
  }

  /**
   * Binds every view field from the inflated layout; every other setup method uses these fields,
   * so this must run first.
   */
  private void findViewsByIds(View rootView) {
    coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
    confirmButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
    matr1EditText = (EditText) rootView.findViewById(R.id.matr1EditText);
    matr2EditText = (EditText) rootView.findViewById(R.id.matr2EditText);
    weightEditText = (EditText) rootView.findViewById(R.id.weightEditText);
    weightInputEditText = (TextInputLayout) rootView.findViewById(R.id.weightInputEditText);
    lungCannaEditText = (EditText) rootView.findViewById(R.id.lungCannaEditText);
    lungCannaInputEditText = (TextInputLayout) rootView.findViewById(R.id.lungCannaInputEditText);
    pesoCannaEditText = (EditText) rootView.findViewById(R.id.pesoCannaEditText);
    pesoCannaInputEditText = (TextInputLayout) rootView.findViewById(R.id.pesoCannaInputEditText);
    profiloEditText = (EditText) rootView.findViewById(R.id.profiloEditText);
    profiloInputEditText = (TextInputLayout) rootView.findViewById(R.id.profiloInputEditText);
    dateEditText = (EditText) rootView.findViewById(R.id.dateEditText);
    strozz1Spinner = rootView.findViewById(R.id.strozz1Spinner);
    strozz2Spinner = rootView.findViewById(R.id.strozz2Spinner);
    brandSpinner = rootView.findViewById(R.id.brandSpinner);
    modelSpinner = rootView.findViewById(R.id.modelSpinner);
    mirinoSpinner = rootView.findViewById(R.id.mirinoSpinner);
    calcioSpinner = rootView.findViewById(R.id.calcioSpinner);
    caliberSpinner = rootView.findViewById(R.id.calibroSpinner);
    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
    bindellaEditText = (EditText) rootView.findViewById(R.id.bindellaEditText);
    bindellaInputEditText = (TextInputLayout) rootView.findViewById(R.id.bindellaInputEditText);
    purchaseDateEditText = (EditText) rootView.findViewById(R.id.purchaseDateEditText);
    maintenanceDateEditText = (EditText) rootView.findViewById(R.id.maintenanceDateEditText);
    maintenanceTypeEditText = (EditText) rootView.findViewById(R.id.maintenanceTypeEditText);

    mirinoIntermediateSpinner = rootView.findViewById(R.id.mirinoIntermediateSpinner);

    marcaErrorLabel = rootView.findViewById(R.id.marcaErrorLabel);
    modelErrorLabel = rootView.findViewById(R.id.modelErrorLabel);

    marcaLabel = rootView.findViewById(R.id.marcaLabel);
    modelLabel = rootView.findViewById(R.id.modelLabel);
    calibroLabel = rootView.findViewById(R.id.calibroLabel);
    mirinoLabel = rootView.findViewById(R.id.mirinoLabel);
    calcioLabel = rootView.findViewById(R.id.calcioLabel);
    strozz1Label = rootView.findViewById(R.id.strozz1Label);
    strozz2Label = rootView.findViewById(R.id.strozz2Label);

    maintenanceTypeContainer = (LinearLayout) rootView.findViewById(R.id.maintenanceTypeContainer);

    marcaLayout = rootView.findViewById(R.id.marcaLayout);
    modelLayout = rootView.findViewById(R.id.modelLayout);

    scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);


  }

  /**
   * One shared watcher makes each typed change in the watched fields re-run
   * checkForEquipmentsChanges; in add mode that call has no effect.
   */
  private void setupEditText() {

    TextWatcher textWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        checkForEquipmentsChanges();
      }
    };


    matr1EditText.addTextChangedListener(textWatcher);
    matr2EditText.addTextChangedListener(textWatcher);
    bindellaEditText.addTextChangedListener(textWatcher);
    lungCannaEditText.addTextChangedListener(textWatcher);
    maintenanceTypeEditText.addTextChangedListener(textWatcher);
    weightEditText.addTextChangedListener(textWatcher);
    profiloEditText.addTextChangedListener(textWatcher);
    pesoCannaEditText.addTextChangedListener(textWatcher);



    // The four numeric fields also get their own NumberTextWatcherForThousand. setupViews and
    // updateTmpEquipment pass their text through the same class's getDisplayValue and
    // getNumericValue.
    weightEditText.addTextChangedListener (new NumberTextWatcherForThousand(weightEditText));
    pesoCannaEditText.addTextChangedListener (new NumberTextWatcherForThousand(pesoCannaEditText));
    lungCannaEditText.addTextChangedListener (new NumberTextWatcherForThousand(lungCannaEditText));
    profiloEditText.addTextChangedListener (new NumberTextWatcherForThousand(profiloEditText));


    // The hints carry the unit symbol so the number is typed in display units; updateTmpEquipment
    // converts it back to backend units.
    weightInputEditText.setHint(getString(R.string.weight,
        unitConverter.getGunWeightSymbol(parent)));
    lungCannaInputEditText.setHint(getString(R.string.length_canna,
        unitConverter.getGunLengthSymbol(parent)));
    pesoCannaInputEditText.setHint(getString(R.string.weigth_canna,
        unitConverter.getGunWeightSymbol
            (parent)));
    profiloInputEditText.setHint(getString(R.string.profile,
        unitConverter.getProfileSymbol
            (parent)));
    bindellaInputEditText.setHint(getString(R.string.lung_bindella,
        unitConverter.getWidthSymbol(parent)));

  }

  /**
   * Each spinner follows one pattern: fill its list with placeholder, configuration entries and
   * otherItem; select position 0 and tag the placeholder; install a listener that ignores its
   * first call, opens the custom dialog when the last entry is chosen and otherwise records the
   * position.
   */
  private void setupSpinners() {

    // Position 0 of the intermediate scope spinner stands for true and position 1 for false, both
    // in setupViews and in updateTmpEquipment.
    String[] array = getResources().getStringArray(R.array.yes_no_array);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(parent, R.layout.spinner_item, array);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mirinoIntermediateSpinner.setAdapter(adapter);

    // This listener has no first-call guard; it only re-checks for changes, which does nothing in
    // add mode.
    mirinoIntermediateSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.LOGD("MIRINO", "selected");
            checkForEquipmentsChanges();
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            checkForEquipmentsChanges();

          }
        });

    brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    brandSpinner.setAdapter(brand_adapter);
    // Brands are placeholder, every configured brand, then otherItem, so the last index is always
    // the other entry.
    brands.clear();
    brands.add(brandEmptyItem);
    brands.addAll(equipmentConfiguration.getBrands());
    brands.add(otherItem);

    brand_adapter.notifyDataSetChanged();

    // brandIndex starts at the placeholder, so a dialog cancelled before any choice returns the
    // spinner to it.
    brandIndex = 0;
    brandSpinner.setTag(brandEmptyItem);
    LogUtils.LOGD("xlogger", "brandIndex: " + brandIndex);
    brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        GenericUtils.updateSpinnerLabel(marcaLabel, position, true);



        // The first callback only increments the counter, so nothing is recorded, validated or
        // rebuilt for it.
        spinBrandInit++;
        if (spinBrandInit > 1) {
          // The last position holds otherItem; i is 0 only for a one-item list.
          int i = brands.size() - 1;
          if (i != 0 && parent.getSelectedItemPosition() == i) {
            // brandIndex, the previous position, is passed rather than the new one, so cancelling
            // the dialog restores the brand chosen before.
            createCustomDialog(brandSpinner, brand_adapter,
                ShotGunDetailFragment.this.parent.getString(R.string.brand), brandIndex
                , brands, equipmentConfiguration.getBrands());

          } else {
            brandIndex = position;
            LogUtils.LOGD("xlogger", "SELECTED brandIndex: " + brandIndex);
              // A real brand, not the placeholder at position 0, rebuilds the model list for that
              // brand's ID; choosing the placeholder leaves the model list unchanged.
              if (!brandSpinner.getSelectedItem().toString().equals("") && brandSpinner.getSelectedItemPosition()!=0) {
                  updateModelsSpinnerList(((EquipmentConfigurationResponseModel.ConfInfo)brandSpinner.getSelectedItem()).getId());
              }
          }
          checkForEquipmentsChanges();

          GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel);

        }

      }

      // Runs when the spinner loses its selection; it applies the same other-entry check to
      // whatever position the spinner now reports.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        int i = brands.size() - 1;
        if (i != 0 && parent.getSelectedItemPosition() == i) {
          createCustomDialog(brandSpinner, brand_adapter,
              ShotGunDetailFragment.this.parent.getString(R.string.brand), brandIndex
              , brands, equipmentConfiguration.getBrands());

        } else {
          brandIndex = brandSpinner.getSelectedItemPosition();
          LogUtils.LOGD("xlogger", "NOTHING SELECTED brandIndex: " + brandIndex);
        }

        checkForEquipmentsChanges();
        GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel);
      }
    });

    models_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    modelSpinner.setAdapter(models_adapter);
    // Until a brand is chosen, the model list holds only the placeholder and otherItem, so the
    // only model that can be picked is a custom one.
    models.clear();
    models.add(modelEmptyItem);
    models.add(otherItem);

    models_adapter.notifyDataSetChanged();

    modelsIndex = 0;
    modelSpinner.setTag(modelEmptyItem);
    modelSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            GenericUtils.updateSpinnerLabel(modelLabel, position, true);

            // The first time spinner's getting initialized the func below is called.
            LogUtils.LOGD("ZZZ", "MODEL item select");

            spinModelInit++;
            if (spinModelInit > 1) {
              int i = models.size() - 1;
              LogUtils.LOGD("zzz", "MODEL modelindex: " + modelsIndex);
              LogUtils.LOGD("zzz", "MODEL item select inside i: " + position);
              LogUtils.LOGD("zzz", "MODEL item select inside list size: " + models.size());
              LogUtils.LOGD("zzz", "MODEL item select inside otherIndex: " + i);
              // For the other entry the dialog rebuilds the list with the models whose brand ID
              // matches the selected brand entry's equipment brand ID, so the custom model sits in
              // front of that brand's models.
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(modelSpinner, models_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.model), modelsIndex
                    , models
                    , filterModelByBrand(((EquipmentConfigurationResponseModel.ConfInfo) brandSpinner.getSelectedItem())
                        .getEquipmentBrandId(), equipmentConfiguration.getModels()));

              } else {
                // Any position other than the last is accepted as the current model.
                modelsIndex = position;
              }
              checkForEquipmentsChanges();
              GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel);

            }

          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = models.size() - 1;
            LogUtils.LOGD("SPINNER", "MODEL: nothing index: " + i);
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(modelSpinner, models_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.model), modelsIndex
                  , models, equipmentConfiguration.getModels());

            } else {
              modelsIndex = modelSpinner.getSelectedItemPosition();
            }
            checkForEquipmentsChanges();
            GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel);
          }
        });

    // Both barrel bottleneck spinners are filled from the same configuration list, each into its
    // own list.
    strozzs1.clear();
    strozzs1.add(strozz1EmptyItem);
    strozzs1.addAll(equipmentConfiguration.getBarrel_bottlenecks());
    strozzs1.add(otherItem);

    strozz1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    strozz1Spinner.setAdapter(strozz1_adapter);
    strozz1_adapter.notifyDataSetChanged();
    // Like brandIndex, the index starts at the placeholder.
    strozz1Index = 0;
    strozz1Spinner.setTag(strozz1EmptyItem);
    strozz1Spinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            GenericUtils.updateSpinnerLabel(strozz1Label, position, true);


            spinStrozz1Init++;
            if (spinStrozz1Init > 1) {
              int i = strozzs1.size() - 1;
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(strozz1Spinner, strozz1_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.shoes_type), strozz1Index
                    , strozzs1, equipmentConfiguration.getBarrel_bottlenecks());

              } else {
                strozz1Index = position;

              }
              checkForEquipmentsChanges();
            }


          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = strozzs1.size() - 1;
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(strozz1Spinner, strozz1_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.shoes_type), strozz1Index
                  , strozzs1, equipmentConfiguration.getBarrel_bottlenecks());

            } else {
              strozz1Index = strozz1Spinner.getSelectedItemPosition();

            }
            checkForEquipmentsChanges();
          }
        });

    strozzs2.clear();
    strozzs2.add(strozz2EmptyItem);
    strozzs2.addAll(equipmentConfiguration.getBarrel_bottlenecks());
    strozzs2.add(otherItem);

    strozz2_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    strozz2Spinner.setAdapter(strozz2_adapter);
    strozz2_adapter.notifyDataSetChanged();
    strozz2Index = 0;
    strozz2Spinner.setTag(strozz2EmptyItem);
    strozz2Spinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            GenericUtils.updateSpinnerLabel(strozz2Label, position, true);


            spinStrozz2Init++;
            if (spinStrozz2Init > 1) {
              int i = strozzs2.size() - 1;
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(strozz2Spinner, strozz2_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.strozz_1), strozz2Index
                    , strozzs2, equipmentConfiguration.getBarrel_bottlenecks());

              } else {
                strozz2Index = position;
              }
              checkForEquipmentsChanges();
            }


          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = strozzs2.size() - 1;
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(strozz2Spinner, strozz2_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.strozz_1), strozz2Index
                  , strozzs2, equipmentConfiguration.getBarrel_bottlenecks());

            } else {
              strozz1Index = strozz2Spinner.getSelectedItemPosition();
            }
            checkForEquipmentsChanges();
          }
        });


    // Grips, scopes and calibers follow the same pattern as the bottlenecks, without a model
    // rebuild and without an error label.
    calci.clear();
    calci.add(calcioEmptyItem);
    calci.addAll(equipmentConfiguration.getGrips());
    calci.add(otherItem);

    calcio_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    calcioSpinner.setAdapter(calcio_adapter);
    calcio_adapter.notifyDataSetChanged();
    calcioIndex = 0;
    calcioSpinner.setTag(calcioEmptyItem);
    calcioSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            GenericUtils.updateSpinnerLabel(calcioLabel, position, true);


            spinCalcioInit++;
            if (spinCalcioInit > 1) {
              int i = calci.size() - 1;
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(calcioSpinner, calcio_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.calcio), calcioIndex
                    , calci, equipmentConfiguration.getGrips());

              } else {
                calcioIndex = position;

              }
              checkForEquipmentsChanges();
            }


          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = calci.size() - 1;
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(calcioSpinner, calcio_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.calcio), calcioIndex
                  , calci, equipmentConfiguration.getGrips());

            } else {
              calcioIndex = calcioSpinner.getSelectedItemPosition();
            }
            checkForEquipmentsChanges();
          }
        });


    mirini.clear();
    mirini.add(mirinoEmptyItem);
    mirini.addAll(equipmentConfiguration.getScopes());
    mirini.add(otherItem);

    mirino_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mirinoSpinner.setAdapter(mirino_adapter);
    mirino_adapter.notifyDataSetChanged();
    mirinoIndex = 0;
    mirinoSpinner.setTag(mirinoEmptyItem);
    mirinoSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            GenericUtils.updateSpinnerLabel(mirinoLabel, position, true);



            spinMirinoInit++;
            if (spinMirinoInit > 1) {
              int i = mirini.size() - 1;
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(mirinoSpinner, mirino_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.mirino), mirinoIndex
                    , mirini, equipmentConfiguration.getScopes());

              } else {
                mirinoIndex = position;
              }
              checkForEquipmentsChanges();
            }


          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = mirini.size() - 1;
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(mirinoSpinner, mirino_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.mirino), mirinoIndex
                  , mirini, equipmentConfiguration.getScopes());

            } else {
              mirinoIndex = mirinoSpinner.getSelectedItemPosition();
            }
            checkForEquipmentsChanges();
          }
        });


    calibers.clear();
    calibers.add(caliberEmptyItem);
    calibers.addAll(equipmentConfiguration.getCaliber());
    calibers.add(otherItem);

    caliber_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    caliberSpinner.setAdapter(caliber_adapter);
    caliber_adapter.notifyDataSetChanged();
    caliberIndex = 0;
    caliberSpinner.setTag(caliberEmptyItem);
    caliberSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            GenericUtils.updateSpinnerLabel(calibroLabel, position, true);


            spinCaliberInit++;
            if (spinCaliberInit > 1) {
              int i = calibers.size() - 1;
              if (i != 0 && parent.getSelectedItemPosition() == i) {
                createCustomDialog(caliberSpinner, caliber_adapter,
                    ShotGunDetailFragment.this.parent.getString(R.string.caliber), caliberIndex
                    , calibers, equipmentConfiguration.getCaliber());

              } else {
                caliberIndex = position;
              }
              checkForEquipmentsChanges();
            }


          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            int i = calibers.size() - 1;
            if (i != 0 && parent.getSelectedItemPosition() == i) {
              createCustomDialog(caliberSpinner, caliber_adapter,
                  ShotGunDetailFragment.this.parent.getString(R.string.caliber), caliberIndex
                  , calibers, equipmentConfiguration.getCaliber());

            } else {
              caliberIndex = caliberSpinner.getSelectedItemPosition();
            }
            checkForEquipmentsChanges();
          }
        });


  }

  /**
   * Returns a new list of the models whose equipment brand ID equals the given ID, in
   * configuration order; a null ID gives an empty list. Example: models A (brand 3), B (brand 5)
   * and C (brand 3) with ID 3 give [A, C].
   */
  private ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filterModelByBrand(
      Long equipmentBrandId, List<EquipmentConfigurationResponseModel.ConfInfo> allModels) {

    ArrayList<EquipmentConfigurationResponseModel.ConfInfo> result = new ArrayList<>();
    if (equipmentBrandId != null) {
      for (EquipmentConfigurationResponseModel.ConfInfo model : allModels) {
        if (model.getEquipmentBrandId().equals(equipmentBrandId)) {
          result.add(model);
        }
      }
    }
    return result;
  }




  /**
   * Rebuilds the model list for a loaded equipment and selects its saved model. Example: brand
   * models [A, B] and saved "B" give [placeholder, A, B, other] with position 2 selected; saved
   * "X" gives [placeholder, X, A, B, other] with position 1 selected.
   */
  private void setModelsSpinnerData(Long brandId, String toReturn) {

    int indexSet = 0;

    this.models.clear();
    this.models.add(modelEmptyItem);
    ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filterList = filterModelByBrand(brandId, this.equipmentConfiguration.getModels());
    // A saved model found in the brand's list is selected at its filtered index plus one for the
    // placeholder; one not found is inserted as a custom entry at position 1 and selected there.
    if (toReturn != null && !toReturn.equals("")) {
      Integer pos = GenericUtils.getSpinnerPositionByString(filterList, toReturn);
      if (pos == null) {
        this.models.add(new EquipmentConfigurationResponseModel.ConfInfo(-1L, toReturn));
        indexSet = 1;
      } else {
        indexSet = pos + 1;
      }
    }
    // Filtered models are listed only for a real brand ID; without one the list is the
    // placeholder, the optional custom entry and otherItem.
    if (brandId != null && brandId != -1L && filterList.size() != 0) {
      this.models.addAll(filterList);
    }
    this.models.add(otherItem);
    this.models_adapter.notifyDataSetChanged();
    // A null or empty saved model selects the placeholder.
    if (toReturn != null && !toReturn.equals("")) {
      this.modelSpinner.setSelection(indexSet);
    } else {
      this.modelSpinner.setSelection(0);
    }

  }

  /**
   * Rebuilds the model list after the user picks a brand. In edit mode the first call is skipped,
   * so the first brand selection there leaves the list built by setModelsSpinnerData in place.
   */
  private void updateModelsSpinnerList(Long equipmentBrandId) {
    if (!isAddingEquipment) {
      firstSpinCall++;
      if (firstSpinCall <= 1) {
        return;
      }
    }

    // The list is rebuilt and reset to the placeholder, so changing brand drops the previous
    // model, a custom one included.
    models.clear();
    models.add(modelEmptyItem);
    ArrayList<EquipmentConfigurationResponseModel.ConfInfo> filterList = filterModelByBrand(equipmentBrandId, equipmentConfiguration.getModels());
    if (equipmentBrandId != null && equipmentBrandId != -1L && filterList.size() != 0) {
      models.addAll(filterList);
    }
    models.add(otherItem);
    models_adapter.notifyDataSetChanged();
    modelSpinner.setSelection(0);
  }



  /**
   * Shows the refresh indicator, then fetches the record; callback hides the indicator and fills
   * the form.
   */
  private void getEquipmentDetail(Long id) {
    setRefreshing(true);
    equipmentRepository.getEquipmentDetail(id, EquipmentType.RIFLE, callback);
  }

  /**
   * Pull-to-refresh reloads the same ID and refills the form; setupViews then replaces
   * currentEquipment and tmpEquipment, which drops any unsaved edits.
   */
  private void setupSwipeRefresh() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getEquipmentDetail(equipmentId);
      }
    });
  }

  /**
   * Posts the change to the UI thread so that network callbacks on any thread can call it; when
   * the fragment is detached or has no parent it does nothing.
   */
  private void setRefreshing(final boolean b) {
    if (parent != null && isAdded()) {
      parent.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          swipeRefreshLayout.setRefreshing(b);
        }
      });
    }
  }


  /**
   * Asks for a free-text value after the other entry is chosen. index is the position to restore
   * on cancel; list is the spinner's backing list and toAdd the entries placed after the custom
   * value.
   */
  private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String title, int index,
                                  List<EquipmentConfigurationResponseModel.ConfInfo> list, List<EquipmentConfigurationResponseModel.ConfInfo> toAdd){
    LayoutInflater inflater = LayoutInflater.from(parent);
    View view = inflater.inflate(R.layout.dialog_edittext, null);
    EditText editText = view.findViewById(R.id.textEditText);
    final TextInputLayout textLayout = view.findViewById(R.id.textLayout);
    textLayout.setHint(title);
    editText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        textLayout.setError(null);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    // The dialog cannot be dismissed by back or by touching outside, so it ends only through one
    // of its buttons.
    final AlertDialog alertDialog = MessageUtils.createCustomDialog(parent, view, "OK", "");
    alertDialog.setCancelable(false);
    alertDialog.show();
    // The buttons exist only after show, and setting their click listeners this way replaces the
    // automatic dismiss, so the positive button can keep the dialog open on empty input.
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Restores the previous position, so otherItem does not stay selected after cancelling.
        spinner.setSelection(index);
        LogUtils.LOGD("zzz", "Model current index: " + index);
        alertDialog.dismiss();
      }
    });
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Empty text shows the required-field error and leaves the dialog open; typing again
        // clears the error through the watcher above.
        if (editText.getText().toString().equals("")){
          textLayout.setError(ShotGunDetailFragment.this.parent.getString(R.string.required_field));
        } else {
          // The custom value gets ID -1 like the placeholders; updateTmpEquipment later saves it
          // as custom unless its name matches a configuration entry.
          EquipmentConfigurationResponseModel.ConfInfo custom = new EquipmentConfigurationResponseModel.ConfInfo(-1L, editText.getText().toString());
          updateSpinner(spinner, adapter, custom, list, toAdd);
          alertDialog.dismiss();
        }
      }
    });
  }

  /**
   * Replaces a spinner's list with placeholder, custom entry, the given entries and otherItem,
   * then selects the custom entry. Example: calibers [placeholder, 12, 20, other] with custom "16"
   * become [placeholder, 16, 12, 20, other], with position 1 selected.
   */
  private void updateSpinner(Spinner spinner, ArrayAdapter adapter,
                             EquipmentConfigurationResponseModel.ConfInfo custom,
                             List<EquipmentConfigurationResponseModel.ConfInfo> toClear,
                             List<EquipmentConfigurationResponseModel.ConfInfo> toAdd){
    toClear.clear();
    // The tag holds this spinner's placeholder, so position 0 stays the placeholder after the
    // clear, and a previous custom entry is dropped.
    toClear.add((EquipmentConfigurationResponseModel.ConfInfo)spinner.getTag());
    if (custom!=null)
      toClear.add(custom);
    toClear.addAll(toAdd);
    toClear.add(otherItem);
    adapter.notifyDataSetChanged();
    // Position 1 is the custom entry when one is given, and every caller in this class passes one;
    // the new selection reaches the listener, which records position 1 and re-checks for changes.
    spinner.setSelection(1);
    if (custom!=null && spinner.getTag() == modelEmptyItem){
      LogUtils.LOGD("ZZZ", "MODEL SELECTION: " + custom.getName());
      LogUtils.LOGD("ZZZ", "MODEL size: " + toClear.size());
      LogUtils.LOGD("ZZZ", "MODEL conf size: " + toAdd.size());
    }

  }




  /**
   * Reads back the positions just set from loaded data, so a dialog cancelled afterwards restores
   * the loaded value and not the placeholder.
   */
  private void updateSpinnerIndex(){
    brandIndex = brandSpinner.getSelectedItemPosition();
    modelsIndex = modelSpinner.getSelectedItemPosition();
    caliberIndex = caliberSpinner.getSelectedItemPosition();
    mirinoIndex = mirinoSpinner.getSelectedItemPosition();
    calcioIndex = calcioSpinner.getSelectedItemPosition();
    strozz1Index = strozz1Spinner.getSelectedItemPosition();
    strozz2Index = strozz2Spinner.getSelectedItemPosition();

  }

  /**
   * Selects the saved value. The configuration index is shifted past the placeholder at 0 and any
   * custom entry at 1. An unknown non-empty value is added as a custom entry, and null or empty
   * selects the placeholder.
   */
  private void setSpinnerData(Spinner spinner, String toReturn, ArrayAdapter adapter, List<EquipmentConfigurationResponseModel.ConfInfo> spinnerData,
                              List<EquipmentConfigurationResponseModel.ConfInfo> savedData ){
    // pos is looked up in the configuration list, not in the spinner list, so it has to be shifted
    // before selecting.
    Integer pos = GenericUtils.getSpinnerPositionByString(savedData, toReturn);
    if (pos!=null){
      LogUtils.LOGD("SPINNER", "FOUND ITEM IN CONF: SET POS: " + pos);
      // The shift is the spinner list's extra entries before the configuration ones. Example:
      // config [12, 20, 28] and saved "20" give pos 1; list [placeholder, 12, 20, 28, other] has
      // size 5, so 1 + 5 - 3 - 1 = 2, the index of "20".
      spinner.setSelection(pos + spinnerData.size() - savedData.size() - 1);

    } else if (toReturn!=null && !toReturn.equals("")){

      LogUtils.LOGD("SPINNER", "NOT FOUND ITEM IN CONF");
      // An unknown value rebuilds the list with it as custom entry at position 1 and selects it.
      updateSpinner(spinner, adapter, new EquipmentConfigurationResponseModel.ConfInfo(-1L,toReturn), spinnerData, savedData);
    } else {
      LogUtils.LOGD("SPINNER", "ITEM IS EMPTY");
      spinner.setSelection(0);
    }


  }

  /**
   * Posts to the UI thread because the network callback calls it as well as onCreateView; it does
   * nothing when there is no parent, no equipment or the fragment is detached.
   */
  private void setupViews(final ShotGun equipment ) {

    if (parent != null && equipment != null && this.isAdded()) {
      parent.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Both fields are set before any view is filled, because setText fires watchers that
          // call updateTmpEquipment and compare the two.
          currentEquipment = equipment;
          tmpEquipment = new ShotGun(currentEquipment);
          // A saved value that is not in the configuration list is added to the
          // spinner list, otherwise nothing would be displayed for it.
          setSpinnerData(brandSpinner, equipment.getBrand(), brand_adapter, brands, equipmentConfiguration.getBrands());
          // The model list is built from the saved brand ID, so it shows that brand's models
          // around the saved model.
          setModelsSpinnerData(equipment.getBrand_id(), equipment.getModel());
          setSpinnerData(caliberSpinner, equipment.getCaliber(), caliber_adapter, calibers, equipmentConfiguration.getCaliber());
          setSpinnerData(mirinoSpinner, equipment.getScope(), mirino_adapter, mirini, equipmentConfiguration.getScopes());
          setSpinnerData(calcioSpinner, equipment.getGrip(), calcio_adapter, calci, equipmentConfiguration.getGrips());
          setSpinnerData(strozz1Spinner, equipment.getFirstBarrelBottleNeck(), strozz1_adapter, strozzs1, equipmentConfiguration.getBarrel_bottlenecks());
          setSpinnerData(strozz2Spinner, equipment.getSecondBarrelBottleNeck(), strozz2_adapter, strozzs2, equipmentConfiguration.getBarrel_bottlenecks());
          // Stores the positions just selected as the restore points for cancelled dialogs.
          updateSpinnerIndex();
          matr1EditText.setText(equipment.getSerial1());
          matr2EditText.setText(equipment.getSerial2());



          // Stored values are converted to display units and then formatted; updateTmpEquipment
          // reverses both steps when reading the fields back.
          weightEditText.setText (NumberTextWatcherForThousand.getDisplayValue (unitConverter.convertGunWeightForUI (equipment.getWeight ())));
          lungCannaEditText.setText (NumberTextWatcherForThousand.getDisplayValue (unitConverter.convertGunLengthForUI (equipment.getBarrelLength ())));
          pesoCannaEditText.setText (NumberTextWatcherForThousand.getDisplayValue (unitConverter.convertGunWeightForUI (equipment.getBarrelWeight ())));
          profiloEditText.setText (NumberTextWatcherForThousand.getDisplayValue (unitConverter.convertProfileForUI (equipment.getConicalProfile ())));




          // Date fields are filled only when a date is set, so a missing date leaves the field as
          // it was.
          if (equipment.getLastGripEdit() != null) {
            dateEditText.setText(equipment.getLastGripEditString());
          }
          bindellaEditText.setText(equipment.getSightingBarWidth());
          if (equipment.getPurchaseDate() != null) {
            purchaseDateEditText.setText(equipment.getPurchaseDateString());
          }
          maintenanceTypeEditText.setText(equipment.getLastMaintenanceInterventionType());
          if (equipment.getLastMaintenanceInterventionDate() != null) {
            maintenanceDateEditText.setText(equipment.getLastMaintenanceInterventionDateString());
          }
          // A true intermediate scope selects position 0 and false selects position 1.
          mirinoIntermediateSpinner.setSelection(equipment.getIntermediateScope() ? 0 : 1 );

          // Each date listener fixes the time to 08:00:00.000 local, so picking the same day twice
          // gives equal Date values; it writes both the field and tmpEquipment, because
          // updateTmpEquipment does not read the date fields.
          final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
              Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, month);
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              calendar.set(Calendar.HOUR_OF_DAY, 8);
              calendar.set(Calendar.MINUTE, 0);
              calendar.set(Calendar.SECOND, 0);
              calendar.set(Calendar.MILLISECOND, 0);
              dateEditText.setText(GenericUtils.getStandardDateFormat(calendar.getTime()));
              tmpEquipment.setLastGripEdit(calendar.getTime());
              checkForEquipmentsChanges();
            }
          };

          // Same as the grip edit date listener, for the last maintenance date.
          final DatePickerDialog.OnDateSetListener maintenance_date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
              Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, month);
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              calendar.set(Calendar.HOUR_OF_DAY, 8);
              calendar.set(Calendar.MINUTE, 0);
              calendar.set(Calendar.SECOND, 0);
              calendar.set(Calendar.MILLISECOND, 0);
              maintenanceDateEditText.setText(GenericUtils.getStandardDateFormat(calendar.getTime()));
              tmpEquipment.setLastMaintenanceInterventionDate(calendar.getTime());
              checkForEquipmentsChanges();
            }
          };

          // Same as the grip edit date listener, for the purchase date.
          final DatePickerDialog.OnDateSetListener purchase_date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
              Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, month);
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              calendar.set(Calendar.HOUR_OF_DAY, 8);
              calendar.set(Calendar.MINUTE, 0);
              calendar.set(Calendar.SECOND, 0);
              calendar.set(Calendar.MILLISECOND, 0);
              purchaseDateEditText.setText(GenericUtils.getStandardDateFormat(calendar.getTime()));
              tmpEquipment.setPurchaseDate(calendar.getTime());
              checkForEquipmentsChanges();
            }
          };


          // The picker opens at the date of the equipment passed to setupViews, or today if it had
          // none; dates picked later do not move that start date.
          maintenanceDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
              if (equipment.getLastMaintenanceInterventionDate() != null) {
                myCalendar.setTime(equipment.getLastMaintenanceInterventionDate());
              }

              final DatePickerDialog dpd = new DatePickerDialog(
                  parent, R.style.DialogTheme, maintenance_date,
                  myCalendar.get(Calendar.YEAR),
                  myCalendar.get(Calendar.MONTH),
                  myCalendar.get(Calendar.DAY_OF_MONTH));
              // The neutral Clear button empties both the field and the tmpEquipment date, and is
              // the only way to remove a date once set.
              dpd.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      maintenanceDateEditText.setText("");
                      tmpEquipment.setLastMaintenanceInterventionDate(null);
                      checkForEquipmentsChanges();

                    }
                  });

              // Future dates cannot be picked; the limit is the moment the picker opens.
              dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
              dpd.show();
            }
          });

          // Same flow as the maintenance date, for the purchase date.
          purchaseDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
              if (equipment.getPurchaseDate() != null) {
                myCalendar.setTime(equipment.getPurchaseDate());
              }
              final DatePickerDialog dpd = new DatePickerDialog(
                  parent, R.style.DialogTheme, purchase_date,
                  myCalendar.get(Calendar.YEAR),
                  myCalendar.get(Calendar.MONTH),
                  myCalendar.get(Calendar.DAY_OF_MONTH));
              dpd.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      purchaseDateEditText.setText("");
                      tmpEquipment.setPurchaseDate(null);
                      checkForEquipmentsChanges();

                    }
                  });

              dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
              dpd.show();
            }
          });

          // Same flow as the maintenance date, for the grip edit date.
          dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
              if (equipment.getLastGripEdit() != null) {
                myCalendar.setTime(equipment.getLastGripEdit());
              }
              final DatePickerDialog dpd = new DatePickerDialog(
                  parent, R.style.DialogTheme, date,
                  myCalendar.get(Calendar.YEAR),
                  myCalendar.get(Calendar.MONTH),
                  myCalendar.get(Calendar.DAY_OF_MONTH));
              dpd.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dateEditText.setText("");
                      tmpEquipment.setLastGripEdit(null);
                      checkForEquipmentsChanges();

                    }
                  });

              dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
              dpd.show();
            }
          });
        }
      });
    }
  }

  /**
   * Copies the form into tmpEquipment so equals against currentEquipment reflects what the user
   * sees; without both objects it does nothing. Dates are not read here, since the picker
   * listeners set them directly.
   */
  private void updateTmpEquipment() {
    if ( tmpEquipment != null && currentEquipment != null) {

      tmpEquipment.setSerial1(matr1EditText.getText().toString());
      tmpEquipment.setSerial2(matr2EditText.getText().toString());


      // Each numeric text is converted from display units by UnitConverter, and the result is
      // passed to NumberTextWatcherForThousand.getNumericValue before being stored.
      tmpEquipment.setBarrelLength (NumberTextWatcherForThousand.getNumericValue (unitConverter.convertGunLengthForBackend (lungCannaEditText.getText ().toString ())));
      tmpEquipment.setBarrelWeight (NumberTextWatcherForThousand.getNumericValue (unitConverter.convertGunWeightForBackend (pesoCannaEditText.getText ().toString ())));
      tmpEquipment.setConicalProfile (NumberTextWatcherForThousand.getNumericValue (unitConverter.convertProfileForBackend (profiloEditText.getText ().toString ())));
      tmpEquipment.setWeight (NumberTextWatcherForThousand.getNumericValue (unitConverter.convertGunWeightForBackend (weightEditText.getText ().toString ())));



      tmpEquipment.setIntermediateScope
              (mirinoIntermediateSpinner.getSelectedItemPosition() == 0 );
      tmpEquipment.setLastMaintenanceInterventionType
              (maintenanceTypeEditText.getText().toString());
      tmpEquipment.setSightingBarWidth
              (bindellaEditText.getText().toString());
      // The type is the RIFLE name, matching the EquipmentType used for every request in this
      // class.
      tmpEquipment.setType(EquipmentType.RIFLE.getName());


      // For each spinner: a value from the configuration list is saved with its ID,
      // any other value is saved as custom
      String itemValue = brandSpinner.getSelectedItemPosition()!=0?brandSpinner.getSelectedItem().toString():"";
      // The placeholder at position 0 is read as an empty string. contains gives the configuration
      // ID for the name or null; with null the text is saved as custom, which is the empty string
      // when the placeholder is selected.
      Long itemId = runtimeStorageManager.contains(equipmentConfiguration.getBrands(), itemValue);
      if (itemId != null){
        LogUtils.LOGD("xlogger","brand in list");
        // The selected item is in the configuration list, so we delete the custom value
        // and keep only the chosen value and its ID
        tmpEquipment.setCustom_brand(null);
        tmpEquipment.setBrand_id(itemId);
        tmpEquipment.setEquipment_brand(itemValue);
      }else {
        // The selected item is not in the configuration list
        tmpEquipment.setCustom_brand(itemValue);
        tmpEquipment.setEquipment_brand(null);
        tmpEquipment.setBrand_id(null);
        LogUtils.LOGD("xlogger","brand NOT list");
      }

      // Models are matched against the whole model configuration, not only the models of the
      // selected brand.
      itemValue = modelSpinner.getSelectedItemPosition()!=0?modelSpinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getModels(), itemValue);
      if (itemId != null ){
        LogUtils.LOGD("xlogger","model in list");
        tmpEquipment.setCustom_model(null);
        tmpEquipment.setModel_id(itemId);
        tmpEquipment.setEquipment_model(itemValue);
      }else {
        tmpEquipment.setCustom_model(itemValue);
        tmpEquipment.setEquipment_model(null);
        tmpEquipment.setModel_id(null);
        LogUtils.LOGD("xlogger","model NOT list");
      }

      itemValue = caliberSpinner.getSelectedItemPosition()!=0?caliberSpinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getCaliber(), itemValue);
      if (itemId != null ){
        LogUtils.LOGD("xlogger","caliber in list");
        tmpEquipment.setCustom_caliber(null);
        tmpEquipment.setCaliber_id(itemId);
        tmpEquipment.setEquipment_caliber(itemValue);
      }else {
        tmpEquipment.setCustom_caliber(itemValue);
        tmpEquipment.setEquipment_caliber(null);
        tmpEquipment.setCaliber_id(null);
        LogUtils.LOGD("xlogger","caliber NOT list");
      }

      itemValue = mirinoSpinner.getSelectedItemPosition()!=0?mirinoSpinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getScopes(), itemValue);
      if (itemId != null ){
        tmpEquipment.setCustom_scope(null);
        tmpEquipment.setScope_id(itemId);
        tmpEquipment.setEquipment_scope(itemValue);
        LogUtils.LOGD("xlogger","scope in list");
      }else {
        tmpEquipment.setCustom_scope(itemValue);
        tmpEquipment.setEquipment_scope(null);
        tmpEquipment.setScope_id(null);
        LogUtils.LOGD("xlogger","scope NOT list");
      }

      itemValue = calcioSpinner.getSelectedItemPosition()!=0?calcioSpinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getGrips(), itemValue);
      if (itemId != null){
        LogUtils.LOGD("xlogger","grip in list");
        tmpEquipment.setCustom_grip(null);
        tmpEquipment.setGrip_id(itemId);
        tmpEquipment.setEquipment_grip(itemValue);
      }else {
        tmpEquipment.setCustom_grip(itemValue);
        tmpEquipment.setEquipment_grip(null);
        tmpEquipment.setGrip_id(null);
        LogUtils.LOGD("xlogger","grip NOT list");
      }

      // Both bottleneck spinners are matched against the same configuration list.
      itemValue = strozz1Spinner.getSelectedItemPosition()!=0?strozz1Spinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getBarrel_bottlenecks(), itemValue);
      if (itemId != null ){
        LogUtils.LOGD("xlogger","first list");
        tmpEquipment.setCustom_first_barrel_bottleneck(null);
        tmpEquipment.setFirst_barrel_bottleneck_id(itemId);
        tmpEquipment.setEquipment_first_barrel_bottleneck(itemValue);
      }else {
        tmpEquipment.setCustom_first_barrel_bottleneck(itemValue);
        tmpEquipment.setEquipment_first_barrel_bottleneck(null);
        tmpEquipment.setFirst_barrel_bottleneck_id(null);
        LogUtils.LOGD("xlogger","first NOT list");
      }

      itemValue = strozz2Spinner.getSelectedItemPosition()!=0?strozz2Spinner.getSelectedItem().toString():"";
      itemId = runtimeStorageManager.contains(equipmentConfiguration.getBarrel_bottlenecks(), itemValue);
      if (itemId != null){
        LogUtils.LOGD("xlogger","second in list");
        tmpEquipment.setCustom_second_barrel_bottleneck(null);
        tmpEquipment.setSecond_barrel_bottleneck_id(itemId);
        tmpEquipment.setEquipment_second_barrel_bottleneck(itemValue);
      }else {
        tmpEquipment.setCustom_second_barrel_bottleneck(itemValue);
        tmpEquipment.setEquipment_second_barrel_bottleneck(null);
        tmpEquipment.setSecond_barrel_bottleneck_id(null);
        LogUtils.LOGD("xlogger","second NOT list");
      }


    }
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * Runs on the UI thread after a successful add and turns the form into an edit form:
   * isAddingEquipment becomes false, currentEquipment holds the sent data, confirm hides and later
   * changes are tracked against it.
   */
  private void finalizeAdd(final ShotGun addedEquipment) {
    if (parent != null && isAdded()) {
      parent.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AnalyticsManager.getInstance(parent).trackShotGunCreationEvent();
          isAddingEquipment = false;
          currentEquipment = addedEquipment;
          confirmButton.hide();
          SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_created));
          parent.setActivityResult();
        }
      });

    }
  }

  /**
   * Runs on the UI thread after a successful edit; the copy becomes currentEquipment, so the next
   * comparison starts from what was sent.
   */
  private void finalizeEdit(final ShotGun editedEquipment) {
    if (parent != null && isAdded()) {
      parent.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          currentEquipment = editedEquipment;
          parent.setActivityResult();
          confirmButton.hide();
          SnackBarHelper.show(parent, coordinatorLayout, getString(R.string.equipment_edited));
        }
      });
    }
  }

  /**
   * Shows the progress dialog while the add request runs; every outcome hides it again.
   */
  private void addEquipment(final ShotGun equipment) {
    showProgressDialog(true);
    equipmentRepository
        .addEquipmentByType(equipment, EquipmentType.RIFLE,
            new BerettaApi.ResponseCallback<ShootingEquipment>() {
              @Override
              public void onResponse(Call call, ShootingEquipment response) {
                showProgressDialog(false);
                // The cached list is refreshed in the background. The returned ID is written into
                // tmpEquipment, which is the object both callers pass as equipment, before the
                // copy for currentEquipment is taken.
                updateEquipmentByType(EquipmentType.RIFLE);
                tmpEquipment.setId(response.getId());
                finalizeAdd(new ShotGun(equipment));
              }

              @Override
              public void onAuthError(Call call) {
                showProgressDialog(false);
                // An auth failure logs the session out through the host activity.
                if (parent!=null){
                  Session.getInstance(parent).requestLogout(parent);
                }

              }

              @Override
              public void onError(Call call) {
                showProgressDialog(false);
                if (parent != null && isAdded()) {
                  SnackBarHelper
                      .show(parent, coordinatorLayout, getString(R.string.error_server));
                }
              }

              @Override
              public void onNetworkError(Call call) {
                showProgressDialog(false);
                if (parent != null && isAdded()) {
                  SnackBarHelper
                      .show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
              }
            });
  }

  /**
   * Shows the progress dialog while the edit request runs; every outcome hides it again.
   */
  private void editEquipment(final ShotGun equipment) {
    showProgressDialog(true);
    equipmentRepository
        .editEquipmentByType(equipment, EquipmentType.RIFLE,
            new BerettaApi.ResponseCallback<ShootingEquipment>() {
              @Override
              public void onResponse(Call call, ShootingEquipment response) {
                showProgressDialog(false);
                // The copy is taken from the object that was sent, so it matches the form and
                // checkForEquipmentsChanges hides confirm until the next change.
                finalizeEdit(new ShotGun(equipment));
                updateEquipmentByType(EquipmentType.RIFLE);

              }

              @Override
              public void onAuthError(Call call) {
                showProgressDialog(false);
                if (parent!=null){
                  Session.getInstance(parent).requestLogout(parent);
                }

              }

              @Override
              public void onError(Call call) {
                showProgressDialog(false);
                if (parent != null && isAdded()) {
                  SnackBarHelper
                      .show(parent, coordinatorLayout, getString(R.string.error_server));
                }
              }

              @Override
              public void onNetworkError(Call call) {
                showProgressDialog(false);
                if (parent != null && isAdded()) {
                  SnackBarHelper
                      .show(parent, coordinatorLayout, getString(R.string.error_internet));
                }
              }
            });
  }

  private boolean validateRequiredField() {
    // b doubles as the scroll flag: it stays true until the first empty required field is found,
    // so only that field is scrolled to; the result is false when either field is empty.
    boolean b = true;
    if (GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel)){
      scrollToView(brandSpinner, b);
      b = false;
    }
    if (GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel)){
      // scroll to the model only if the brand is valid
      scrollToView(modelSpinner, b);
      b = false;
    }

    return b;
  }



  /**
   * Shakes the layout of each required spinner that is still empty, brand and model independently.
   */
  private void shakeInvalidField() {
    if (GenericUtils.isEmptySpinner(brandSpinner, marcaErrorLabel)) {
      AnimationUtils.shakeView(marcaLayout);
    }
    if (GenericUtils.isEmptySpinner(modelSpinner, modelErrorLabel)) {
      AnimationUtils.shakeView(modelLayout);
    }
  }

  /**
   * Both onAttach overloads set the same fields, so calling either or both leaves the same state.
   * A host that is not an OnFragmentInteractionListener throws RuntimeException; one that is not
   * an EquipmentDetailActivity leaves parent null, and the guarded UI work is skipped.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
    if (context instanceof EquipmentDetailActivity) {
      parent = (EquipmentDetailActivity) context;
    }
  }

  /**
   * Mirrors the Context overload for the Activity form of onAttach.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) activity;
    } else {
      throw new RuntimeException(
          activity.toString() + " must implement OnFragmentInteractionListener");
    }
    if (activity instanceof EquipmentDetailActivity) {
      parent = (EquipmentDetailActivity) activity;
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Reloads all equipments of the given type into RuntimeStorageManager after an add or edit;
   * failures are ignored and leave the cache as it was.
   */
  private void updateEquipmentByType(EquipmentType type) {
    EquipmentRepo.getInstance(parent).getEquipmentsByType(type,
        new BerettaApi.ResponseCallback<List<ShootingEquipment>>() {
          @Override public void onResponse(Call call, List<ShootingEquipment> response) {
            runtimeStorageManager.addEquipments(type, new LinkedList<>(response));
          }

          @Override public void onAuthError(Call call) {

          }

          @Override public void onError(Call call) {

          }

          @Override public void onNetworkError(Call call) {

          }
        });
  }

  /**
   * Posts show or dismiss to the UI thread so the network callbacks can call it; it does nothing
   * when the fragment is detached.
   */
  private void showProgressDialog(final boolean visible) {
    if (parent != null && isAdded()) {
      parent.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (visible) {
            progressDialog.show();
          } else {
            progressDialog.dismiss();
          }
        }
      });
    }
  }


  /**
   * Refreshes tmpEquipment first. Add mode reports true even for an untouched form; edit mode
   * reports true only when both objects exist and differ.
   */
  private boolean needToSave(){
    updateTmpEquipment();
    if (isAddingEquipment){
      return true;
    } else {
      if (currentEquipment != null && tmpEquipment != null){
        if (!currentEquipment.equals(tmpEquipment)){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The positive answer re-checks brand and model and then adds or edits the given equipment; the
   * negative answer calls parent.goBack without saving.
   */
  public void showSaveDataAlert(final boolean isAdding,
                                      final ShotGun equipment) {
    SaveToExitDialog dialog = new SaveToExitDialog(parent,
        (dialogInterface, in) -> {

          // With a missing required field nothing is sent and the fragment stays open, with the
          // invalid fields shaken.
          if (!validateRequiredField()) {
            shakeInvalidField();
            return;
          }
          if (isAdding) {
            addEquipment(equipment);
          } else {

            editEquipment(equipment);

          }

        }, (dialogInterface, iin) -> parent.goBack());
    dialog.show();
  }

  /**
   * Returns true after showing the save alert, so the back action waits for the user's answer;
   * returns false when nothing needs saving.
   */
  @Override
  public boolean onBackPressed() {
    if (needToSave()){
      showSaveDataAlert(isAddingEquipment, tmpEquipment);
      return true;
    }
    return false;
  }

  /**
   * In edit mode, shows confirm exactly while tmpEquipment, refreshed from the views, differs from
   * currentEquipment; before the record loads it hides it. Add mode leaves the button as it is.
   */
  private void checkForEquipmentsChanges() {
    if (!isAddingEquipment) {

      updateTmpEquipment();
      if (currentEquipment != null && tmpEquipment != null && !currentEquipment.equals(tmpEquipment)){
        confirmButton.show();
      } else {
        confirmButton.hide();
      }
    }
  }
  /**
   * With scroll false it does nothing; otherwise it calls fling with zero velocity, then scrolls
   * smoothly to the view's top offset.
   */
  private void scrollToView(View view, boolean scroll){
    if (scroll)  {
      scrollView.fling(0);
      scrollView.smoothScrollTo(0, view.getTop());
    }

  }
}
