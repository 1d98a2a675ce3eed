/*
 * Shows one trainer note for a user and, when the intent marks the viewer as a trainer, lets them
 * create, edit or delete it; for anyone else the screen is read-only. onCreate reads the intent
 * extras, sets edit or read-only mode, then either fetches an existing note from the server or
 * shows the note passed in. Two objects are kept: currentNote is the baseline last loaded or
 * saved, and tmpNote is the working copy that the text watchers fill. Whether the two differ
 * decides both the confirm button's visibility and the save prompt on back. UI work triggered from
 * repository callbacks goes through runOnUiThread.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.model.remote.repo.TrainerNoteRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;

import okhttp3.Call;

public class NoteDetailActivity extends AbstractDrawerActivity {
    public static final String EXTRA_IS_ADDING_NOTE_KEY = "EXTRA_IS_ADDING_NOTE_KEY";
    public static final String EXTRA_TRAINER_NOTE_KEY = "EXTRA_TRAINER_NOTE_KEY";
    SwipeRefreshLayout swipeRefreshLayout;
    TextView dateTextView;
    TextView hourTextView;
    RelativeLayout deleteParent;
    EditText coachNoteEditText;
    EditText sharedNoteEditText;
    TextView toolbarTitle;

    RelativeLayout settingsParent;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout coachContainer;
    FloatingActionButton confirmButton;
    RelativeLayout sharedNoteContainer;
    private TrainerNoteRepo trainerNoteRepo;
    /**
     * Baseline note, replaced after each fetch, create or edit; compared with tmpNote through
     * equals.
     */
    private ShootingTrainerNote currentNote;
    private String userId = null;
    private String userEmail = null;
    /**
     * Defaults to false when the extra is absent, so the screen opens read-only unless the caller
     * sets it.
     */
    private boolean isTrainer = false;
    /**
     * True until a create succeeds; finalizeAdd clears it, so later confirms send edits instead of
     * new notes.
     */
    private boolean isAddingNote = false;
    private ProgressDialog progressDialog;
    /**
     * Working copy that the text watchers write trimmed text into; it is what gets sent on create
     * or edit.
     */
    private ShootingTrainerNote tmpNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        findViewsByIds();
        setViewsListeners();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        isAddingNote = getIntent().getBooleanExtra(EXTRA_IS_ADDING_NOTE_KEY, false);
        userId = getIntent().getStringExtra("EXTRA_USER_ID_KEY");
        userEmail = getIntent().getStringExtra("EXTRA_USER_EMAIL_KEY");
        isTrainer = getIntent().getBooleanExtra("EXTRA_IS_TRAINER_KEY", false);
        trainerNoteRepo = TrainerNoteRepo.getInstance(this);
        toolbarTitle.setText(getString(R.string.trainer_diary));
        trainedActivity = true;
        // The toolbar shows the diary title, then " - ", then the user's email.
        toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + userEmail));
        // Watchers are attached only for trainers, so read-only viewers never change tmpNote.
        // Adding mode is applied after enableEditing so it can undo parts of it: in edit mode the
        // confirm button is hidden until a change is made.
        if (isTrainer) {
            setupEditText();
            enableEditing(true);
            setAddingModeConfiguration(isAddingNote);
        } else {
            enableEditing(false);
        }
        currentNote = getIntent().getParcelableExtra(EXTRA_TRAINER_NOTE_KEY);
        // Gives tmpNote an object before any response arrives, so watchers and needToSave have
        // something to use; setupViews replaces it later.
        tmpNote = new ShootingTrainerNote(currentNote);
        // A note with a server id that is not being added is fetched and refreshable. Otherwise
        // the passed note is shown as is and pull-to-refresh is turned off, since there is nothing
        // to reload.
        if (!isAddingNote && currentNote.getId() != null) {
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE_DETAIL);
            setupSwipeRefresh();
            getNoteData();
        } else {
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE_CREATION);
            swipeRefreshLayout.setEnabled(false);
            setupViews(currentNote);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, not only on create.
        settingsParent.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back press is intercepted only when needToSave reports unsaved work; otherwise normal
        // back navigation runs.
        if (needToSave()) {
            showSaveDataAlert(isAddingNote, tmpNote);
        } else {
            super.onBackPressed();
        }

    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(view -> onClickConfirm());

    }

    /**
     * Does nothing for non-trainers. In adding mode it always creates. In edit mode it sends only
     * when tmpNote differs from the baseline, so a confirm with no changes makes no request.
     */
    void onClickConfirm() {
        if (isTrainer) {
            if (isAddingNote) {
                confirmNoteCreation(tmpNote);
            } else if (tmpNote != null && currentNote != null) {
                if (!tmpNote.equals(currentNote)) {
                    LogUtils.LOGD("NoteDetail", "note edited");
                    editNote(tmpNote);
                } else {
                    LogUtils.LOGD("NoteDetail", "note NOT edited");
                }
            }
        }
    }

    private void findViewsByIds() {
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        dateTextView = findViewById(R.id.dateTextView);
        hourTextView = findViewById(R.id.hourTextView);
        deleteParent = findViewById(R.id.deleteParent);
        coachNoteEditText = findViewById(R.id.coachNoteEditText);
        sharedNoteEditText = findViewById(R.id.sharedNoteEditText);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coachContainer = findViewById(R.id.coachContainer);
        confirmButton = findViewById(R.id.fab);
        sharedNoteContainer = findViewById(R.id.sharedNoteContainer);
    }

    /**
     * The server-assigned id is copied into tmpNote so later edits target the new note. The result
     * is set for the caller, but the activity stays open.
     */
    private void finalizeAdd(ShootingTrainerNote note) {
        runOnUiThread(() -> {
            tmpNote.setId(note.getId());
            currentNote = note;
            isAddingNote = false;
            confirmButton.hide();
            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.note_created));
            Intent intent = new Intent();
            intent.putExtra("result","result");
            setResult(RESULT_OK, intent);
        });
    }

    /**
     * Text is trimmed before it is stored. For example, if the baseline is "ok" and the user types
     * "ok ", tmpNote still holds "ok", so no change is detected and the button stays hidden.
     */
    private void setupEditText() {
        sharedNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tmpNote.setShared_note(s.toString().trim());
                checkForNoteChanges();
            }
        });

        coachNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tmpNote.setTrainer_note(s.toString().trim());
                checkForNoteChanges();
            }
        });
    }

    /**
     * Runs after an edit request returns successfully; hiding the button marks the note as saved.
     */
    private void finalizeEdit(ShootingTrainerNote note) {
        runOnUiThread(() -> {
            // The server's returned note becomes the new baseline. If the response is null, a copy
            // of the saved edits becomes the baseline instead.
            currentNote = note != null ? note : new ShootingTrainerNote(tmpNote);
            confirmButton.hide();
            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.note_saved));
        });
    }

    /**
     * Only a non-null server note completes the create. A null response just closes the dialog,
     * and the screen stays in adding mode with no message. An auth error logs the user out.
     */
    private void confirmNoteCreation(ShootingTrainerNote note) {
        showProgressDialog(true);
        trainerNoteRepo.createTrainerNote(note, new BerettaApi.ResponseCallback<ShootingTrainerNote>() {
            @Override
            public void onResponse(Call call, ShootingTrainerNote shootingTrainerNote) {
                showProgressDialog(false);
                if (shootingTrainerNote != null) {
                    finalizeAdd(shootingTrainerNote);
                }
            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Switches both text fields, the coach section, the confirm button and the delete row
     * together, so they always share one state.
     */
    private void enableEditing(boolean enable) {
        sharedNoteEditText.setEnabled(enable);
        coachNoteEditText.setEnabled(enable);
        coachContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(enable);
        if (enable)
            confirmButton.show();
        else
            confirmButton.hide();

        deleteParent.setVisibility(enable ? View.VISIBLE : View.GONE);
        deleteParent.setEnabled(enable);
    }

    /**
     * INVISIBLE keeps the delete row's space in the layout while adding; a note with no id yet
     * can't be deleted.
     */
    private void setAddingModeConfiguration(boolean isAdding) {
        if (isAdding) {
            deleteParent.setVisibility(View.INVISIBLE);
            deleteParent.setEnabled(false);
        } else {
            confirmButton.hide();
            deleteParent.setVisibility(View.VISIBLE);
            deleteParent.setEnabled(true);
        }
    }

    /**
     * Posted to the UI thread so repository callbacks can call it directly.
     */
    private void showProgressDialog(boolean show) {
        runOnUiThread(() -> {
            if (show)
                progressDialog.show();
            else
                progressDialog.dismiss();
        });
    }

    /**
     * The user id from the intent is written into the note itself (tmpNote when called from here)
     * before sending.
     */
    private void editNote(ShootingTrainerNote note) {
        if (userId != null)
            note.setUser_id(userId);
        showProgressDialog(true);
        trainerNoteRepo.editNote(note, new BerettaApi.ResponseCallback<ShootingTrainerNote>() {
            @Override
            public void onResponse(Call call, ShootingTrainerNote shootingTrainerNote) {
                showProgressDialog(false);
                finalizeEdit(shootingTrainerNote);

            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Resets both the baseline and the working copy to the given note. tmpNote is rebuilt before
     * setText, so the watchers fired by setText write into the new copy. The delete listener is
     * attached only here, so delete does nothing until a note has been shown.
     */
    private void setupViews(ShootingTrainerNote trainerNote) {
        tmpNote = new ShootingTrainerNote(trainerNote);
        currentNote = trainerNote;
        runOnUiThread(() -> {
            sharedNoteEditText.setText(trainerNote.getShared_note());
            coachNoteEditText.setText(trainerNote.getTrainer_note());
            dateTextView.setText(trainerNote.getVerboseDate());
            hourTextView.setText(trainerNote.getHourPartFromDate());
            deleteParent.setOnClickListener(view -> showDeleteAlert());
        });
    }

    /**
     * Handles note fetches from both onCreate and pull-to-refresh. Each branch stops the spinner
     * first; a null note leaves the current content as it is.
     */
    BerettaApi.ResponseCallback<ShootingTrainerNote> callback = new BerettaApi.ResponseCallback<ShootingTrainerNote>() {
        @Override
        public void onResponse(Call call, ShootingTrainerNote trainerNote) {
            setRefreshing(false);
            if (trainerNote != null) {
                currentNote = trainerNote;
                setupViews(currentNote);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);

        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server));

        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));

        }
    };

    private void setRefreshing(boolean refreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::getNoteData);
    }

    /**
     * Skips turning the spinner on when a pull gesture has already started it. It needs
     * currentNote to hold a server id.
     */
    public void getNoteData() {
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        trainerNoteRepo.getNoteDetailByID(isTrainer, userId, currentNote.getId(), callback);
    }

    private void showDeleteAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_note_title))
                .setMessage(getString(R.string.delete_note_request))
                .setPositiveButton(R.string.dialog_delete, (dialog, which) -> {
                    // The user id string is parsed as a number, or -1 when the intent gave none;
                    // Long.valueOf throws NumberFormatException on non-numeric text.
                    long userId = this.userId != null ? Long.valueOf(this.userId) : -1;
                    trainerNoteRepo.deleteNote(currentNote.getId(), userId, deleteCallback);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Deletes show no progress dialog. On success the returned value goes back to the caller as
     * "delete_result" and the screen closes; failures only show a snackbar or log out.
     */
    private BerettaApi.ResponseCallback<Long> deleteCallback = new BerettaApi.ResponseCallback<Long>() {
        @Override
        public void onResponse(Call call, Long l) {
            Intent intent = new Intent();
            intent.putExtra("delete_result", l);
            setResult(RESULT_OK, intent);
            NoteDetailActivity.this.finish();
        }

        @Override
        public void onAuthError(Call call) {
            Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);
        }

        @Override
        public void onError(Call call) {
            SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            SnackBarHelper.show(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    /**
     * Non-trainers never have unsaved work. Adding mode always counts as unsaved, even with empty
     * fields. In edit mode there is unsaved work only when both notes exist and differ.
     */
    private boolean needToSave() {
        if (!isTrainer)
            return false;
        if (isAddingNote)
            return true;
        if (currentNote != null && tmpNote != null && !currentNote.equals(tmpNote))
            return true;
        return false;
    }

    /**
     * The first listener saves by creating or editing based on the flag passed in, and it does not
     * close the screen. The second leaves through super.onBackPressed, which skips the needToSave
     * check in onBackPressed.
     */
    public void showSaveDataAlert(boolean isAddingNote, ShootingTrainerNote note) {
        new SaveToExitDialog(NoteDetailActivity.this,
                (dialog, which) -> {
                    if (isAddingNote) {
                        confirmNoteCreation(note);
                    } else {
                        editNote(note);
                    }
                },
                (dialog, which) -> super.onBackPressed()).show();
    }

    /**
     * Only edit mode toggles the button. In adding mode it stays visible from enableEditing, so a
     * new note can be confirmed without typing.
     */
    private void checkForNoteChanges() {
        if (isTrainer && !isAddingNote) {
            if (currentNote != null && tmpNote != null && !currentNote.equals(tmpNote))
                confirmButton.show();
            else
                confirmButton.hide();
        }
    }

}
