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
import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;
import eu.jalvirix.hiengage.beretta.model.remote.repo.DiaryRepo;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.view.adapter.DiaryAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class DiaryActivity extends AbstractDrawerActivity {
    public static final int DIARY_DETAIL_REQUEST_CODE = 31;
    public static final int DELETE_REQUEST_CODE = 91;
    public static final String DELETE_INTENT_KEY = "delete_result";
    private DiaryRepo diaryRepo;
    private DiaryAdapter diaryAdapter;
    private EndlessScrollListener endlessScrollListener;
    private LinkedList<ShootingNote> notes = new LinkedList<>();
    private String trainedId = null;
    private String trainedEmail = null;

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    FloatingActionButton floatingButton;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diary);

        findViewsByIds();

        setViewsListeners();

        // analytics tracker
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.JOURNAL);

        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        diaryRepo = DiaryRepo.getInstance(this);

        toolbarTitle.setText(getString(R.string.diary));
        // Read-only mode needs both the id and the email extras. If either is missing, the screen
        // shows the user's own diary with the add button visible.
        if (trainedId == null || trainedEmail == null)
            enableEditing(true);
        else {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
            enableEditing(false);
        }

        // The recycler view must be set up before getNotesData runs. The first-page callback uses
        // diaryAdapter, and the swipe listener resets endlessScrollListener.
        setupRecyclerView(notes);
        setupSwipeRefresh();
        getNotesData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(view -> onClickAddNote());
    }

    void onClickAddNote(){
        // This guard protects the add action even if the hidden button is somehow clicked while
        // viewing another user's diary.
        if (!isTrainedActivity()) {
            // A new note is stamped with the current time in milliseconds and is not saved here.
            // DiaryDetailActivity receives it with the adding flag set.
            ShootingNote shootingNote = new ShootingNote(Calendar.getInstance().getTimeInMillis());
            createNewNote(shootingNote);
        }
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        floatingButton = findViewById(R.id.fab);
        emptyView = findViewById(R.id.empty_view);
    }

    private void enableEditing(boolean enableEdit) {
        if (enableEdit) {
            floatingButton.show();
        } else {
            floatingButton.hide();
        }
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener's paging state is reset before page 1 is reloaded. Without
                // the reset, later scrolls would continue from the old page count and skip or
                // repeat pages against the replaced list.
                endlessScrollListener.resetState();
                getNotesData();
            }
        });
    }

    /**
     * Check if the list of notes has size 0, if true show an empty view, if false show the
     * recyclerView and hide the empty view
     */
    public void checkForEmptyDataset() {
        // This reads the activity's own notes list, which is the same instance passed to the
        // adapter in onCreate. The result is correct only if the adapter changes that list in
        // place rather than swapping in a new one.
        if (notes.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends data to the diaryAdapter. The method is used only for the data loaded by
     * updateNotesList (inner callback of the diaryRepo-getDiaryList method).
     */
    private void updateRecyclerViewData(ArrayList<ShootingNote> notes) {
        // Repo callbacks may arrive off the main thread. Adapter changes are posted to the UI
        // thread so RecyclerView is only touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appended pages do not call checkForEmptyDataset. They are only requested by
                // scrolling, which needs a visible, non-empty list.
                diaryAdapter.appendData(notes);
            }
        });
    }

    /**
     * Call the diaryRepo and get the first page of the diary list. The swipeRefreshLayout is set
     * to refreshing (if it isn't already) before the request is made.
     */
    public void getNotesData() {
        // The spinner is set only when not already shown. A swipe gesture has already started it,
        // and calling this again would be redundant.
        if (swipeRefreshLayout.isRefreshing() == false)
            swipeRefreshLayout.setRefreshing(true);
        // This always asks for page 1. A null trainedId loads the signed-in user's own diary, and
        // a non-null one loads the trained user's diary.
        diaryRepo.getDiaryList(trainedId, 1,  callback);
    }

    /**
     * If scrolling gets to the end of the list, method asking for another page of data. Once this
     * happens, then going to need to actually load and append the data to the diaryAdapter
     */
    private void updateNotesList(int page) {
        diaryRepo.getDiaryList(trainedId, page, new BerettaApi.ResponseCallback<List<ShootingNote>>() {
            @Override
            public void onResponse(Call call, List<ShootingNote> response) {
                if (response != null) {
                    // The response is copied into an ArrayList because updateRecyclerViewData
                    // takes that type. A null page is dropped without notice.
                    ArrayList<ShootingNote> moreData = new ArrayList<ShootingNote>(response);
                    updateRecyclerViewData(moreData);
                }
            }

            // errors while loading more pages are ignored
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
     * Update the swipeRefreshLayout value (UI)
     */
    private void setRefreshing(final boolean refreshing) {
        // The spinner may be toggled from network callbacks, so the change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * When the activity is opened, add the initial data in 'notes' to the diaryAdapter in 'diaryAdapter'
     * and set all the recyclerView properties to display then the data list.
     */
    private void setupRecyclerView(LinkedList<ShootingNote> notes) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                // The listener's page index is incremented by one before the request, because page
                // 1 is always requested by getNotesData. Loading more from listener page 1, for
                // example, asks the repo for page 2.
                updateNotesList(page + 1);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        diaryAdapter = new DiaryAdapter(this, notes);
        recyclerView.setAdapter(diaryAdapter);
        recyclerView.addItemDecoration(new RecyclerViewDivider(DiaryActivity.this));
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Shared handler for first-page loads from getNotesData. It replaces the adapter contents,
     * while later pages go through updateNotesList and are appended. Every branch clears the
     * refresh indicator, so an error never leaves the spinner running.
     */
    BerettaApi.ResponseCallback<List<ShootingNote>> callback = new BerettaApi.ResponseCallback<List<ShootingNote>>() {
        @Override
        public void onResponse(Call call, List<ShootingNote> response) {
            // The spinner is cleared before the null check. A null response therefore stops the
            // refresh and leaves the current list and empty view unchanged.
            setRefreshing(false);
            if (response != null) {
                LinkedList<ShootingNote> notes = new LinkedList<>(response);
                setRecyclerViewData(notes);
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(DiaryActivity.this).requestLogout(DiaryActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(DiaryActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(DiaryActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    /**
     * Updates data of the diaryAdapter. The method is used only for get the data from the
     * repository in the inner callback (inner class of the diaryRepo-getDiaryList method).
     */
    private void setRecyclerViewData(LinkedList<ShootingNote> notes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diaryAdapter.updateData(notes);
                checkForEmptyDataset();
            }
        });
    }

    /**
     * Call the diaryRepo to delete the note selected by the user. After this operation, remove the
     * note from the diaryAdapter.
     */
    public void deleteNote(Long noteId, int position) {

        setRefreshing(true);

        // The position is captured now and used when the response arrives. If the list is reloaded
        // or changed in the meantime, the entry at that index may no longer be the deleted note.
        diaryRepo.deleteDiary(noteId, new BerettaApi.ResponseCallback<Long>() {
            @Override
            public void onResponse(Call call, Long response) {
                setRefreshing(false);
                deleteAdapterNote(position);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(DiaryActivity.this).requestLogout(DiaryActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(DiaryActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(DiaryActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * Updates data of the diaryAdapter. The method is used only for delete the data from the
     * repository in the inner callback (inner class of the diaryRepo-deleteDiary method).
     */
    private void deleteAdapterNote(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diaryAdapter.remove(position);
                checkForEmptyDataset();
            }
        });
    }

    /**
     * Once the user has clicked on a note present in the recyclerView, he is redirect to an
     * diaryDetailActivity on which can review all the information related to the selected note.
     */
    public void openNoteDetail(ShootingNote note) {
        Intent i = new Intent(DiaryActivity.this, DiaryDetailActivity.class);
        i.putExtra("EXTRA_NOTE_KEY", note);
        // The trained user's id and email are forwarded only as a pair, matching the read-only
        // test in onCreate, so the detail screen sees the same mode.
        if (trainedId != null && trainedEmail != null) {
            i.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
            i.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        }
        i.putExtra("EXTRA_IS_ADDING_NOTE_KEY", false);
        // A detail opened from the list uses DELETE_REQUEST_CODE, so its result is handled only as
        // a possible deletion.
        startActivityForResult(i, DELETE_REQUEST_CODE);
    }

    /**
     * If the user wants to add a new Note to the list, then it needs to be redirect to an
     * DiaryDetailActivity in which the user should complete the note info.
     */
    private void createNewNote(ShootingNote note) {
        Intent i = new Intent(DiaryActivity.this, DiaryDetailActivity.class);
        i.putExtra("EXTRA_IS_ADDING_NOTE_KEY", true);
        i.putExtra("EXTRA_NOTE_KEY", note);
        startActivityForResult(i, DIARY_DETAIL_REQUEST_CODE);
    }

    /**
     * Handles the result of the DiaryDetailActivity. On RESULT_OK a deleted note is removed
     * from the diaryAdapter, while a new note causes the list to be reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DELETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // A value of -1 means no id was returned, so nothing is removed from the adapter.
                long id = data.getLongExtra(DELETE_INTENT_KEY, -1);
                if (id != -1) {
                    LogUtils.LOGD("Diary", "Deleted note id: " + id);
                    diaryAdapter.deleteNoteById(id);
                }
            }
        } else if (requestCode == DIARY_DETAIL_REQUEST_CODE) {

            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                // For a new note, any non-empty "result" extra triggers a full reload from page 1
                // instead of inserting the note locally.
                if (result != null && !result.isEmpty()) {
                    LogUtils.LOGD("xlogger", "TEST TEST TEST");
                    getNotesData();
                }
            }
        }
    }
}
