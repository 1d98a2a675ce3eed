/*
 * Shows a paged list of trainer notes for one user, identified by intent extras, with
 * swipe-to-refresh and endless scrolling. Page 1 is loaded in onCreate and on every refresh
 * through the shared callback, which replaces the adapter's data. Later pages come from the scroll
 * listener through updateNotesList and are appended. The add button is shown, and new notes can be
 * created, only when the trainer flag is set. The note detail screen is opened for result, and its
 * answer either removes a deleted note from the adapter or triggers a reload. Network callbacks
 * route their UI changes through runOnUiThread.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.model.remote.repo.TrainerNoteRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.view.adapter.NoteAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class NoteActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;

    FloatingActionButton floatingButton;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * This is the list given to the adapter in setupRecyclerView. checkForEmptyDataset tests this
     * list's size, not the new lists passed to setRecyclerViewData or updateRecyclerViewData.
     */
    private LinkedList<ShootingTrainerNote> notes = new LinkedList<ShootingTrainerNote>();

    TextView emptyView;
    /**
     * Request code for creating a note; a RESULT_OK answer with a non-empty "result" extra reloads
     * page 1.
     */
    public static final int NOTE_DETAIL_REQUEST_CODE = 67;
    private NoteAdapter noteAdapter;

    public static final String EXTRA_USER_ID_KEY = "EXTRA_USER_ID_KEY";
    public static final String EXTRA_USER_EMAIL_KEY = "EXTRA_USER_EMAIL_KEY";
    public static final String EXTRA_IS_TRAINER_KEY = "EXTRA_IS_TRAINER_KEY";

    /**
     * When null, deleteNote sends -1 as the user, onClickAddNote creates nothing, and no reload
     * follows a create.
     */
    private String userId = null;
    private String userEmail = null;
    private boolean isTrainer = false;
    private TrainerNoteRepo trainerNoteRepo;
    private EndlessScrollListener endlessScrollListener;

    TextView toolbarTitle;
    RelativeLayout settingsParent;
    /**
     * Extra key the detail screen uses to return the id of a deleted note.
     */
    public static final String DELETE_INTENT_KEY = "delete_result";
    /**
     * Opening an existing note uses this code, so its result is read as a possible deletion.
     */
    public static final int DELETE_REQUEST_CODE = 91;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_note);
        findViewsByIds();
        setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAINER_NOTE);
        userId = getIntent().getStringExtra(EXTRA_USER_ID_KEY);
        userEmail = getIntent().getStringExtra(EXTRA_USER_EMAIL_KEY);
        isTrainer = getIntent().getBooleanExtra(EXTRA_IS_TRAINER_KEY,false);
        trainerNoteRepo = TrainerNoteRepo.getInstance(this);
        trainedActivity = true;
        toolbarTitle.setText(getString(R.string.trainer_diary));
        // The title becomes the diary label followed by " - " and the email taken from the extras.
        toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + userEmail ));
        if(isTrainer){
            enableEditing(true);
        }else{
            enableEditing(false);
        }
        // setupRecyclerView creates endlessScrollListener, which the refresh listener calls, and
        // getNotesData drives the swipe layout, so both setups must come before the first load.
        setupRecyclerView(notes);
        setupSwipeRefresh();
        getNotesData();
    }

    private void setViewsListeners() {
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

    private void enableEditing(boolean edit) {
        if (edit) floatingButton.show();
        else floatingButton.hide();
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the listener's paging state before the fresh page 1 arrives, so later
                // scrolling requests pages again from the start.
                endlessScrollListener.resetState();
                getNotesData();
            }
        });
    }


    public boolean isTrainer(){
        return isTrainer;
    }

    /**
     * Callback for page-1 loads; it replaces the list rather than appending. A null list only
     * stops the spinner and keeps the current data, and an auth error requests logout through the
     * session.
     */
    BerettaApi.ResponseCallback<List<ShootingTrainerNote>> callback = new BerettaApi.ResponseCallback<List<ShootingTrainerNote>>() {
        @Override
        public void onResponse(Call call, List<ShootingTrainerNote> object) {
            setRefreshing(false);
            if (object != null) {
                LinkedList<ShootingTrainerNote> newNotes = new LinkedList<ShootingTrainerNote>(object);
                setRecyclerViewData(newNotes);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(NoteActivity.this).requestLogout(NoteActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(NoteActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(NoteActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };


    /**
     * Appends a later page on the main thread and redraws the whole list; it does not update the
     * empty-view state.
     */
    private void updateRecyclerViewData(ArrayList<ShootingTrainerNote> notes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noteAdapter.appendData(notes);
                noteAdapter.notifyDataSetChanged();
            }
        });
    }


    public void getNotesData() {
        // Turns the spinner on for loads started in code, such as onCreate or after a note is
        // created, so the callback's setRefreshing(false) has something to stop; during a swipe it
        // is already on.
        if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
        // Always requests page 1; later pages go through updateNotesList.
        trainerNoteRepo.getNoteList(isTrainer(), userId, 1, callback);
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
     * Loads the given page and appends it. Errors and a null response are ignored.
     */
    private void updateNotesList(int page) {
        trainerNoteRepo.getNoteList(isTrainer(), userId, page, new BerettaApi.ResponseCallback<List<ShootingTrainerNote>>() {
            @Override
            public void onResponse(Call call, List<ShootingTrainerNote> object) {
                if (object == null) return;
                // Copied into an ArrayList because updateRecyclerViewData takes that type; these
                // page loads never touch the spinner.
                ArrayList<ShootingTrainerNote> newNotes = new ArrayList<ShootingTrainerNote>(object);
                updateRecyclerViewData(newNotes);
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
     * Callbacks may arrive off the main thread, so the spinner change is posted to it.
     */
    private void setRefreshing(boolean refresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refresh);
            }
        });
    }

    private void setupRecyclerView(final LinkedList<ShootingTrainerNote> notes) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                // The page the listener reports is shifted by one, so a reported 1 fetches page 2;
                // page 1 itself comes only from getNotesData.
                updateNotesList(page + 1);
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        noteAdapter = new NoteAdapter(this, notes);
        recyclerView.setAdapter(noteAdapter);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this));
        recyclerView.addOnScrollListener(endlessScrollListener);


    }

    private void setRecyclerViewData(final LinkedList<ShootingTrainerNote> notes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noteAdapter.updateData(notes);
                checkForEmptyDataset();
            }
        });
    }

    /**
     * Shows the spinner and sends the note id with the user as a long: -1 when userId is absent,
     * otherwise userId parsed as a decimal number. The note at the given position is removed only
     * after the server answers.
     */
    public void deleteNote(Long deleteId, final int position) {
        setRefreshing(true);
        long user = -1;
        if(userId != null)
            user = Long.valueOf(userId);
        trainerNoteRepo.deleteNote(deleteId,user, new BerettaApi.ResponseCallback<Long>() {
            @Override
            public void onResponse(Call call, Long object) {
                setRefreshing(false);
                // Removes by the position captured when deleteNote was called, not by the returned
                // value, so that position must still match the adapter when the reply arrives.
                deleteAdapterNote(position);

            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(NoteActivity.this).requestLogout(NoteActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(NoteActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(NoteActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }


    /**
     * The parameter named size is the adapter position handed over by deleteNote; removal and the
     * empty-view check run together on the main thread.
     */
    private void deleteAdapterNote(int size) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noteAdapter.remove(size);
                checkForEmptyDataset();
            }
        });
    }


    /**
     * Opens an existing note in read/edit mode. The user id and email are forwarded only when both
     * are present, and the trainer flag only when it is true. The DELETE_REQUEST_CODE lets
     * onActivityResult pick up a deletion.
     */
    public void openNoteDetail(ShootingTrainerNote detailNote) {
        Intent intent = new Intent(this, NoteDetailActivity.class);
        intent.putExtra("EXTRA_TRAINER_NOTE_KEY", detailNote);
        if(userId!=null && userEmail!=null) {
            intent.putExtra(NoteActivity.EXTRA_USER_ID_KEY, userId);
            intent.putExtra(NoteActivity.EXTRA_USER_EMAIL_KEY, userEmail);
        }
        if(isTrainer())
            intent.putExtra(NoteActivity.EXTRA_IS_TRAINER_KEY, isTrainer);
        intent.putExtra("EXTRA_IS_ADDING_NOTE_KEY", false);
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }


    /**
     * Does nothing unless the trainer flag is set and userId is known. The new note is stamped
     * with the current time in milliseconds and is not saved here: it goes to the detail screen
     * with the adding flag set to true.
     */
    void onClickAddNote() {
        if(isTrainer){
            ShootingTrainerNote trainerNote = new ShootingTrainerNote(Calendar.getInstance().getTimeInMillis());
            if(userId!=null){
                trainerNote.setUser_id(userId);
                createNewNote(trainerNote);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the settings view every time the activity comes back to the foreground.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void createNewNote(ShootingTrainerNote trainerNote) {
        Intent intent = new Intent(this, NoteDetailActivity.class);
        intent.putExtra("EXTRA_IS_ADDING_NOTE_KEY", true);
        intent.putExtra("EXTRA_TRAINER_NOTE_KEY", trainerNote);
        intent.putExtra(NoteActivity.EXTRA_USER_ID_KEY, userId);
        intent.putExtra(NoteActivity.EXTRA_USER_EMAIL_KEY, userEmail);
        intent.putExtra(NoteActivity.EXTRA_IS_TRAINER_KEY,isTrainer);
        startActivityForResult(intent, NOTE_DETAIL_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The -1 default means no id was returned, and nothing is removed; otherwise the note is
        // dropped from the adapter by id, with no server call here.
        if(requestCode == DELETE_REQUEST_CODE){
            if (resultCode == RESULT_OK && data != null) {
                long deleteId = data.getLongExtra(DELETE_INTENT_KEY, -1);
                if(deleteId != -1){
                    LogUtils.LOGD("Diary","Deleted note id: " + deleteId);
                    noteAdapter.deleteNoteById(deleteId);
                }
            }
        } else if (requestCode == NOTE_DETAIL_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // result can indicate list to update
                final String resultValue = data.getStringExtra("result");
                // The reload runs only when a user id is known.
                if (resultValue != null && !resultValue.isEmpty()) {
                    // update
                    if(userId!=null)
                 getNotesData();
                }
            }
        }
    }
}
