package hr.fer.tel.ruazosa.representations;

/**
 * Short form of a course: id and name.
 */
public class ShortCourseResource {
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
