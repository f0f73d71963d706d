/*
 * JPA entity for a person's contact data plus the courses it teaches and attends. Both course
 * lists are inverse sides mapped by Course's fields. Adding to them here alone is not written to
 * the database.
 */
package hr.fer.tel.ruazosa.entities;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

/**
 * A person; the courses it teaches and attends are the inverse sides of Course's links.
 */
@Entity
public class Person
{
    @Id
    @GeneratedValue
    private Long id;

    private String firstName;

    private String lastName;

    private String phone;

    private String room;

    /**
     * Mirrors Course.teacher; to make a person teach a course, call setTeacher on the course.
     */
    @OneToMany(mappedBy = "teacher")
    private List<Course> teachingCourses = new ArrayList<>();

    /**
     * Mirrors the course_students join table owned by Course.students.
     */
    @ManyToMany(mappedBy = "students")
    private List<Course> enrolledCourses = new ArrayList<>();

    public Person() {
    }

    /**
     * The id stays null until the entity is saved and its value generated.
     */
    public Person(String firstName, String lastName, String phone, String room) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.room = room;
    }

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

    public List<Course> getTeachingCourses() {
        return teachingCourses;
    }

    public List<Course> getEnrolledCourses() {
        return enrolledCourses;
    }
}
