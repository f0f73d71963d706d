/*
 * Declares course operations with method-level security: reading needs ROLE_USER, while creating,
 * changing, deleting and enrolment need ROLE_ADMIN. These checks apply only when Spring method
 * security is enabled for the implementing bean.
 */
package hr.fer.tel.ruazosa.services;

import hr.fer.tel.ruazosa.entities.Course;

import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Secured service for courses. Throws security exceptions.
 */
public interface CourseService {
    @PreAuthorize("hasAuthority('ROLE_USER')")
    Iterable<Course> findAll();

    @PreAuthorize("hasAuthority('ROLE_USER')")
    Course getWithId(Long id);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    Course save(Course course);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void update(Course course);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void delete(Long id);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void enrollPersonToCourse(Long courseId, Long studentId);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void unenrollPersonToCourse(Long courseId, Long studentId);
}
