/*
 * Shows the user's zones from the server in a scrolling list and lets the user add, rename and
 * delete them. Every server call goes through SeriesRepo with a ResponseCallback. Its outcome
 * stops the swipe-refresh spinner and then shows a snackbar on failure or requests a logout on an
 * auth error. Page 0 is loaded at start and on swipe refresh, and later pages are appended as the
 * list scrolls. Successful writes flag RuntimeStorageManager and keep the stored preferred zone
 * name in line with renames and deletions.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.TavAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TavListActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    private TavAdapter tavAdapter;
    TextView emptyTextView;
    CardView contentCard;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fab;
    private RuntimeStorageManager runtimeStorageManager;

    private SeriesRepo seriesRepo;
    private ProgressDialog progressDialog;
    /**
     * This list is handed to the adapter at setup. checkForEmptyDataset reads it, and the rename
     * path edits it directly by position.
     */
    private List<SerieConfigurationModel.Zone> data = new ArrayList<>();
    /**
     * Created in setupRecyclerView, so it is null until onCreate has run that step; the refresh
     * listener and createUserTav reset it whenever page 0 is loaded again.
     */
    private EndlessScrollListener endlessScrollListener;
    private Session session;
    /**
     * Shared handler for page-0 loads from getTavs. It stops the spinner in every case, and on a
     * non-null result it replaces the adapter's contents with a copy of the list; a null result
     * leaves the list as it was.
     */
    private BerettaApi.ResponseCallback<List<SerieConfigurationModel.Zone>> callback = new BerettaApi.ResponseCallback<List<SerieConfigurationModel.Zone>>() {
        @Override
        public void onResponse(Call call, List<SerieConfigurationModel.Zone> tavs) {
            setRefreshing(false);
            if (tavs != null) {
                setRecyclerViewData(new ArrayList<>(tavs));
            }
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            // An auth error on any call ends the session through requestLogout instead of showing
            // a message.
            Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tav_list);
        // Views are looked up first, because the listener setup and every step below reads these
        // fields.
        findViewsByIds();
        setViewsListeners();
        AnalyticsManager.getInstance(TavListActivity.this).trackScreenEvent(AnalyticsManager.ScreenName.CUSTOM_TAV_LIST);
        session = Session.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        seriesRepo = SeriesRepo.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        // This step creates endlessScrollListener, which the swipe-refresh listener uses, and
        // tavAdapter, which the first load's callback fills, so it must run before
        // setupSwipeRefresh fires and before getTavs.
        setupRecyclerView(data);
        setupSwipeRefresh();
        toolbarTitle.setText(getString(R.string.tav_section));
        getTavs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings control in the toolbar layout is hidden each time the screen comes back to
        // the front.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(view -> onClickAddTav());
    }

    void onClickAddTav(){
        createAddDialog();
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.empty_view);
        contentCard = findViewById(R.id.contentCard);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        fab = findViewById(R.id.fab);
    }

    private void setRecyclerViewData(final List<SerieConfigurationModel.Zone> tavs){
        // Network callbacks post through runOnUiThread, so adapter and view changes happen on the
        // main thread whichever thread the response arrives on; the other helpers below follow the
        // same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.updateData(tavs);
                checkForEmptyDataset();
            }
        });
    }

    private void showProgressDialog(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void setupSwipeRefresh(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the endless listener together with the reload of page 0 keeps its
                // paging state in step with the freshly loaded list.
                endlessScrollListener.resetState();
                getTavs();
            }
        });
    }

    public void getTavs() {
        setRefreshing(true);
        // Always asks for the first page; later pages come only from updateTavList through the
        // scroll listener.
        seriesRepo.getUserTavList(0, callback);
    }

    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void createUserTav(SerieConfigurationModel.Zone zone) {
        setRefreshing(true);
        // Only the name is sent. On a true response the new zone is not inserted locally but
        // fetched by the reload below, and a false response is reported like a server error.
        seriesRepo.createUserTav(zone.getName(), new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response) {
                    // Set after each successful create, rename and delete in this screen.
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    // Only the name was sent, so the list is loaded again, as the swipe refresh
                    // does, for the new zone to carry the id the server gave it.
                    endlessScrollListener.resetState();
                    getTavs();
                } else {
                    SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    private void editUserTav(final String oldName, SerieConfigurationModel.Zone zone, final  int position) {
        setRefreshing(true);
        // The zone already carries the new name, set in createEditDialog, so the id and the new
        // name go out together. oldName is kept only to update the stored preference afterwards.
        seriesRepo.editUserTav(zone.getId(), zone.getName(), new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response) {
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    editTav(oldName, zone, position);
                } else {
                    SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));

            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_internet));

            }
        });
    }

    /**
     * Shows a rename dialog filled with the current name, with the cursor at its end. name must
     * not be null, because its length sets the cursor.
     */
    public void createEditDialog(final String name, final int position) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View textDialogView = layoutInflaterAndroid.inflate(R.layout.dialog_edittext, null);

        final EditText editText = textDialogView.findViewById(R.id.textEditText);
        final TextInputLayout newTavNameLayout = textDialogView.findViewById(R.id.textLayout);

        newTavNameLayout.setHint(getString(R.string.tav_name));
        editText.setText(name);
        editText.setSelection(name.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke clears the required-field error that the OK button set.
                newTavNameLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(this, textDialogView, getString(R.string.ok), getString(R.string.edit_tav_title));
        // Back presses and outside taps do not close the dialog, so only its buttons end it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The button exists only after show(). Setting its listener directly replaces the dialog's
        // default handling, so an empty name keeps the dialog open instead of dismissing it.
        Button positiveButton=alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is refused; a name made of spaces is accepted.
                if (editText.getText().toString().equals("")) {
                    newTavNameLayout.setError(getString(R.string.required_field));
                } else {
                    // The Zone at position in data is renamed in place before the request, so
                    // editTav later writes this same object back at that index.
                    SerieConfigurationModel.Zone editedTav = data.get(position);
                    editedTav.setName(editText.getText().toString());
                    editUserTav(name, editedTav, position);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inserts one zone at position in the adapter on the main thread and then updates the empty
     * view.
     */
    public void addTav(SerieConfigurationModel.Zone zone, int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.add(zone, position);
                checkForEmptyDataset();
            }
        });
    }

    public void editTav(final String oldName, final SerieConfigurationModel.Zone editedTav, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the renamed zone was the stored preference, the preference follows the new
                // name.
                updateTavPreference(oldName, editedTav.getName());
                // Removing and re-adding at position replaces the entry. notifyDataSetChanged then
                // redraws the whole list rather than one row.
                data.remove(position);
                data.add(position, editedTav);
                tavAdapter.notifyDataSetChanged();
            }
        });
    }

    public void createAddDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View textDialogView = layoutInflaterAndroid.inflate(R.layout.dialog_edittext, null);
        final EditText editText = textDialogView.findViewById(R.id.textEditText);
        final TextInputLayout newTavNameLayout = textDialogView.findViewById(R.id.textLayout);
        newTavNameLayout.setHint(getString(R.string.tav_name));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newTavNameLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(this, textDialogView, getString(R.string.ok), getString(R.string.add_tav_title));
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button positiveButton=alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    newTavNameLayout.setError(getString(R.string.required_field));
                } else {
                    // The second constructor argument is left null; only the name reaches the
                    // server, through createUserTav.
                    SerieConfigurationModel.Zone zone = new SerieConfigurationModel.Zone(editText.getText().toString(),null);
                    createUserTav(zone);
                    alertDialog.dismiss();
                }
            }
        });
    }

    private void deleteAdapterTav(final int position){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The item is read before removal so its name can still be matched against the
                // stored preference. Passing null as the new name sets the preference to null when
                // it matched.
                SerieConfigurationModel.Zone zone = tavAdapter.getItemAtPosition(position);
                String name = zone.getName();
                updateTavPreference(name, null);
                tavAdapter.remove(position);
                checkForEmptyDataset();
            }
        });
    }

    private void setupRecyclerView(List<SerieConfigurationModel.Zone> data) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // The request is for the reported page plus one; for example, a reported page 1 asks the
        // server for page 2.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.LOGD("load", "load more: " + page);
                updateTavList(page + 1);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        tavAdapter = new TavAdapter(this, data);
        recyclerView.setAdapter(tavAdapter);
        recyclerView.addOnScrollListener(endlessScrollListener);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Appends a further page to the adapter; unlike setRecyclerViewData, it does not re-check the
     * empty view.
     */
    private void updateRecyclerViewData(final ArrayList<SerieConfigurationModel.Zone> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.appendData(data);
            }
        });
    }

    /**
     * Reads the activity's data list, not the adapter, to switch between the card holding the list
     * and the empty-state text. It changes view visibility, so it must run on the main thread.
     */
    public void checkForEmptyDataset() {
        if (data.size() == 0) {
            contentCard.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            contentCard.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a later page and appends it. This call neither shows the refresh spinner nor reacts to
     * auth, server or network errors, so a failed page adds nothing.
     */
    private void updateTavList(int newPage) {
        seriesRepo.getUserTavList(newPage, new BerettaApi.ResponseCallback<List<SerieConfigurationModel.Zone>>() {
            @Override
            public void onResponse(Call call, List<SerieConfigurationModel.Zone> tavs) {
                if (tavs != null) {
                    updateRecyclerViewData(new ArrayList<>(tavs));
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

    /**
     * Rewrites the stored preferred zone only when it matches oldName. With a preference of
     * "Garden", renaming "Garden" to "Yard" stores "Yard", renaming "Pool" changes nothing, and
     * deleting "Garden" stores null.
     */
    private void updateTavPreference(String oldName, String newName){
        String tav = session.getPrefTav();
        if(tav != null && tav.equals(oldName)){
            session.setTav(newName);
        }
    }

    /**
     * Deletes the zone on the server by id, then removes the row at position locally. A false
     * response shows the delete-specific error instead.
     */
    public void deleteTav(Long id, final int position){
        setRefreshing(true);
        seriesRepo.deleteUserTav(id, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if(response){
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    deleteAdapterTav(position);
                } else {
                    SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_delete_tav));
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(TavListActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }
}
