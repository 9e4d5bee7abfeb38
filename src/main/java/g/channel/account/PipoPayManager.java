package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.pay.EmptyActivity;
import com.bytedance.ttgame.module.pay.api.PayConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pay manager over the store billing: buys through EmptyActivity's activity-result round trip, queries the
 * store's products and subscriptions, reports paid purchases that no pay() received, and hands out pre-registration
 * awards.
 */
public class PipoPayManager {
    /**
     * Request code of the store's purchase screen, started from EmptyActivity; onActivityResult
     * here answers whatever code comes back.
     */
    static final int REQUEST_BUY = 10001;
    /**
     * Null until set and again after release(); while null, paid purchases stay with the store
     * unreported.
     */
    private ICallback<PayResult> mExtraCallback;

    /** The store stand-in needs neither the context nor the iapKey (PayService has checked it is set). */
    public PipoPayManager(Context context, PayConfig payConfig) {
    }

    /** Sets who receives the paid purchases that no pay() received; reports those the store holds now. */
    public void setOnExtraPayCallback(ICallback<PayResult> callback) {
        mExtraCallback = callback;
        // Reports at once, so purchases paid while no callback was set reach this one.
        reportExtraPurchases();
    }

    /** Consumes the store's unconsumed paid purchases and reports each to the extra callback, if one is set. */
    private void reportExtraPurchases() {
        // Read once into a local, so a release() during the loop cannot null it between check and
        // use.
        ICallback<PayResult> callback = mExtraCallback;
        if (callback == null) {
            return;
        }
        for (Map.Entry<String, String> purchase : StoreBilling.purchases().entrySet()) {
            // Only purchases this call managed to consume are reported, so each paid purchase
            // reaches the callback once.
            if (StoreBilling.consume(purchase.getKey())) {
                callback.onSuccess(new PayResult(StoreBilling.OK, "paid", purchase.getValue(), purchase.getKey()));
            }
        }
    }

    /**
     * Opens the store's purchase screen from EmptyActivity and answers the callback with its result; then reports
     * other paid purchases the store holds.
     */
    public void pay(Context context, PayParams params, ICallback<PayResult> callback) {
        // A static slot: a later pay() replaces this handler, so only the latest purchase gets its
        // answer.
        EmptyActivity.doActivityResult = new ActivityCallbacks.ActivityResultHandler() {
            @Override
            public void doStartActivityForResult(Activity from, Serializable customData) {
                // customData is the PayParams put under CUSTOM_DATA below.
                from.startActivityForResult(StoreBilling.buyIntent(from, ((PayParams) customData).productId), REQUEST_BUY);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Anything other than RESULT_OK with an intent counts as USER_CANCELED, as does a
                // missing response code.
                int code = resultCode == Activity.RESULT_OK && data != null
                        ? data.getIntExtra(StoreBilling.RESPONSE_CODE, StoreBilling.USER_CANCELED) : StoreBilling.USER_CANCELED;
                String token = data == null ? null : data.getStringExtra(StoreBilling.PURCHASE_TOKEN);
                if (code == StoreBilling.OK) {
                    // Consumed before reporting, so reportExtraPurchases below does not report
                    // this same purchase again.
                    StoreBilling.consume(token);
                    callback.onSuccess(new PayResult(code, "paid", params.productId, token));
                } else {
                    callback.onFailed(new PayResult(code, "not paid", params.productId, null));
                }
                // Only after this purchase is consumed, so the extra callback gets the others
                // only.
                reportExtraPurchases();
            }
        };
        Intent intent = new Intent(context, EmptyActivity.class).putExtra(EmptyActivity.CUSTOM_DATA, params);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void queryProductDetails(List<String> skuIds, ICallback<ProductDetails> callback) {
        query(skuIds, false, callback);
    }

    public void querySubscriptionDetails(List<String> skuIds, ICallback<ProductDetails> callback) {
        query(skuIds, true, callback);
    }

    private void query(List<String> skuIds, boolean subscription, ICallback<ProductDetails> callback) {
        // With no callback the store is not queried at all.
        if (callback == null) {
            return;
        }
        List<ProductDetails.ProductInfo> infos = new ArrayList<>();
        for (StoreBilling.Sku sku : StoreBilling.query(skuIds, subscription)) {
            // Amounts are in micros: 990_000 is 0.99 of the currency.
            infos.add(new ProductDetails.ProductInfo(sku.productId, sku.currency, sku.priceAmountMicros, sku.price));
        }
        callback.onSuccess(new ProductDetails(infos));
    }

    /** Answers the product ids of the pre-registration awards the user has and has not yet received. */
    public void queryPreregisterAwards(PreregisterCallback<List<String>> callback) {
        callback.onSuccess(StoreBilling.awards());
    }

    /** Receives (consumes) the pre-registration award of the product. */
    public void receivePreregisterAwards(PayParams params, ICallback<PayResult> callback) {
        // False when the award was never granted or was already received, so a second receive
        // fails.
        if (StoreBilling.consumeAward(params.productId)) {
            callback.onSuccess(new PayResult(StoreBilling.OK, "received", params.productId, null));
        } else {
            callback.onFailed(new PayResult(StoreBilling.ITEM_NOT_OWNED, "no such award", params.productId, null));
        }
    }

    /** Ends the manager: paid purchases are no longer reported. */
    public void release() {
        // Purchases paid from now on stay with the store until a callback is set again.
        mExtraCallback = null;
    }
}
