package com.bytedance.ttgame.module.loccom.api;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The location module's service: where the player is. */
public interface ILocationCommonService extends IService {
    LocationInfo getLocationInfo(Context context);
}
