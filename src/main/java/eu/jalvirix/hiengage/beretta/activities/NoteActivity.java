/*
 * Shows one user's shooting notes as a paged, scrollable list loaded through BerettaAPI. The user
 * id, email and trainer flag arrive as intent extras in onCreate and decide whether the add button
 * shows. Page 1 is fetched on create, on pull-to-refresh and after a note is saved; it goes
 * through the shared callback, which replaces the adapter data. Later pages are appended as the
 * list scrolls. Network callbacks hand adapter and spinner changes to the UI thread through
 * runOnUiThread, and results from NoteDetailActivity either remove a note by id or trigger a
 * reload.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.NoteAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.ui.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class NoteActivity extends AbstractDrawerActivity {

    /**
     * Intent extra keys read in onCreate and forwarded unchanged to NoteDetailActivity.
     */
    public final static String EXTRA_USER_ID_KEY = "EXTRA_USER_ID_KEY";
    public final static String EXTRA_USER_EMAIL_KEY = "EXTRA_USER_EMAIL_KEY";
    public final static String EXTRA_IS_TRAINER_KEY = "EXTRA_IS_TRAINER_KEY";

    /**
     * Result extra carrying the id of a note deleted in the detail screen; onActivityResult treats
     * a missing value as -1.
     */
    public final static String DELETE_INTENT_KEY = "delete_result";
    /**
     * The two request codes tell onActivityResult which launch a result belongs to: 67 when adding
     * a note, 91 when viewing an existing one.
     */
    public final static int NOTE_DETAIL_REQUEST_CODE = 67;
    public final static int DELETE_REQUEST_CODE = 91;

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    FloatingActionButton floatingButton;
    TextView emptyView;

    /**
     * List handed to the adapter in setupRecyclerView; checkForEmptyDataset chooses between the
     * list and the empty view from its size.
     */
    private LinkedList<ShootingTrainerNote> notes = new LinkedList<>();
    private NoteAdapter noteAdapter;

    /**
     * Stays null when the launching intent lacks the extra; the add, delete and reload-after-save
     * paths check for that.
     */
    private String userId = null;
    private String userEmail = null;
    private boolean isTrainer = false;

    /**
     * Built in setupRecyclerView; the refresh listener calls resetState on it, and onCreate sets
     * it up before any refresh gesture can happen.
     */
    private EndlessScrollListener endlessScrollListener;

    private BerettaAPI berettaAPI;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // Views must be bound before the code below touches toolbarTitle, floatingButton or the
        // list.
        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE);

        // getStringExtra yields null for a missing extra, and a missing trainer flag defaults to
        // false, which gives the read-only view.
        userId = getIntent().getStringExtra(EXTRA_USER_ID_KEY);
        userEmail = getIntent().getStringExtra(EXTRA_USER_EMAIL_KEY);
        isTrainer = getIntent().getBooleanExtra(EXTRA_IS_TRAINER_KEY, false);

        berettaAPI = BerettaAPI.getInstance(this);

        trainedActivity = true;

        toolbarTitle.setText(getString(R.string.trainer_diary));
        // Produces "<trainer_diary text> - <email>"; with a null email, Java string concatenation
        // appends " - null".
        toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + userEmail));

        if (isTrainer) {
            enableEditing(true);
        } else {
            enableEditing(false);
        }

        // The adapter must exist before getNotesData, because its callback writes into
        // noteAdapter.
        setupRecyclerView(notes);
        setupSwipeRefresh();
        getNotesData();
    }


    // region: Init activity objects

    private void setViewsListeners() {
        // The button is shown only to trainers, and onClickAddNote checks isTrainer again.
        findViewById(R.id.fab).setOnClickListener(view -> onClickAddNote());
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * Enable or disable editing for user notes
     */
    private void enableEditing(boolean isEditingEnabled) {
        if (isEditingEnabled) {
            floatingButton.show();
        } else {
            floatingButton.hide();
        }
    }

    /**
     * @return true is the user is trainer otherwise false
     */
    public boolean isTrainer() {
        return isTrainer;
    }

    /**
     * Initalize and setup swipe refresh view
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts the endless-scroll paging so that it lines up with the page-1 reload
                // that follows.
                endlessScrollListener.resetState();
                getNotesData();
            }
        });
    }

    /**
     * Appends a further page rather than replacing the list; the call comes from a network
     * callback, so the adapter change is posted to the UI thread.
     */
    private void updateRecyclerViewData(final ArrayList<ShootingTrainerNote> notes) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                noteAdapter.appendData(notes);
                noteAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Get shooting notes
     */

    public void getNotesData(){

        // Skips restarting the spinner when the pull-to-refresh gesture is already showing it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Always asks for page 1; the shared callback then replaces all adapter data with the
        // result.
        berettaAPI.getNoteList(isTrainer, userId, 1, callback);
    }

    public void checkForEmptyDataset() {
        if (notes.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the pages after the first. Every failure branch is empty, so the list stays
     * unchanged, no message appears and the spinner is not touched.
     */
    private void updateNotesList(int pageNumber) {
        berettaAPI.getNoteList(isTrainer, userId, pageNumber, new BerettaAPI.ResponseCallback<List<ShootingTrainerNote>>() {
            @Override public void onResponse(Call call, List<ShootingTrainerNote> response) {
                // A null body adds nothing.
                if (response != null) {
                    updateRecyclerViewData(new ArrayList<>(response));
                }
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
     * Handles first-page loads. Every branch stops the spinner first. Success replaces the list,
     * an auth error requests logout, and server or network failures show a long snackbar.
     */
    BerettaAPI.ResponseCallback<List<ShootingTrainerNote>> callback = new BerettaAPI.ResponseCallback<List<ShootingTrainerNote>>() {
        @Override public void onResponse(Call call, List<ShootingTrainerNote> response) {
            setRefreshing(false);
            if (response != null) {
                // Copies the response into a LinkedList, the type that setRecyclerViewData and the
                // adapter's updateData take.
                LinkedList<ShootingTrainerNote> shootingTrainerNotes = new LinkedList<>(response);
                setRecyclerViewData(shootingTrainerNotes);
            }
        }

        @Override public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(NoteActivity.this).requestLogout(NoteActivity.this);
        }

        @Override public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(NoteActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(NoteActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
        }
    };

    /**
     * Show or hide progress indicator of SwipeRefreshLayout.
     *
     * @param refreshing the boolean to show or hide the progress bar
     */
    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Initalize recyclerView setting his adapter, layoutManager, etc..
     */
    private void setupRecyclerView(LinkedList<ShootingTrainerNote> noteList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(NoteActivity.this, LinearLayoutManager.VERTICAL, false);
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            // Asks for the page one past the listener's counter; for example, current_page 1
            // requests page 2, because page 1 came from getNotesData.
            @Override public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + current_page);
                updateNotesList(current_page + 1);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        noteAdapter = new NoteAdapter(NoteActivity.this, noteList);
        recyclerView.setAdapter(noteAdapter);
        // Divider drawn between rows; the scroll listener added next drives paging.
        recyclerView.addItemDecoration(new RecyclerViewDivider(this));
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    private void setRecyclerViewData(final LinkedList<ShootingTrainerNote> noteList) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                noteAdapter.updateData(noteList);
                // Rechecks emptiness after each full replacement so that the empty view matches
                // the new data.
                checkForEmptyDataset();
            }
        });
    }

    // endregion

    // region: Delete note from server

    public void deleteNote(Long noteId, final int position) {
        // The swipe spinner doubles as the progress indicator while the delete request runs.
        setRefreshing(true);

        // Sends -1 when no user id is known; Long.valueOf throws NumberFormatException if userId
        // is not numeric.
        long userLongId = -1;
        if (userId != null) userLongId = Long.valueOf(userId);

        berettaAPI.deleteNote(noteId, userLongId, new BerettaAPI.ResponseCallback<Long>() {
            @Override public void onResponse(Call call, Long response) {
                setRefreshing(false);
                // Removes the row at the position captured when the delete began; the returned
                // Long is not used.
                deleteAdapterNote(position);
            }

            @Override public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(NoteActivity.this).requestLogout(NoteActivity.this);
            }

            @Override public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(NoteActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(NoteActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    private void deleteAdapterNote(final int position) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                noteAdapter.remove(position);
                checkForEmptyDataset();
            }
        });
    }

    // endregion

    // region: open note details

    public void openNoteDetail(ShootingTrainerNote note) {
        Intent intent = new Intent(this, NoteDetailActivity.class);
        // Extra keys written as literals here are the ones NoteDetailActivity receives for viewing
        // and adding.
        intent.putExtra("EXTRA_TRAINER_NOTE_KEY", note);

        // The user extras are forwarded only when both the id and the email are known.
        if (userId != null && userEmail != null) {
            intent.putExtra(EXTRA_USER_ID_KEY, userId);
            intent.putExtra(EXTRA_USER_EMAIL_KEY, userEmail);
        }

        // The trainer flag is put only when true, so for non-trainers the extra is absent.
        if (isTrainer()) {
            intent.putExtra(EXTRA_IS_TRAINER_KEY, isTrainer);
        }

        intent.putExtra("EXTRA_IS_ADDING_NOTE_KEY", false);

        // Viewing uses DELETE_REQUEST_CODE because the detail screen may report a deletion back.
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }

    // endregion

    // region: FAB
    void onClickAddNote() {
        if (isTrainer) {
            // A new note is stamped with the current time in milliseconds.
            ShootingTrainerNote note = new ShootingTrainerNote(Calendar.getInstance().getTimeInMillis());

            // Without a user id, the note has no owner and the detail screen is not opened.
            if (userId != null) {
                note.setUser_id(userId);
                createNewNote(note);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Hides the settings container each time the screen comes to the front.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override protected void onPause() {
        super.onPause();
    }
    // endregion

    // region: Create new note and save

    private void createNewNote(ShootingTrainerNote note) {
        Intent intent = new Intent(this, NoteDetailActivity.class);
        intent.putExtra("EXTRA_IS_ADDING_NOTE_KEY", true);
        intent.putExtra("EXTRA_TRAINER_NOTE_KEY", note);

        intent.putExtra(EXTRA_USER_ID_KEY, userId);
        intent.putExtra(EXTRA_USER_EMAIL_KEY, userEmail);
        intent.putExtra(EXTRA_IS_TRAINER_KEY, isTrainer);

        startActivityForResult(intent, NOTE_DETAIL_REQUEST_CODE);
    }

    // endregion


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results with data are acted on; other results leave the list unchanged.
        if (requestCode == DELETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // -1 is the default from getLongExtra, so it means no deleted id was sent.
                    long deleteIndex = data.getLongExtra(DELETE_INTENT_KEY, -1);
                    if (deleteIndex != -1) {
                        LogUtils.LOGD("Diary", "Deleted note id: " + deleteIndex);
                        // Removes the note by its id rather than by position, because the detail
                        // screen reports only the id.
                        noteAdapter.deleteNoteById(deleteIndex);
                    }
                }
            }
        } else if (requestCode == NOTE_DETAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // Reloads page 1 only when the detail screen returned a non-empty "result"
                    // string and a user id is known.
                    if (result != null && !result.isEmpty() && userId != null) {
                        getNotesData();
                    }
                }
            }
        }
    }
}
