/*
 * Collects a card number, name, surname and category, and activates the GestGare feature on the
 * server for the current user. onCreate binds the views, pre-fills them from Session and fills the
 * category spinner from RuntimeStorageManager, then wires the listeners. A click on the activate
 * button validates the fields and sends a single enabling feature through UserSettingsRepo on a
 * background thread. Only when the server call completes does it write the values into Session and
 * close the screen. Errors instead trigger a logout or a snackbar. The disabled SwipeRefreshLayout
 * is used only as a progress indicator while the request runs.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacyAndTermsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.GestgareUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GestgareSettings extends AbstractDrawerActivity {

    TextView toolbarTitle;
    TextView privacyPolicyTextView;

    TextInputLayout textInputLayoutCard;
    TextInputLayout textInputLayoutName;
    TextInputLayout textInputLayoutSurname;

    EditText editTextCard;
    EditText editTextName;
    EditText editTextSurname;

    /**
     * Backs the category spinner: index 0 is a blank placeholder and the rest come from
     * RuntimeStorageManager, so a spinner position indexes straight into this list when the value
     * is read on click.
     */
    ArrayList<String> categoriesSourceList = new ArrayList<>();

    SpinnerAdapter<String> spinnerAdapter;
    Spinner categorySpinner;
    TextView categoryMissingError;

    RelativeLayout settingsParent;
    Button activateDeactivateButton;
    SwipeRefreshLayout swipeRefreshLayout;

    CoordinatorLayout coordinatorLayout;

    /**
     * Holds the subscription of the last save request so onDestroy can cancel it; the button is
     * disabled while a request runs, so at most one is pending from the UI.
     */
    Disposable disposable;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gestgare_settings);

        // The application context is used for every Session call, including those made from the
        // asynchronous save callbacks.
        context = getApplicationContext();

        // Views must be bound first, because setUIContent and setUIListeners both dereference
        // these fields.
        setUIReferences();

        setUIContent();

        setUIListeners();

        // Disabling stops a user swipe from starting a refresh; only showRefreshSpinner and
        // hideRefreshSpinner drive the indicator.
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

        // Pre-fills the form with the values Session stored after the last successful activation.
        editTextCard.setText(Session.getInstance(context).getGestgareCard());
        editTextName.setText(Session.getInstance(context).getGestgareName());
        editTextSurname.setText(Session.getInstance(context).getGestgareSurname());

        setupCategorySpinner();
    }

    private void setupCategorySpinner() {
        // The adapter is built on the same list that is filled below; notifyDataSetChanged after
        // setAdapter makes the spinner show the filled contents.
        spinnerAdapter = new SpinnerAdapter<String>(GestgareSettings.this, R.layout.spinner_item, categoriesSourceList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setFooterEnabled(false);

        categoriesSourceList.clear();
        // The blank first entry is what the click handler treats as "no category chosen".
        categoriesSourceList.add("");
        categoriesSourceList.addAll(RuntimeStorageManager.getInstance().getCategories());

        categorySpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();

        // Preselects the saved category by exact string match; if no entry matches, the spinner
        // keeps its default selection.
        for (int i = 0; i < categoriesSourceList.size(); i++) {
            if (categoriesSourceList.get(i).equals(Session.getInstance(context).getGestgareCategory())) {
                categorySpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Also disables the activate button, so a second click cannot start another request while one
     * is pending.
     */
    private void showRefreshSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                activateDeactivateButton.setEnabled(false);
            }
        });
    }

    private void hideRefreshSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This stops the progress indicator; the layout itself stays disabled.
                swipeRefreshLayout.setRefreshing(false);
                activateDeactivateButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending save on destroy so its callbacks can't touch a destroyed activity.
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }

    private void setUIListeners() {

        View.OnClickListener activateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces becomes empty and fails the
                // checks below, e.g. "  " for the name.
                final String card = editTextCard.getText().toString().trim();
                final String name = editTextName.getText().toString().trim();
                final String surname = editTextSurname.getText().toString().trim();
                final String category = categoriesSourceList.get(categorySpinner.getSelectedItemPosition());

                // Checks run in field order and stop at the first failure, so only one error is
                // shown per click. With an empty card and an empty name, only the card layout gets
                // the error.
                if (card.isEmpty()) {
                    textInputLayoutCard.setError(getString(R.string.required_field));
                    return;
                }

                if (name.isEmpty()) {
                    textInputLayoutName.setError(getString(R.string.required_field));
                    return;
                }

                if (surname.isEmpty()) {
                    textInputLayoutSurname.setError(getString(R.string.required_field));
                    return;
                }

                // Position 0 holds the blank placeholder, so leaving the spinner there stops the
                // request here.
                if (category.isEmpty()) {
                    GenericUtils.isEmptySpinner(categorySpinner, categoryMissingError);
                    return;
                }

                showRefreshSpinner();

                // setFeaturesStatus takes a list; here it holds one feature built by GestgareUtils
                // for enabling GestGare with the entered values.
                List<GetFeaturesStatusResponseModel.Feature> gestGareFeature = new ArrayList<>();
                gestGareFeature.add(GestgareUtils.createGestGareFeatureForEnabling(
                                                  name,
                                                  surname,
                                                  card,
                                                  category));

                // The request runs on a new thread, and both callbacks are delivered on the main
                // thread, where they can touch views and call finish.
                disposable = UserSettingsRepo.getInstance(getApplicationContext()).setFeaturesStatus(gestGareFeature)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Session is updated only after the server confirms, so a failed
                                // request leaves the previously saved values in place.
                                Session.getInstance(context).setImportGestGareSessionsIsEnabled(true);

                                Session.getInstance(context).setGestgareCard(card);
                                Session.getInstance(context).setGestGareName(name);
                                Session.getInstance(context).setGestGareCategory(category);
                                Session.getInstance(context).setGestGareSurname(surname);

                                hideRefreshSpinner();
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The indicator is hidden and the button re-enabled before the
                                // error is handled. Auth failures log the user out, network
                                // failures show the internet message, and any other error shows
                                // the server message.
                                hideRefreshSpinner();
                                if (e instanceof AuthException){
                                    Session.getInstance(context).requestLogout(GestgareSettings.this);
                                } else if (e instanceof NetworkException){
                                    SnackBarHelper.show(GestgareSettings.this, coordinatorLayout, getString(R.string.error_internet));
                                } else {
                                    SnackBarHelper.show(GestgareSettings.this, coordinatorLayout, getString(R.string.error_server));
                                }
                            }
                        });
            }
        };

        activateDeactivateButton.setOnClickListener(activateClickListener);

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the localized privacy page from PrivacyAndTermsRepo, passing the privacy
                // string as the title.
                GenericUtils.launchWebsite(GestgareSettings.this,PrivacyAndTermsRepo.getInstance(GestgareSettings.this.getApplicationContext()).getLocalizedPrivacyUrl(),getString(R.string.privacy));
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
