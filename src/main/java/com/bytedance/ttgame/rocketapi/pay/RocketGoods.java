package com.bytedance.ttgame.rocketapi.pay;

import java.util.List;

/** The game's goods list from the pay server; store prices are merged in by PayGoodsMerger. */
public class RocketGoods {
    public GoodsList rocketGoods;

    /** The goods of one list. */
    public static class GoodsList {
        public List<Goods> goods;
    }

    /** One item for sale. */
    public static class Goods {
        /** 3 = subscription. */
        public int goodsType;
        public String productId;
        public String currencyType;
        /** In hundredths of the currency unit. */
        public long price;
        /** The store's formatted price. */
        public String priceDesc;
    }
}
