package com.bytedance.ttgame.module.database.api;

import androidx.lifecycle.LiveData;

import java.util.List;

/** The account history: one row per account, the latest login first. */
public interface UserInfoDao {
    /** The history, newest login first; a new list is posted after every write. */
    LiveData<List<UserInfoData>> getHistoryAccount();

    /** The history as {@link #getHistoryAccount()}, read on the calling (worker) thread. */
    List<UserInfoData> getHistoryAccountByThread();

    /** Saves the account (replacing the row of the same userId) and puts it at the top of the history. */
    void insertUserInfo(UserInfoData userInfoData);

    /** Deletes the account with the userId of the given one; returns the number of rows deleted. */
    int deleteAccount(UserInfoData userInfoData);
}
