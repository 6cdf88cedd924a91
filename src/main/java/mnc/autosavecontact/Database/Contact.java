/*
 * Holds one name and phone number pair that never changes after construction; DatabaseHandler
 * builds these from rows and deletes by matching both values.
 */
package mnc.autosavecontact.Database;

/**
 * A contact as the messages panel lists it: a name and a phone number.
 */
public class Contact {

    private String name;
    private String phoneNumber;

    public Contact(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
