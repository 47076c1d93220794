/*
 * Implements StickerDao with two statement adapters built once in the constructor, one to insert
 * or replace by uid and one to delete by uid, plus a query for reading. insertAll and delete each
 * run in their own transaction, so a batch insert commits fully or not at all. getAll reads every
 * row into new StickerEntity objects and always closes the cursor and releases the pooled query
 * afterwards.
 */
package com.bradalio.newvideo.creator.material.bean.sticker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** StickerDao over the StickerEntity table, written as Room's generated DAOs are. */
public final class StickerDao_MaterialDatabase_Impl implements StickerDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StickerEntity> __insertionAdapterOfStickerEntity;
    private final EntityDeletionOrUpdateAdapter<StickerEntity> __deletionAdapterOfStickerEntity;

    public StickerDao_MaterialDatabase_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStickerEntity = new EntityInsertionAdapter<StickerEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `StickerEntity` (`uid`,`icon`,`path`,`name`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
                SimpleSQLiteQuery.bind(stmt, new Object[]{value.uid, value.icon, value.path, value.name});
            }
        };
        this.__deletionAdapterOfStickerEntity = new EntityDeletionOrUpdateAdapter<StickerEntity>(__db) {
            @Override
            public String createQuery() {
                // Only uid is bound, so delete removes the row with that key whatever the entity's
                // other fields hold. An entity with no matching row changes nothing.
                return "DELETE FROM `StickerEntity` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
                SimpleSQLiteQuery.bind(stmt, new Object[]{value.uid});
            }
        };
    }

    @Override
    public void insertAll(StickerEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStickerEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(StickerEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfStickerEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<StickerEntity> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StickerEntity", 0);
        __db.assertNotSuspendingTransaction();
        // false and null mean the cursor is used as returned, with no copy and no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so the reads below do
            // not depend on the column order of SELECT *; a missing column throws here.
            final int _uid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _icon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _path = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Sized from the row count up front; an empty table gives an empty list, not null.
            final List<StickerEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StickerEntity _item = new StickerEntity();
                _item.uid = _cursor.getString(_uid);
                _item.icon = _cursor.getString(_icon);
                _item.path = _cursor.getString(_path);
                _item.name = _cursor.getString(_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both run in finally, so the cursor closes and the query goes back to Room's pool
            // even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
