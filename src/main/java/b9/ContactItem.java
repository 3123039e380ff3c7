package b9;

/**
 * A phone number of a device contact; the setters chain.
 */
public class ContactItem {
    private String number, name, phone, photo;

    public ContactItem setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getName() {
        return name;
    }

    public ContactItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public ContactItem setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    /** The contact's photo URI, or null. */
    public String getPhoto() {
        return photo;
    }

    public ContactItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }
}
