/*
 * Fills price fields of RocketGoods entries from the pay service, querying ordinary products and
 * subscriptions separately. mergeGoods resets two file-level flags and starts up to two queries;
 * each path sets its flag and calls runCallbackIfReady, which runs the callback only once both
 * flags are set. A failed query still sets its flag, leaving those goods' prices unchanged.
 */
@file:JvmName("PayGoodsMerger")

package g.channel.account

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.pay.api.IPayService
import com.bytedance.ttgame.rocketapi.pay.RocketGoods

/*
 * 支付商品信息合并工具
 * 负责处理从支付服务查询商品详情，并将价格信息合并到商品列表中的逻辑
 */

const val SUBSCRIPTION_PRODUCT = 3 // 订阅商品
private var productsQueried = false
private var subscriptionsQueried = false

/**
 * 合并商品信息
 *
 * @param rocketGoods 原始商品列表
 * @param callback 合并完成后的回调
 */
fun mergeGoods(rocketGoods: RocketGoods, callback: () -> Unit) {

    productsQueried = false
    subscriptionsQueried = false

    // 按商品类型分组
    val queryGoodsList = rocketGoods.rocketGoods?.goods?.asSequence()
        ?.groupBy { it.goodsType == SUBSCRIPTION_PRODUCT } ?: emptyMap()

    // Goods with a null or empty productId are left out of the queries but stay in the list.
    val productIds = queryGoodsList[false]?.map { it.productId }?.filter { !it.isNullOrEmpty() } ?: emptyList()
    val subsIds = queryGoodsList[true]?.map { it.productId }?.filter { !it.isNullOrEmpty() } ?: emptyList()

    val service = ModuleManager.getService<IPayService>(IPayService::class.java)!!

    // 查询普通商品详情
    if (productIds.isNotEmpty()) {
        service.queryProductDetails(productIds, object : ICallback<ProductDetails> {
            override fun onSuccess(details: ProductDetails?) {
                productsQueried = true
                applyProductDetails(rocketGoods, details)
                runCallbackIfReady(callback)
            }

            override fun onFailed(details: ProductDetails?) {
                productsQueried = true
                runCallbackIfReady(callback)
            }
        })
    } else {
        productsQueried = true
        runCallbackIfReady(callback)
    }

    // 查询订阅商品详情
    if (subsIds.isNotEmpty()) {
        service.querySubscriptionDetails(subsIds, object : ICallback<ProductDetails> {
            override fun onSuccess(details: ProductDetails?) {
                subscriptionsQueried = true
                applyProductDetails(rocketGoods, details)
                runCallbackIfReady(callback)
            }

            override fun onFailed(details: ProductDetails?) {
                subscriptionsQueried = true
                runCallbackIfReady(callback)
            }
        })
    } else {
        subscriptionsQueried = true
        // With both id lists empty the callback runs here, productsQueried having been set above.
        runCallbackIfReady(callback)
    }
}

/**
 * 应用商品详情信息到商品列表
 */
private fun applyProductDetails(productGoods: RocketGoods, details: ProductDetails?): RocketGoods {
    val goodsList = productGoods.rocketGoods?.goods ?: return productGoods

    for (goods in goodsList) {
        // Matching is by productId over the whole goods list, so either query's result can update
        // any matching entry; unmatched goods keep their values.
        val detail = details?.productInfoList?.find { p -> p.productId == goods.productId }
        if (detail == null) continue
        goods.currencyType = detail.currency
        // 价格以微单位给出，除以 10000 转为以 1/100 为单位
        goods.price = detail.priceAmountMicros / 10000
        goods.priceDesc = detail.price
    }

    return productGoods
}

/**
 * 如果所有商品查询都完成，则执行回调
 */
private fun runCallbackIfReady(callback: () -> Unit) {
    if (productsQueried && subscriptionsQueried) {
        callback()
    }
}
