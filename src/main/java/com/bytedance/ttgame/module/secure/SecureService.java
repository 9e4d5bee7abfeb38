package com.bytedance.ttgame.module.secure;

import com.bytedance.ttgame.module.secure.api.ISecureService;

/** The security module without a risk engine: guest login allowed, no emulator judgement to wait for. */
public class SecureService implements ISecureService {
    @Override
    public boolean canShowVisitor() {
        return true;
    }

    @Override
    public long emulatorJudgmentWaitTime() {
        return 0;
    }
}
