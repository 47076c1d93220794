/*
 * Implements MusicDao with an insertion adapter that binds five values: the four shared material
 * columns plus netPath. insertAll wraps the batch in one transaction. Each entity replaces any row
 * with the same uid, and an exception rolls back the whole call.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/** MusicDao over the MusicEntity table, written as Room's generated DAOs are. */
public final class MusicDao_MaterialDatabase_Impl implements MusicDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<MusicEntity> __insertionAdapterOfMusicEntity;

    public MusicDao_MaterialDatabase_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMusicEntity = new EntityInsertionAdapter<MusicEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `MusicEntity` (`uid`,`icon`,`path`,`name`,`netPath`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
                // The values follow createQuery's column order, so netPath goes to the fifth
                // placeholder.
                SimpleSQLiteQuery.bind(stmt, new Object[]{value.uid, value.icon, value.path, value.name, value.netPath});
            }
        };
    }

    @Override
    public void insertAll(MusicEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMusicEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
