package com.bradalio.newvideo.creator.material;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import app.editor.core.main.material.OpenCallback2;

import java.util.HashMap;
import java.util.Set;

/**
 * Open helper for this database. It tracks the same three tables as MaterialDatabase_Impl but
 * exposes no DAO accessors.
 */
public final class MaterialDatabase2_Impl extends MaterialDatabase2 {
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper takes an identity hash and a legacy hash. Room checks them against the
        // file on disk when opening, so they must change together with the schema.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new OpenCallback2(this, 2), "2a5b6fc5f062b1c06a03f98f048322ac", "422d78954c5fd6a9b76925a9bc99e0aa");
        Context context = configuration.context;
        String str = configuration.name;
        // A null context fails here, before the helper factory is called.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return configuration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(context, str, _openHelper));
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        // Observers are notified about these three tables. No views are declared, so both maps are
        // empty.
        return new InvalidationTracker(this, hashMap, hashMap2, "StickerEntity", "GIFEntity", "MusicEntity");
    }
}
