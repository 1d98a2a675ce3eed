package eu.jalvirix.hiengage.beretta.view;

/**
 * Callback with no arguments; listeners cannot tell which interaction happened.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction();
}
