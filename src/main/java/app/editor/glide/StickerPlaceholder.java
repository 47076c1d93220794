/*
 * Declares an empty public class with no fields or methods.
 */
package app.editor.glide;

public class StickerPlaceholder {
}
