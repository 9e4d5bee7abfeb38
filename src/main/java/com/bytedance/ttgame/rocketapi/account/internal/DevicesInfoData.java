package com.bytedance.ttgame.rocketapi.account.internal;

import java.io.Serializable;

/** Payload of a devices-info answer. */
public class DevicesInfoData implements Serializable {
}
