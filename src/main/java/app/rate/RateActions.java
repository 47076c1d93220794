/*
 * Carries out the outcomes of a rating prompt: opening the app's store listing, launching an email
 * app with a prefilled feedback message, and recording in preferences that the user has rated.
 * Each launcher builds an intent on the application-wide context with FLAG_ACTIVITY_NEW_TASK,
 * starts it only if some activity resolves it, and otherwise shows a short toast. The controller
 * passed to the constructor is not kept.
 */
package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradalio.newvideo.creator.VideoApplication;

public class RateActions {

    public RateActions(RateDialogController controller) {
    }

    public void openMarketPage() {
        Context context = VideoApplication.appContext;
        String packageName = context.getPackageName();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // Uses the market scheme with this package's id, so whichever store app handles market
        // links receives the request.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        String montageMarketPackge = "";
        if (!TextUtils.isEmpty(montageMarketPackge)) {
            marketIntent.setPackage(montageMarketPackge);
        }
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A toast is shown both when nothing resolves the intent and when the launch still fails
        // with ActivityNotFoundException.
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Please install the application market.",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Please install the application market.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void markAsRated() {
        RateManager.markAlreadyRated(VideoApplication.appContext);
    }

    public void sendFeedbackEmail(String mailContent) {
        // The user counts as rated as soon as feedback is sent, even if no email app is found.
        RateManager.markAlreadyRated(VideoApplication.appContext);
        Context context = VideoApplication.appContext;
        String[] mailTo = new String[] {"feedback@mail.example"};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mailToString = "mailto:" + mailTo[0] + "?subject=" + Uri.encode("VLogMaker feedback");
        // Null or empty content leaves out the body parameter; otherwise it is URI-encoded like
        // the subject, so spaces or an & cannot break the mailto query.
        if (mailContent != null && !mailContent.isEmpty()) {
            mailToString += ("&body=" + Uri.encode(mailContent));
        }
        Uri data = Uri.parse(mailToString);
        intent.setData(data);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Sorry，there is no email application.", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(context, "Sorry，there is no email application.", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
