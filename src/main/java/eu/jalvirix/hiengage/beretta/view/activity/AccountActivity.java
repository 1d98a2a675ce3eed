/*
 * Shows the signed-in user's account screen and runs its edit actions against the account
 * repository. Each resume reloads the account data through an Rx request, and showAccount fills
 * the profile views, the tag and card lists and the discount row from the response. Button taps
 * open dialogs built by MessageUtils, which call back into changePassword, associateEmail or
 * associateNumber with the dialog's own views, so each handler can show progress and field errors
 * and dismiss the dialog only on final success. Every Rx subscription goes into one
 * CompositeDisposable cleared in onDestroy, and most request failures end in onRequestError.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Card;
import eu.jalvirix.hiengage.beretta.model.data.Shooter;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidAssociationCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.CardAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.TagAdapter;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The user's profile: name, photo, e-mail and phone, linked tags (with the row that activates a
 * new one) and cards, discount code. From here the user changes the password, links an e-mail
 * or a phone number (confirmed by an SMS code), asks for a discount code and deletes the account.
 */
public class AccountActivity extends AbstractDrawerActivity {

    /**
     * Matches the result of AddNameAndPhotoActivity in onActivityResult; the same value is passed
     * when that screen is started from the edit-profile button.
     */
    private static final int ADD_NAME_AND_PHOTO_REQUEST_CODE = 3;

    public interface OnHeightSelectedCallback {
        void onHeightSelected(int feet, int inches);
    }

    /**
     * Signature that changePassword fulfils; the dialog passes its own views so the handler can
     * show progress, put errors on the fields and dismiss the dialog itself.
     */
    public interface OnPasswordChangeClick {
        void onPasswordChangeClick(String oldPassword, String newPassword, AlertDialog dialog, ProgressBar progressBar,
                                   TextInputLayout oldPassLayout, TextInputLayout pass1Layout, TextInputLayout pass2Layout);
    }

    /**
     * Signature that associateEmail fulfils; the e-mail field layout receives the error when the
     * address already belongs to another user.
     */
    public interface OnAssociateEmailClick {
        void OnAssociateEmail(TextInputLayout emailLayout, String email, ProgressBar progressBar, AlertDialog dialog);
    }

    /**
     * Signature that associateNumber fulfils; the dialog passes both the phone fields and the code
     * fields, because the same handler serves both the sending step and the checking step.
     */
    public interface OnAssociateNumberClick {
        void OnAssociateNumber(String validatedNumber, CountryCodePicker ccp, TextInputLayout phoneLayout, RelativeLayout validationContainer,
                               EditText validationEdit, TextInputLayout textInputValidationLayout, ProgressBar progressBar, AlertDialog dialog);
    }

    /**
     * Views bound in findViewsByIds, which onCreate calls right after setContentView; they stay
     * null before that.
     */
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    CircleImageView profileImage;
    TextView nameTextView;
    TextView emailTextView;
    TextView phoneTextView;
    TextView completionTextView;
    TextView discountTextView;
    View discountButton;
    View associateEmailButton;
    View associateNumberButton;

