/*
 * REST view of a course: its own fields plus the teacher reduced to a ShortPersonResource, with no
 * student list.
 */
package hr.fer.tel.ruazosa.representations;

/**
 * A course with its own fields and its teacher in short form.
 */
public class CourseResource {
    private Long id;
    private String name;
    private String description;
    /**
     * Serialised as a nested object, so clients read teacher.id and teacher.name; it holds no
     * course lists of its own.
     */
    private ShortPersonResource teacher;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ShortPersonResource getTeacher() {
        return teacher;
    }

    public void setTeacher(ShortPersonResource teacher) {
        this.teacher = teacher;
    }
}
