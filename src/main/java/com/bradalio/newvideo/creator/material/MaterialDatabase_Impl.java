/*
 * Room database over the sticker, GIF and music tables that hands out one DAO per table. Each DAO
 * is built on first request with this database and then reused for later calls. createOpenHelper
 * hooks the nested OpenCallback into SQLite create and open events; its onOpen stores the open
 * handle and starts the invalidation tracker. clearAllTables passes the row deletes to
 * MaterialSchema.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import com.bradalio.newvideo.creator.material.bean.gif.GIFDao;
import com.bradalio.newvideo.creator.material.bean.gif.GIFDao_MaterialDatabase_Impl;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao_MaterialDatabase_Impl;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao_MaterialDatabase_Impl;

import java.util.HashMap;
import java.util.Set;

public final class MaterialDatabase_Impl extends MaterialDatabase {
    /**
     * Cached DAOs; volatile so that a DAO built inside the lock is seen fully constructed by
     * threads that read the field without locking.
     */
    public volatile GIFDao _gIFDao;
    public volatile MusicDao _musicDao;
    public volatile StickerDao _stickerDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Same version 2 and identity hashes as MaterialDatabase2_Impl; RoomOpenHelper compares
        // the hash with the one recorded in the file each time it opens it.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new OpenCallback(this, 2), "2a5b6fc5f062b1c06a03f98f048322ac", "422d78954c5fd6a9b76925a9bc99e0aa");
        Context context = configuration.context;
        String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openHelper).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Table names the tracker observes for change notifications; no shadow tables or views are
        // declared.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "StickerEntity", "GIFEntity", "MusicEntity");
    }

    @Override
    public GIFDao gifDao() {
        GIFDao gIFDao;
        // Fast path: once the DAO exists it is returned without taking the lock.
        if (this._gIFDao != null) {
            return this._gIFDao;
        }
        // Checked again under the lock so that two threads that both saw null still create only
        // one instance.
        synchronized (this) {
            if (this._gIFDao == null) {
                this._gIFDao = new GIFDao_MaterialDatabase_Impl(this);
            }
            gIFDao = this._gIFDao;
        }
        return gIFDao;
    }

    @Override
    public MusicDao musicDao() {
        MusicDao musicDao;
        if (this._musicDao != null) {
            return this._musicDao;
        }
        // Same double-checked creation as gifDao, guarded by the same monitor.
        synchronized (this) {
            if (this._musicDao == null) {
                this._musicDao = new MusicDao_MaterialDatabase_Impl(this);
            }
            musicDao = this._musicDao;
        }
        return musicDao;
    }

    @Override
    public StickerDao stickerDao() {
        StickerDao stickerDao;
        if (this._stickerDao != null) {
            return this._stickerDao;
        }
        // Same double-checked creation as gifDao; all three DAOs share this object's lock.
        synchronized (this) {
            if (this._stickerDao == null) {
                this._stickerDao = new StickerDao_MaterialDatabase_Impl(this);
            }
            stickerDao = this._stickerDao;
        }
        return stickerDao;
    }

    /**
     * Deletes every row of the three tables, as Room's generated clearAllTables does.
     */
    @Override
    public void clearAllTables() {
        MaterialSchema.clearAllTables(this);
    }

    /**
     * The open-helper delegate. It is nested here because onCreate and onOpen reach RoomDatabase's
     * protected mDatabase, mCallbacks and internalInitInvalidationTracker.
     */
    static final class OpenCallback extends MaterialSchema {
        private final MaterialDatabase_Impl database;

        OpenCallback(MaterialDatabase_Impl database, int version) {
            super(version);
            this.database = database;
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            // Each registered Callback receives onCreate; with no callback list nothing is
            // forwarded.
            if (database.mCallbacks != null) {
                for (RoomDatabase.Callback callback : database.mCallbacks) {
                    callback.onCreate(db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // The open handle is stored and tracking started before registered onOpen callbacks
            // run, so those callbacks can already query.
            database.mDatabase = db;
            database.internalInitInvalidationTracker(db);
            if (database.mCallbacks != null) {
                for (RoomDatabase.Callback callback : database.mCallbacks) {
                    callback.onOpen(db);
                }
            }
        }
    }
}
