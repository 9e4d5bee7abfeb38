package com.bytedance.ttgame.framework.module.network;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The network module's service: a {@link IRetrofit} for a base URL. */
public interface IRetrofitService extends IService {
    IRetrofit createNewRetrofit(String baseUrl);
}
