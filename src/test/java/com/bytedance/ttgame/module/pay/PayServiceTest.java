/*
 * Exercises PayService through ModuleManager against the StoreBilling test store, whose catalogue
 * setUp fills with "gem" and "vip". The pay helper plays the full Android chain: the service
 * starts EmptyActivity from the host, EmptyActivity starts the store's BuyActivity for a result,
 * and that result is fed back to EmptyActivity. Rec collects every callback so tests can index the
 * successes and failures in arrival order. Each test gets a fresh registration, which tearDown
 * releases.
 */
package com.bytedance.ttgame.module.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.module.pay.api.PayConfig;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;

import g.channel.account.BaseRequest;
import g.channel.account.PayGoodsMerger;
import g.channel.account.PayParams;
import g.channel.account.PayResult;
import g.channel.account.ProductDetails;
import g.channel.account.StoreBilling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {
    /**
     * "none" is never added to the store, so it covers products the store does not know.
     */
    private static final List<String> IDS = Arrays.asList("gem", "vip", "none");
    private IPayService service;
    private Activity host;

    /**
     * Keeps successes and failures in separate lists in arrival order; for example failed.get(2)
     * is the third failure.
     */
    static class Rec<T> implements ICallback<T> {
        final List<T> ok = new ArrayList<>();
        final List<T> failed = new ArrayList<>();
        @Override public void onSuccess(T result) { ok.add(result); }
        @Override public void onFailed(T result) { failed.add(result); }
    }

    /**
     * Only getIapKey is overridden, so each test picks the key init sees.
     */
    private static PayConfig config(String iapKey) {
        return new PayConfig() { @Override public String getIapKey() { return iapKey; } };
    }

    @Before
    public void setUp() {
        // Prices are in micros: 990_000 micros is 0.99. "vip", flagged true, is the one the
        // subscription query returns, and "gem" the one the product query returns.
        StoreBilling.addProduct("gem", "USD", 990_000L, "$0.99", false);
        StoreBilling.addProduct("vip", "EUR", 4_990_000L, "€4.99", true);
        // The service is registered and then fetched back through ModuleManager, so tests reach it
        // the same way callers do.
        ModuleManager.registerService(IPayService.class, new PayService());
        service = ModuleManager.getService(IPayService.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releasing the modules after each test keeps one test's initialised service from leaking
        // into the next.
        ModuleManager.release();
    }

    /** Pays from the host: runs EmptyActivity, the store's purchase screen and the result back, as Android would. */
    private void pay(String productId, Rec<PayResult> cb) {
        service.pay(host, new PayParams(productId), cb);
        // The Intent the service started from the host is used to build EmptyActivity, which in
        // turn launches the store for a result.
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, shadowOf(host).getNextStartedActivity()).create().get();
        ShadowActivity.IntentForResult buy = shadowOf(empty).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(StoreBilling.BuyActivity.class, buy.intent).create().get();
        // Passes the store activity's result code and data back to EmptyActivity as its activity
        // result, which is how the outcome reaches the callback.
        shadowOf(empty).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void initNeedsAnIapKeyAndRunsOnceAndUninitialisedCallsDoNothing() {
        // Both an empty IAP key and a null config are rejected.
        assertThrows(IllegalArgumentException.class, () -> service.init(host, config("")));
        assertThrows(IllegalArgumentException.class, () -> service.init(host, null));
        Rec<ProductDetails> cb = new Rec<>();
        Rec<PayResult> payCb = new Rec<>();
        service.queryProductDetails(IDS, cb);
        service.pay(host, new PayParams("gem"), payCb);
        service.receivePreregisterAwards(new PayParams("gem"), payCb);
        // Before a successful init, a query, a pay and an award claim start no activity and call
        // no callback.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(0, cb.ok.size() + payCb.ok.size() + payCb.failed.size());
        service.init(host, config("key"));
        // A second init is accepted; the single success after it shows the query answers once.
        service.init(host, config("key"));
        service.queryProductDetails(IDS, cb);
        assertEquals(1, cb.ok.size());
    }

    @Test
    public void payIsUnpaidUnlessTheStoreMarksItPaid() {
        service.init(host, config("key"));
        Rec<PayResult> cb = new Rec<>();
        pay("gem", cb);
        // The store returns USER_CANCELED for any purchase not marked paid.
        assertEquals(StoreBilling.USER_CANCELED, cb.failed.get(0).code);
        StoreBilling.markPaid("gem");
        pay("gem", cb);
        assertEquals("gem", cb.ok.get(0).productId);
        // After a paid purchase succeeds, the store has no purchase left, so the mark is used up.
        assertTrue(StoreBilling.purchases().isEmpty());
        pay("gem", cb);
        pay("none", cb);
        // The third pay of "gem" fails again because the earlier paid mark was consumed; "none"
        // fails with ITEM_UNAVAILABLE.
        assertEquals(StoreBilling.USER_CANCELED, cb.failed.get(1).code);
        assertEquals(StoreBilling.ITEM_UNAVAILABLE, cb.failed.get(2).code);
    }

    @Test
    public void emptyActivityStartsTheStoreForResultAndFinishesWithIt() {
        service.init(host, config("key"));
        Rec<PayResult> cb = new Rec<>();
        service.pay(host, new PayParams("gem"), cb);
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), start.getComponent().getClassName());
        // The product travels to EmptyActivity as the PayParams stored under CUSTOM_DATA.
        assertEquals("gem", ((PayParams) start.getSerializableExtra(EmptyActivity.CUSTOM_DATA)).productId);
        ActivityController<EmptyActivity> empty = Robolectric.buildActivity(EmptyActivity.class, start).create();
        ShadowActivity.IntentForResult buy = shadowOf(empty.get()).getNextStartedActivityForResult();
        // A RESULT_CANCELED with no data is reported to the callback as USER_CANCELED.
        shadowOf(empty.get()).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertEquals(StoreBilling.USER_CANCELED, cb.failed.get(0).code);
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        // Once EmptyActivity is destroyed its static doActivityResult is null.
        assertNull(EmptyActivity.doActivityResult);
    }

    @Test
    public void productAndSubscriptionQueriesAnswerTheStoreCatalogue() {
        service.init(host, config("key"));
        Rec<ProductDetails> products = new Rec<>();
        Rec<ProductDetails> subs = new Rec<>();
        service.queryProductDetails(IDS, products);
        service.querySubscriptionDetails(IDS, subs);
        ProductDetails.ProductInfo gem = products.ok.get(0).productInfoList.get(0);
        assertEquals(1, products.ok.get(0).productInfoList.size());
        // Each ProductInfo carries the catalogue's id, currency, micros and display price
        // unchanged.
        assertEquals(Arrays.asList("gem", "USD", 990_000L, "$0.99"), Arrays.asList(gem.productId, gem.currency, gem.priceAmountMicros, gem.price));
        // Each query returns only its own kind of product, and "none" appears in neither.
        assertEquals(1, subs.ok.get(0).productInfoList.size());
        assertEquals("vip", subs.ok.get(0).productInfoList.get(0).productId);
    }

    @Test
    public void extraPayCallbackGetsPurchasesPaidOutsidePayWhetherSetBeforeOrAfterInit() {
        Rec<PayResult> before = new Rec<>();
        service.setExtraPayCallback(before);
        StoreBilling.markPaid("gem");
        service.init(host, config("key"));
        assertEquals("gem", before.ok.get(0).productId);
        Rec<PayResult> after = new Rec<>();
        StoreBilling.markPaid("vip");
        service.setExtraPayCallback(after);
        assertEquals("vip", after.ok.get(0).productId);
        // The earlier callback did not also receive "vip", so only the most recently set callback
        // gets later purchases.
        assertEquals(1, before.ok.size());
    }

    @Test
    public void preregisterAwardsAreEmptyUntilGrantedAndReceivedOnce() {
        service.init(host, config("key"));
        List<List<String>> answers = new ArrayList<>();
        service.queryPreregisterAwards(answers::add);
        StoreBilling.grantAward("gift");
        service.queryPreregisterAwards(answers::add);
        // The award list is empty until the store grants one.
        assertEquals("[[], [gift]]", answers.toString());
        Rec<PayResult> cb = new Rec<>();
        service.receivePreregisterAwards(new PayParams("gift"), cb);
        service.receivePreregisterAwards(new PayParams("gift"), cb);
        assertEquals("gift", cb.ok.get(0).productId);
        // An award can be claimed once; the second claim fails with ITEM_NOT_OWNED.
        assertEquals(StoreBilling.ITEM_NOT_OWNED, cb.failed.get(0).code);
    }

    @Test
    public void moduleReleaseReleasesPayment() {
        service.init(host, config("key"));
        ModuleManager.release();
        Rec<ProductDetails> cb = new Rec<>();
        service.queryProductDetails(IDS, cb);
        // After ModuleManager.release the already-fetched service no longer answers queries.
        assertEquals(0, cb.ok.size());
    }

    @Test
    public void mergeGoodsFillsStorePricesIntoTheGoods() {
        service.init(host, config("key"));
        RocketGoods rocketGoods = new RocketGoods();
        rocketGoods.rocketGoods = new RocketGoods.GoodsList();
        rocketGoods.rocketGoods.goods = new ArrayList<>();
        for (String id : IDS) {
            RocketGoods.Goods goods = new RocketGoods.Goods();
            // "vip" gets goodsType 3 and the others 1; the product id is what mergeGoods matches
            // against the store.
            goods.goodsType = id.equals("vip") ? 3 : 1;
            goods.productId = id;
            rocketGoods.rocketGoods.goods.add(goods);
        }
        // A one-element array lets the lambda record the call, and checking it right after
        // mergeGoods shows the callback ran before mergeGoods returned.
        boolean[] done = {false};
        PayGoodsMerger.mergeGoods(rocketGoods, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        assertTrue(done[0]);
        RocketGoods.Goods gem = rocketGoods.rocketGoods.goods.get(0);
        // Store micros become the goods price divided by 10_000: 990_000 gives 99, and "vip"'s
        // 4_990_000 gives 499. "none" is not in the store and stays 0.
        assertEquals(Arrays.asList("USD", 99L, "$0.99"), Arrays.asList(gem.currencyType, gem.price, gem.priceDesc));
        assertEquals(499L, rocketGoods.rocketGoods.goods.get(1).price);
        assertEquals(0L, rocketGoods.rocketGoods.goods.get(2).price);
    }

    @Test
    public void payRefusesNullArgumentsAndIgnoresOtherRequests() {
        Rec<PayResult> cb = new Rec<>();
        service.init(host, config("key"));
        assertThrows(IllegalArgumentException.class, () -> service.pay(null, new PayParams("gem"), cb));
        assertThrows(IllegalArgumentException.class, () -> service.pay(host, null, cb));
        // A BaseRequest that is not a PayParams starts no activity.
        service.pay(host, new BaseRequest() { }, cb);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
