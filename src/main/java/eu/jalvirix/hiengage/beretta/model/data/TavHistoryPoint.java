/*
 * Groups a shooting zone's point total with its list of point transactions and a flag for whether
 * more transactions exist. Both nested classes are static, so they can be built without an outer
 * instance.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class TavHistoryPoint {

    ShootingZone shootingZone; // Area
    ArrayList<TavTransaction> transactions; // Lista movimenti
    Boolean hasMoreTransactions;

    public TavHistoryPoint(ShootingZone shootingZone, ArrayList<TavTransaction> transactions) {
        this.shootingZone = shootingZone;
        this.transactions = transactions;
        // Starts false; only setHasMoreTransactions changes it.
        this.hasMoreTransactions = false;
    }

    public static class ShootingZone {
        Long id; // Area id
        Double points; // Punti totali
        String name; // Nome area
        Boolean isLoyaltyEnabled; // Indica se l'area è convenzionata
        public ShootingZone(Long id, Double points, String name, Boolean isLoyaltyEnabled) {
            this.id = id;
            this.points = points;
            this.name = name;
            this.isLoyaltyEnabled = isLoyaltyEnabled;
        }
        public String getName() { return name; }

        public Double getPoints() {
            return points;
        }

        public Long getId() { return id; }

        public Boolean getLoyaltyEnabled() { return isLoyaltyEnabled; }
    }

    public static class TavTransaction {
        Integer id; // Transaction ID
        Date date; // Data emissione
        String description; // Descrizione transazione
        Double points; // Punti accumulati in quella singola transazione
        public TavTransaction(Integer id, Date date, String description, Double points) {
            this.id = id;
            this.date = date;
            this.description = description;
            this.points = points;
        }
        public Integer getId() { return id; }
        public Date getDate() { return date; }
        public String getDescription() { return description; }
        public Double getPoints() { return this.points; }
        /**
         * Builds a fresh formatter on each call, so no formatter instance is shared between
         * callers. Output is a two-digit day, a two-digit month and a four-digit year, separated
         * by slashes.
         */
        public String getFormattedDate() {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(getDate());
        }
    }

    /**
     * Sorts the stored list in place by descending id on every call and returns that same list.
     * Ids 3, 7, 5 come back as 7, 5, 3, and any other holder of the list sees the new order.
     */
    public ArrayList<TavTransaction> getTransactions() {
        Collections.sort(transactions, (lhs, rhs) -> rhs.id - lhs.id);
        return transactions;
    }

    public ShootingZone getShootingZone() {
        return shootingZone;
    }

    public Boolean getHasMoreTransactions() { return hasMoreTransactions; }

    /**
     * Replaces the list reference; the next getTransactions call sorts the new list.
     */
    public void setTransactions(ArrayList<TavTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setHasMoreTransactions(Boolean hasMoreTransactions) {
        this.hasMoreTransactions = hasMoreTransactions;
    }
}
