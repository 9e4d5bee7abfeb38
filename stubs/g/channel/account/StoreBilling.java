// Stand-in for the store billing library (Google Play Billing) under PipoPayManager: catalogue, purchase screen and
// pre-registration awards, in memory. Every purchase answers unpaid; only a test's own markPaid makes one paid.
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The store: the products on sale, paid purchases not yet consumed, and the pre-registration awards of the user. */
public final class StoreBilling {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_NOT_OWNED = 8;
    public static final String PRODUCT_ID = "product_id";
    public static final String RESPONSE_CODE = "response_code";
    public static final String PURCHASE_TOKEN = "purchase_token";

    private static final Map<String, Sku> catalogue = new LinkedHashMap<>();
    private static final Map<String, String> purchases = new LinkedHashMap<>();
    private static final Set<String> awards = new LinkedHashSet<>();

    private StoreBilling() {
    }

    /** One product or subscription on sale. */
    public static final class Sku {
        public final String productId;
        public final String currency;
        public final long priceAmountMicros;
        public final String price;
        public final boolean subscription;

        Sku(String productId, String currency, long priceAmountMicros, String price, boolean subscription) {
            this.productId = productId;
            this.currency = currency;
            this.priceAmountMicros = priceAmountMicros;
            this.price = price;
            this.subscription = subscription;
        }
    }

    /** The store console: puts a product (or subscription) on sale. */
    public static synchronized void addProduct(String productId, String currency, long priceAmountMicros, String price,
                                               boolean subscription) {
        catalogue.put(productId, new Sku(productId, currency, priceAmountMicros, price, subscription));
    }

    /** Test only: the user pays for one purchase of the product (in the purchase screen or by a promo code). */
    public static synchronized void markPaid(String productId) {
        purchases.put(UUID.randomUUID().toString(), productId);
    }

    /** Test only: the user earned the pre-registration award of the product. */
    public static synchronized void grantAward(String productId) {
        awards.add(productId);
    }

    /** The products (or subscriptions) on sale among the given ids. */
    public static synchronized List<Sku> query(List<String> productIds, boolean subscription) {
        List<Sku> found = new ArrayList<>();
        for (Sku sku : catalogue.values()) {
            if (sku.subscription == subscription && productIds.contains(sku.productId)) {
                found.add(sku);
            }
        }
        return found;
    }

    /** Paid purchases not yet consumed: purchase token to product id. */
    public static synchronized Map<String, String> purchases() {
        return new LinkedHashMap<>(purchases);
    }

    /** Consumes a paid purchase; false if it is not (or no longer) owned. */
    public static synchronized boolean consume(String purchaseToken) {
        return purchases.remove(purchaseToken) != null;
    }

    public static synchronized List<String> awards() {
        return new ArrayList<>(awards);
    }

    /** Consumes the pre-registration award of the product; false if the user does not have it. */
    public static synchronized boolean consumeAward(String productId) {
        return awards.remove(productId);
    }

    /** The intent that opens the store's purchase screen for the product. */
    public static Intent buyIntent(Context context, String productId) {
        return new Intent(context, BuyActivity.class).putExtra(PRODUCT_ID, productId);
    }

    private static synchronized Intent buy(String productId) {
        Intent answer = new Intent().putExtra(PRODUCT_ID, productId);
        if (!catalogue.containsKey(productId)) {
            return answer.putExtra(RESPONSE_CODE, ITEM_UNAVAILABLE);
        }
        for (Map.Entry<String, String> purchase : purchases.entrySet()) {
            if (purchase.getValue().equals(productId)) {
                return answer.putExtra(RESPONSE_CODE, OK).putExtra(PURCHASE_TOKEN, purchase.getKey());
            }
        }
        return answer.putExtra(RESPONSE_CODE, USER_CANCELED);
    }

    /** The store's purchase screen: answers at once, unpaid unless the purchase was marked paid. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, buy(getIntent().getStringExtra(PRODUCT_ID)));
            finish();
        }
    }
}
