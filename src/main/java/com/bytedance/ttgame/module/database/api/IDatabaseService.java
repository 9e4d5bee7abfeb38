package com.bytedance.ttgame.module.database.api;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The database module's service: gives the account-history DAO. */
public interface IDatabaseService extends IService {
    UserInfoDao getUserInfoDao();
}
