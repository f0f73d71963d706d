/*
 * JPA entity for a course whose teacher and student links are written from this side. Person's
 * lists only mirror them through mappedBy, so changes meant to persist must go through setTeacher
 * and getStudents.
 */
package hr.fer.tel.ruazosa.entities;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * A course owns both links: its teacher and the join table of its students.
 */
@Entity
public class Course
{
    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String description;

    /**
     * Optional by default, so a course may have no teacher; stored as a foreign key in the
     * course's table.
     */
    @ManyToOne
    private Person teacher;

    /**
     * Starts empty, so getStudents never returns null on a new course; with no setter, callers add
     * and remove through the returned list.
     */
    @ManyToMany
    @JoinTable(name = "course_students")
    private List<Person> students = new ArrayList<>();

    public Course() {
    }

    public Course(String name, String description) {
        this.name = name;
        this.description = description;
    }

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

    public Person getTeacher() {
        return teacher;
    }

    public void setTeacher(Person teacher) {
        this.teacher = teacher;
    }

    public List<Person> getStudents() {
        return students;
    }
}
