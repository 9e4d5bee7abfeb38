/*
 * Implements the pay interface by delegating every operation to a PipoPayManager that init creates
 * and releaseInternal drops. The volatile mInited flag gates all calls except setExtraPayCallback.
 * Before init, or after a release, they only log an error through checkInited and return without
 * touching their callback. The extra pay callback may be set at any time: it is kept in a field
 * and applied to the manager when one is created, or immediately if one already exists. Releasing
 * resets the flag, so init can build a fresh manager afterwards.
 */
package com.bytedance.ttgame.module.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IReleasable;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.module.pay.api.PayConfig;

import g.channel.account.BaseRequest;
import g.channel.account.PayParams;
import g.channel.account.PayResult;
import g.channel.account.PipoPayManager;
import g.channel.account.PreregisterCallback;
import g.channel.account.ProductDetails;

import java.util.List;

import timber.log.Timber;

/**
 * Pay 实现类
 * 实现IPayService接口方法,实现业务逻辑
 */
public class PayService implements IReleasable, IPayService {
    /**
     * Volatile so that a write made by init or release on one thread is visible to the guard
     * checks on other threads.
     */
    private volatile boolean mInited;
    /**
     * Null before init and after release; only dereferenced behind the mInited guard.
     */
    private PipoPayManager mPayManager;
    /**
     * Survives release, so a later init re-attaches the same callback to the new manager.
     */
    private ICallback<PayResult> mExtraCallback;

    @Override
    public void init(Context context, PayConfig payConfig) {
        // Runs on every call, so a bad config throws even when already initialised.
        if (null == payConfig || TextUtils.isEmpty(payConfig.getIapKey())) {
            throw new IllegalArgumentException("payConfig = null || payConfig.getIapKey() = null.");
        }

        /**
         * 保证方法只会被调用一次
         */
        if (!mInited) {
            // A repeat call is ignored, so the first call's context and config stay in effect.
            Timber.tag(TAG).v("====== init ====== ");
            mPayManager = new PipoPayManager(context, payConfig);
            if (mExtraCallback != null) {
                mPayManager.setOnExtraPayCallback(mExtraCallback);
            }
            // Set only after the manager exists, so callers who see the flag true find a non-null
            // manager.
            mInited = true;
        }

    }

    @Override
    public void pay(Context context, BaseRequest payInfo, ICallback<PayResult> callback) {

        // Null arguments throw before the init check, so misuse fails loudly even before init.
        if (null == context || null == payInfo) {
            throw new IllegalArgumentException("context = null || payInfo = null.");
        }
        checkInited("pay");
        if (!mInited) {
            return;
        }
        // Only PayParams reach the manager; any other BaseRequest returns quietly without invoking
        // the callback.
        if (payInfo instanceof PayParams) {
            Timber.tag(TAG).v("==== pay ====");
            mPayManager.pay(context, (PayParams) payInfo, callback);
        }
    }

    @Override
    public void queryProductDetails(List<String> skuIds, @Nullable ICallback<ProductDetails> callback) {
        checkInited("queryProductDetails");
        if (!mInited) {
            return;
        }
        mPayManager.queryProductDetails(skuIds, callback);
    }

    @Override
    public void querySubscriptionDetails(List<String> skuIds, @Nullable ICallback<ProductDetails> callback) {
        checkInited("querySubscriptionDetails");
        if (!mInited) {
            return;
        }
        mPayManager.querySubscriptionDetails(skuIds, callback);
    }


    @Override
    public void setExtraPayCallback(ICallback<PayResult> callback) {
        // Stored even when null, which also clears the callback on an existing manager.
        mExtraCallback = callback;
        if (mPayManager != null) {
            mPayManager.setOnExtraPayCallback(mExtraCallback);
        }
    }

    @Override
    public void queryPreregisterAwards(PreregisterCallback<List<String>> callback) {
        checkInited("queryPreregisterAwards");
        if (!mInited) {
            return;
        }
        mPayManager.queryPreregisterAwards(callback);
    }

    @Override
    public void receivePreregisterAwards(PayParams gsParams, ICallback<PayResult> callback) {
        checkInited("receivePreregisterAwards");
        if (!mInited) {
            return;
        }
        mPayManager.receivePreregisterAwards(gsParams,callback);
    }

    /**
     * release方法实现
     * 模块实现接口后，实现了框架的能力，有了启动和释放时机
     */
    @Override
    public void onRelease() {
        releaseInternal();
    }

    /**
     * 模块释放操作
     */
    public void releaseInternal() {
        Timber.tag(TAG).v("====== release ====== ");
        // Clears the flag first so the guards reject new calls. It then detaches the field before
        // releasing, and a second release finds null and does nothing.
        mInited = false;
        PipoPayManager payManager = mPayManager;
        mPayManager = null;
        if (payManager != null) {
            payManager.release();
        }
    }

    /**
     * 检查是否已初始化，未初始化时打印错误日志
     */
    private void checkInited(String methodSign) {
        // Only logs; each caller must still check mInited itself and return.
        if (!mInited) {
            Timber.tag(TAG).e("you must call initWithConfig() before " + methodSign);
        }
    }

}
