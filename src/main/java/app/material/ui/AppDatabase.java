package app.material.ui;

import android.content.Context;

import androidx.room.Room;

import com.bradalio.newvideo.creator.material.MaterialDatabase;

/**
 * Holder of the one material database. Callers close it and clear both {@link #database} and
 * {@link #instance}; the next getInstance with a context opens it again. getInstance(null) hands
 * back the current holder (or an empty one) without opening anything.
 */
public class AppDatabase {
    public static AppDatabase instance;

    public MaterialDatabase database;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase();
        }
        if (instance.database == null && context != null) {
            // No migration from version 1 is known, so an older file is dropped and recreated.
            instance.database = Room.databaseBuilder(context.getApplicationContext(), MaterialDatabase.class, "material.db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