    /**
     * Lists handed to the adapters in onCreate; new data reaches the adapters through updateData
     * in showAccount.
     */
    private final List<Card> tags = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private TagAdapter tagAdapter;
    private CardAdapter cardAdapter;
    private UserAccountRepo userAccountRepo;
    /**
     * User from the latest account response; it stays null until a response carries one, and
     * deleteAccount does nothing while it or its id is null.
     */
    private Shooter user;
    /**
     * Cleared in onDestroy, which disposes the requests still running so their callbacks don't
     * update views of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewsByIds and the RecyclerView lookups, since findViewById
        // searches the content view set here.
        setContentView(R.layout.activity_account);
        userAccountRepo = UserAccountRepo.getInstance(this);
        findViewsByIds();
        toolbarTitle.setText(getString(R.string.nav_account));

        tagAdapter = new TagAdapter(tags);
        RecyclerView tagsRecyclerView = findViewById(R.id.tagsRecyclerView);
        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tagsRecyclerView.setAdapter(tagAdapter);
        cardAdapter = new CardAdapter(cards);
        RecyclerView cardsRecyclerView = findViewById(R.id.cardsRecyclerView);
        cardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cardsRecyclerView.setAdapter(cardAdapter);

        // The name and surname returned by that screen are read in onActivityResult under
        // ADD_NAME_AND_PHOTO_REQUEST_CODE.
        findViewById(R.id.editProfileButton).setOnClickListener(v ->
                startActivityForResult(new Intent(this, AddNameAndPhotoActivity.class), ADD_NAME_AND_PHOTO_REQUEST_CODE));
        // The dialog builders receive method references matching the interfaces above, so the
        // requests run here while the dialogs only collect input.
        findViewById(R.id.changePasswordButton).setOnClickListener(v -> MessageUtils.createChangePasswordDialog(this, this::changePassword));
        associateEmailButton.setOnClickListener(v -> MessageUtils.createAssociateEmailDialog(this, this::associateEmail));
        associateNumberButton.setOnClickListener(v -> MessageUtils.createAssociateNumberDialog(this, this::associateNumber));
        discountButton.setOnClickListener(v -> enableDiscount());
        findViewById(R.id.deleteAccountButton).setOnClickListener(v -> askDeleteAccount());
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        profileImage = findViewById(R.id.profile_image);
        nameTextView = findViewById(R.id.nameTextView);
        emailTextView = findViewById(R.id.emailTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        completionTextView = findViewById(R.id.completionTextView);
        discountTextView = findViewById(R.id.discountTextView);
        discountButton = findViewById(R.id.discountButton);
        associateEmailButton = findViewById(R.id.associateEmailButton);
        associateNumberButton = findViewById(R.id.associateNumberButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.settingsParent).setVisibility(View.INVISIBLE);
        // Reloaded on every resume, so a tag activated from the tag row shows up on return.
        getAccountData();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops pending callbacks from touching views while the
        // activity is torn down.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 1001 that carries data updates the session's display name,
        // formatted as name, a space, then surname.
        if (requestCode == ADD_NAME_AND_PHOTO_REQUEST_CODE && resultCode == 1001 && data != null)
            Session.getInstance(this).setDisplayName(String.format("%s %s", data.getStringExtra("Name"), data.getStringExtra("Surname")));
    }

    private void getAccountData() {
        // Hidden again on success, or in onRequestError on failure.
        showProgressDialog();
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views may be changed.
        disposables.add(userAccountRepo.getAccountDataRxJava()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    hideProgressDialog();
                    // A model without a response closes the progress dialog but leaves every view
                    // as it was.
                    if (model.getResponse() != null)
                        showAccount(model.getResponse());
                }, this::onRequestError));
    }

    private void showAccount(AccountInfoModel.Response response) {
        user = response.getUser();
        if (user != null) {
            // Missing parts become empty text and trim removes the spare space: name "Ana" with a
            // null surname formats to "Ana " and shows "Ana"; both null show an empty name.
            nameTextView.setText(String.format("%s %s", user.getName() != null ? user.getName() : "", user.getSurname() != null ? user.getSurname() : "").trim());
            emailTextView.setText(user.getEmail());
            phoneTextView.setText(user.getMobilePhoneNumber());
            // The associate buttons appear only while the matching field is empty, so after an
            // e-mail or number is linked the reload hides its button.
            associateEmailButton.setVisibility(GenericUtils.stringIsNotEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);
            associateNumberButton.setVisibility(GenericUtils.stringIsNotEmpty(user.getMobilePhoneNumber()) ? View.GONE : View.VISIBLE);
            // Without a percentage the completion text keeps its previous value; intValue drops
            // any fractional part before formatting.
            if (user.getProfileCompletionPercentage() != null)
                completionTextView.setText(getString(R.string.account_profile_completion, user.getProfileCompletionPercentage().intValue()));
            // The user_profile drawable shows while loading and on a failed load; without a URL
            // the current image is left in place.
            if (user.getProfileImage() != null && GenericUtils.stringIsNotEmpty(user.getProfileImage().getUrl()))
                Picasso.get().load(user.getProfileImage().getUrl()).placeholder(R.drawable.user_profile)
                        .error(R.drawable.user_profile).centerCrop().fit().into(profileImage);
        }
        // Tags, cards and the discount row are refreshed even when the response has no user.
        tagAdapter.updateData(response.getTags());
        cardAdapter.updateData(response.getCards());
        showDiscountCode(response.getDiscountCode());
    }

    private void showDiscountCode(String code) {
        // Null and empty codes both count as no code, which shows the placeholder text and the
        // button that requests one.
        boolean hasCode = GenericUtils.stringIsNotEmpty(code);
        discountTextView.setText(hasCode ? code : getString(R.string.account_no_discount_code));
        discountButton.setVisibility(hasCode ? View.GONE : View.VISIBLE);
    }

    private void enableDiscount() {
        showProgressDialog();
        // On success only the discount row changes; the rest of the account is not reloaded.
        disposables.add(userAccountRepo.enableDiscount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    hideProgressDialog();
                    if (model.response != null)
                        showDiscountCode(model.response.discountCode);
                }, this::onRequestError));
    }

    private void askDeleteAccount() {
        // Only the positive action of the confirmation dialog leads to deleteAccount.
        MessageUtils.createCompleteDialog(this, getString(R.string.account_delete_title), getString(R.string.account_delete_message),
                (dialog, which) -> deleteAccount(), null).show();
    }

    /**
     * After the server deletes the user, the local account goes through the usual logout. The
     * server may refuse the deleted user's notification deregistration, so when the logout fails
     * the device account is removed anyway, and the start screen signs in afresh.
     */
    private void deleteAccount() {
        // Without a loaded user id there is nothing to send, so the tap is ignored and no progress
        // dialog opens.
        if (user == null || user.getId() == null)
            return;
        showProgressDialog();
        disposables.add(userAccountRepo.deleteUser(user.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Session.getInstance(this).logout(this, new Session.LogoutCallback() {
                    @Override
                    public void onLogoutOk() {
                        openStart();
                    }

                    @Override
                    public void onError() {
                        // The device account is looked up by the name the session stores, so only
                        // this user's account is removed.
                        Account account = AccountUtils.getAccount(AccountActivity.this, Session.getInstance(AccountActivity.this).getAccountName());
                        if (account != null)
                            AccountManager.get(AccountActivity.this).removeAccount(account, future -> openStart(), null);
                        else
                            openStart();
                    }
                }), this::onRequestError));
    }

