package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chat.presenter.ConversationsPresenter;
import eu.jalvirix.hiengage.beretta.chat.chat.view.ConversationsView;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.util.CoreUtil;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.CodeNotFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidAssociationCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ShooterAlreadyTrainerException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserAlreadyTrainerException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserNotFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.TrainingRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainedListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.utils.ToastHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.ShooterAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.TrainerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TeamActivity extends AbstractDrawerActivity implements ConversationsView {

    private final ArrayList<ParticipantInfo> allUsersParticipantInfo = new ArrayList<>();
    private final ArrayList<ParticipantInfo> shootersParticipantInfo = new ArrayList<>();
    private final ArrayList<ParticipantInfo> trainersParticipantInfo = new ArrayList<>();
    private TrainingRepo trainingRepo;
    private Disposable disposable;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ConversationsPresenter presenter;
    private ArrayList<TrainedListResponseModel.TrainedShooter> shooters;
    private ArrayList<TrainerListResponseModel.Trainer> trainers;
    private ShooterAdapter shooterAdapter;
    private TrainerAdapter trainerAdapter;
    private EndlessScrollListener shooterEndlessScrollListener;
    public static final String EXTRA_TRAINER_ID = "EXTRA_TRAINER_ID";

    CoordinatorLayout coordinatorLayout;
    AppCompatButton becameTrainerButton;
    AppCompatButton addTrainerButton;
    TextView toolbarTitle;
    RecyclerView shooterRecyclerView;
    RecyclerView trainerRecyclerView;
    TextView emptyView;
    TextView trainerEmptyView;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout settingsParent;
    CardView shooterCard;
    CardView trainerCard;
    ImageView helpIcon;
    private EndlessScrollListener trainerEndlessScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        trainingRepo = TrainingRepo.getInstance(this);

        ChatAPI.setUsersListProvider(s -> {
            ArrayList<ParticipantInfo> participantInfoList = new ArrayList<>();
            participantInfoList.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));
            return participantInfoList;
        });

        ScreenFactory.init(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());
        presenter = new ConversationsPresenter(this);

        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TEAM);
        toolbarTitle.setText(getString(R.string.team));

        shooters = new ArrayList<>();
        trainers = new ArrayList<>();
        setupTrainerRecyclerView(trainers);

        setupShooterRecyclerView(shooters);
        setupSwipeRefresh();

        getTrainersList();
        checkTrainerStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposeAll();
    }

    @Override
    protected void onDestroy() {
        ChatCore.getServiceFactory().getConversationsService().removeListener(presenter);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        shooterEndlessScrollListener.resetState();
        trainerEndlessScrollListener.resetState();
        getTrainersList();
        checkTrainerStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void setViewsListeners() {

        findViewById(R.id.helpIcon).setOnClickListener(view -> onClickHelp());
        findViewById(R.id.becameTrainerButton).setOnClickListener(view -> onClickBecameTrainer());
        findViewById(R.id.addTrainerButton).setOnClickListener(view -> onClickAddTrainer());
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

    private void findViewsByIds() {
        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
        this.becameTrainerButton = findViewById(R.id.becameTrainerButton);
        this.addTrainerButton = findViewById(R.id.addTrainerButton);
        this.toolbarTitle = findViewById(R.id.toolbarTitle);
        this.swipeRefreshLayout = findViewById(R.id.swiperefresh);
        this.shooterRecyclerView = findViewById(R.id.shooterRecyclerView);
        this.trainerRecyclerView = findViewById(R.id.trainerRecyclerView);
        this.settingsParent = findViewById(R.id.settingsParent);
        this.shooterCard = findViewById(R.id.trainedCardView);
        this.trainerCard = findViewById(R.id.trainerCardView);
        this.emptyView = findViewById(R.id.empty_view);
        this.trainerEmptyView = findViewById(R.id.trainer_empty_view);
        this.helpIcon = findViewById(R.id.helpIcon);
    }

    private void enableDialogProgressBar(boolean toEnable, ProgressBar progressBar, LinearLayout layout) {
        runOnUiThread(() -> {
            progressBar.setVisibility(toEnable ? View.VISIBLE : View.GONE);
            layout.setVisibility(toEnable ? View.GONE : View.VISIBLE);
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    shooterEndlessScrollListener.resetState();
                    trainerEndlessScrollListener.resetState();
                    getTrainersList();
                    if (Session.getInstance(this).isTrainer()) {
                        getShootersList();
                    }
                }
        );
    }

    private void setRefreshing(boolean value) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(value));
    }

    private void dismissDialog(AlertDialog dialog) {
        runOnUiThread(() -> {
            if (dialog != null)
                dialog.dismiss();
        });
    }

    public Boolean isValidInput(String input, TextInputLayout inputLayout) {
        if (input.equals("")) {
            inputLayout.setError(getString(R.string.required_field));
        } else if (GenericUtils.isValidEmailAddress(input)) {
            return true;
        } else if (GenericUtils.isValidPhoneNumber(null, input) != null) {
            return true;
        } else if (!input.matches(".*[a-zA-Z].*") && !input.startsWith("+")) {
            inputLayout.setError(getString(R.string.error_phone_prefix));
        } else {
            inputLayout.setError(getString(R.string.error_invalid_input));
            return false;
        }

        return null;
    }

    private void disposeAll() {
        if (disposable != null)
            disposable.dispose();
        // clear() keeps the composite usable for later list loads
        if (compositeDisposable != null)
            compositeDisposable.clear();
    }

    void onClickBecameTrainer() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_became_trainer, null);

        TextInputLayout codeLayout = view.findViewById(R.id.codeLayout);
        final EditText codeEditText = view.findViewById(R.id.codeEditText);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        LinearLayout codeContainer = view.findViewById(R.id.codeContainer);

        codeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                codeLayout.setError(null);
            }
        });

        AlertDialog dialog = MessageUtils.createCustomDialog(this, view, getString(R.string.confirm), getString(R.string.dialog_title_become_trainer));
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((v) -> {

            if (codeEditText.getText().toString().equals("")) {
                codeLayout.setError(getString(R.string.required_field));
            } else {
                becomeTrainer(codeEditText.getText().toString(), dialog, progressBar, codeContainer);
            }
        });
    }

    private void becomeTrainer(String code, AlertDialog dialog, ProgressBar progressBar, LinearLayout codeContainer) {
        enableDialogProgressBar(true, progressBar, codeContainer);
        disposeAll();

        disposable = trainingRepo.redeemCode(code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> {
                            enableDialogProgressBar(false, progressBar, codeContainer);
                            dismissDialog(dialog);

                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                Session.getInstance(this).setTrainer(true);
                                ToastHelper.show(this, getString(R.string.now_trainer));
                                checkTrainerStatus();
                            } else if (genericResponseModel.getError() != null) {
                                String message = getString(R.string.error_server);
                                if (genericResponseModel.getError().equals(GenericResponseModel.ResponseError.SHOOTER_ALREADY_TRAINER.getMessage())) {
                                    message = getString(R.string.error_already_trainer);
                                } else if (genericResponseModel.getError().equals(GenericResponseModel.ResponseError.CODE_ALREADY_USED.getMessage())) {
                                    message = getString(R.string.error_code_already_used);
                                } else if (genericResponseModel.getError().equals(GenericResponseModel.ResponseError.CODE_NOT_FOUND.getMessage())) {
                                    message = getString(R.string.error_code_not_found);
                                }
                                ToastHelper.show(this, message);
                            }

                        }, throwable -> {
                            enableDialogProgressBar(false, progressBar, codeContainer);
                            dismissDialog(dialog);

                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof CodeNotFoundException) {
                                ToastHelper.show(this, getString(R.string.error_code_not_found));
                            } else if (throwable instanceof InvalidAssociationCodeException) {
                                ToastHelper.show(this, getString(R.string.error_code_already_used));
                            } else if (throwable instanceof ShooterAlreadyTrainerException) {
                                ToastHelper.show(this, getString(R.string.error_already_trainer));
                            } else if(throwable instanceof NetworkException) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            } else {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                            }
                        }
                );

    }

    void onClickAddTrainer() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_trainer, null);

        TextInputLayout searchLayout = view.findViewById(R.id.searchLayout);
        EditText searchEditText = view.findViewById(R.id.searchEditText);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        LinearLayout inputContainer = view.findViewById(R.id.inputContainer);

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                searchLayout.setError(null);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.send_request), (dialog1, which) -> {
        });
        builder.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        builder.setTitle(getString(R.string.dialog_title_add_trainer));
        builder.setView(view);
        AlertDialog dialog = builder.create();

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String input = searchEditText.getText().toString().trim();
            Boolean resultInputCheck = isValidInput(input, searchLayout);
            if (resultInputCheck != null) {
                if (resultInputCheck) {
                    checkTrainerAvailable(input, dialog, progressBar, inputContainer);
                }
            }
        });
    }

    private void checkTrainerAvailable(String inputSearch, final AlertDialog dialog, ProgressBar progressBar, LinearLayout inputContainer) {
        enableDialogProgressBar(true, progressBar, inputContainer);
        disposeAll();

        disposable = trainingRepo.checkTrainerAvailable(inputSearch)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trainerAvailableResponseModel -> {
                            enableDialogProgressBar(false, progressBar, inputContainer);
                            dismissDialog(dialog);

                            final AlertDialog finalDialog = MessageUtils.createCompleteDialog(this, getString(R.string.dialog_title_add_trainer), getString(R.string.add_coach_privacy_message), null, null);
                            finalDialog.show();

                            String[] yesNoArray = getResources().getStringArray(R.array.yes_no_array);
                            finalDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(yesNoArray[0]);
                            finalDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((v) -> requestTrainer(inputSearch, finalDialog, true));

                            finalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(yesNoArray[1]);
                            finalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((v) -> requestTrainer(inputSearch, finalDialog, false));
                        },
                        throwable -> {
                            enableDialogProgressBar(false, progressBar, inputContainer);
                            dismissDialog(dialog);
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof UserNotFoundException) {
                                ToastHelper.show(this, getString(R.string.error_trainer_not_found));
                            } else if (throwable instanceof UserAlreadyTrainerException) {
                                ToastHelper.show(this, getString(R.string.error_user_just_trainer));
                            } else if (throwable instanceof NetworkException) {
                                ToastHelper.show(this, getString(R.string.error_internet));
                            } else {
                                ToastHelper.show(this, getString(R.string.error_server));
                            }
                        }
                );
    }

    private void requestTrainer(String inputSearch, AlertDialog dialog, boolean privacySetting) {
        dismissDialog(dialog);
        disposeAll();

        disposable = trainingRepo.requestTrainerAsync(inputSearch, privacySetting)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> ToastHelper.show(this, getString(R.string.message_request_sent)),
                        throwable -> {
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof NetworkException) {
                                ToastHelper.show(this, getString(R.string.error_internet));
                            } else {
                                ToastHelper.show(this, getString(R.string.error_server));
                            }
                        }
                );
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

    private void getTrainersList() {
        setRefreshing(true);

        compositeDisposable.add(trainingRepo.getTeamTrainerListAsync(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        trainerListResponseModel -> {
                            setRefreshing(false);

                            ArrayList<TrainerListResponseModel.Trainer> remainingTrainers = new ArrayList<>(trainerListResponseModel.getResponse().getTrainers());
                            setTrainerRecyclerViewData(trainerAdapter, remainingTrainers);

                            synchronized (allUsersParticipantInfo) {
                                trainersParticipantInfo.clear();
                                for (TrainerListResponseModel.Trainer trainer : remainingTrainers) {
                                    if (trainer.isChatEnabled())
                                        trainersParticipantInfo.add(new ParticipantInfo(trainer.getId() + "", trainer.getUserName(), trainer.getUserImage()));
                                }

                                allUsersParticipantInfo.clear();
                                allUsersParticipantInfo.addAll(shootersParticipantInfo);
                                allUsersParticipantInfo.addAll(trainersParticipantInfo);
                                allUsersParticipantInfo.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));
                                ArrayList<ParticipantInfo> allItems = new ArrayList<>(allUsersParticipantInfo);
                                ChatAPI.setUsersListProvider(s -> allItems);
                                presenter.chatResetRequested(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());
                            }
                        }, throwable -> {
                            setRefreshing(false);
                            throwable.printStackTrace();
                            if(throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if(throwable instanceof NetworkException) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                            } else {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            }
                        }
                ));
    }

    private void setupTrainerRecyclerView(ArrayList<TrainerListResponseModel.Trainer> remainingTrainers) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        trainerRecyclerView.setLayoutManager(layoutManager);
        trainerAdapter = new TrainerAdapter(this, remainingTrainers);
        trainerRecyclerView.setAdapter(trainerAdapter);

        trainerEndlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                updateTrainersList(page + 1);
            }
        };

        DividerItemDecoration divider = new DividerItemDecoration(trainerRecyclerView.getContext(),
                layoutManager.getOrientation());
        trainerRecyclerView.addItemDecoration(divider);
        trainerRecyclerView.addOnScrollListener(trainerEndlessScrollListener);
    }

    private void setTrainerRecyclerViewData(TrainerAdapter adapter, List<TrainerListResponseModel.Trainer> trainedShooters) {

        String trainerId = getIntent().getStringExtra(EXTRA_TRAINER_ID);
        int id;
        try {
            id = Integer.parseInt(trainerId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            id = -1;
        }

        int finalId = id;
        runOnUiThread(() -> {
            adapter.updateData(trainedShooters, finalId);
            checkForEmptyTrainers();
        });
    }

    private void updateTrainersList(int page) {
        compositeDisposable.add(trainingRepo.getTeamTrainerListAsync(page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        trainerListResponseModel -> updateTrainerRecyclerViewData(trainerAdapter, new ArrayList<>(trainerListResponseModel.getResponse().getTrainers())),
                        throwable -> throwable.printStackTrace()));
    }

    private void updateTrainerRecyclerViewData(TrainerAdapter adapter, ArrayList<TrainerListResponseModel.Trainer> trainedShooters) {
        runOnUiThread(() -> adapter.appendData(trainedShooters));
    }

    private void deleteAdapterTrainer(int position) {
        runOnUiThread(() -> {
            trainerAdapter.remove(position);
            checkForEmptyTrainers();
        });
    }

    public void deleteTrainer(long id, int position) {
        setRefreshing(true);
        disposeAll();

        disposable = trainingRepo.removeTrainer(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> {
                            setRefreshing(false);
                            deleteAdapterTrainer(position);
                        },
                        throwable -> {
                            setRefreshing(false);
                            throwable.printStackTrace();
                            if(throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if(throwable instanceof NetworkException) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                            } else {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            }
                        }
                );
    }

    private void checkTrainerStatus() {
        runOnUiThread(() -> {
            if (Session.getInstance(this).isTrainer()) {
                shooterCard.setVisibility(View.VISIBLE);
                becameTrainerButton.setVisibility(View.GONE);
                getShootersList();
            } else {
                shooterCard.setVisibility(View.GONE);
            }
        });
    }

    private void checkForEmptyShooters() {
        if (shooters.size() == 0) {
            shooterRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            shooterRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void getShootersList() {
        setRefreshing(true);

        compositeDisposable.add(trainingRepo.getTeamTrainedList(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        trainedListResponseModel -> {
                            setRefreshing(false);

                            ArrayList<TrainedListResponseModel.TrainedShooter> remainingTrainedShooters = new ArrayList<>(trainedListResponseModel.getResponse().getShooters());
                            setShooterRecyclerViewData(shooterAdapter, remainingTrainedShooters);

                            synchronized (allUsersParticipantInfo) {
                                shootersParticipantInfo.clear();
                                for (TrainedListResponseModel.TrainedShooter trained : shooters) {
                                    if (trained.isChatEnabled())
                                        shootersParticipantInfo.add(new ParticipantInfo(trained.getId() + "", trained.getUserName(), trained.getUserImage()));
                                }

                                allUsersParticipantInfo.clear();
                                allUsersParticipantInfo.addAll(shootersParticipantInfo);
                                allUsersParticipantInfo.addAll(trainersParticipantInfo);
                                allUsersParticipantInfo.add(new ParticipantInfo(RuntimeStorageManager.getInstance().getUserID(), RuntimeStorageManager.getInstance().getUserEmail(), ""));
                                ArrayList<ParticipantInfo> allItems = new ArrayList<>(allUsersParticipantInfo);
                                ChatAPI.setUsersListProvider(s -> allItems);
                                presenter.chatResetRequested(getApplicationContext(), RuntimeStorageManager.getInstance().getUserID());
                            }
                        }, throwable -> throwable.printStackTrace()
                ));
    }

    private void setupShooterRecyclerView(ArrayList<TrainedListResponseModel.TrainedShooter> remainingTrainedShooters) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shooterRecyclerView.setLayoutManager(layoutManager);
        shooterAdapter = new ShooterAdapter(this, remainingTrainedShooters);
        shooterRecyclerView.setAdapter(shooterAdapter);

        shooterEndlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                updateShootersList(page + 1);
            }
        };

        DividerItemDecoration divider = new DividerItemDecoration(shooterRecyclerView.getContext(),
                layoutManager.getOrientation());
        shooterRecyclerView.addItemDecoration(divider);
        shooterRecyclerView.addOnScrollListener(shooterEndlessScrollListener);
    }

    private void setShooterRecyclerViewData(ShooterAdapter adapter, List<TrainedListResponseModel.TrainedShooter> trainedShooters) {
        runOnUiThread(() -> {
            adapter.updateData(trainedShooters);
            checkForEmptyShooters();
        });
    }

    private void updateShooterRecyclerViewData(ShooterAdapter adapter, ArrayList<TrainedListResponseModel.TrainedShooter> trainedShooters) {
        runOnUiThread(() -> adapter.appendData(trainedShooters));
    }

    private void updateShootersList(int page) {
        compositeDisposable.add(trainingRepo.getTeamTrainedList(page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        trainedListResponseModel -> updateShooterRecyclerViewData(shooterAdapter, new ArrayList<>(trainedListResponseModel.getResponse().getShooters())),
                        throwable -> throwable.printStackTrace()));
    }

    public void deleteShooter(long id, int position) {
        setRefreshing(true);
        disposeAll();

        disposable = trainingRepo.removeTrained(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> {
                            setRefreshing(false);
                            deleteAdapterShooter(position);
                        },
                        throwable -> {
                            setRefreshing(false);

                            throwable.printStackTrace();
                            if(throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if(throwable instanceof NetworkException) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                            } else {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            }

                        }
                );
    }

    private void deleteAdapterShooter(int position) {
        runOnUiThread(() -> {
            shooterAdapter.remove(position);
            checkForEmptyShooters();
        });
    }

    public void onDiaryClick(int position) {
        TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);

        String info = GenericUtils.retrieveShooterInfo(shooter);

        Intent intent = new Intent(this, DiaryActivity.class);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", String.valueOf(shooter.getId()));
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", info);
        startActivity(intent);
    }

    public void onTrendClick(int position) {
        TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);

        String info = GenericUtils.retrieveShooterInfo(shooter);

        Intent intent = new Intent(this, DashActivity.class);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", String.valueOf(shooter.getId()));
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", info);
        startActivity(intent);
    }

    public void onNoteClick(boolean isShooter, int position) {
        Long userId;
        String userInfo;

        if (isShooter) {
            TrainedListResponseModel.TrainedShooter shooter = shooters.get(position);
            userInfo = GenericUtils.retrieveShooterInfo(shooter);
            userId = shooter.getId();
        } else {
            TrainerListResponseModel.Trainer trainer = trainers.get(position);
            userInfo = GenericUtils.retrieveTrainerInfo(trainer);
            userId = trainer.getId();
        }

        Intent intent = new Intent(this, NoteActivity.class);
        intent.putExtra("EXTRA_USER_ID_KEY", String.valueOf(userId));
        intent.putExtra("EXTRA_USER_EMAIL_KEY", userInfo);
        intent.putExtra("EXTRA_IS_TRAINER_KEY", isShooter);
        startActivity(intent);
    }

    public void setPrivacyForTrainer(Long trainerId, boolean value) {
        setRefreshing(true);
        if (disposable != null) {
            disposable.dispose();
        }

        disposable = trainingRepo.togglePrivacyForTrainer(trainerId, value)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> {
                            setRefreshing(false);
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                ToastHelper.show(this, getString(R.string.message_request_sent));
                            } else if (genericResponseModel.getError() != null) {
                                ToastHelper.show(this, getString(R.string.error_server));
                            }
                        },
                        throwable -> {
                            setRefreshing(false);
                            throwable.printStackTrace();
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                ToastHelper.show(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                ToastHelper.show(this, getString(R.string.error_internet));
                            }
                        }
                );
    }

    public void askShooterToAcceptPrivacy(Long shooterId) {
        setRefreshing(true);
        disposeAll();

        disposable = trainingRepo.askShooterToAcceptPrivacy(shooterId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genericResponseModel -> {
                            setRefreshing(false);
                            if (genericResponseModel.isSuccess() != null && genericResponseModel.isSuccess()) {
                                ToastHelper.show(this, getString(R.string.message_request_sent));
                            } else if (genericResponseModel.getError() != null) {
                                ToastHelper.show(this, getString(R.string.error_server));
                            }
                        },
                        throwable -> {
                            setRefreshing(false);
                            throwable.printStackTrace();
                            if (throwable instanceof AuthException) {
                                Session.getInstance(this).requestLogout(this);
                            } else if (throwable instanceof GeneralException) {
                                ToastHelper.show(this, getString(R.string.error_server));
                            } else if (throwable instanceof NetworkException) {
                                ToastHelper.show(this, getString(R.string.error_internet));
                            }
                        }
                );
    }

    @Override
    public void showConversations(List<Conversation> conversations) {

    }

    @Override
    public void showConversationsError() {
        System.out.println("");
    }

    @Override
    public void updateConversation(Conversation conversation) {

        int participantId = Integer.parseInt(CoreUtil.findOtherUserIn(conversation).getId());

        for (TrainedListResponseModel.TrainedShooter trainedShooter : shooters) {

            if (trainedShooter.getId() == participantId) {
                trainedShooter.setUnreadMessages(conversation.getUnreadMessages());
                shooterAdapter.notifyDataSetChanged();
            }
        }

        for (TrainerListResponseModel.Trainer trainer : trainers) {

            if (trainer.getId() == participantId) {
                trainer.setUnreadMessages(conversation.getUnreadMessages());
                trainerAdapter.notifyDataSetChanged();
            }
        }

    }
}
