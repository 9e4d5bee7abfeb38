package com.bytedance.ttgame.module.secure.api;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The security module's service: whether guest login is offered and how long to wait for the emulator check. */
public interface ISecureService extends IService {
    boolean canShowVisitor();

    /** Milliseconds to wait for the emulator judgement before a guest login. */
    long emulatorJudgmentWaitTime();
}
