/*
 * Builds a dialog with one row for each entry of SIDES, labelled through the quality_item string.
 * Tapping a row closes the dialog and hands the listener that row's side length.
 */
package app.editor.glide;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bradalio.newvideo.creator.R;

/** Offers the export sizes (the video's short side in px); a pick is reported and closes it. */
public class QualityDialog extends AlertDialog {

    public interface OnQualityPickedListener {
        void onQualityPicked(int sideLength);
    }

    /**
     * Row positions index straight into this array, so its order is both the order shown and the
     * value reported.
     */
    static final int[] SIDES = {480, 720, 1080};

    public QualityDialog(Context context, final OnQualityPickedListener listener) {
        super(context);
        String[] names = new String[SIDES.length];
        for (int i = 0; i < SIDES.length; i++) {
            names[i] = context.getString(R.string.quality_item, SIDES[i]);
        }
        setTitle(context.getString(R.string.quality_title));
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The listener must not be null. For example, tapping the second row reports 720.
                listener.onQualityPicked(SIDES[position]);
            }
        });
        setView(list);
    }
}
