package app.rate;

/**
 * interact with love-it dialog
 */
public interface LoveItView extends Dismissable {
}
