/*
 * Click handler on the home screen that opens DraftActivity. The home activity is not finished, so
 * it stays behind the drafts screen.
 */
package app.editor;

import android.content.Intent;
import android.view.View;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.draft.DraftActivity;

public class HomeDraftClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public HomeDraftClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DraftActivity.class);
        activity.startActivity(intent);
    }
}
