/*
 * Exposes courses as a REST resource under /api/courses. The two assemblers convert between
 * resources and entities, and storage is left to the course service. Single-course lookups pass
 * the service result through resourceNotFoundIfNull before use. Creation answers with a Location
 * built from the getCourse mapping. Updates report an IllegalArgumentException as a 304 status.
 * The enroll and unenroll endpoints hand both path ids to the service.
 */
package hr.fer.tel.ruazosa.controllers;

import static hr.fer.tel.ruazosa.representations.RepresentationUtility.badRequestIfNull;
import static hr.fer.tel.ruazosa.representations.RepresentationUtility.resourceNotFoundIfNull;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import hr.fer.tel.ruazosa.entities.Course;
import hr.fer.tel.ruazosa.representations.CourseAssembler;
import hr.fer.tel.ruazosa.representations.CourseResource;
import hr.fer.tel.ruazosa.representations.CourseResourceRequest;
import hr.fer.tel.ruazosa.representations.PersonAssembler;
import hr.fer.tel.ruazosa.representations.ShortCourseResource;
import hr.fer.tel.ruazosa.representations.ShortPersonResource;
import hr.fer.tel.ruazosa.services.CourseService;

import java.net.URI;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/courses")
public class CourseController
{
    private CourseService courseService;

    private CourseAssembler courseAssembler;
    private PersonAssembler personAssembler;

    @Autowired
    public CourseController(CourseService courseService, CourseAssembler courseAssembler, PersonAssembler personAssembler) {
        this.courseService = courseService;
        this.courseAssembler = courseAssembler;
        this.personAssembler = personAssembler;
    }

    @RequestMapping(method = RequestMethod.GET)
    public List<ShortCourseResource> getPersons() {
        return courseAssembler.toListResource(courseService.findAll());
    }

    @RequestMapping(value = "/{courseId}", method = RequestMethod.GET)
    public CourseResource getCourse(@PathVariable("courseId") Long courseId) {
        // The lookup result goes through resourceNotFoundIfNull before the assembler converts it.
        Course ret = resourceNotFoundIfNull(courseService.getWithId(courseId));
        return courseAssembler.toResource(ret);
    }

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity newCourse(@RequestBody CourseResourceRequest courseResource) {
        // The request becomes an entity and is saved, and the returned instance supplies the
        // generated id.
        Course course = courseService.save(courseAssembler.toEntity(courseResource));
        // methodOn records a call to getCourse with the new id, so linkTo can derive that
        // mapping's URI. For id 5 this ends in /api/courses/5.
        URI location = linkTo(methodOn(CourseController.class).getCourse(course.getId())).toUri();
        return ResponseEntity.created(location).build();
    }

    @RequestMapping(value = "/{courseId}", method = RequestMethod.PUT)
    public ResponseEntity updateCourse(
            @PathVariable("courseId") Long id,
            @RequestBody CourseResourceRequest courseResourceRequest) {
        try {
            Course course = courseAssembler.toEntity(courseResourceRequest);
            // The id is set after conversion, so the path id replaces whatever the assembler put
            // in the entity.
            course.setId(id);
            courseService.update(course);
            return ResponseEntity.noContent().build();
        } catch (IllegalArgumentException e){
            // Any IllegalArgumentException from conversion or update yields status 304 instead of
            // 204, with the exception message placed in the ETag header.
            return ResponseEntity.status(HttpStatus.NOT_MODIFIED).eTag(e.getMessage()).build();
        }
    }

    @RequestMapping(value = "/{courseId}", method = RequestMethod.DELETE)
    public ResponseEntity deleteCourse(@PathVariable("courseId") Long id) {
        // Existence is checked first, so delete is reached only for an id the service returns a
        // course for.
        resourceNotFoundIfNull(courseService.getWithId(id));
        courseService.delete(id);
        return ResponseEntity.noContent().build();
    }

    @RequestMapping(value = "/{cid}/enrollPerson/{sid}", method = RequestMethod.POST)
    public ResponseEntity enrollPersonInCourse(
            @PathVariable("cid") Long courseId,
            @PathVariable("sid") Long studentId) {
        // Both path ids pass through resourceNotFoundIfNull, each with its own message, before the
        // service is called.
        resourceNotFoundIfNull(courseId, "Course ID can not be null.");
        resourceNotFoundIfNull(studentId, "Student ID can not be null.");
        try {
            courseService.enrollPersonToCourse(courseId, studentId);
        }catch (IllegalArgumentException e){
            // The service's IllegalArgumentException is handed to badRequestIfNull with a null
            // value and its message. If that call returns, the method still answers 204.
            badRequestIfNull(null, e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }

    @RequestMapping(value = "/{cid}/unenrollPerson/{sid}", method = RequestMethod.POST)
    public ResponseEntity unenrollPersonInCourse(
            @PathVariable("cid") Long courseId,
            @PathVariable("sid") Long studentId) {
        resourceNotFoundIfNull(courseId, "Course ID can not be null.");
        resourceNotFoundIfNull(studentId, "Student ID can not be null.");
        try {
            courseService.unenrollPersonToCourse(courseId, studentId);
        }catch (IllegalArgumentException e){
            // Handles the unenroll failure the same way as enrollment: the exception message goes
            // to badRequestIfNull with a null value.
            badRequestIfNull(null, e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }

    @RequestMapping(value = "/{cid}/students", method = RequestMethod.GET)
    public List<ShortPersonResource> getStudents(@PathVariable("cid") Long courseId) {
        // Students are read from the course entity's own collection and converted to short person
        // resources.
        Course course = resourceNotFoundIfNull(courseService.getWithId(courseId));
        return personAssembler.toListResource(course.getStudents());
    }
}
