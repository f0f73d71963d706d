package hr.fer.tel.ruazosa.representations;

/**
 * Short form of a person: id and "first last" name.
 */
public class ShortPersonResource {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
