/*
 * Implements GIFDao with an insertion adapter, built once, that binds four columns into an INSERT
 * OR REPLACE statement. insertAll runs the whole batch in one transaction, so an exception on any
 * entity rolls back every row of that call, and an existing uid is replaced.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/** GIFDao over the GIFEntity table, written as Room's generated DAOs are. */
public final class GIFDao_MaterialDatabase_Impl implements GIFDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<GIFEntity> __insertionAdapterOfGIFEntity;

    public GIFDao_MaterialDatabase_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGIFEntity = new EntityInsertionAdapter<GIFEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GIFEntity` (`uid`,`icon`,`path`,`name`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GIFEntity value) {
                // The values must follow the column order in createQuery.
                SimpleSQLiteQuery.bind(stmt, new Object[]{value.uid, value.icon, value.path, value.name});
            }
        };
    }

    @Override
    public void insertAll(GIFEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGIFEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
