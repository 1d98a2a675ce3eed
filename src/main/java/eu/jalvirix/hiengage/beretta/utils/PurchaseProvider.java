/*
 * Gates one purchasable feature in the UI: it asks the backend whether a shooter already holds the
 * feature, then shows or hides the lock button and the PRO/BETA badge to match. The feature is
 * unlocked either by redeeming a code or through a Google Play in-app purchase. For a purchase,
 * the item is consumed, reported to the backend with its receipt and price, and then acknowledged.
 * The billing client is built in the constructor and shared by every flow, and the queried
 * SkuDetails is kept for the later receipt. A single Disposable tracks the latest backend call,
 * and the owner should call dispose() when done.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.model.data.purchase.FeaturePurchaseType;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.CodeNotFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.FeatureAlreadyUnlockedException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidAssociationCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ShooterAlreadyTrainerException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.TypeNotSupportedException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PurchaseRepo;
import eu.jalvirix.hiengage.beretta.model.remote.request.UnlockFeatureRequestModel;
import eu.jalvirix.hiengage.beretta.view.dialog.PurchaseFragmentDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.AbstractSimpleAlertDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

public class PurchaseProvider {

    /**
     * Sent as the platform identifier in every in-app purchase unlock request built by
     * handlePurchase.
     */
    public static final String FEATURE_PLATFORM_ID = "google";

    private static final String TAG = PurchaseProvider.class.getSimpleName();

    private final AppCompatActivity activity;
    private final RelativeLayout lockButton;
    private final ImageView proLabel;
    private final TextView betaLabel;
    private final PurchasableFeature feature;

    private PurchaseRepo purchaseRepo;
    private BillingClient billingClient;
    /**
     * Set by the SKU query in unlockFeatureByInAppPurchase and read back in handlePurchase for
     * currency and price, so a purchase is reported with the details of the most recent query.
     */
    private SkuDetails skuDetails;
    /**
     * Holds only the most recent backend subscription; starting a new call overwrites it, so
     * dispose() cancels just that one.
     */
    Disposable disposable;

    /**
     * The billing connection is started here, so a provider can begin querying SKUs as soon as
     * that asynchronous setup has finished.
     */
    public PurchaseProvider(AppCompatActivity activity, RelativeLayout lockButton, ImageView proLabel, TextView betaLabel, PurchasableFeature feature) {
        this.activity = activity;
        this.lockButton = lockButton;
        this.proLabel = proLabel;
        this.betaLabel = betaLabel;
        this.feature = feature;

        this.purchaseRepo = PurchaseRepo.getInstance(activity);
        setupIap();
    }

    /**
     * Builds the billing client with a purchase listener and starts its connection; an OK setup is
     * only logged and a disconnect triggers nothing.
     */
    void setupIap(){
        // Purchases are processed only when the response is OK and the list is non-null; cancelled
        // or failed flows are dropped without any UI change.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        };


        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    LOGD(TAG, "onBillingSetupFinished(): BillingResponseCode.OK");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The backend request starts only when the returned Completable is subscribed, and it uses the
     * backend id of the feature argument rather than the provider's own feature. Success hides the
     * lock and completes; failure shows the lock with the PRO badge and passes the error on.
     */
    public Completable checkFeatureValidity(String shooterID, PurchasableFeature feature) {

        return Completable.create(emitter -> {
            disposable = purchaseRepo.checkFeatureValidity(shooterID, feature.getBackendId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(validateFeatureResponseModel -> {
                        lockButton.setVisibility(View.GONE);
                        // A missing response body or feature value falls back to UNDEFINED, which
                        // hides both badges.
                        if (validateFeatureResponseModel.getResponse() != null && validateFeatureResponseModel.getResponse().feature != null) {
                            showProOrBeta(FeaturePurchaseType.getInstance(validateFeatureResponseModel.getResponse().feature));
                        } else {
                            showProOrBeta(FeaturePurchaseType.UNDEFINED);
                        }
                        emitter.onComplete();
                    }, error -> {
                        lockButton.setVisibility(View.VISIBLE);
                        showProOrBeta(FeaturePurchaseType.PRO);
                        emitter.onError(error);
                    });
        });
    }

    /**
     * Both badges are hidden first so that at most one is visible; null, UNDEFINED or any type
     * other than BETA and PRO leaves both hidden.
     */
    public void showProOrBeta(FeaturePurchaseType featurePurchaseType) {
        betaLabel.setVisibility(View.GONE);
        proLabel.setVisibility(View.GONE);

        if (featurePurchaseType != null) {
            switch (featurePurchaseType) {
                case BETA:
                    betaLabel.setVisibility(View.VISIBLE);
                    break;
                case PRO:
                    proLabel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * With a shooter id, a non-cancelable message asks the shooter to unlock the feature; with
     * null, the purchase dialog opens and receives this provider so it can call back into the
     * unlock methods.
     */
    public void showPurchasePopup(String shooterID) {
        if (shooterID != null) {
            AbstractSimpleAlertDialog popup = new SimpleTitleMessageDialog(activity, "", "Ask your shooter to unlock this feature");
            popup.setCancelable(false);
            popup.show();
        } else {
            PurchaseFragmentDialog purchaseDialog = new PurchaseFragmentDialog(feature, this);
            purchaseDialog.show(activity.getSupportFragmentManager(), PurchaseFragmentDialog.TAG);
        }
    }

    /**
     * Posts the visibility change to the UI thread, so it may be called from any thread; only the
     * progress bar is changed.
     */
    private void enableDialogProgressBar(boolean enable, RelativeLayout dialogProgressBar, LinearLayout customButtonLayout) {
        activity.runOnUiThread(() -> dialogProgressBar.setVisibility(enable ? View.VISIBLE : View.GONE));
    }

    /**
     * Also posted to the UI thread, and a null dialog is ignored so callers need not check.
     */
    public void dismissDialog(DialogFragment dialog) {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog's progress bar, cancels any earlier backend call, then redeems the code for
     * this feature's backend id. Success closes the dialog, shows a toast and hides the lock.
     * Failure leaves the dialog open with the error shown on the input field.
     */
    public void unlockFeatureByCode(String code, DialogFragment dialog, RelativeLayout dialogProgressBar, LinearLayout customButtonLayout, TextInputLayout input) {

        enableDialogProgressBar(true, dialogProgressBar, customButtonLayout);
        dispose();
        disposable = purchaseRepo.redeemCode(code, feature.getBackendId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        unlockFeatureResponseModel -> {
                            dismissDialog(dialog);
                            ToastHelper.show(activity, "Feature unlocked");
                            lockButton.setVisibility(View.GONE);
                            enableDialogProgressBar(false, dialogProgressBar, customButtonLayout);
                        },
                        error -> {
                            // Known exception types each pick their own message string; any other
                            // error keeps the generic server error text.
                            String message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_server);
                            if (error instanceof ShooterAlreadyTrainerException) {
                                message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_already_trainer);
                            } else if (error instanceof InvalidAssociationCodeException) {
                                message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_code_already_used);
                            } else if (error instanceof CodeNotFoundException) {
                                message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_code_not_found);
                            } else if (error instanceof FeatureAlreadyUnlockedException) {
                                message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_feature_already_unlocked_message);
                            } else if (error instanceof TypeNotSupportedException) {
                                message = activity.getString(eu.jalvirix.hiengage.beretta.R.string.error_type_not_supported);
                            }
                            String finalMessage = message;
                            activity.runOnUiThread(() -> input.setError(finalMessage));
                            enableDialogProgressBar(false, dialogProgressBar, customButtonLayout);
                        });
    }

    /**
     * Queries Play for the single in-app SKU named by the feature's store key and launches the
     * purchase flow for each detail returned. The outcome arrives later through the listener set
     * in setupIap, which hands each purchase to handlePurchase.
     */
    public void unlockFeatureByInAppPurchase() {
        String featureKey = feature.getStoreKey();

        // Build the list of SKUs
        List<String> skuIDs = new ArrayList<>();
        skuIDs.add(featureKey);

        // Populating the Sku details params
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuIDs)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                (billingResult, skuDetailsList) -> {
                    LOGD(TAG, "onSkuDetailsResponse()");
                    // A null details list ends the flow silently; the billing result code is not
                    // checked.
                    if (skuDetailsList != null) {
                        for (Object skuDetailsObject : skuDetailsList) {
                            SkuDetails skuDetails = (SkuDetails) skuDetailsObject;
                            LOGD("IAP", "onSkuDetailsResponse(): skuDetails " + skuDetails);
                            // Stored before launching the flow so that handlePurchase can read its
                            // currency and price once the purchase comes back.
                            PurchaseProvider.this.skuDetails = skuDetails;
                            // Start purchase flow
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
                                    .getResponseCode();
                            LOGD(TAG, "onSkuDetailsResponse(): responseCode " + responseCode);
                        }
                    }
                });
    }

    /**
     * Consumes the purchase first, which lets the same SKU be bought again. Only after consumption
     * succeeds is the receipt sent to the backend, and only after the backend accepts it is the
     * purchase acknowledged and the lock hidden. A failed consume or backend call stops the chain,
     * with nothing but a log entry.
     */
    private void handlePurchase(Purchase purchase) {
        LOGD(TAG, "handlePurchase(): purchase " + purchase);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                LOGD(TAG, "onConsumeResponse()");
                LOGD(TAG, "billingResult " + billingResult);
                LOGD(TAG, "purchaseToken " + purchaseToken);

                dispose();
                // The price is sent in whole currency units as a string: 4990000 micros / 1000000f
                // gives "4.99". Concatenating with "" turns a null currency code into the text
                // "null".
                disposable = purchaseRepo.unlockFeature(new UnlockFeatureRequestModel(FEATURE_PLATFORM_ID,
                        feature.getBackendId(), new UnlockFeatureRequestModel.ReceiptModel(purchase.getOrderId(), purchase.getPackageName(), feature.getStoreKey(), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getPurchaseToken(), purchase.isAcknowledged()), "" + skuDetails.getPriceCurrencyCode(),
                            "" + skuDetails.getOriginalPriceAmountMicros() / 1000000f))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(unlockFeatureResponseModel -> {
                            // The purchase object is the one delivered to the listener, so this
                            // flag reflects its state at delivery, before the consume.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult1 -> {
                                    LOGD(TAG, "Purchase acknowledged result: billingResult.responseCode" + billingResult1.getResponseCode());
                                    // Runs whatever response code the acknowledgement returns, so
                                    // the lock is hidden even when the acknowledgement is not OK.
                                    lockButton.setVisibility(View.GONE);
                                };
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                        acknowledgePurchaseResponseListener);
                            }
                        }, throwable -> LOGD(TAG, "Oopsie, backend didn't get the receipt"));
            }
        };

        // Consumption is asynchronous; the backend and acknowledgement steps above run only from
        // its callback.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Cancels only the subscription currently held in the field; earlier ones that were
     * overwritten are not reached.
     */
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
