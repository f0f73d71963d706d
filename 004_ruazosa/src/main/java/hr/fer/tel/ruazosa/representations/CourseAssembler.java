/*
 * Converts course entities into response resources and request bodies into new course entities.
 * Lists become short resources one by one; the full resource also nests the teacher as a short
 * person resource through PersonAssembler. toEntity looks up a given teacher id through
 * PersonService and turns an unknown id into a bad request.
 */
package hr.fer.tel.ruazosa.representations;

import hr.fer.tel.ruazosa.entities.Course;
import hr.fer.tel.ruazosa.entities.Person;
import hr.fer.tel.ruazosa.services.PersonService;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for handling representation of entity and request.
 */
@Service
public class CourseAssembler {
    private PersonAssembler personAssembler;
    private PersonService personService;

    @Autowired
    public CourseAssembler(PersonAssembler personAssembler, PersonService personService) {
        this.personAssembler = personAssembler;
        this.personService = personService;
    }

    public List<ShortCourseResource> toListResource(Iterable<Course> courses) {
        List<ShortCourseResource> resources = new LinkedList<>();
        for (Course c : courses) {
            resources.add(toShortResource(c));
        }

        return resources;
    }

    /**
     * Only properties whose names and types match between Course and ShortCourseResource are
     * copied; nothing is looked up.
     */
    public ShortCourseResource toShortResource(Course course) {
        ShortCourseResource resource = new ShortCourseResource();
        BeanUtils.copyProperties(course, resource);

        return resource;
    }

    public CourseResource toResource(Course course) {
        CourseResource resource = new CourseResource();
        BeanUtils.copyProperties(course, resource);

        // The teacher is set separately as a short person resource; a course without a teacher
        // leaves the resource's teacher unset.
        Person teacher = course.getTeacher();
        if (teacher != null) {
            resource.setTeacher(personAssembler.toShortResource(teacher));
        }

        return resource;
    }

    /**
     * Only the name, the description and the teacher are taken from the request; the course is
     * built but not saved here.
     */
    public Course toEntity(CourseResourceRequest courseResource) {
        Course course = new Course();
        course.setName(courseResource.getName());
        course.setDescription(courseResource.getDescription());

        // A null teacher id gives a course with no teacher and skips the lookup, which otherwise
        // runs under PersonService's ROLE_USER check.
        if (courseResource.getTeacherId() != null) {
            // PersonServiceJpaImpl.getWithId returns null for an unknown id, so that case becomes
            // a BadRequestException instead of a course with no teacher.
            Person teacher = RepresentationUtility.badRequestIfNull(
                    personService.getWithId(courseResource.getTeacherId()),
                    "Teacher does not exist."
            );

            course.setTeacher(teacher);
        }

        return course;
    }
}
