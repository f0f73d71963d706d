/*
 * Implements CourseService on top of Spring Data repositories; the security rules come from the
 * interface. Reads delegate directly, and changes run inside transactions. The enrolment methods
 * load the course and the person, validate them, and then edit the course's student collection in
 * place. The change is written when the transaction commits, because the loaded course is managed
 * and no explicit save is called.
 */
package hr.fer.tel.ruazosa.services.jpa;

import hr.fer.tel.ruazosa.entities.Course;
import hr.fer.tel.ruazosa.entities.Person;
import hr.fer.tel.ruazosa.repositories.CourseRepository;
import hr.fer.tel.ruazosa.repositories.PersonRepository;
import hr.fer.tel.ruazosa.services.CourseService;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for courses using JPA.
 */
@Service
public class CourseServiceJpaImpl implements CourseService {
    private CourseRepository repo;
    private PersonRepository personRepo;

    @Autowired
    public CourseServiceJpaImpl(CourseRepository repo, PersonRepository personRepo) {
        this.repo = repo;
        this.personRepo = personRepo;
    }

    @Override
    public Iterable<Course> findAll() {
        return repo.findAll();
    }

    @Override
    public Course getWithId(Long id) {
        // findOne returns null for an unknown id; callers such as the assemblers wrap that result
        // themselves.
        return repo.findOne(id);
    }

    @Override
    @Transactional
    public Course save(Course course) {
        return repo.save(course);
    }

    @Override
    @Transactional
    public void update(Course course) {
        // The lookup only checks that the course exists. save then merges the passed course, so
        // its whole state replaces the stored state.
        Course oldCourse = repo.findOne(course.getId());
        if (oldCourse == null) {
            throw new IllegalArgumentException("Course does not exist.");
        }

        repo.save(course);
    }

    @Override
    @Transactional
    public void delete(Long id) {
        repo.delete(id);
    }

    @Override
    @Transactional
    public void enrollPersonToCourse(Long courseId, Long studentId) {
        Course course = repo.findOne(courseId);
        if (course == null) {
            throw new IllegalArgumentException("Course does not exist.");
        }
        Person student = personRepo.findOne(studentId);
        if (student == null) {
            throw new IllegalArgumentException("Student can not be null.");
        }
        // A course without a teacher compares with null, which is false, so any existing person
        // can enrol in it.
        if (student.equals(course.getTeacher())) {
            throw new IllegalArgumentException("Student can not be teacher in the same course.");
        }
        // Enrolling the same person twice is rejected instead of adding a duplicate entry.
        if (course.getStudents().contains(student)) {
            throw new IllegalArgumentException("Student already enrolled.");
        }
        // No save is needed, because the course is managed in this transaction and the new student
        // is written at commit.
        course.getStudents().add(student);
    }

    @Override
    @Transactional
    public void unenrollPersonToCourse(Long courseId, Long studentId) {
        Course course = repo.findOne(courseId);
        if (course == null) {
            throw new IllegalArgumentException("Course does not exist.");
        }
        Person student = personRepo.findOne(studentId);
        if (student == null) {
            throw new IllegalArgumentException("Student can not be null.");
        }
        // An id that is not enrolled is rejected before the remove, so a removal that does nothing
        // cannot pass silently.
        if (!course.getStudents().contains(student)) {
            throw new IllegalArgumentException("Student not enrolled.");
        }
        course.getStudents().remove(student);
    }
}
