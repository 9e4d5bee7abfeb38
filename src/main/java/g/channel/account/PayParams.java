package g.channel.account;

/** A purchase (or pre-registration award claim) of one store product. */
public class PayParams extends BaseRequest {
    public final String productId;

    public PayParams(String productId) {
        this.productId = productId;
    }
}
