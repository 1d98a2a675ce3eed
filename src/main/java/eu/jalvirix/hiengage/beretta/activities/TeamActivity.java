package eu.jalvirix.hiengage.beretta.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.ShooterAdapter;
import eu.jalvirix.hiengage.beretta.adapter.TrainerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chat.presenter.ConversationsPresenter;
import eu.jalvirix.hiengage.beretta.chat.chat.view.ConversationsView;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.services.IUsersListProvider;
import eu.jalvirix.hiengage.beretta.chat.chatcore.util.CoreUtil;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.network.TrainedListResponseModel;
import eu.jalvirix.hiengage.beretta.network.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TeamActivity extends AbstractDrawerActivity implements ConversationsView {

    private static final String TAG = "TeamActivity";
    private static final int PERMISSIONS_REQUEST = 654231;
    public static final String EXTRA_TRAINER_ID = "EXTRA_TRAINER_ID";

    private TeamActivity teamActivity;

    CoordinatorLayout coordinatorLayout;
    AppCompatButton becameTrainerButton;
    AppCompatButton addTrainerButton;

    private ArrayList<TrainedListResponseModel.TrainedShooter> shooters;
    private ArrayList<TrainerListResponseModel.Trainer> trainers;
    private ArrayList<ParticipantInfo> allUsersPartecipantInfo = new ArrayList<>();
    private ArrayList<ParticipantInfo> shootersPartecipantInfo = new ArrayList<>();
    private ArrayList<ParticipantInfo> trainersPartecipantInfo = new ArrayList<>();

    TextView toolbarTitle;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView shooterRecyclerView;
    RecyclerView trainerRecyclerView;
    RelativeLayout settingsParent;
    CardView shooterCard;
    CardView trainerCard;
    TextView emptyView;
    TextView trainerEmptyView;
    ImageView helpIcon;

    private ShooterAdapter shooterAdapter;
    private TrainerAdapter trainerAdapter;
    private EndlessScrollListener shooterEndlessScrollListener;
    private EndlessScrollListener trainerEndlessScrollListener;

    private BerettaAPI berettaAPI;
    private Disposable disposable;

    private ConversationsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        teamActivity = this;

        berettaAPI = BerettaAPI.getInstance(this);

        // Until the team lists arrive, the chat user list holds only the current user. The list
        // callbacks replace this provider once shooters and trainers are known.
        ChatAPI.setUsersListProvider(new IUsersListProvider() { // initial provider listing only the current user
            @Override
            public List<ParticipantInfo> getUserList(String myId1) {
                ArrayList<ParticipantInfo> usersList = new ArrayList<>();
                usersList.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));

                return usersList;
            }
        });

        presenter = new ConversationsPresenter(teamActivity);

        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TEAM);

        toolbarTitle.setText(getString(R.string.team));
        shooters = new ArrayList<>();
        trainers = new ArrayList<>();

        setupTrainerRecyclerView(trainers);
        setupShooterRecyclerView(shooters);

        setupSwipeRefresh();

        // Chat screens are set up with the current user ID before any list callback can reset the
        // chat through the presenter.
        ScreenFactory.init(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());

        // Both lists are loaded only once storage permissions are held. If any are missing,
        // loading waits until onRequestPermissionsResult.
        List<String> permissionsToRequest = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionsToRequest.isEmpty()) {
            // PERMISSIONS_REQUEST lets onRequestPermissionsResult tell this request's answer apart
            // from others.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), PERMISSIONS_REQUEST);
        } else {
            getTrainersList();
            checkTrainerStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // settingsParent is hidden again on every resume, not only on first creation.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        ChatCore.getServiceFactory().getConversationsService().removeListener(presenter);
        super.onDestroy();
    }

    private void setViewsListeners() {
        View view = findViewById(R.id.helpIcon);
        view.setOnClickListener(view1 -> onClickHelp());

        findViewById(R.id.becameTrainerButton).setOnClickListener(view1 -> onClickBecameTrainer());

        findViewById(R.id.addTrainerButton).setOnClickListener(view1 -> onClickAddTrainer());
    }

    void onClickHelp() {
        new Tooltip.Builder(helpIcon)
                .setText(getString(R.string.trainer_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    /**
     * Shows the code-redeem dialog. The positive button gets its own listener after show(), so an
     * empty code shows an error and the dialog stays open.
     */
    void onClickBecameTrainer() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_became_trainer, null);

        TextInputLayout codeLayout = dialogView.findViewById(R.id.codeLayout);
        EditText codeEditText = dialogView.findViewById(R.id.codeEditText);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        LinearLayout codeContainer = dialogView.findViewById(R.id.codeContainer);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the "required" error left by an earlier empty submit.
                codeLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        AlertDialog dialog = MessageUtils.createCustomDialog(this, dialogView, getString(R.string.confirm), getString(R.string.dialog_title_become_trainer));
        dialog.show();

        // getButton only returns the button after show(). Setting the listener here replaces the
        // default dismiss-on-click.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(view -> {
            if (codeEditText.getText().toString().equals(""))
                codeLayout.setError(getString(R.string.required_field));
            else
                becomeTrainer(codeEditText.getText().toString(), dialog, progressBar, codeContainer);
        });

    }

    /**
     * Shows the add-trainer search dialog. As above, the positive listener is set after show(), so
     * invalid input keeps the dialog open.
     */
    void onClickAddTrainer() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_search_trainer, null);
        TextInputLayout searchLayout = dialogView.findViewById(R.id.searchLayout);
        EditText searchEditText = dialogView.findViewById(R.id.searchEditText);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        LinearLayout inputContainer = dialogView.findViewById(R.id.inputContainer);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // This empty listener only makes the button exist. The real handler is set after show().
        builder.setPositiveButton(getString(R.string.send_request), (dialogInterface, i) -> {
        });
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setTitle(getString(R.string.dialog_title_add_trainer));
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(view -> {
                    String input = searchEditText.getText().toString().trim();

                    // isValidInput has three outcomes. The request goes ahead only on TRUE, while
                    // null and FALSE both leave an error on the field.
                    Boolean values = isValidInput(input, searchLayout);
                    if (values != null && values) {
                        checkTrainerAvailable(input, dialog, progressBar, inputContainer,true);
                    }
                }
        );

    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        becameTrainerButton = findViewById(R.id.becameTrainerButton);
        addTrainerButton = findViewById(R.id.addTrainerButton);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        shooterRecyclerView = findViewById(R.id.shooterRecyclerView);
        trainerRecyclerView = findViewById(R.id.trainerRecyclerView);
        settingsParent = findViewById(R.id.settingsParent);
        shooterCard = findViewById(R.id.trainedCardView);
        trainerCard = findViewById(R.id.trainerCardView);
        emptyView = findViewById(R.id.empty_view);
        trainerEmptyView = findViewById(R.id.trainer_empty_view);
        helpIcon = findViewById(R.id.helpIcon);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission calls finish(). The loop does not stop, and loading still starts
        // after it.
        if (requestCode == PERMISSIONS_REQUEST) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permissions was not granted.");
                    finish();
                }
            }
            getTrainersList();
            checkTrainerStatus();
        }
    }

    /**
     * Swaps the dialog between the spinner and the input area. It is posted to the UI thread so
     * API callbacks can call it from any thread.
     */
    private void enableDialogProgressBar(boolean enable, ProgressBar progressBar, LinearLayout inputContainer) {
        runOnUiThread(() -> {
            progressBar.setVisibility(enable ? View.VISIBLE : View.GONE);
            inputContainer.setVisibility(enable ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Checks whether the entered email or phone belongs to a trainer who can be added. If so, it
     * asks the user whether to share privacy data before sending the request.
     */
    private void checkTrainerAvailable(String input, AlertDialog dialog, ProgressBar progressBar, LinearLayout inputContainer, boolean isPrivacy) {
        enableDialogProgressBar(true, progressBar, inputContainer);
        // All Rx calls in this activity share one disposable. Starting a new call cancels
        // whichever earlier call is still in flight.
        if (disposable != null)
            disposable.dispose();
        disposable = berettaAPI.checkTrainerAvailable(input)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genericResponseModel -> {
                            enableDialogProgressBar(false, progressBar, inputContainer);
                            dismissDialog(dialog);
                            // isSuccess() is a nullable Boolean, so null counts as failure and
                            // does not throw on unboxing.
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                AlertDialog dialog2 = MessageUtils.createCompleteDialog(this, getString(R.string.dialog_title_add_trainer), getString(R.string.add_coach_privacy_message), null, null);
                                dialog2.show();
                                // yes_no_array holds the yes label at index 0 and the no label at
                                // index 1. Yes sends the request with isPrivacy true, no with
                                // false.
                                String[] textButton = getResources().getStringArray(R.array.yes_no_array);
                                Button btn = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                                btn.setText(textButton[0]);
                                btn.setOnClickListener(view -> {
                                    requestTrainer(input, dialog2, true);
                                });

                                Button btn2 = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                                btn2.setText(textButton[1]);
                                btn2.setOnClickListener(view -> {
                                    requestTrainer(input, dialog2, false);
                                });
                            } else if (genericResponseModel.getError() != null) {
                                String message = getString(R.string.error_server);
                                // Known server error strings map to specific messages. Any other
                                // error falls back to the generic server message.
                                if (genericResponseModel.getError().equals(GenericResponseModel.ResponseError.USER_NOT_FOUND.getMessage())) {
                                    message = getString(R.string.error_trainer_not_found);
                                } else if (genericResponseModel.getError().equals(GenericResponseModel.ResponseError.USER_ALREADY_TRAINED.getMessage())) {
                                    message = getString(R.string.error_user_just_trainer);
                                }
                                MessageUtils.ToastMessage(this, message);
                            }
                        },
                        throwable -> {
                            enableDialogProgressBar(false, progressBar, inputContainer);
                            dismissDialog(dialog);
                            // An auth failure ends the session. Other throwable types show no
                            // message.
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_internet));
                            }
                        });
    }

    /**
     * Sends the trainer request with the user's privacy choice. The privacy dialog is closed
     * before the call starts.
     */
    private void requestTrainer(String input, AlertDialog dialog2, boolean isPrivacy) {
        dismissDialog(dialog2);
        if (disposable != null)
            disposable.dispose();
        disposable = berettaAPI.requestTrainer(input, isPrivacy)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genericResponseModel -> {
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                MessageUtils.ToastMessage(this, getString(R.string.message_request_sent));
                            } else if (genericResponseModel.getError() != null) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            }
                        },
                        throwable -> {
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_internet));
                            }
                        });
    }

    /**
     * Redeems a trainer code through the callback API. Every outcome restores the input area and
     * closes the dialog.
     */
    private void becomeTrainer(String input, AlertDialog dialog, ProgressBar progressBar, LinearLayout codeContainer) {
        enableDialogProgressBar(true, progressBar, codeContainer);
        berettaAPI.redeemCode(input, new BerettaAPI.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel model) {
                enableDialogProgressBar(false, progressBar, codeContainer);
                dismissDialog(dialog);

                if (model.isSuccess() != null && model.isSuccess()) {
                    // The trainer flag is stored locally, so checkTrainerStatus can show the
                    // shooter card and load shooters at once.
                    Session.getInstance(TeamActivity.this).setTrainer(true);
                    MessageUtils.ToastMessage(TeamActivity.this, getString(R.string.now_trainer));
                    checkTrainerStatus();
                } else if (model.getError() != null) {
                    String message = getString(R.string.error_server);
                    // Each known redeem error gets its own message. Unknown errors show the
                    // generic server message.
                    if (model.getError().equals(GenericResponseModel.ResponseError.SHOOTER_ALREADY_TRAINER.getMessage())) {
                        message = getString(R.string.error_already_trainer);
                    } else if (model.getError().equals(GenericResponseModel.ResponseError.CODE_ALREADY_USED.getMessage())) {
                        message = getString(R.string.error_code_already_used);
                    } else if (model.getError().equals(GenericResponseModel.ResponseError.CODE_NOT_FOUND.getMessage())) {
                        message = getString(R.string.error_code_not_found);
                    }
                    MessageUtils.ToastMessage(TeamActivity.this, message);
                }
            }

            @Override
            public void onAuthError(Call call) {
                enableDialogProgressBar(false, progressBar, codeContainer);
                dismissDialog(dialog);
                Session.getInstance(TeamActivity.this).requestLogout(TeamActivity.this);
            }

            @Override
            public void onError(Call call) {
                enableDialogProgressBar(false, progressBar, codeContainer);
                dismissDialog(dialog);
                MessageUtils.ToastMessage(TeamActivity.this, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                enableDialogProgressBar(false, progressBar, codeContainer);
                dismissDialog(dialog);
                MessageUtils.ToastMessage(TeamActivity.this, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Changes the privacy setting shared with the given trainer. The swipe-refresh spinner acts as
     * the progress indicator.
     */
    public void setPrivacyForTrainer(Long trainerId, boolean newStatus) {
        setRefreshing(true);
        if (disposable != null)
            disposable.dispose();
        disposable = berettaAPI.togglePrivacyForTrainer(trainerId, newStatus)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genericResponseModel -> {
                            setRefreshing(false);
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                MessageUtils.ToastMessage(this, getString(R.string.message_request_sent));
                            } else if (genericResponseModel.getError() != null) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            }
                        },
                        throwable -> {
                            setRefreshing(false);
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_internet));
                            }
                        });
    }


    /**
     * Asks a trained shooter to accept privacy sharing. Progress and error handling match
     * setPrivacyForTrainer.
     */
    public void askShooterToAcceptPrivacy(Long trainedId) {
        setRefreshing(true);
        if (disposable != null)
            disposable.dispose();
        disposable = berettaAPI.askShooterToAcceptPrivacy(trainedId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genericResponseModel -> {
                            setRefreshing(false);
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                MessageUtils.ToastMessage(this, getString(R.string.message_request_sent));
                            } else if (genericResponseModel.getError() != null) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            }
                        },
                        throwable -> {
                            setRefreshing(false);
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                MessageUtils.ToastMessage(this, getString(R.string.error_internet));
                            }
                        });
    }

    /**
     * Null-tolerant, and posted to the UI thread because callers may run on callback threads.
     */
    private void dismissDialog(AlertDialog dialog) {
        runOnUiThread(() -> {
            if (dialog != null)
                dialog.dismiss();
        });
    }

    /**
     * Returns null for empty input, and for input with no letters and no leading "+" that is not a
     * valid phone number. Both show an error. Returns true for a valid email or phone, and false
     * with an error for anything else.
     */
    public Boolean isValidInput(String input, TextInputLayout layout) {
        if (input.equals("")) {
            layout.setError(getString(R.string.required_field));
            return null;
        }
        if (GenericUtils.isValidEmailAddress(input)) {
            return true;
        }
        // The null region argument means the number is checked without a default region.
        if (GenericUtils.isValidPhoneNumber(null, input) != null) {
            return true;
        }
        // Digit-only input that fails as a phone number is taken as a number missing its
        // international prefix. For example, "3331234567" gets the prefix error, while "abc" gets
        // the generic invalid-input error.
        if (!input.matches(".*[a-zA-Z].*") && !input.startsWith("+")) {
            layout.setError(getString(R.string.error_phone_prefix));
            return null;
        } else {
            layout.setError(getString(R.string.error_invalid_input));
            return false;
        }
    }

    /**
     * Shows the shooter card and loads shooters only for trainers. Once the user is a trainer, the
     * become-trainer button is hidden.
     */
    private void checkTrainerStatus() {
        runOnUiThread(() -> {
            if (Session.getInstance(TeamActivity.this).isTrainer()) {
                shooterCard.setVisibility(View.VISIBLE);
                becameTrainerButton.setVisibility(View.GONE);
                getShootersList();
            } else {
                shooterCard.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the row at the given position, then refreshes the empty-view state.
     */
    private void deleteAdapterTrainer(int trainerPosition) {
        runOnUiThread(() -> {
            trainerAdapter.remove(trainerPosition);
            checkForEmptyTrainers();
        });
    }

    /**
     * The row is removed on any onResponse, whatever the model says. Only the error callbacks keep
     * it.
     */
    public void deleteTrainer(long trainerId, int trainerPosition) {
        setRefreshing(true);
        // The position is captured when deletion is requested and used after the server replies.
        berettaAPI.removeTrainer(trainerId, new BerettaAPI.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel model) {
                setRefreshing(false);
                deleteAdapterTrainer(trainerPosition);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TeamActivity.this).requestLogout(TeamActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
            }
        });
    }

    private void deleteAdapterShooter(int shooterPosition) {
        runOnUiThread(() -> {
            shooterAdapter.remove(shooterPosition);
            checkForEmptyShooters();
        });
    }

    public void deleteShooter(long shooterId, int shooterPosition) {
        setRefreshing(true);
        berettaAPI.removeTrained(shooterId, new BerettaAPI.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel model) {
                setRefreshing(false);
                deleteAdapterShooter(shooterPosition);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TeamActivity.this).requestLogout(TeamActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
            }
        });
    }

    /**
     * Page 1 is loaded by getTrainersList, so load-more asks for the page after the listener's
     * count.
     */
    private void setupTrainerRecyclerView(ArrayList<TrainerListResponseModel.Trainer> trainers) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        trainerRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the same list that checkForEmptyTrainers and the click handlers
        // read.
        trainerAdapter = new TrainerAdapter(this, trainers);
        trainerRecyclerView.setAdapter(trainerAdapter);

        trainerEndlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                updateTrainersList(page + 1);
            }
        };

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(trainerRecyclerView.getContext(), layoutManager.getOrientation());
        trainerRecyclerView.addItemDecoration(mDividerItemDecoration);
        trainerRecyclerView.addOnScrollListener(trainerEndlessScrollListener);
    }

    /**
     * Same paging scheme as the trainer list: page 1 comes from getShootersList, and load-more
     * requests page + 1.
     */
    private void setupShooterRecyclerView(ArrayList<TrainedListResponseModel.TrainedShooter> shooters) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shooterRecyclerView.setLayoutManager(layoutManager);
        shooterAdapter = new ShooterAdapter(this, shooters);
        shooterRecyclerView.setAdapter(shooterAdapter);

        shooterEndlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                updateShootersList(page + 1);
            }
        };

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(shooterRecyclerView.getContext(), layoutManager.getOrientation());
        shooterRecyclerView.addItemDecoration(mDividerItemDecoration);
        shooterRecyclerView.addOnScrollListener(shooterEndlessScrollListener);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Scroll state is reset before reloading page 1. Otherwise load-more would keep
            // counting from the old page.
            shooterEndlessScrollListener.resetState();
            trainerEndlessScrollListener.resetState();
            getTrainersList();
            // Shooters are fetched only for trainers, matching checkTrainerStatus.
            if (Session.getInstance(TeamActivity.this).isTrainer())
                getShootersList();
        });
    }

    private void setRefreshing(boolean isRefreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(isRefreshing));
    }

    /**
     * Replaces the adapter data on the UI thread, then updates the empty view.
     */
    private void setShooterRecyclerViewData(ShooterAdapter adapter, ArrayList<TrainedListResponseModel.TrainedShooter> shooters) {
        runOnUiThread(() -> {
            adapter.updateData(shooters);
            checkForEmptyShooters();
        });
    }

    /**
     * EXTRA_TRAINER_ID arrives as a string. A missing or non-numeric value throws
     * NumberFormatException, since parseInt rejects null, and becomes -1 for "no trainer".
     */
    private void setTrainerRecyclerViewData(TrainerAdapter adapter, ArrayList<TrainerListResponseModel.Trainer> trainers) {
        Intent intent = getIntent();
        int trainerId;
        try {
            trainerId = Integer.parseInt(intent.getStringExtra(EXTRA_TRAINER_ID));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            trainerId = -1;
        }
        // A final copy is needed because the lambda cannot capture the reassigned trainerId.
        int finalTrainerId = trainerId;
        runOnUiThread(() -> {
            adapter.updateData(trainers, finalTrainerId);
            checkForEmptyTrainers();
        });
    }

    /**
     * Appends a loaded page without touching the empty-view state.
     */
    private void updateShooterRecyclerViewData(ShooterAdapter adapter, ArrayList<TrainedListResponseModel.TrainedShooter> shooters) {
        runOnUiThread(() -> adapter.appendData(shooters));
    }

    private void updateTrainerRecyclerViewData(TrainerAdapter adapter, ArrayList<TrainerListResponseModel.Trainer> trainers) {
        runOnUiThread(() -> adapter.appendData(trainers));
    }

    /**
     * Always fetches page 1. The spinner is switched on only if a swipe has not already shown it.
     */
    private void getShootersList() {
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        berettaAPI.getTeamTrainedList(1, shooter_callback);
    }

    /**
     * Switches between the list and the empty view based on the shooters list that backs the
     * adapter.
     */
    private void checkForEmptyShooters() {
        if (shooters.size() == 0) {
            shooterRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            shooterRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void checkForEmptyTrainers() {
        if (trainers.size() == 0) {
            trainerRecyclerView.setVisibility(View.GONE);
            trainerEmptyView.setVisibility(View.VISIBLE);
        } else {
            trainerRecyclerView.setVisibility(View.VISIBLE);
            trainerEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Always fetches page 1 of trainers and shows the spinner if it is not already showing.
     */
    private void getTrainersList() {
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        berettaAPI.getTeamTrainerList(1, trainer_callback);
    }


    /* Methods to retrieve data from server */

    private BerettaAPI.ResponseCallback<List<TrainedListResponseModel.TrainedShooter>> shooter_callback = new BerettaAPI.ResponseCallback<List<TrainedListResponseModel.TrainedShooter>>() {
        // Replaces the shooter list, then rebuilds the chat participant list from chat-enabled
        // shooters, the last trainer set and the current user.
        @Override
        public void onResponse(Call call, List<TrainedListResponseModel.TrainedShooter> model) {
            setRefreshing(false);
            // The model is copied into a new ArrayList before being handed to the adapter.
            setShooterRecyclerViewData(shooterAdapter, new ArrayList<>(model));

            // Shooter and trainer callbacks both rewrite the shared participant lists, so they
            // lock on the same object.
            synchronized (allUsersPartecipantInfo) {
                shootersPartecipantInfo.clear();
                for(TrainedListResponseModel.TrainedShooter shooter : model) {
                    if(shooter.isChatEnabled()) {
                        // Participant IDs are the numeric user IDs as strings. updateConversation
                        // parses them back with Integer.parseInt.
                        shootersPartecipantInfo.add(new ParticipantInfo(""+shooter.getId(), shooter.getUserName(), shooter.getUserImage()));
                    }
                }
                allUsersPartecipantInfo.clear();
                allUsersPartecipantInfo.addAll(shootersPartecipantInfo);
                allUsersPartecipantInfo.addAll(trainersPartecipantInfo);
                // The current user is always added last, so the chat list includes self even when
                // no team member has chat enabled.
                allUsersPartecipantInfo.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));

                // The provider gets a snapshot. Later clears of allUsersPartecipantInfo do not
                // change the list the chat already holds.
                final ArrayList<ParticipantInfo> allUsersPartecipantInfoCopy = new ArrayList<>();
                allUsersPartecipantInfoCopy.addAll(allUsersPartecipantInfo);
                ChatAPI.setUsersListProvider(new IUsersListProvider() {
                    @Override
                    public List<ParticipantInfo> getUserList(String myId) {
                        return allUsersPartecipantInfoCopy;
                    }
                });
                // The chat is reset after the provider is replaced, so it reloads with the new
                // participants.
                presenter.chatResetRequested(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(TeamActivity.this).requestLogout(TeamActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
        }
    };

    /**
     * Mirror of shooter_callback: replaces trainers and rebuilds the chat participants with the
     * latest shooter set.
     */
    private BerettaAPI.ResponseCallback<List<TrainerListResponseModel.Trainer>> trainer_callback = new BerettaAPI.ResponseCallback<List<TrainerListResponseModel.Trainer>>() {
        @Override
        public void onResponse(Call call, List<TrainerListResponseModel.Trainer> model) {
            setRefreshing(false);
            setTrainerRecyclerViewData(trainerAdapter, new ArrayList<>(model));

            synchronized (allUsersPartecipantInfo) {
                trainersPartecipantInfo.clear();
                for(TrainerListResponseModel.Trainer trainer : model) {
                    if (trainer.isChatEnabled()) {
                        trainersPartecipantInfo.add(new ParticipantInfo("" + trainer.getId(), trainer.getUserName(), trainer.getUserImage()));
                    }
                }
                allUsersPartecipantInfo.clear();
                allUsersPartecipantInfo.addAll(shootersPartecipantInfo);
                allUsersPartecipantInfo.addAll(trainersPartecipantInfo);
                allUsersPartecipantInfo.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));

                final ArrayList<ParticipantInfo> allUsersPartecipantInfoCopy = new ArrayList<>();
                allUsersPartecipantInfoCopy.addAll(allUsersPartecipantInfo);
                ChatAPI.setUsersListProvider(new IUsersListProvider() {
                    @Override
                    public List<ParticipantInfo> getUserList(String myId) {
                        return allUsersPartecipantInfoCopy;
                    }
                });
                presenter.chatResetRequested(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(TeamActivity.this).requestLogout(TeamActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TeamActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
        }
    };

    /**
     * Appends a later page of shooters. Errors are ignored here, so a failed page simply does not
     * appear.
     */
    private void updateShootersList(int page) {
        berettaAPI.getTeamTrainedList(page, new BerettaAPI.ResponseCallback<List<TrainedListResponseModel.TrainedShooter>>() {
            @Override
            public void onResponse(Call call, List<TrainedListResponseModel.TrainedShooter> model) {
                updateShooterRecyclerViewData(shooterAdapter, new ArrayList<>(model));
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
     * Appends a later page of trainers. Errors are ignored, as in updateShootersList.
     */
    private void updateTrainersList(int page) {
        berettaAPI.getTeamTrainerList(page, new BerettaAPI.ResponseCallback<List<TrainerListResponseModel.Trainer>>() {
            @Override
            public void onResponse(Call call, List<TrainerListResponseModel.Trainer> model) {
                updateTrainerRecyclerViewData(trainerAdapter, new ArrayList<>(model));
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

    /* Startup activities */

    public void onDiaryClick(int position) {
        // Positions index the shooters list shared with the adapter.
        TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);
        String shooterInfo = GenericUtils.retrieveShooterInfo(shooter);

        Intent intent = new Intent(TeamActivity.this, DiaryActivity.class);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", String.valueOf(shooter.getId()));
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", shooterInfo);
        startActivity(intent);
    }

    public void onChatClick(boolean isShooter, int position) {
        Long userId = 0L;
        if (isShooter) {
            TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);
            userId = shooter.getId();
        } else {
            TrainerListResponseModel.Trainer trainer = trainers.get(position);
            userId = trainer.getId();
        }
    }

    public void onNoteClick(boolean isShooter, int position) {
        String userInfo;
        Long userId = 0L;
        if (isShooter) {
            TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);
            userInfo = GenericUtils.retrieveShooterInfo(shooter);
            userId = shooter.getId();
        } else {
            TrainerListResponseModel.Trainer trainer = trainers.get(position);
            userInfo = GenericUtils.retrieveTrainerInfo(trainer);
            userId = trainer.getId();
        }

        Intent intent = new Intent(TeamActivity.this, NoteActivity.class);
        intent.putExtra("EXTRA_USER_ID_KEY", String.valueOf(userId));
        intent.putExtra("EXTRA_USER_EMAIL_KEY", userInfo);
        // The extra is named EXTRA_IS_TRAINER_KEY but carries isShooter as passed in.
        intent.putExtra("EXTRA_IS_TRAINER_KEY", isShooter);
        startActivity(intent);
    }


    public void onTrendClick(int position) {
        TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);
        String shooterInfo = GenericUtils.retrieveShooterInfo(shooter);

        Intent intent = new Intent(TeamActivity.this, DashActivity.class);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", String.valueOf(shooter.getId()));
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", shooterInfo);
        startActivity(intent);
    }

    @Override
    public void showConversations(List<Conversation> conversations) {
        System.out.println("");
    }

    @Override
    public void updateConversation(Conversation conversation) {
        // The other participant's ID must parse as an int, as built from getId() in the list
        // callbacks.
        int userId = Integer.parseInt(CoreUtil.findOtherUserIn(conversation).getId());

        // Every matching row gets the unread count. The whole adapter is refreshed, not a single
        // item.
        for(TrainedListResponseModel.TrainedShooter shooter : shooters) {
            if(shooter.getId() == userId) {
                shooter.setUnreadMessages(conversation.getUnreadMessages());
                shooterAdapter.notifyDataSetChanged();
            }
        }

        for(TrainerListResponseModel.Trainer trainer : trainers) {
            if(trainer.getId() == userId) {
                trainer.setUnreadMessages(conversation.getUnreadMessages());
                trainerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showConversationsError() {
        System.out.println("");
    }
}
