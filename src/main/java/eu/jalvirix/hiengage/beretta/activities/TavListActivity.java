/*
 * Lists the zones returned by getUserTavList page by page and lets the user add, rename and delete
 * them through the backend. getTavs loads page 0 through the shared callback, which replaces the
 * adapter's contents, while the scroll listener fetches later pages through updateTavList and
 * appends them. Adding and renaming go through a text dialog and then createUserTav or
 * editUserTav; deleting enters through the public deleteTav. Each successful change raises the
 * runtime new-zone flag, and a rename or delete of the zone stored as the session's preferred tav
 * updates that preference. Authentication failures request a logout, while server and network
 * failures show a snackbar.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.TavAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel.Zone;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.EndlessScrollListener;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TavListActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    TextView emptyTextView;
    CardView contentCard;
    private TavAdapter tavAdapter;
    /**
     * Created in setupRecyclerView; it is reset before each reload from page 0 made by refresh or
     * after a creation.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * Process-wide store whose new-zone-data flag is raised after each successful create, edit or
     * delete.
     */
    private RuntimeStorageManager runtimeStorageManager;
    private BerettaAPI berettaAPI;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fab;
    private Session session;

    /**
     * List handed to TavAdapter in setupRecyclerView; createEditDialog and editTav index and
     * change it directly by adapter position, and checkForEmptyDataset decides on its size.
     */
    private List<Zone> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tav_list);
        findViewsByIds();
        setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.CUSTOM_TAV_LIST);

        session = Session.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        berettaAPI = BerettaAPI.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        // Must come before setupSwipeRefresh and getTavs: the refresh listener uses
        // endlessScrollListener and the load callback uses tavAdapter, both created here.
        setupRecyclerView(data);
        setupSwipeRefresh();
        toolbarTitle.setText(getString(R.string.tav_section));
        getTavs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener( v -> onClickAddTav());
    }

    void onClickAddTav() {
        createAddDialog();
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyTextView = (TextView) findViewById(R.id.empty_view);
        contentCard = (CardView) findViewById(R.id.contentCard);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    /**
     * Replaces the adapter contents with a whole page and refreshes the empty state, both posted
     * to the UI thread so API callbacks can call it.
     */
    private void setRecyclerViewData(final List<Zone> tavs) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.updateData(tavs);
                checkForEmptyDataset();
            }
        });
    }

    /**
     * Shows or dismisses the indeterminate waiting dialog built in onCreate, posted to the UI
     * thread.
     */
    private void showProgressDialog(final boolean show) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show)
                    progressDialog.show();
                else
                    progressDialog.dismiss();
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endlessScrollListener.resetState();
                getTavs();
            }
        });
    }

    /**
     * Always asks for page 0 with the shared callback, whose result replaces the list rather than
     * being appended.
     */
    public void getTavs() {
        setRefreshing(true);
        berettaAPI.getUserTavList(0, callback);
    }

    private void setRefreshing(boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Sends only the zone's name. A true response raises the new-zone flag and reloads the list on
     * the UI thread, a false response or an error shows a snackbar, and an authentication error
     * requests a logout; the spinner is stopped in every branch.
     */
    private void createUserTav(final Zone tav) {
        setRefreshing(true);
        berettaAPI.createUserTav(tav.getName(), new BerettaAPI.ResponseCallback<Boolean>() {

            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response) {
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    // The list is reloaded from page 0 so that the new zone carries its server id.
                    runOnUiThread(() -> {
                        endlessScrollListener.resetState();
                        getTavs();
                    });
                } else
                    MessageUtils.showSnackBar(TavListActivity.this,
                            coordinatorLayout,
                            getString(R.string.error_server),
                            Snackbar.LENGTH_LONG);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_server),
                        Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_internet),
                        Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Sends the zone's id with its already updated name; on success it raises the new-zone flag
     * and passes the name the zone had before to editTav so the session preference can follow the
     * rename.
     */
    private void editUserTav(final String oldName, final Zone tav, final int position) {
        setRefreshing(true);
        berettaAPI.editUserTav(tav.getId(), tav.getName(),  new BerettaAPI.ResponseCallback<Boolean>() {

            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response) {
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    editTav(oldName, tav, position);
                } else
                    MessageUtils.showSnackBar(TavListActivity.this,
                            coordinatorLayout,
                            TavListActivity.this.getString(R.string.error_server),
                            Snackbar.LENGTH_LONG);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_server),
                        Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_internet),
                        Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Shared by every page-0 load. A null response only stops the spinner; otherwise the zones are
     * copied into a new ArrayList that replaces the adapter's data.
     */
    private BerettaAPI.ResponseCallback<List<Zone>> callback =
            new BerettaAPI.ResponseCallback<List<Zone>>() {

        @Override
        public void onResponse(Call call, List<Zone> response) {
            setRefreshing(false);
            if (response == null) return;
            setRecyclerViewData(new ArrayList<>(response));
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            Session.getInstance(TavListActivity.this).requestLogout(TavListActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TavListActivity.this,
                    coordinatorLayout,
                    TavListActivity.this.getString(R.string.error_server),
                    Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(TavListActivity.this,
                    coordinatorLayout,
                    TavListActivity.this.getString(R.string.error_internet),
                    Snackbar.LENGTH_LONG);
        }
    };

    /**
     * Opens a non-cancelable dialog prefilled with oldName and the cursor at its end. The positive
     * button's listener is set after show() because AlertDialog creates its buttons then, and
     * setting it on the button directly keeps the dialog open on an empty name, so dismiss is
     * called explicitly after a valid one. Only an exactly empty string is rejected: "  " passes.
     */
    public void createEditDialog(String oldName, final int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View textInputView = inflater.inflate(R.layout.dialog_edittext, null);
        final EditText editText = (EditText) textInputView.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = (TextInputLayout) textInputView.findViewById(R.id.textLayout);
        textLayout.setHint(getString(R.string.tav_name));
        editText.setText(oldName);
        editText.setSelection(oldName.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the required-field error shown after an empty submit.
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        final AlertDialog dialog = MessageUtils.createCustomDialog(this, textInputView,
                this.getString(R.string.ok),
                this.getString(R.string.edit_tav_title));
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(getString(R.string.required_field));
                    return;
                }
                // The name is written into the list's Zone before the request, so editUserTav
                // sends the new name while oldName keeps the previous one for the preference
                // check.
                Zone tav = data.get(position);
                tav.setName(editText.getText().toString());
                editUserTav(oldName, tav, position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Inserts one zone at the given position through the adapter and refreshes the empty state, on
     * the UI thread.
     */
    public void addTav(final Zone tav, final int position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.add(tav, position);
                checkForEmptyDataset();
            }
        });
    }

    /**
     * On the UI thread the preference is checked first, then the element at position is replaced
     * in place, e.g. editing index 2 of [A, B, C, D] gives [A, B, C', D], and the whole list is
     * redrawn.
     */
    public void editTav(final String oldName, final Zone tav, final int position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTavPreference(oldName, tav.getName());
                data.remove(position);
                data.add(position, tav);
                tavAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same dialog and validation as createEditDialog but empty and titled for adding; a non-empty
     * name becomes a Zone with null as its second argument and goes to createUserTav.
     */
    public void createAddDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View textInputView = inflater.inflate(R.layout.dialog_edittext, null);
        final EditText editText = (EditText) textInputView.findViewById(R.id.textEditText);
        final TextInputLayout textLayout = (TextInputLayout) textInputView.findViewById(R.id.textLayout);
        textLayout.setHint(getString(R.string.tav_name));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        final AlertDialog dialog = MessageUtils.createCustomDialog(this, textInputView,
                this.getString(R.string.ok),
                this.getString(R.string.add_tav_title));
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(getString(R.string.required_field));
                    return;
                }
                Zone tav = new Zone(editText.getText().toString(), null);
                createUserTav(tav);
                dialog.dismiss();
            }
        });
    }

    /**
     * The name is read before removal because afterwards position refers to the next item; if the
     * removed zone was the preferred tav, setTav is given null.
     */
    private void deleteAdapterTav(final int position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String itemName = tavAdapter.getItemAtPosition(position).getName();
                updateTavPreference(itemName, null);
                tavAdapter.remove(position);
                checkForEmptyDataset();
            }
        });
    }

    private void setupRecyclerView(List<Zone> data) {
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // getTavs already covers page 0, so a page reported here is requested as page + 1, e.g.
        // page 1 fetches page 2.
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
        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecor);
    }

    private void updateRecyclerViewData(final ArrayList<Zone> list) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tavAdapter.appendData(list);
            }
        });
    }

    /**
     * Shows the content card when data has items and the empty message when it has none; callers
     * run it on the UI thread.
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
     * Fetches one further page and appends it; the spinner is not touched and the error and auth
     * callbacks do nothing, so a failed page leaves the list unchanged.
     */
    private void updateTavList(int page) {
        berettaAPI.getUserTavList(page, new BerettaAPI.ResponseCallback<List<Zone>>() {

            @Override
            public void onResponse(Call call, List<Zone> response) {
                if (response == null) return;
                updateRecyclerViewData(new ArrayList<>(response));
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
     * Keeps the session's preferred tav in step with renames and deletes: it changes only when the
     * stored value equals oldName, e.g. stored "North" and a rename from North to South stores
     * "South", while deleting North passes null; a null stored value is left alone.
     */
    private void updateTavPreference(String oldName, String newName) {
        String oldTav = session.getPrefTav();
        if (oldTav != null && oldTav.equals(oldName))
            session.setTav(newName);
    }

    /**
     * Deletes by server id, then removes the row at position; a false response shows the
     * delete-failure text instead of the generic server error and the list stays as it is.
     */
    public void deleteTav(Long tavId, int position) {
        setRefreshing(true);
        berettaAPI.deleteUserTav(tavId, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response) {
                    runtimeStorageManager.setNewZoneDataAvailable(true);
                    deleteAdapterTav(position);
                } else {
                    MessageUtils.showSnackBar(TavListActivity.this,
                            coordinatorLayout,
                            TavListActivity.this.getString(R.string.error_delete_tav),
                            Snackbar.LENGTH_LONG);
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
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_server),
                        Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TavListActivity.this,
                        coordinatorLayout,
                        TavListActivity.this.getString(R.string.error_internet),
                        Snackbar.LENGTH_LONG);
            }
        });
    }
}
