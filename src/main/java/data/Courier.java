/*
 * Holds one courier choice as plain fields filled one by one through setters: an id and a name,
 * the shipping cost as a number and as display text, a delivery estimate, and the order total with
 * this courier as a number and as text. No field is checked or worked out from another, so a
 * caller sets each number and its text form separately.
 */
package data;

/**
 * A shipping option of the shipping_costs reply.
 */
public class Courier {
    private String id, name, costText, estimation, paymentAmountText;
    /**
     * Both read 0 until set; nothing here ties them to costText or paymentAmountText.
     */
    private int cost, paymentAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostText() {
        return costText;
    }

    public void setCostText(String costText) {
        this.costText = costText;
    }

    /** The delivery estimate as shown, e.g. "Est. 2-3 hari". */
    public String getEstimation() {
        return estimation;
    }

    public void setEstimation(String estimation) {
        this.estimation = estimation;
    }

    /** What the order costs with this courier. */
    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPaymentAmountText() {
        return paymentAmountText;
    }

    public void setPaymentAmountText(String paymentAmountText) {
        this.paymentAmountText = paymentAmountText;
    }
}
