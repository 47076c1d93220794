package app.editor.glide;

/** Packages of the apps the result screen shares to. */
public final class SharePackages {
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String YOUTUBE = "com.google.android.youtube";
}
