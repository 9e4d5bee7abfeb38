package com.bytedance.ttgame.framework.module.applog;

/** The analytics context of the SDK; its class object is the lock of the one-time set-ups that touch analytics. */
public class AppLogContext {
}
