package com.bradalio.newvideo.creator.material.bean.sticker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Downloaded sticker packs. A pack downloaded again replaces its row (same uid). */
@Dao
public interface StickerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(StickerEntity... entities);

    @Delete
    void delete(StickerEntity entity);

    @Query("SELECT * FROM StickerEntity")
    List<StickerEntity> getAll();
}
