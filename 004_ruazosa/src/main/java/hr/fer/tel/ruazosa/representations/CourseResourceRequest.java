package hr.fer.tel.ruazosa.representations;

/**
 * Body of a course create or update; the teacher is named by id.
 */
public class CourseResourceRequest {
    private String name;
    private String description;
    private Long teacherId;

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

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }
}
