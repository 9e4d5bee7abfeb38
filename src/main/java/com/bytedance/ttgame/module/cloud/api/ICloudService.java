package com.bytedance.ttgame.module.cloud.api;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The cloud-config module's service: values of the account settings fetched from the server. */
public interface ICloudService extends IService {
    /**
     * The value of a setting, or its default when the server sent none: "logo_url" String (null), "login_list"
     * List&lt;Integer&gt; (null), "bind_limit" Integer (0 = no limit of its own), "is_can_unbind" Boolean (false),
     * "age_limit", "gate_type", "gate_cd" Integer (0 = use the region's default).
     */
    Object fetchValue(String key);

    String userProtocolUrl();

    String privatePolicyUrl();
}
