/*
 * REST view of a person without its course lists, which are served on their own paths. BeanUtils
 * copies by matching property names, so a field renamed here or in Person alone silently stops
 * being copied.
 */
package hr.fer.tel.ruazosa.representations;

/**
 * A person's own fields, copied to and from the entity by BeanUtils.
 */
public class PersonResource {
    private Long id;
    private String firstName;
    private String lastName;
    private String phone;
    private String room;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
