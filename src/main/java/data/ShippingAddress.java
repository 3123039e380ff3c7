/*
 * Carries one saved address as fields set one at a time, with the province and the city each kept
 * as both an id and a name. The id and the province name can only be written here. The district
 * always reads as the empty string, because no setter ever changes its starting value.
 */
package data;

/**
 * A saved delivery address, as a row of the shipping_address table.
 */
public class ShippingAddress {
    /**
     * All three read 0 until their setters run.
     */
    private int id, provinceId, cityId;
    /**
     * Apart from district, every string starts as null, so the getter for any part that was never
     * set returns null.
     */
    private String name, phone, province, city, district = "", postalCode, address;

    public void setId(int id) {
        this.id = id;
    }

    /** The receiver's name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** Empty: the table keeps no district. */
    public String getDistrict() {
        return district;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /** The street part of the address. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
