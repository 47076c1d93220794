package com.bradalio.newvideo.creator.material;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;
import com.bradalio.newvideo.creator.material.bean.music.MusicEntity;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

/** Twin of MaterialDatabase with the same tables and no DAOs; nothing opens it. */
@Database(entities = {StickerEntity.class, GIFEntity.class, MusicEntity.class}, version = 2)
public abstract class MaterialDatabase2 extends RoomDatabase {
}
