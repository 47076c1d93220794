/*
 * Base for runnable tasks that carry a public cancelled flag, false at construction.
 */
package app.editor.media;

public abstract class CancellableTask implements Runnable {

    public boolean cancelled = false;
}
