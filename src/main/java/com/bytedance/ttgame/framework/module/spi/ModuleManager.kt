package com.bytedance.ttgame.framework.module.spi

import java.util.concurrent.ConcurrentHashMap

/** Process-wide service locator: each module registers the implementation of its service interfaces. */
object ModuleManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service as Any
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?

    /** Releases every registered [IReleasable] service and forgets all services. */
    @JvmStatic
    fun release() {
        services.values.toSet().filterIsInstance<IReleasable>().forEach { it.onRelease() }
        services.clear()
    }
}
