/*
 * Declares the pay module's operations, reached through the framework's IService contract. Only
 * init and pay are abstract; every other method has an empty default body. An implementation that
 * doesn't override one of those accepts the call and never invokes its callback. PayService
 * overrides all of them except onActivityResult, so that method stays a no-op there.
 */
package com.bytedance.ttgame.module.pay.api;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IService;

import g.channel.account.BaseRequest;
import g.channel.account.PayParams;
import g.channel.account.PayResult;
import g.channel.account.PreregisterCallback;
import g.channel.account.ProductDetails;

import java.util.List;

/**
 * Pay 接口面板
 * 1、需要继承 IService
 * 2、模块方法从这里暴露
 */
public interface IPayService extends IService {

    /**
     * Shared log tag; PayService uses it unqualified because it implements this interface.
     */
    String TAG = "{PayService}";
    /**
     * 初始化用
     */
    void init(Context context, PayConfig payConfig);

    /**
     * 支付接口
     */
    void pay(Context context, BaseRequest payInfo, ICallback<PayResult> callback);

    /**
     * 查询所有可购买商品
     */
    default void queryProductDetails(List<String> skuIds, @Nullable ICallback<ProductDetails> callback) {
    }

    /**
     * 查询所有可订阅商品
     */
    default void querySubscriptionDetails(List<String> skuIds, @Nullable ICallback<ProductDetails> callback) {
    }

    /**
     * 设置额外支付回调
     */
    default void setExtraPayCallback(ICallback<PayResult> callback){

    }

    /**
     * 查询预注册礼包
     */
    default void queryPreregisterAwards(PreregisterCallback<List<String>> callback) {
    }

    /**
     * 领取礼包
     */
    default void receivePreregisterAwards(PayParams payParams, ICallback<PayResult> callback) {
    }

    /**
     * Activity 结果回调
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
