/*
 * Exposes persons under /api/persons. The person service loads and stores entities, the person
 * assembler converts them to and from resources, and the course assembler renders a person's
 * teaching and enrolled courses. Single-person lookups go through resourceNotFoundIfNull. Creation
 * returns 201 with a Location header. Updates take the id from the path and report an
 * IllegalArgumentException as 304.
 */
package hr.fer.tel.ruazosa.controllers;

import static hr.fer.tel.ruazosa.representations.RepresentationUtility.resourceNotFoundIfNull;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import hr.fer.tel.ruazosa.entities.Person;
import hr.fer.tel.ruazosa.representations.CourseAssembler;
import hr.fer.tel.ruazosa.representations.PersonAssembler;
import hr.fer.tel.ruazosa.representations.PersonResource;
import hr.fer.tel.ruazosa.representations.ShortCourseResource;
import hr.fer.tel.ruazosa.representations.ShortPersonResource;
import hr.fer.tel.ruazosa.services.PersonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/persons")
public class PresonController
{
    private PersonService service;
    private PersonAssembler assembler;
    private CourseAssembler courseAssembler;

    @Autowired
    public PresonController(PersonService service, PersonAssembler assembler, CourseAssembler courseAssembler) {
        this.service = service;
        this.assembler = assembler;
        this.courseAssembler = courseAssembler;
    }

    @RequestMapping(method = RequestMethod.GET)
    public List<ShortPersonResource> getPersons() {
        // Returns the short form of every person the service finds.
        return assembler.toListResource(service.findAll());
    }

    @RequestMapping(value = "/{personId}", method = RequestMethod.GET)
    public PersonResource getPerson(@PathVariable("personId") Long personId) {
        Person person = resourceNotFoundIfNull(service.getWithId(personId));
        return assembler.toResource(person);
    }

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity newPerson(@RequestBody PersonResource personResource) {
        // The saved person supplies the id that the Location link is built from.
        Person person = service.save(assembler.toEntity(personResource));
        HttpHeaders headers = new HttpHeaders();
        // The header value is the link builder's toString(), rather than the toUri() call the
        // course controller uses.
        headers.add("Location", linkTo(methodOn(PresonController.class).getPerson(person.getId())).toString());
        // The response carries only the headers and status 201, with no body.
        return new ResponseEntity(headers, HttpStatus.CREATED);
    }

    @RequestMapping(value = "/{personId}", method = RequestMethod.PUT)
    public ResponseEntity updatePerson(@PathVariable("personId") Long id, @RequestBody PersonResource personResource) {
        try {
            Person person = assembler.toEntity(personResource);
            // The path id replaces any id that came from the request body.
            person.setId(id);
            service.update(person);
            return ResponseEntity.noContent().build();
        } catch (IllegalArgumentException e){
            // An IllegalArgumentException from conversion or update gives 304, with its message in
            // the ETag header.
            return ResponseEntity.status(HttpStatus.NOT_MODIFIED).eTag(e.getMessage()).build();
        }
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity deletePerson(@PathVariable("id") String id) {
        // The id arrives as a String and goes straight to the service with no existence check. The
        // method answers 204 whenever delete returns.
        service.delete(id);
        return ResponseEntity.noContent().build();
    }

    @RequestMapping(value = "/{personId}/teachingCourses", method = RequestMethod.GET)
    public List<ShortCourseResource> getTeachingCourses(@PathVariable("personId") Long personId) {
        Person person = resourceNotFoundIfNull(service.getWithId(personId));
        // Converts the person's teaching courses to short course resources.
        return courseAssembler.toListResource(person.getTeachingCourses());
    }

    @RequestMapping(value = "/{personId}/enrolledCourses", method = RequestMethod.GET)
    public List<ShortCourseResource> getEnrolledCourses(@PathVariable("personId") Long personId) {
        Person person = resourceNotFoundIfNull(service.getWithId(personId));
        // Converts the person's enrolled courses to short course resources.
        return courseAssembler.toListResource(person.getEnrolledCourses());
    }
}
