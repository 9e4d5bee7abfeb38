/*
 * Checks, under Robolectric, the account history that DatabaseService's UserInfoDao keeps. The
 * list is newest first with one entry per user id, a second DatabaseService built on the same
 * application still sees it, and a deleted account drops out of it. observe registers a permanent
 * LiveData observer and waits out the first disk-thread read. Each step then idles the main looper
 * so that posted values reach the captured lists before describe turns them into comparable
 * strings.
 */
package com.bytedance.ttgame.module.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    @Test
    public void historyIsNewestFirstSurvivesARestartAndLosesADeletedAccount() {
        UserInfoDao dao = new DatabaseService(RuntimeEnvironment.getApplication()).getUserInfoDao();
        List<UserInfoData> history = observe(dao);
        dao.insertUserInfo(account(1, "first"));
        dao.insertUserInfo(account(2, "second"));
        // Inserting user id 1 again replaces its earlier row and moves it to the front, so the
        // expected history has two entries, not three.
        dao.insertUserInfo(account(1, "first again"));
        // LiveData hands new values to observers through the main looper, and idling it delivers
        // them before the assertion reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:first again, 2:second]", describe(history));

        // A second DatabaseService on the same application stands in for an app restart, and the
        // history must read back unchanged.
        UserInfoDao restarted = new DatabaseService(RuntimeEnvironment.getApplication()).getUserInfoDao();
        List<UserInfoData> historyAfterRestart = observe(restarted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:first again, 2:second]", describe(historyAfterRestart));

        // deleteAccount returns the number of rows removed: 1 for the stored id, then 0 once it is
        // gone. The nickname is null here, yet the row still goes.
        assertEquals(1, restarted.deleteAccount(account(1, null)));
        assertEquals(0, restarted.deleteAccount(account(1, null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2:second]", describe(historyAfterRestart));
    }

    /** A list that always holds the latest value the DAO's history LiveData posted, once its first read is done. */
    private static List<UserInfoData> observe(UserInfoDao dao) {
        List<UserInfoData> latest = new ArrayList<>();
        dao.getHistoryAccount().observeForever(list -> {
            latest.clear();
            latest.addAll(list);
        });
        CompletableFuture.runAsync(() -> { }, AppExecutors.getInstance().diskIO()).join(); // the first read is on the disk thread
        return latest;
    }

    private static String describe(List<UserInfoData> list) {
        List<String> items = new ArrayList<>();
        for (UserInfoData data : list) {
            // Each entry becomes "id:nickname", for example "2:second", so whole lists compare as
            // one string.
            items.add(data.userId + ":" + data.nickname);
        }
        return items.toString();
    }

    private static UserInfoData account(long userId, String nickname) {
        UserInfoData data = new UserInfoData();
        data.userId = userId;
        data.nickname = nickname;
        return data;
    }
}
