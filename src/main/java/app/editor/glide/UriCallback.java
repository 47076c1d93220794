/*
 * Declares one method that receives a file path string and a Uri.
 */
package app.editor.glide;

import android.net.Uri;

public interface UriCallback {

	public void onUriSelected(final String filePath, final Uri uri);
}
