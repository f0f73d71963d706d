/*
 * Declares person operations under the same rules: reading needs ROLE_USER and every change needs
 * ROLE_ADMIN. Unlike getWithId, delete takes its id as a String.
 */
package hr.fer.tel.ruazosa.services;

import hr.fer.tel.ruazosa.entities.Person;

import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Secured service for persons. Throws security exceptions.
 */
public interface PersonService {
    @PreAuthorize("hasAuthority('ROLE_USER')")
    Iterable<Person> findAll();

    @PreAuthorize("hasAuthority('ROLE_USER')")
    Person getWithId(Long id);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    Person save(Person person);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void update(Person person);

    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    void delete(String id);
}
