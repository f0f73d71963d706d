/*
 * Spring Data CRUD repository for accounts keyed by Long, hidden from Spring Data REST export,
 * with a derived lookup by username.
 */
package hr.fer.tel.ruazosa.repositories;

import hr.fer.tel.ruazosa.entities.Account;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;

@RepositoryRestResource(exported = false)
public interface AccountRepository extends CrudRepository<Account, Long>
{
    Account findByUsername(String username);
}
