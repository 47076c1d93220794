/*
 * Builds the drafts screen. It reads a JSON list of draft file names from preferences and loads
 * each file by Base64-decoding its text and unmarshalling the bytes as a parcelled DraftItem. It
 * then shows one row per loaded draft. The names are walked from last to first, so the last name
 * saved comes first on screen. A draft that fails to load is skipped after a toast. Rows and the
 * drafts list share positions, which lets a click pick drafts.get(position) and hand its
 * ShareParam to MainActivity.
 */
package com.bradalio.newvideo.creator.draft;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.editor.common.DraftNamesReadToken;
import app.editor.draft.ShareParam;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The drafts the editor saved (names in the preference draft_file/draft_file, files under
 * <external>/<package>/draft), newest first, each with its time. A tap opens the draft in the
 * editor as the extra "draft".
 */
public class DraftActivity extends BaseActivity {
    /**
     * Filled once in onCreate, in row order: row i always maps to drafts.get(i), because the rows
     * are built from this list after it is complete.
     */
    public final List<DraftItem> drafts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        String names = FileUtil.getPrefString(this, "draft_file", "draft_file");
        if (!TextUtils.isEmpty(names)) {
            // Parsed only when the preference is non-empty. An absent or empty value leaves drafts
            // empty, and the list shows its empty view.
            List<String> list = new Gson().fromJson(names, new DraftNamesReadToken().getType());
            // Walks backwards, so for saved names [a, b, c] the rows read c, b, a, minus any name
            // that read() returns null for.
            for (int i = list.size() - 1; i >= 0; i--) {
                DraftItem item = read(list.get(i));
                if (item != null) {
                    drafts.add(item);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        for (DraftItem item : drafts) {
            // Each row is the save time as year-month-day hour:minute, three spaces, then the file
            // name.
            rows.add(DateFormat.format("yyyy-MM-dd HH:mm", item.time) + "   " + item.fileName);
        }
        ListView list = findViewById(R.id.draft_list);
        // The empty view covers both no saved names and every draft failing to read, since either
        // leaves the adapter with no rows.
        list.setEmptyView(findViewById(R.id.draft_empty));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_draft, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            startActivity(new Intent(this, MainActivity.class).putExtra("draft", drafts.get(position).param));
        });
    }

    /** The draft in the file of that name, or null when it is missing or can't be read. */
    public DraftItem read(String fileName) {
        // The path is <external storage>/<package name>/draft/<fileName>.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getPackageName() + File.separator + "draft" + File.separator + fileName);
        Parcel parcel = Parcel.obtain();
        try {
            // The file holds Base64 text, and decoding it gives the raw bytes that are
            // unmarshalled as a DraftItem parcel.
            byte[] bytes = Base64.decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // createFromParcel reads the fields.
            parcel.setDataPosition(0);
            return DraftItem.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            Toast.makeText(this, "can not read draft " + fileName, Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            // Recycled on every path, including success, because the DraftItem has already been
            // built from the parcel by then.
            parcel.recycle();
        }
    }

    /** A saved project: its parameters, the name of its file and when it was saved. */
    public static class DraftItem implements Parcelable {
        public final ShareParam param;
        public final String fileName;
        public final long time;

        public DraftItem(ShareParam param, String fileName, long time) {
            this.param = param;
            this.fileName = fileName;
            this.time = time;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match createFromParcel: param, then fileName, then time.
            param.writeToParcel(dest, flags);
            dest.writeString(fileName);
            dest.writeLong(time);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DraftItem> CREATOR = new Creator<DraftItem>() {
            @Override
            public DraftItem createFromParcel(Parcel in) {
                return new DraftItem(new ShareParam(in), in.readString(), in.readLong());
            }

            @Override
            public DraftItem[] newArray(int size) {
                return new DraftItem[size];
            }
        };
    }
}
