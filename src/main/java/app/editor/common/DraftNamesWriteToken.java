package app.editor.common;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The type of the drafts' name list in the preferences, for writing it with Gson. */
public class DraftNamesWriteToken extends TypeToken<List<String>> {
}
