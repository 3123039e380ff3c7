package data;

import java.util.ArrayList;

/**
 * A way to pay (balance, a bank, a wallet). The setters return this so a method can be built in
 * one chain.
 */
public class PaymentMethod {
    private String id, name, description, imageUrl = "", redirectUrl = "", amount, template;
    private boolean enabled, selected;
    private int rate, round;
    private long min, max;

    public String getId() {
        return id;
    }

    public PaymentMethod setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public PaymentMethod setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PaymentMethod setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public PaymentMethod setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public PaymentMethod setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    /** The amount shown with the method, e.g. the balance text. */
    public PaymentMethod setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PaymentMethod setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public PaymentMethod setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public PaymentMethod setRate(int rate) {
        this.rate = rate;
        return this;
    }

    public PaymentMethod setRound(int round) {
        this.round = round;
        return this;
    }

    /** The smallest deposit this method takes. */
    public long getMin() {
        return min;
    }

    public PaymentMethod setMin(long min) {
        this.min = min;
        return this;
    }

    /** The largest deposit this method takes; 0 means no limit. */
    public long getMax() {
        return max;
    }

    public PaymentMethod setMax(long max) {
        this.max = max;
        return this;
    }

    public PaymentMethod setTemplate(String template) {
        this.template = template;
        return this;
    }

    /** A titled list of methods; an empty title shows the list without a heading. */
    public static class PaymentGroup {
        private String title;
        private ArrayList<PaymentMethod> payments = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public PaymentGroup setTitle(String title) {
            this.title = title;
            return this;
        }

        public ArrayList<PaymentMethod> getPayments() {
            return payments;
        }

        public PaymentGroup setPayments(ArrayList<PaymentMethod> payments) {
            this.payments = payments;
            return this;
        }
    }
}
