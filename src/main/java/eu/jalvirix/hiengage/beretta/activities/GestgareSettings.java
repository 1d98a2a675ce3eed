/*
 * A settings screen where the user enters a card number, name and surname and picks a category,
 * prefilled from the stored Session values, to enable that feature on the server. Tapping the
 * button checks the fields in order and sends one feature through BerettaAPI.setFeaturesStatus. On
 * success the four values and an enabled flag are saved to Session and the screen closes. On
 * failure the user is logged out for an authentication error, or shown a snackbar for network and
 * other errors. The swipe-refresh layout serves only as a progress indicator, toggled together
 * with the button.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.GestgareUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GestgareSettings extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView toolbarTitle;
    TextView privacyPolicyTextView;
    RelativeLayout settingsParent;
    Button activateDeactivateButton;

    Disposable disposable;

    EditText editTextName;
    EditText editTextSurname;
    EditText editTextCard;
    TextInputLayout textInputLayoutCard;
    TextInputLayout textInputLayoutName;
    TextInputLayout textInputLayoutSurname;

    Context context;

    Spinner categorySpinner;
    /**
     * Backs the spinner adapter. Index 0 holds an empty placeholder, so the spinner's selected
     * position indexes straight into this list.
     */
    ArrayList<String> categoriesSourceList = new ArrayList<>();
    SpinnerAdapter<String> spinnerAdapter;
    TextView categoryMissingError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestgare_settings);
        // The application context is used for Session and API lookups. Calls that need the
        // activity itself pass GestgareSettings.this instead.
        context = getApplicationContext();
        // Views must be resolved first, because setUIContent and setUIListeners dereference these
        // fields.
        setUIReferences();
        setUIContent();
        setUIListeners();
        // The pull gesture is turned off, so only showRefreshSpinner and hideRefreshSpinner drive
        // the refresh indicator.
        swipeRefreshLayout.setEnabled(false);
    }

    private void setUIReferences() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        activateDeactivateButton = findViewById(R.id.activateDeactivateButton);
        editTextCard = findViewById(R.id.cardEditText);
        editTextName = findViewById(R.id.nameEditText);
        editTextSurname = findViewById(R.id.surnameEditText);
        textInputLayoutCard = findViewById(R.id.cardEditTextLayout);
        textInputLayoutName = findViewById(R.id.nameEditTextLayout);
        textInputLayoutSurname = findViewById(R.id.surnameEditTextLayout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        privacyPolicyTextView = findViewById(R.id.textViewPrivacyPolicy);
        categorySpinner = findViewById(R.id.categorySpinner);
        categoryMissingError = findViewById(R.id.categoryErrorLabel);
    }

    private void setUIContent() {
        toolbarTitle.setText(getString(R.string.gestgaresettings_sectiontitle));
        editTextCard.setText(Session.getInstance(context).getGestgareCard());
        editTextName.setText(Session.getInstance(context).getGestgareName());
        editTextSurname.setText(Session.getInstance(context).getGestgareSurname());
        setupCategorySpinner();
    }

    private void setupCategorySpinner() {
        // The adapter wraps the same list instance that is filled below, so the
        // notifyDataSetChanged call after filling makes the new entries visible.
        spinnerAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, categoriesSourceList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setFooterEnabled(false);
        categoriesSourceList.clear();
        // The empty first entry stands for "no category". The click handler rejects it as a
        // missing category.
        categoriesSourceList.add("");
        categoriesSourceList.addAll(RuntimeStorageManager.getInstance().getCategories());
        categorySpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        // Selects the first entry equal to the stored category. For example, with the list ["",
        // "A", "B"] and a stored "B", the selection is 2. If nothing matches, the spinner stays on
        // its default position.
        for(int i = 0; i < categoriesSourceList.size(); i++) {
            if(categoriesSourceList.get(i).equals(Session.getInstance(context).getGestgareCategory())) {
                categorySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. Disabling the button while a
     * request runs blocks a second submission.
     */
    private void showRefreshSpinner() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        activateDeactivateButton.setEnabled(false);
                    }
                }
        );
    }

    private void hideRefreshSpinner() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        activateDeactivateButton.setEnabled(true);
                    }
                }
        );
    }

    private void setUIListeners() {

        View.OnClickListener activateDeactivateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String card = editTextCard.getText().toString().trim();
                final String name = editTextName.getText().toString().trim();
                final String surname = editTextSurname.getText().toString().trim();
                // Position 0 yields the empty placeholder, which the category check below treats
                // as unset.
                final String category = categoriesSourceList.get(categorySpinner.getSelectedItemPosition());

                // Checks stop at the first empty field, so one tap flags at most one missing
                // value: card, then name, then surname, then category.
                if(card.isEmpty()) {
                    textInputLayoutCard.setError(getString(R.string.required_field));
                } else if(name.isEmpty()) {
                    textInputLayoutName.setError(getString(R.string.required_field));
                } else if(surname.isEmpty()) {
                    textInputLayoutSurname.setError(getString(R.string.required_field));
                } else if(category.isEmpty()) {
                    GenericUtils.isEmptySpinner(categorySpinner, categoryMissingError);
                } else {
                    showRefreshSpinner();
                    // The request carries a single feature, built from the four trimmed values.
                    List<GetFeaturesStatusResponseModel.Feature> gestgareFeature  = new ArrayList<>();
                    gestgareFeature.add(GestgareUtils.createGestGareFeatureForEnabling(name, surname, card, category));
                    // The network call runs on a new thread, and its callbacks are delivered on
                    // the main thread, where they touch views.
                    BerettaAPI.getInstance(getApplicationContext()).setFeaturesStatus(gestgareFeature)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // Session is updated only after the server accepts the change,
                                    // so the next visit prefills the submitted values.
                                    Session.getInstance(context).setImportGestGareSessionsIsEnabled(true);
                                    Session.getInstance(context).setGestgareCard(card);
                                    Session.getInstance(context).setGestGareName(name);
                                    Session.getInstance(context).setGestGareCategory(category);
                                    Session.getInstance(context).setGestGareSurname(surname);
                                    hideRefreshSpinner();
                                    // The screen closes only on success. Every error path leaves
                                    // it open with the entered values.
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The indicator is cleared and the button re-enabled before
                                    // any error handling, on every failure path.
                                    hideRefreshSpinner();
                                    if (e instanceof AuthException) {
                                        // An authentication failure ends the session. A network
                                        // failure shows the internet message, and any other error
                                        // shows the server message.
                                        Session.getInstance(context).requestLogout(GestgareSettings.this);
                                    } else if (e instanceof NetworkException) {
                                        MessageUtils.showSnackBar(GestgareSettings.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                                    } else {
                                        MessageUtils.showSnackBar(GestgareSettings.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                                    }
                                }
                            });
                }

            }
        };
        activateDeactivateButton.setOnClickListener(activateDeactivateClickListener);
        // Opens the localized privacy policy address supplied by BerettaAPI.
        privacyPolicyTextView.setOnClickListener(
                view -> GenericUtils.launchWebsite(GestgareSettings.this,
                        BerettaAPI.getInstance(getApplicationContext()).getLocalizedPrivacyUrl(),
                        getString(R.string.privacy))
        );
    }

    protected void onResume() {
        super.onResume();

        settingsParent.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the subscription if one has been stored in the field.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
