package com.bytedance.ttgame.rocketapi.account.internal;

import java.io.Serializable;

/** The device's guest account binding: whether it is bound, to which account and by which login type. */
public class VisitorStatusInfo implements Serializable {
    public boolean bindStatus;
    public String bindUserId;
    public int bindType;
}
