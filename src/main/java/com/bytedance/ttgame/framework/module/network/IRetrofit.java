package com.bytedance.ttgame.framework.module.network;

/** A client bound to one base URL that implements annotated HTTP interfaces. */
public interface IRetrofit {
    <T> T create(Class<T> service);
}
