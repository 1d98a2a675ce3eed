package eu.jalvirix.hiengage.beretta.utils.expandablelayout;

/**
 * A layout that opens and closes its content.
 */
public interface ExpandableLayout {
    /** Opens it if closed, closes it if open. */
    void toggle();

    /**
     * Opens with animation.
     */
    void expand();

    /**
     * Closes with animation.
     */
    void collapse();

    /** Opens or closes it at once, without animation. */
    void setExpanded(boolean expanded);

    boolean isExpanded();

    void setListener(ExpandableLayoutListener listener);
}
