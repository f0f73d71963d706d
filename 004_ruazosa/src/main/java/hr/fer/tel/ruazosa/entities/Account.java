/*
 * JPA entity for a log-in account: a generated id, a unique non-null username and a password, set
 * only through the two-argument constructor since there are no setters.
 */
package hr.fer.tel.ruazosa.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A log-in account; its roles follow from the username (see SecurityConfiguration).
 */
@Entity
public class Account
{
    @Id
    @GeneratedValue
    private Long id;

    @Column(unique = true, nullable = false)
    private String username;

    private String password;

    /**
     * No-argument constructor for JPA, kept protected so application code uses the two-argument
     * one.
     */
    protected Account() {
    }

    public Account(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
