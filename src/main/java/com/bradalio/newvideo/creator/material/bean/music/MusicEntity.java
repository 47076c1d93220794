package com.bradalio.newvideo.creator.material.bean.music;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A downloaded song recorded in the material database, with the URL it came from. */
@Entity
public class MusicEntity {
    @PrimaryKey
    @NonNull
    public String uid;
    public String icon;
    public String path;
    public String name;
    public String netPath;
}
