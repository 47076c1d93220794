/*
 * Declares the Room database of downloaded materials, holding the sticker, GIF and music tables at
 * schema version 2 with one DAO accessor per table. Room supplies the accessors, and callers get a
 * DAO from an opened instance to insert or read rows.
 */
package com.bradalio.newvideo.creator.material;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.bradalio.newvideo.creator.material.bean.gif.GIFDao;
import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;
import com.bradalio.newvideo.creator.material.bean.music.MusicDao;
import com.bradalio.newvideo.creator.material.bean.music.MusicEntity;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

/** The downloaded materials (stickers, GIFs, songs). Room builds MaterialDatabase_Impl for it. */
@Database(entities = {StickerEntity.class, GIFEntity.class, MusicEntity.class}, version = 2)
public abstract class MaterialDatabase extends RoomDatabase {
    public abstract GIFDao gifDao();

    public abstract MusicDao musicDao();

    public abstract StickerDao stickerDao();
}
