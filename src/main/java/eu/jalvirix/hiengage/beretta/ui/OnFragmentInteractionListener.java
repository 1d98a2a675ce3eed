/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package eu.jalvirix.hiengage.beretta.ui;

public interface OnFragmentInteractionListener {

    void onFragmentInteraction();

}
