package g.channel.account;

import java.util.List;

/** The store's details of the queried products (or subscriptions) that it sells. */
public class ProductDetails {
    public final List<ProductInfo> productInfoList;

    public ProductDetails(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    /** One product: its id, currency code, price in micro-units and the formatted price. */
    public static class ProductInfo {
        public final String productId;
        public final String currency;
        public final long priceAmountMicros;
        public final String price;

        public ProductInfo(String productId, String currency, long priceAmountMicros, String price) {
            this.productId = productId;
            this.currency = currency;
            this.priceAmountMicros = priceAmountMicros;
            this.price = price;
        }
    }
}
