package b9;

import java.util.ArrayList;

/**
 * The server's deposit rules: whether deposits are open, the amount limits and step, the opening
 * hours per day, and the payment methods.
 */
public class DepositTerms {
    private boolean allowDeposit;
    private long minAmount, maxAmount, multiple;
    private DepositDays days;
    private ArrayList payments;

    public boolean isAllowDeposit() {
        return allowDeposit;
    }

    public void setAllowDeposit(boolean allowDeposit) {
        this.allowDeposit = allowDeposit;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    /** Amounts must be a multiple of this. */
    public long getMultiple() {
        return multiple;
    }

    public void setMultiple(long multiple) {
        this.multiple = multiple;
    }

    public void setDays(DepositDays days) {
        this.days = days;
    }

    /** The data.PaymentMethod objects the terms list. */
    public ArrayList getPayments() {
        return payments;
    }

    public void setPayments(ArrayList payments) {
        this.payments = payments;
    }

    /** The hours deposits are taken on each day, as the server writes them. */
    public static class DepositDays {
        private String sunday, monday, tuesday, wednesday, thursday, friday, saturday;

        public void setSunday(String sunday) {
            this.sunday = sunday;
        }

        public void setMonday(String monday) {
            this.monday = monday;
        }

        public void setTuesday(String tuesday) {
            this.tuesday = tuesday;
        }

        public void setWednesday(String wednesday) {
            this.wednesday = wednesday;
        }

        public void setThursday(String thursday) {
            this.thursday = thursday;
        }

        public void setFriday(String friday) {
            this.friday = friday;
        }

        public void setSaturday(String saturday) {
            this.saturday = saturday;
        }
    }
}
