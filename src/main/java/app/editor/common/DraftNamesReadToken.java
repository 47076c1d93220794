package app.editor.common;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The type of the drafts' name list in the preferences, for reading it with Gson. */
public class DraftNamesReadToken extends TypeToken<List<String>> {
}