    private void openStart() {
        // Closes the progress dialog shown by deleteAccount, which stays open through the logout
        // or account removal.
        hideProgressDialog();
        Intent intent = new Intent(this, SplashActivity.class);
        addClearTaskFlag(intent);
        startActivity(intent);
    }

    private void onRequestError(Throwable throwable) {
        hideProgressDialog();
        // An auth failure requests a logout instead of a message; any throwable that is neither
        // auth nor network shows the generic server error.
        if (throwable instanceof AuthException) {
            Session.getInstance(this).requestLogout(this);
        } else if (throwable instanceof NetworkException) {
            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
        } else {
            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
        }
    }

    /**
     * Runs a request of one of the dialogs with its progress bar shown; the dialog stays open on
     * errors, which the given handler shows on the dialog's fields.
     */
    private void runDialogRequest(Completable request, ProgressBar progressBar, Action onDone, Consumer<Throwable> onError) {
        // This bar belongs to the dialog, not the screen-wide progress dialog, so the dialog stays
        // usable for corrections.
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The bar is hidden on both paths before the given callback runs, so a
                    // callback that dismisses the dialog or sets an error sees it already hidden.
                    progressBar.setVisibility(View.GONE);
                    onDone.run();
                }, throwable -> {
                    progressBar.setVisibility(View.GONE);
                    onError.accept(throwable);
                }));
    }

    private void changePassword(String oldPassword, String newPassword, AlertDialog dialog, ProgressBar progressBar,
                                TextInputLayout oldPassLayout, TextInputLayout pass1Layout, TextInputLayout pass2Layout) {
        // This request uses a callback instead of Rx, so it is not added to disposables; each
        // outcome is moved to the UI thread with runOnUiThread before touching views.
        progressBar.setVisibility(View.VISIBLE);
        userAccountRepo.changeUserPassword(oldPassword, newPassword, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // false means the old password was wrong.
                    if (response) {
                        dialog.dismiss();
                        SnackBarHelper.show(AccountActivity.this, coordinatorLayout, getString(R.string.account_password_changed));
                    } else {
                        // The dialog stays open with the error under the old-password field so the
                        // user can retry.
                        oldPassLayout.setError(getString(R.string.error_wrong_old_password));
                    }
                });
            }

            @Override
            public void onError(Call call) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // Server and network failures show a snackbar on the screen while the dialog
                    // stays open.
                    SnackBarHelper.show(AccountActivity.this, coordinatorLayout, getString(R.string.error_server));
                });
            }

            @Override
            public void onNetworkError(Call call) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    SnackBarHelper.show(AccountActivity.this, coordinatorLayout, getString(R.string.error_internet));
                });
            }

            @Override
            public void onAuthError(Call call) {
                // Runs without runOnUiThread and leaves handling to the session's logout request.
                Session.getInstance(AccountActivity.this).requestLogout(AccountActivity.this);
            }
        });
    }

    private void associateEmail(TextInputLayout emailLayout, String email, ProgressBar progressBar, AlertDialog dialog) {
        // The same repository call links either an e-mail or a number; on success the account is
        // reloaded so the e-mail shows and its button hides.
        runDialogRequest(userAccountRepo.associateEmailOrNumber(email), progressBar, () -> {
            dialog.dismiss();
            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.account_email_associated));
            getAccountData();
        }, throwable -> {
            // An address already used by another account is shown on the field and the dialog
            // stays open; other failures go to the screen-level handler.
            if (throwable instanceof UserFoundException)
                emailLayout.setError(getString(R.string.error_user_exists));
            else
                onRequestError(throwable);
        });
    }

    /**
     * First tap sends the number and shows the code field; the next taps send the SMS code.
     */
    private void associateNumber(String validatedNumber, CountryCodePicker ccp, TextInputLayout phoneLayout, RelativeLayout validationContainer,
                                 EditText validationEdit, TextInputLayout textInputValidationLayout, ProgressBar progressBar, AlertDialog dialog) {
        // The visibility of the code container holds the dialog's step: while it is hidden, a tap
        // sends the number.
        if (validationContainer.getVisibility() != View.VISIBLE) {
            runDialogRequest(userAccountRepo.associateEmailOrNumber(validatedNumber), progressBar, () -> {
                // Locking the phone field and the country picker keeps the number from changing
                // after the SMS code was requested for it.
                phoneLayout.setEnabled(false);
                ccp.setCcpClickable(false);
                validationContainer.setVisibility(View.VISIBLE);
            }, throwable -> {
                // A number already used by another account is shown on the phone field, and the
                // code container stays hidden so the next tap sends a number again.
                if (throwable instanceof UserFoundException)
                    phoneLayout.setError(getString(R.string.error_user_exists));
                else
                    onRequestError(throwable);
            });
            return;
        }
        String code = validationEdit.getText().toString();
        // An empty code is rejected here without a request.
        if (code.isEmpty()) {
            textInputValidationLayout.setError(getString(R.string.required_field));
            return;
        }
        // Clears an error from an earlier attempt before the new request.
        textInputValidationLayout.setError(null);
        // A correct code closes the dialog and reloads the account, so the number shows and its
        // associate button hides.
        runDialogRequest(userAccountRepo.associateValidateNumber(code), progressBar, () -> {
            dialog.dismiss();
            getAccountData();
        }, throwable -> {
            // A wrong code keeps the dialog open with the code field still active for another try.
            if (throwable instanceof InvalidAssociationCodeException)
                textInputValidationLayout.setError(getString(R.string.error_wrong_code));
            else
                onRequestError(throwable);
        });
    }
}
