package app.rate;

/**
 * Presenter type; callers cast it to RateDialogController before use.
 */
public interface RateHost {
}
