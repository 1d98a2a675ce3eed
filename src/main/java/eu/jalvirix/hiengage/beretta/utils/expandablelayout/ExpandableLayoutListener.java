package eu.jalvirix.hiengage.beretta.utils.expandablelayout;

/**
 * Told when an expandable layout starts and ends opening or closing.
 */
public interface ExpandableLayoutListener {
    /** Before the layout starts opening. */
    void onPreOpen();

    /** Before the layout starts closing. */
    void onPreClose();

    /** When the layout is fully open. */
    void onOpened();

    /** When the layout is fully closed. */
    void onClosed();

    /**
     * After onPreOpen or onPreClose, as the animation begins.
     */
    void onAnimationStart();

    /**
     * Comes before onOpened or onClosed.
     */
    void onAnimationEnd();
}
