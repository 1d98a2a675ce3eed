/*
 * Callbacks for the point history list; LoyaltyProgramActivity opens a zone's full history or a
 * dialog showing one transaction.
 */
package eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram;

import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;

public interface LoyaltyProgramInterface {
     void onSeeMoreTransactionsClick(TavHistoryPoint tavHistoryPoint);
     void onSeeTransactionDetails(eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint.TavTransaction tavTransaction);
}
