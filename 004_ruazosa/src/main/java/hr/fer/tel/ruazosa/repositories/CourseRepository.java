/*
 * Spring Data CRUD repository for courses, with a derived query returning all courses of a given
 * name.
 */
package hr.fer.tel.ruazosa.repositories;

import hr.fer.tel.ruazosa.entities.Course;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface CourseRepository extends CrudRepository<Course, Long>
{
    List<Course> findByName(String name);
}
