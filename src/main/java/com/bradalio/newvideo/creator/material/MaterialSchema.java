/*
 * Creates, drops and checks the three material tables from one shared column list, so creation and
 * validation describe the same layout. columns gives each table's column order. createAllTables
 * turns that order into CREATE statements and records the identity hash. onValidateSchema rebuilds
 * the expected TableInfo from the same list and compares it with what SQLite reports.
 * clearAllTables empties all three tables in one transaction.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The schema (version 2) that both material database open helpers create, drop and check: the
 * tables StickerEntity, GIFEntity and MusicEntity, keyed by uid. The open/create steps that touch
 * RoomDatabase's protected members live in each _Impl's nested OpenCallback.
 */
public abstract class MaterialSchema extends RoomOpenHelper.Delegate {
    /**
     * createAllTables writes this into Room's master table, where a later open can read it back.
     */
    static final String IDENTITY_HASH = "2a5b6fc5f062b1c06a03f98f048322ac";
    static final String[] TABLES = {"StickerEntity", "GIFEntity", "MusicEntity"};

    protected MaterialSchema(int version) {
        super(version);
    }

    /** Column names of each table, in order; MusicEntity adds netPath. */
    static String[] columns(String table) {
        // uid is always first; createAllTables and onValidateSchema both treat index 0 as the
        // primary key.
        return table.equals("MusicEntity")
                ? new String[]{"uid", "icon", "path", "name", "netPath"}
                : new String[]{"uid", "icon", "path", "name"};
    }

    /** Deletes every row of the three tables of {@code database}, then compacts the file. */
    static void clearAllTables(RoomDatabase database) {
        database.assertNotMainThread();
        final SupportSQLiteDatabase _db = database.getOpenHelper().getWritableDatabase();
        try {
            database.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Runs after the transaction ends, even if a delete threw. VACUUM is skipped while an
            // outer transaction is still open, since SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table)
                    .append("` (`uid` TEXT NOT NULL");
            String[] columns = columns(table);
            for (int i = 1; i < columns.length; i++) {
                sql.append(", `").append(columns[i]).append("` TEXT");
            }
            // For MusicEntity this gives CREATE TABLE IF NOT EXISTS `MusicEntity` (`uid` TEXT NOT
            // NULL, `icon` TEXT, `path` TEXT, `name` TEXT, `netPath` TEXT, PRIMARY KEY(`uid`)).
            db.execSQL(sql.append(", PRIMARY KEY(`uid`))").toString());
        }
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
            Map<String, TableInfo.Column> expectedColumns = new HashMap<>();
            String[] columns = columns(table);
            for (int i = 0; i < columns.length; i++) {
                // Index 0 (uid) is not null at primary-key position 1; every other column is
                // nullable with position 0, as createAllTables made them.
                expectedColumns.put(columns[i], new TableInfo.Column(columns[i], "TEXT", i == 0, i == 0 ? 1 : 0,
                        null, TableInfo.CREATED_FROM_ENTITY));
            }
            TableInfo expected = new TableInfo(table, expectedColumns, new HashSet<>(), new HashSet<>());
            TableInfo existing = TableInfo.read(db, table);
            // Stops at the first mismatched table and reports both layouts, so the message shows
            // which column differs.
            if (!expected.equals(existing)) {
                return new RoomOpenHelper.ValidationResult(false, table + "\n Expected:\n" + expected
                        + "\n Found:\n" + existing);
            }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
