package g.channel.account;

/** The answer to a purchase: the store's response code (0 = paid), a message, the product and the purchase token. */
public class PayResult {
    public final int code;
    public final String message;
    public final String productId;
    public final String purchaseToken;

    public PayResult(int code, String message, String productId, String purchaseToken) {
        this.code = code;
        this.message = message;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
