/*
 * Room database over the StickerEntity, GIFEntity and MusicEntity tables that declares no DAO
 * accessors of its own. createOpenHelper puts a nested OpenCallback2 into a RoomOpenHelper, which
 * calls it when SQLite creates or opens the file. onOpen stores the handle and starts invalidation
 * tracking, and clearAllTables passes the row deletes to MaterialSchema.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

public final class MaterialDatabase2_Impl extends MaterialDatabase2 {
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2 with the same identity hashes as MaterialDatabase_Impl; RoomOpenHelper
        // checks the hash against the one stored in the file, so a file written through either
        // class opens with both.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new OpenCallback2(this, 2), "2a5b6fc5f062b1c06a03f98f048322ac", "422d78954c5fd6a9b76925a9bc99e0aa");
        Context context = configuration.context;
        String name = configuration.name;
        // A missing context is rejected before the open-helper factory is called.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openHelper).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only these three tables are watched for changes; there are no shadow tables or views,
        // hence the two empty maps.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "StickerEntity", "GIFEntity", "MusicEntity");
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
    static final class OpenCallback2 extends MaterialSchema {
        private final MaterialDatabase2_Impl database;

        OpenCallback2(MaterialDatabase2_Impl database, int version) {
            super(version);
            this.database = database;
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            // Every registered Callback is told about creation; a null callback list is skipped.
            if (database.mCallbacks != null) {
                for (RoomDatabase.Callback callback : database.mCallbacks) {
                    callback.onCreate(db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // The handle is stored and the tracker initialised before any registered callback
            // runs, so a callback's onOpen already sees a usable database.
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
