/*
 * Request body for unlocking a feature, made of platform, feature name, price, currency and a
 * nested purchase receipt. All fields are public and filled once through the constructors.
 */
package eu.jalvirix.hiengage.beretta.network;

public class UnlockFeatureRequestModel {
    public String platform;
    public String feature;
    public ReceiptModel receipt;
    public String price;
    public String currency;

    /**
     * Currency comes before price in the parameters, while the fields declare price first, so
     * callers must pass currency fourth and price fifth.
     */
    public UnlockFeatureRequestModel(String platform, String feature, ReceiptModel receipt, String currency, String price) {
        this.platform = platform;
        this.feature = feature;
        this.receipt = receipt;
        this.price = price;
        this.currency = currency;
    }

    /**
     * Stores each receipt value exactly as given, with no checks or conversions.
     */
    public static class ReceiptModel{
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
