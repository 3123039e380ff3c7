package data;

/**
 * A live account check for a voucher: sent as requests[key][...] with this id, provider and
 * voucher.
 */
public class CheckInfoRequest {
    private String key, id = "", customerValue;
    private int providerId, voucherId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    /** The voucher's own customer id or phone the check was picked for. */
    public void setCustomerValue(String customerValue) {
        this.customerValue = customerValue;
    }
}
