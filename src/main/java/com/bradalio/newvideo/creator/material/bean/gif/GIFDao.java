package com.bradalio.newvideo.creator.material.bean.gif;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

/** Downloaded GIFs. A GIF downloaded again replaces its row (same uid). */
@Dao
public interface GIFDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(GIFEntity... entities);
}
