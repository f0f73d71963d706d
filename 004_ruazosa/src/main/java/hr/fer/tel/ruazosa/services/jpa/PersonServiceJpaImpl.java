/*
 * Implements PersonService by delegating to PersonRepository, with saves, updates and deletes in
 * transactions. Update first checks that the person exists, and delete parses its String id into
 * the Long the repository uses.
 */
package hr.fer.tel.ruazosa.services.jpa;

import hr.fer.tel.ruazosa.entities.Person;
import hr.fer.tel.ruazosa.repositories.PersonRepository;
import hr.fer.tel.ruazosa.services.PersonService;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for persons using JPA.
 */
@Service
public class PersonServiceJpaImpl implements PersonService {
    private PersonRepository repo;

    @Autowired
    public PersonServiceJpaImpl(PersonRepository repo) {
        this.repo = repo;
    }

    @Override
    public Iterable<Person> findAll() {
        return repo.findAll();
    }

    @Override
    public Person getWithId(Long id) {
        // Returns null for an unknown id, which CourseAssembler.toEntity relies on to detect a
        // missing teacher.
        return repo.findOne(id);
    }

    @Override
    @Transactional
    public Person save(Person person) {
        return repo.save(person);
    }

    @Override
    @Transactional
    public void update(Person person) {
        // Existence is checked first, so save cannot insert a new row under update; it merges the
        // given person over the stored one.
        Person oldPerson = repo.findOne(person.getId());
        if (oldPerson == null) {
            throw new IllegalArgumentException("Person does not exist.");
        }

        repo.save(person);
    }

    @Override
    @Transactional
    public void delete(String id) {
        // For example "12" becomes 12L; text that is not a number throws NumberFormatException
        // before the repository is called.
        repo.delete(Long.parseLong(id));
    }
}
