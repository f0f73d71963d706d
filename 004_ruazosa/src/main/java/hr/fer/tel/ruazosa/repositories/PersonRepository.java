/*
 * Spring Data CRUD repository for persons keyed by Long, kept out of Spring Data REST export.
 */
package hr.fer.tel.ruazosa.repositories;

import hr.fer.tel.ruazosa.entities.Person;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;

@RepositoryRestResource(exported = false)
public interface PersonRepository extends CrudRepository<Person, Long>
{

}
