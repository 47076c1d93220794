/*
 * Click handler that takes the editor activity but keeps no reference to it and does nothing when
 * clicked.
 */
package app.editor;

import android.view.View;

import com.bradalio.newvideo.creator.MainActivity;

public class MainNoOpClickListener implements View.OnClickListener {
    public MainNoOpClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
