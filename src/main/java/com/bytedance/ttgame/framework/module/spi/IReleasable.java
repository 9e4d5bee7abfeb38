package com.bytedance.ttgame.framework.module.spi;

/** A service that {@link ModuleManager#release()} tells when the module is released. */
public interface IReleasable {
    void onRelease();
}
