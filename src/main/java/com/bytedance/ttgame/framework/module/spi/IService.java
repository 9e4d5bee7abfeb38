package com.bytedance.ttgame.framework.module.spi;

/** Marker of a module service that {@link ModuleManager} hands out. */
public interface IService {
}
