/*
 * Converts person entities to full and short resources and converts full resources back into new
 * entities. Full conversions copy matching properties, while the short form, which is also used
 * for list output and by CourseAssembler for teachers, carries only the id and a combined display
 * name.
 */
package hr.fer.tel.ruazosa.representations;

import hr.fer.tel.ruazosa.entities.Person;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Service for handling representation of entity and request.
 */
@Service
public class PersonAssembler {
    public PersonResource toResource(Person person) {
        PersonResource resource = new PersonResource();
        BeanUtils.copyProperties(person, resource);

        return resource;
    }

    public List<ShortPersonResource> toListResource(Iterable<Person> persons) {
        List<ShortPersonResource> resources = new LinkedList<>();
        for (Person p : persons) {
            resources.add(toShortResource(p));
        }

        return resources;
    }
    /**
     * The name is the first and last name joined by one space, so "X" and "Y" give "X Y"; a null
     * part shows as "null" through string concatenation.
     */
    public ShortPersonResource toShortResource(Person person) {
        ShortPersonResource resource = new ShortPersonResource();
        resource.setId(person.getId());
        resource.setName(person.getFirstName() + " " + person.getLastName());

        return resource;
    }

    /**
     * Matching properties are copied onto a new Person, which is returned without being saved.
     */
    public Person toEntity(PersonResource personResource) {
        Person person = new Person();
        BeanUtils.copyProperties(personResource, person);

        return person;
    }
}
