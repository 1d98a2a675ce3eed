/*
 * Gives empty bodies to six expandable-layout listener callbacks, so a subclass overrides only the
 * events it needs to handle.
 */
package eu.jalvirix.hiengage.beretta.utils.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter
        implements ExpandableLayoutListener {
    public void onPreOpen() {
    }

    public void onPreClose() {
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }
}
