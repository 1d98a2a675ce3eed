/*
 * Groups a shooting zone with its list of point transactions and a flag saying whether more
 * transactions exist; the flag starts false. getTransactions sorts the stored list in place by
 * descending id on every call and returns that same list, so reading it also reorders the field.
 * ShootingZone and TavTransaction are static nested value holders that can be built without an
 * outer instance.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class TavHistoryPoint {
    ShootingZone shootingZone;
    ArrayList<TavTransaction> transactions;
    Boolean hasMoreTransactions;

    public TavHistoryPoint(ShootingZone shootingZone, ArrayList<TavTransaction> transactions) {
        this.shootingZone = shootingZone;
        this.transactions = transactions;
        // Starts false so the getter never returns null until setHasMoreTransactions supplies a
        // value.
        this.hasMoreTransactions = false;
    }

    public ArrayList<TavTransaction> getTransactions() {
        // Sorts in descending id order by subtracting ids: ids 3, 7, 5 become 7, 5, 3. The list
        // and every id must be non-null, because the Integer ids are unboxed for the subtraction.
        Collections.sort(transactions, (o1, o2) -> {
            return o2.id - o1.id;
        });
        return transactions;
    }

    public ShootingZone getShootingZone() {
        return shootingZone;
    }

    public Boolean getHasMoreTransactions() {
        return hasMoreTransactions;
    }

    public void setTransactions(ArrayList<TavTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setHasMoreTransactions(Boolean hasMoreTransactions) {
        this.hasMoreTransactions = hasMoreTransactions;
    }

    /**
     * Zone identity, its points balance, its name and a loyalty flag, all read-only after
     * construction.
     */
    public static class ShootingZone {
        Long id;
        Double points;
        String name;
        Boolean isLoyaltyEnabled;

        public ShootingZone(Long id, Double points, String name, Boolean isLoyaltyEnabled) {
            this.id = id;
            this.points = points;
            this.name = name;
            this.isLoyaltyEnabled = isLoyaltyEnabled;
        }

        public String getName() {
            return name;
        }

        public Double getPoints() {
            return points;
        }

        public Long getId() {
            return id;
        }

        public Boolean getLoyaltyEnabled() {
            return isLoyaltyEnabled;
        }
    }

    public static class TavTransaction {
        Integer id;
        Date date;
        String description;
        Double points;

        public TavTransaction(Integer id, Date date, String description, Double points) {
            this.id = id;
            this.date = date;
            this.description = description;
            this.points = points;
        }

        public Integer getId() {
            return id;
        }

        public Date getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public Double getPoints() {
            return points;
        }

        /**
         * Builds a new SimpleDateFormat on each call with the pattern day/month/four-digit year
         * and the default locale; the date must be non-null.
         */
        public String getFormattedDate() {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            return format.format(getDate());
        }

    }

}
