/*
 * Shows one shooting diary note and lets its owner create, edit or delete it through DiaryRepo,
 * while a trainer viewing a trainee's note gets a read-only screen. Two copies of the note are
 * kept: currentNote holds what the server last returned, and tmpNote collects the user's seek bar
 * and text changes. Comparing the two with equals decides whether the confirm button shows and
 * whether leaving needs a save prompt. Loading runs from getNoteData through the shared callback
 * into setupViews. Confirm, save-on-exit and delete each call the repository and end in
 * finalizeAdd, finalizeEdit or the delete callback. A note created here switches the screen into
 * edit mode, so later saves become edits.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;
import eu.jalvirix.hiengage.beretta.model.remote.repo.DiaryRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;

import okhttp3.Call;

public class DiaryDetailActivity extends AbstractDrawerActivity {

    /**
     * Intent extra carrying the ShootingNote parcelable to show; in adding mode its data is what
     * createDiary sends until the user changes a control.
     */
    public static final String EXTRA_NOTE_KEY = "EXTRA_NOTE_KEY";
    /**
     * Boolean extra, false by default; when true and the viewer is not a trainer, confirm creates
     * a note instead of editing one.
     */
    public static final String EXTRA_IS_ADDING_NOTE_KEY = "EXTRA_IS_ADDING_NOTE_KEY";

    SwipeRefreshLayout swipeRefreshLayout;

    TextView dateTextView;
    TextView hourTextView;

    SeekBar fitSeekBar;
    SeekBar mentalSeekBar;
    SeekBar trainingSeekBar;

    EditText noteEditText;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    CoordinatorLayout coordinatorLayout;
    FloatingActionButton confirmButton;

    RelativeLayout deleteParent;

    RelativeLayout noteContainer;

    /**
     * Shown only around create and edit requests; loading uses the swipe refresh indicator and
     * delete shows no progress at all.
     */
    private ProgressDialog progressDialog;

    /**
     * Last server-confirmed state of the note, or the intent's note before the first load
     * finishes.
     */
    private ShootingNote currentNote;
    /**
     * Working copy the controls write into; setupViews replaces it with a fresh copy of each
     * loaded note, so a reload drops unsaved changes.
     */
    private ShootingNote tmpNote;
    /**
     * Set only when a trainer opens a trainee's note; trainedId is also passed to
     * getDiaryDetailByID and is null for the user's own notes.
     */
    private String trainedId = null;
    private String trainedEmail = null;
    /**
     * Cleared by finalizeAdd once the server has created the note.
     */
    private boolean isAddingNote = false;

    private static final String totalLevel = "/10";

    private DiaryRepo berettaAPI;

    /**
     * Shared by every getNoteData call, both the first load and pull-to-refresh. A null response
     * only stops the indicator and leaves the views as they were.
     */
    BerettaApi.ResponseCallback<ShootingNote> callback = new BerettaApi.ResponseCallback<ShootingNote>() {
        @Override
        public void onResponse(Call call, ShootingNote response) {
            setRefreshing(false);
            if (response != null) {
                currentNote = response;
                setupViews(currentNote);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(DiaryDetailActivity.this).requestLogout(DiaryDetailActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    /**
     * On success, hands the server's Long back to the calling activity under "delete_result" with
     * RESULT_OK and closes the screen. On failure the screen stays open with a snackbar and
     * nothing is retried.
     */
    private BerettaApi.ResponseCallback<Long> deleteCallback = new BerettaApi.ResponseCallback<Long>(){
        @Override
        public void onResponse(Call call, Long deleteResult) {
            Intent intent = new Intent ();
            intent.putExtra("delete_result", deleteResult);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAuthError(Call call) {
            Session.getInstance(DiaryDetailActivity.this).requestLogout(DiaryDetailActivity.this);

        }

        @Override
        public void onError(Call call) {

            SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_server));

        }

        @Override
        public void onNetworkError(Call call) {
            SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diary_detail);
        // Views must be looked up before enableEditing, setAddingModeConfiguration and the toolbar
        // title use them, or those fields are still null.
        findViewsByIds();
        setViewsListeners();

        //Create progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));

        // Trainer extras are read by literal keys, and both must be present for the read-only
        // trainer mode.
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        isAddingNote = getIntent().getBooleanExtra(EXTRA_IS_ADDING_NOTE_KEY, false);
        berettaAPI = DiaryRepo.getInstance(this);
        toolbarTitle.setText(getString(R.string.note_detail));
        //Setting new title for trainer (added trainee email)
        if(trainedId != null && trainedEmail != null){
            // Sets the inherited flag; onClickConfirm, needToSave and checkForNoteChanges all test
            // isTrainedActivity() before acting.
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
            //Disable editing for trainer
            enableEditing(false);
        } else {
            enableEditing(true);
            setAddingModeConfiguration(isAddingNote);
        }

        currentNote = getIntent().getParcelableExtra(EXTRA_NOTE_KEY);
        // tmpNote starts as a separate object, so control changes never alter currentNote
        // directly.
        tmpNote = new ShootingNote(currentNote);

        // Existing notes are reloaded from the server and can be pulled to refresh. A note being
        // added is shown straight from the intent with refresh disabled.
        if(!isAddingNote) {
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.JOURNAL_DETAIL);
            setupSwipeRefresh();
            getNoteData();
        } else {
            AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.JOURNAL_CREATION);
            swipeRefreshLayout.setEnabled(false);
            setupViews(currentNote);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the settings row each time the screen returns to the foreground.
        settingsParent.setVisibility(View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // With unsaved changes, navigation is held back and false is returned, so the drawer item
        // is not marked as selected; the dialog then decides.
        if(needToSave()) {
            new SaveToExitDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving starts the create or edit request and closes the drawer, but
                            // does not go to the chosen item. Discarding carries on with the
                            // normal navigation.
                            if (isAddingNote) {
                                confirmNoteCreation(tmpNote);
                            } else {
                                editDiary(tmpNote);
                            }
                            DiaryDetailActivity.super.closeDrawer();
                            DiaryDetailActivity.this.updateNavImportSessionVisibility();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DiaryDetailActivity.super.onNavigationItemSelected(item);
                        }
                    }).show();
            return false;
        }

        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same save prompt as drawer navigation: the save choice stays on this screen and the
        // discard choice leaves.
        if(needToSave()){
            showSaveDataAlert();
        } else {
            super.onBackPressed();
        }
    }

    private void setViewsListeners(){

        findViewById(R.id.fab).setOnClickListener(v->{
            onClickConfirm();
        });

    }

    void onClickConfirm() {

        // Trainers get no action. In adding mode the note is always sent, even if unchanged. In
        // edit mode a request is made only when tmpNote differs from currentNote.
        if(!isTrainedActivity()) {
            if (isAddingNote) {
                confirmNoteCreation(tmpNote);
            } else {
                if (tmpNote != null && currentNote != null) {
                    if (!tmpNote.equals(currentNote)) {
                        LogUtils.LOGD("NoteDetail", "note edited");
                        editDiary(tmpNote);
                    } else {
                        LogUtils.LOGD("NoteDetail", "note NOT edited");
                    }
                }
            }
        }

    }

    private void findViewsByIds() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        hourTextView = (TextView) findViewById(R.id.hourTextView);
        deleteParent = findViewById(R.id.deleteParent);
        fitSeekBar = (SeekBar) findViewById(R.id.fitSeekBar);
        mentalSeekBar = (SeekBar) findViewById(R.id.mentalSeekBar);
        trainingSeekBar = (SeekBar) findViewById(R.id.trainingSeekBar);
        noteEditText = (EditText) findViewById(R.id.noteEditText);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        confirmButton = (FloatingActionButton) findViewById(R.id.fab);
        noteContainer = findViewById(R.id.noteContainer);
    }

    /**
     * Posts to the UI thread so repository callbacks and click handlers can both call it.
     */
    private void showProgressDialog(final boolean showIt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showIt) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Switches all input controls, the confirm button and the delete row together. A disabled
     * delete row is made INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void enableEditing(boolean enabled) {
        fitSeekBar.setEnabled(enabled);
        mentalSeekBar.setEnabled(enabled);
        trainingSeekBar.setEnabled(enabled);
        noteEditText.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        if(enabled) {
            confirmButton.show();
        } else {
            confirmButton.hide();
        }
        if(enabled) {
            deleteParent.setVisibility(View.VISIBLE);
            deleteParent.setEnabled(true);
        } else {
            deleteParent.setVisibility(View.INVISIBLE);
            deleteParent.setEnabled(false);
        }
    }

    /**
     * Used only when editing is enabled. Adding mode hides delete and leaves the confirm button as
     * enableEditing left it. Edit mode hides confirm until checkForNoteChanges finds a difference,
     * and shows delete.
     */
    private void setAddingModeConfiguration(boolean addingMode) {
        if(addingMode) {
            deleteParent.setVisibility(View.INVISIBLE);
            deleteParent.setEnabled(false);
        } else {
            confirmButton.hide();
            deleteParent.setVisibility(View.VISIBLE);
            deleteParent.setEnabled(true);
        }
    }

    /**
     * Copies the server's new id into tmpNote so later edits from this screen carry it. Reports
     * RESULT_OK with a "result" extra without finishing. Clears isAddingNote so further saves go
     * through editDiary and needToSave falls back to comparing the notes.
     */
    private void finalizeAdd(final ShootingNote newNote) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tmpNote.setId(newNote.getId());
                currentNote = newNote;
                confirmButton.hide();
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.note_created));
                Intent intent = new Intent();
                intent.putExtra("result", "result");
                setResult(Activity.RESULT_OK, intent);
                isAddingNote = false;
            }
        });
    }

    /**
     * Adopts the server's returned note as currentNote while tmpNote is left as is, so later
     * change checks compare the user's copy against the server's version.
     */
    private void finalizeEdit(final ShootingNote newNote) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNote = newNote;
                confirmButton.hide();
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.note_saved));
            }
        });
    }

    /**
     * Every callback branch dismisses the progress dialog. A null success response does nothing
     * else, so the screen stays in adding mode and the user can confirm again.
     */
    private void confirmNoteCreation(ShootingNote newNote) {
        showProgressDialog(true);
        berettaAPI.createDiary(newNote, new BerettaApi.ResponseCallback<ShootingNote>() {
            @Override
            public void onResponse(Call call, ShootingNote response) {
                showProgressDialog(false);
                if (response != null) {
                    finalizeAdd(response);
                }
            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                Session.getInstance(DiaryDetailActivity.this).requestLogout(DiaryDetailActivity.this);

            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Works like confirmNoteCreation but ends in finalizeEdit. On failure tmpNote keeps the user's
     * changes, so the confirm button stays available for a retry.
     */
    private void editDiary(ShootingNote newNote) {
        showProgressDialog(true);
        berettaAPI.editDiary(newNote, new BerettaApi.ResponseCallback<ShootingNote>() {
            @Override
            public void onResponse(Call call, ShootingNote response) {
                showProgressDialog(false);
                if (response != null) {
                    finalizeEdit(response);
                }
            }

            @Override
            public void onAuthError(Call call) {
                showProgressDialog(false);
                Session.getInstance(DiaryDetailActivity.this).requestLogout(DiaryDetailActivity.this);

            }

            @Override
            public void onError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                showProgressDialog(false);
                SnackBarHelper.show(DiaryDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Sets a round 20dp thumb in the primary color
     * on each of the three seek bars.
     */
    private void setupSeekBars(){

        // Converts 20dp to pixels, rounding to the nearest value: at density 2.0 this gives 40.5,
        // cast to 40; at 1.5 it gives 30.5, cast to 30. Each bar gets its own drawable because a
        // seek bar sets the bounds of the thumb it holds.
        int width = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        ShapeDrawable thumb1 = new ShapeDrawable(new OvalShape());
        thumb1.getPaint().setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        thumb1.setIntrinsicHeight(width);
        thumb1.setIntrinsicWidth(width);
        fitSeekBar.setThumb(thumb1);

        ShapeDrawable thumb2 = new ShapeDrawable(new OvalShape());
        thumb2.getPaint().setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        thumb2.setIntrinsicHeight(width);
        thumb2.setIntrinsicWidth(width);
        mentalSeekBar.setThumb(thumb2);

        ShapeDrawable thumb3 = new ShapeDrawable(new OvalShape());
        thumb3.getPaint().setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        thumb3.setIntrinsicHeight(width);
        thumb3.setIntrinsicWidth(width);
        trainingSeekBar.setThumb(thumb3);
    }

    private void setupViews(final ShootingNote note) {
        // The copy and currentNote are assigned on the calling thread before the view work is
        // posted, and any unsaved edits in the old tmpNote are replaced.
        tmpNote = new ShootingNote(note);
        currentNote = note;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored scores start at 1 and bar progress at 0, so a score of 5 shows as
                // progress 4. The score getters must not return null, since intValue() is called
                // on them.
                fitSeekBar.setProgress(note.getPhisical_shape().intValue() - 1);
                mentalSeekBar.setProgress(note.getMental_shape().intValue() - 1);
                trainingSeekBar.setProgress(note.getTraining_score().intValue() - 1);

                setupSeekBars();

                // A null note text leaves the field unchanged, so on a refresh the earlier text
                // stays visible.
                if(note.getNote() != null) {
                    noteEditText.setText(note.getNote());
                }

                dateTextView.setText(note.getVerboseDate());
                hourTextView.setText(note.getHourPartFromDate());

                // The delete row gets its click handler only once a note has been shown, and it
                // asks for confirmation before calling the repository.
                deleteParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteAlert();
                    }
                });

                // Only the end of a drag updates tmpNote, so one change check runs per gesture
                // rather than on every progress step.
                fitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The seek bar progress is stored plus one in the note, so a bar at 0
                        // saves 1; setupViews subtracts it back.
                        tmpNote.setPhisical_shape(seekBar.getProgress() + 1);
                        checkForNoteChanges();
                    }
                });

                mentalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tmpNote.setMental_shape(seekBar.getProgress() + 1);
                        checkForNoteChanges();
                    }
                });

                trainingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tmpNote.setTraining_score(seekBar.getProgress() + 1);
                        checkForNoteChanges();
                    }
                });

                // On the first load this watcher is attached after setText above, so filling the
                // field does not count as an edit. Afterwards every keystroke is copied into
                // tmpNote and the change check runs again.
                noteEditText.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void afterTextChanged(Editable input) {
                        if (input != null) {
                            tmpNote.setNote(input.toString());
                            checkForNoteChanges();
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });
            }
        });
    }

    /**
     * private method used to change refreshing state
     * @param refreshing boolean value used to change refreshilg state
     */
    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNoteData();
            }
        });
    }

    /**
     * Retrieves the current note's details from the API.
     */
    public void getNoteData(){
        // Runs on the UI thread from onCreate and from the refresh listener, so the indicator is
        // set directly. The pull gesture has already turned it on, hence the check.
        if(!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        // currentNote must be non-null here.
        berettaAPI.getDiaryDetailByID(trainedId, currentNote.getId(),callback);
    }

    /**
     * Deletion uses currentNote's id, not tmpNote's; deleteCallback closes the screen on success.
     */
    private void showDeleteAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_note_title))
                .setMessage(getString(R.string.delete_note_request))
                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        berettaAPI.deleteDiary(currentNote.getId(), deleteCallback);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * True only for the note's owner: always while adding, otherwise when the working copy differs
     * from the last server state. Both exit paths, back and drawer navigation, use it to decide on
     * the save prompt.
     */
    public boolean needToSave(){
       if(!isTrainedActivity()) {
            if (isAddingNote) {
                return true;
            }
            if (currentNote != null && tmpNote != null) {
                if (!currentNote.equals(tmpNote)) {
                    return true;
                }
            }
        }
       return false;
    }

    /**
     * After saving, the user stays on this screen; leaving needs another back press once the
     * request has finished.
     */
    public void showSaveDataAlert(){
        new SaveToExitDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isAddingNote){
                            confirmNoteCreation(tmpNote);
                        } else {
                            editDiary(tmpNote);
                        }

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DiaryDetailActivity.super.onBackPressed();
                    }
                }).show();
    }

    /**
     * Only the owner's edit mode changes the button. In adding mode it stays shown, and trainers
     * never see it.
     */
    private void checkForNoteChanges(){
        //When editing is enabled, show confirm button
        if(!isTrainedActivity() && !isAddingNote){
            if (currentNote != null && tmpNote != null) {
                // If the user moves a control back to the saved value, the notes can compare equal
                // again under ShootingNote.equals, and the button hides.
                if (!currentNote.equals(tmpNote)) {
                    confirmButton.show();
                    return;
                }
            }
            confirmButton.hide();
        }

    }

}
