package com.bytedance.ttgame.module.database.api;

import java.io.Serializable;

/** One login method linked to an account: platform type, its nickname and the passport uid. */
public class ConnectInfoData implements Serializable {
    public int user_type;
    public String nickname;
    public long puid;
    public long userId;
}
