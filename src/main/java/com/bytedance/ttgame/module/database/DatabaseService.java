/*
 * Stores the account history in one SQLite table with user_id, login_order and the account as Gson
 * JSON. Each insert stamps the row with the next login order, and reads sort by it descending, so
 * the latest login comes first. The same object also serves as the UserInfoDao. Every write
 * reloads the list into each HistoryLiveData that currently has an active observer.
 */
package com.bytedance.ttgame.module.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The database module on SQLite: the account history is one table keyed by userId, holding the login order and the
 * account as JSON.
 */
public class DatabaseService extends SQLiteOpenHelper implements IDatabaseService, UserInfoDao {
    private static final String TABLE = "user_info";
    private final Gson gson = new Gson();
    /** History LiveData that have an active observer; each is given the new list after a write. */
    private final Set<HistoryLiveData> activeHistories = new CopyOnWriteArraySet<>();

    public DatabaseService(Context context) {
        // The application context is kept so the helper does not hold an activity; database
        // version 1.
        super(context.getApplicationContext(), "gsdk_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so inserting an existing account replaces its row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER PRIMARY KEY, login_order INTEGER NOT NULL, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public UserInfoDao getUserInfoDao() {
        return this;
    }

    @Override
    public LiveData<List<UserInfoData>> getHistoryAccount() {
        // Each call gets its own LiveData, which reads the table only once it is observed.
        return new HistoryLiveData();
    }

    @Override
    public List<UserInfoData> getHistoryAccountByThread() {
        List<UserInfoData> list = new ArrayList<>();
        // For rows with login orders 1, 2 and 3, the row with order 3 comes first.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null, "login_order DESC")) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), UserInfoData.class));
            }
        }
        return list;
    }

    @Override
    public void insertUserInfo(UserInfoData userInfoData) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userInfoData.userId);
        // The order is computed before the insert. On an empty table it is 1; with a maximum of 3
        // it is 4, so a re-logged-in account moves to the top.
        values.put("login_order", nextLoginOrder(db));
        values.put("data", gson.toJson(userInfoData));
        // CONFLICT_REPLACE overwrites both the JSON and the order of the same userId.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        historyChanged();
    }

    @Override
    public int deleteAccount(UserInfoData userInfoData) {
        int deleted = getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{String.valueOf(userInfoData.userId)});
        // Deleting an unknown userId returns 0 and triggers no reload.
        if (deleted > 0) {
            historyChanged();
        }
        return deleted;
    }

    private static long nextLoginOrder(SQLiteDatabase db) {
        // IFNULL turns the MAX of an empty table, which is NULL, into 0, so the first order is 1.
        try (Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(login_order), 0) + 1 FROM " + TABLE, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private void historyChanged() {
        // historyChanged runs load on the writing thread. The copy-on-write set lets observers be
        // added or removed on the main thread during this loop.
        for (HistoryLiveData liveData : activeHistories) {
            liveData.load();
        }
    }

    /** The history list of one {@link #getHistoryAccount()} call: read when first observed and after each write. */
    private class HistoryLiveData extends LiveData<List<UserInfoData>> {
        @Override
        protected void onActive() {
            // The instance is registered before the first load, so a write that happens meanwhile
            // also reloads it.
            activeHistories.add(this);
            AppExecutors.getInstance().diskIO().execute(this::load);
        }

        @Override
        protected void onInactive() {
            // Inactive instances miss reloads, but onActive reads the table again when they are
            // next observed.
            activeHistories.remove(this);
        }

        void load() {
            // postValue is used because load runs on the disk executor or the writing thread,
            // never on the main thread.
            postValue(getHistoryAccountByThread());
        }
    }
}
