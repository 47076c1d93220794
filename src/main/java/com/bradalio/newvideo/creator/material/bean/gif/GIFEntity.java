package com.bradalio.newvideo.creator.material.bean.gif;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A downloaded gif recorded in the material database: its id, icon URL, local path and name. */
@Entity
public class GIFEntity {
    @PrimaryKey
    @NonNull
    public String uid;
    public String icon;
    public String path;
    public String name;
}
