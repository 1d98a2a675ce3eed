/*
 * Plain data object for a request to unlock a feature. It carries the platform, the feature name,
 * a purchase receipt, and the currency and price as strings. Unlike the other request models, it
 * has no @Expose marks or Parcel support.
 */
package eu.jalvirix.hiengage.beretta.model.remote.request;

public class UnlockFeatureRequestModel {

    public String platform;
    public String feature;
    public ReceiptModel receipt;
    public String currency;
    public String price;

    public UnlockFeatureRequestModel(String platform, String feature, ReceiptModel receipt, String currency, String price) {
        this.platform = platform;
        this.feature = feature;
        this.receipt = receipt;
        this.currency = currency;
        this.price = price;
    }

    /**
     * Holds the details of one store purchase, all filled in by the caller through the
     * constructor.
     */
    public static class ReceiptModel {
        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public int purchaseState;
        public String purchaseToken;
        public boolean acknowledged;

        public ReceiptModel(String orderId, String packageName, String productId, long purchaseTime, int purchaseState, String purchaseToken, boolean acknowledged) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.purchaseState = purchaseState;
            this.purchaseToken = purchaseToken;
            this.acknowledged = acknowledged;
        }
    }
}
