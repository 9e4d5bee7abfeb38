package com.bytedance.ttgame.module.loccom;

import android.content.Context;

import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.loccom.api.LocationInfo;

/** The location module without an IP lookup: the country of the device's locale. */
public class LocationCommonService implements ILocationCommonService {
    @Override
    public LocationInfo getLocationInfo(Context context) {
        return new LocationInfo(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }
}
