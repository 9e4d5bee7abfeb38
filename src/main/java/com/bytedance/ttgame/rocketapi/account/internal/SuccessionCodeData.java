package com.bytedance.ttgame.rocketapi.account.internal;

import java.io.Serializable;

/** A succession (account transfer) code: its id and the code. */
public class SuccessionCodeData implements Serializable {
    /**
     * Field names are part of the Serializable form: a renamed field comes back null from copies
     * serialized before.
     */
    public String succession_id;
    public String succession_code;
}
