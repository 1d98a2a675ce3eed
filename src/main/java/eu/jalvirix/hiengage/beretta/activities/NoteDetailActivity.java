/*
 * Shows one trainer diary note for the user named in the launching intent. A trainer can create,
 * edit or delete the note through BerettaAPI, while other users only read it. currentNote holds
 * the version last loaded or saved, and tmpNote is a working copy that the text watchers update as
 * the trainer types. Comparing the two decides whether the confirm button shows and whether
 * leaving asks to save. View updates made from server callbacks are mostly wrapped in
 * runOnUiThread, and a successful create or delete sets an OK result for the caller.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import okhttp3.Call;

public class NoteDetailActivity extends AbstractDrawerActivity {

    /**
     * Callers put the note as a Parcelable under the first key and the creation flag under the
     * second.
     */
    public static final String EXTRA_TRAINER_NOTE_KEY = "EXTRA_TRAINER_NOTE_KEY";
    public static final String EXTRA_IS_ADDING_NOTE_KEY = "EXTRA_IS_ADDING_NOTE_KEY";

    /**
     * Both come from intent extras and may be null; userId is attached to edit, fetch and delete
     * requests.
     */
    private String userId = null;
    private String userEmail = null;

    TextView dateTextView;
    TextView hourTextView;

    RelativeLayout coachContainer;
    RelativeLayout settingsParent;
    RelativeLayout deleteParent;
    RelativeLayout sharedNoteContainer;
    TextView toolbarTitle;

    FloatingActionButton confirmButton;

    CoordinatorLayout coordinatorLayout;

    SwipeRefreshLayout swipeRefreshLayout;

    EditText coachNoteEditText;
    EditText sharedNoteEditText;


    /**
     * tmpNote is compared to currentNote with equals, so any field difference counts as an unsaved
     * change.
     */
    private ShootingTrainerNote currentNote;
    private ShootingTrainerNote tmpNote;

    private BerettaAPI berettaAPI;

    private boolean isTrainer = false;
    /**
     * Stays true only until the first successful create; finalizeAdd then clears it, so later
     * confirms edit instead of creating again.
     */
    private boolean isAddingNote = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        // Views must be bound before any of the setup steps below touch them.
        findViewsByIds();
        setViewsListeners();

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        isAddingNote = getIntent().getBooleanExtra(EXTRA_IS_ADDING_NOTE_KEY, false);

        userId = getIntent().getStringExtra("EXTRA_USER_ID_KEY");
        userEmail = getIntent().getStringExtra("EXTRA_USER_EMAIL_KEY");
        isTrainer = getIntent().getBooleanExtra("EXTRA_IS_TRAINER_KEY", false);

        berettaAPI = BerettaAPI.getInstance(this);

        toolbarTitle.setText(getString(R.string.trainer_diary));
        trainedActivity = true;
        toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + userEmail));

        // The text watchers are installed only for trainers, so for other users tmpNote never
        // changes and needToSave stays false.
        if (isTrainer) {
            setupEditText();
            enableEditing(true);
            // Runs after enableEditing and overrides its delete-row and confirm-button settings
            // for the chosen mode.
            setAddingModeConfiguration(isAddingNote);
        } else {
            enableEditing(false);
        }

        currentNote = getIntent().getParcelableExtra(EXTRA_TRAINER_NOTE_KEY);

        tmpNote = new ShootingTrainerNote(currentNote);

        // An existing note with an id is reloaded from the server; an add request, or a note
        // without an id, is shown straight from the intent data.
        if (!isAddingNote && currentNote.getId() != null) {
            //trainer note detail
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE_DETAIL);
            setupSwipeRefresh();
            getNoteData();
        } else {
            //trainer note creation
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE_CREATION);
            // Pull-to-refresh is off because a note being created has nothing on the server to
            // reload.
            swipeRefreshLayout.setEnabled(false);
            setupViews(currentNote);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Any exit from add mode, or from edit mode with pending changes, asks to save first;
        // otherwise back behaves normally.
        if (needToSave()) {
            showSaveDataAlert(isAddingNote, this.tmpNote);
        } else {
            super.onBackPressed();
        }
    }

    private void setViewsListeners () {

        findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
    }

    /**
     * Only trainers act on confirm. In add mode tmpNote is always sent for creation; in edit mode
     * it is sent only when it differs from currentNote, otherwise the tap is just logged.
     */
    void onClickConfirm () {
        if (isTrainer) {
            if (isAddingNote) {
                confirmNoteCreation(tmpNote);
            } else {
                if (tmpNote != null && currentNote != null) {
                    if (!tmpNote.equals(currentNote)) {
                        LogUtils.LOGD("NoteDetail", "note edited");
                        editNote(tmpNote);
                    } else
                    LogUtils.LOGD("NoteDetail", "note NOT edited");
                }
            }
        }
    }

    private void findViewsByIds () {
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
     * Copying the server-assigned id into tmpNote lets it compare equal to the server's note when
     * it has no other edits. Leaving add mode makes the next confirm an edit, and the OK result
     * with the "result" extra tells the caller something changed.
     */
    private void finalizeAdd(ShootingTrainerNote note) {
        runOnUiThread(() -> {
            tmpNote.setId(note.getId());
            currentNote = note;
            isAddingNote = false;
            confirmButton.hide();
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.note_created), Snackbar.LENGTH_LONG);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", "result");
            setResult(RESULT_OK, resultIntent);
        });

    }

    /**
     * Each watcher stores the trimmed text in tmpNote and re-evaluates the confirm button after
     * every change, including the programmatic setText calls in setupViews.
     */
    private void setupEditText () {
        sharedNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tmpNote.setShared_note(editable.toString().trim());
                checkForNoteChanges();
            }
        });

        coachNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tmpNote.setTrainer_note(editable.toString().trim());
                checkForNoteChanges();
            }
        });
    }

    /**
     * The server's returned note becomes the new baseline; tmpNote already holds the sent edits,
     * so further typing is compared against what was saved.
     */
    private void finalizeEdit(ShootingTrainerNote note) {
        runOnUiThread(() -> {
            currentNote = note;

            confirmButton.hide();
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.note_saved), Snackbar.LENGTH_LONG);
        });

    }

    /**
     * The progress dialog covers the request, and every callback outcome closes it; an auth
     * failure asks Session to log out.
     */
    private void confirmNoteCreation(ShootingTrainerNote newNote) {

        showProgressDialog(true);

        berettaAPI.createTrainerNote(newNote, new BerettaAPI.ResponseCallback<ShootingTrainerNote>() {
            @Override public void onResponse(Call call, ShootingTrainerNote note) {
                showProgressDialog(false);
                if (note != null) {
                    finalizeAdd(note);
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
                MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * The coach note container and the delete row are shown only while editing is allowed, so
     * read-only users see the shared note alone.
     */
    private void enableEditing(boolean enable) {
        sharedNoteEditText.setEnabled(enable);
        coachNoteEditText.setEnabled(enable);
        coachContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(enable);
        if (enable) {
            confirmButton.show();
        } else {
            confirmButton.hide();
        }

        deleteParent.setVisibility(!enable ? View.GONE : View.VISIBLE);
        deleteParent.setEnabled(enable);
    }

    /**
     * In add mode the delete row is INVISIBLE, keeping its layout space, because nothing exists on
     * the server to delete yet. In edit mode the confirm button stays hidden until
     * checkForNoteChanges detects a difference.
     */
    private void setAddingModeConfiguration(boolean isAddingMode) {
        if (isAddingMode) {
            deleteParent.setVisibility(View.INVISIBLE);
            deleteParent.setEnabled(false);
        } else {

            confirmButton.hide();
            deleteParent.setVisibility(View.VISIBLE);
            deleteParent.setEnabled(true);
        }
    }

    /**
     * Posted to the UI thread so network callbacks can call it directly.
     */
    private void showProgressDialog(boolean show) {
        runOnUiThread(() -> {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The note is changed in place; both callers pass tmpNote, so the viewed user's id ends up in
     * the working copy too.
     */
    private void editNote(ShootingTrainerNote note) {

        if (userId != null) {
            note.setUser_id(userId);
        }

        showProgressDialog(true);
        berettaAPI.editNote(note, new BerettaAPI.ResponseCallback<ShootingTrainerNote>() {
            @Override public void onResponse(Call call, ShootingTrainerNote note) {
                showProgressDialog(false);
                // As with creation, a null body is treated as neither success nor error: the
                // dialog closes and the pending changes stay unsaved.
                if (note != null) {
                    finalizeEdit(note);
                }
            }

            @Override public void onAuthError(Call call) {
                showProgressDialog(false);
                Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);
            }

            @Override public void onError(Call call) {
                showProgressDialog(false);
                MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override public void onNetworkError(Call call) {
                showProgressDialog(false);
                MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Resets the baseline: tmpNote becomes a fresh copy and currentNote the given note, and then
     * the fields are filled. The setText calls fire the watchers, which write the trimmed texts
     * back into tmpNote. The delete click listener is attached only here.
     */
    private void setupViews(ShootingTrainerNote editableNote) {

        tmpNote = new ShootingTrainerNote(editableNote);
        currentNote = editableNote;

        runOnUiThread(() -> {
            sharedNoteEditText.setText(editableNote.getShared_note());
            coachNoteEditText.setText(editableNote.getTrainer_note());
            dateTextView.setText(editableNote.getVerboseDate());
            hourTextView.setText(editableNote.getHourPartFromDate());
            deleteParent.setOnClickListener(v -> showDeleteAlert());
        });

    }

    /**
     * Handles the result of getNoteDetailByID. Every outcome stops the refresh spinner, and a null
     * note leaves the current display untouched.
     */
    BerettaAPI.ResponseCallback<ShootingTrainerNote> callback = new BerettaAPI.ResponseCallback<ShootingTrainerNote>() {
        @Override
        public void onResponse(Call call, ShootingTrainerNote note) {
            setRefreshing(false);
            if (note != null) {
                currentNote = note;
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
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);

        }
    };

    private void setRefreshing(boolean enabled) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(enabled));
    }

    private void setupSwipeRefresh() {
        // Pulling down reloads the note from the server through getNoteData.
        swipeRefreshLayout.setOnRefreshListener(() -> getNoteData());
    }

    /**
     * The spinner is switched on only if it is not already showing, because a pull gesture starts
     * it itself. The request uses currentNote's id, so currentNote must be set before this is
     * called.
     */
    public void getNoteData() {
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        berettaAPI.getNoteDetailByID(isTrainer, userId, currentNote.getId(), callback);
    }

    private void showDeleteAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.delete_note_title))
                .setMessage(getString(R.string.delete_note_request))
                .setPositiveButton(R.string.dialog_delete, (dialog, which) -> {
                    // deleteNote takes a long while the extra is a string; -1 is sent when no user
                    // id was passed.
                    long userId = this.userId != null ? Long.valueOf(this.userId) : -1;
                    berettaAPI.deleteNote(currentNote.getId(), userId, deleteCallback);
                })

                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * On success the deleted id is returned to the caller under "delete_result" and the screen
     * closes. Unlike create and edit, delete shows no progress dialog.
     */
    private BerettaAPI.ResponseCallback<Long> deleteCallback = new BerettaAPI.ResponseCallback<Long>() {
        @Override
        public void onResponse(Call call, Long deletedId) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("delete_result", deletedId);
            setResult(RESULT_OK, resultIntent);
            NoteDetailActivity.this.finish();
        }

        @Override
        public void onAuthError(Call call) {
            Session.getInstance(NoteDetailActivity.this).requestLogout(NoteDetailActivity.this);
        }

        @Override
        public void onError(Call call) {
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            MessageUtils.showSnackBar(NoteDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
        }
    };

    /**
     * In add mode this always asks, even with both fields empty; in edit mode it asks only when
     * tmpNote differs from currentNote.
     */
    private boolean needToSave() {

        if (isTrainer) {
            if (isAddingNote) {
                return true;
            } else if (currentNote != null && tmpNote != null &&!currentNote.equals(tmpNote)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The positive button saves tmp by the add or edit path, chosen by the flag captured when the
     * dialog is built. The negative button calls super.onBackPressed, skipping the save check, and
     * leaves.
     */
    public void showSaveDataAlert(boolean addingNote, ShootingTrainerNote tmp) {
        AlertDialog.Builder alert = MessageUtils.createSaveToExitDialog(this,
                (dialog, which) -> {
                    if (addingNote) {
                        confirmNoteCreation(tmp);
                    } else {
                        editNote(tmp);
                    }
                },
                (dialog, which) -> NoteDetailActivity.super.onBackPressed());

        alert.show();
    }

    /**
     * Acts only in edit mode; in add mode the confirm button keeps the visibility enableEditing
     * gave it.
     */
    private void checkForNoteChanges() {
        if (isTrainer && !isAddingNote) {
            if (currentNote != null && tmpNote != null && !currentNote.equals(tmpNote)) {
                confirmButton.show();
            } else {
                confirmButton.hide();
            }
        }
    }

}
