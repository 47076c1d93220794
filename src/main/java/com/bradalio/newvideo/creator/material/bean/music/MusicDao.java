package com.bradalio.newvideo.creator.material.bean.music;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

/** Downloaded songs. A song downloaded again replaces its row (same uid). */
@Dao
public interface MusicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(MusicEntity... entities);
}
