package app.rate;

/**
 * interact with the star dialog
 */
public interface StarView extends Dismissable {
}
