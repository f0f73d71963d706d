/*
 * Authenticates each request by HTTP Basic against accounts loaded by username from
 * AccountRepository, grants roles from the username at every login, and authorises by HTTP method
 * alone. No session is created, so credentials are checked anew on every request.
 */
package hr.fer.tel.ruazosa.config;

import hr.fer.tel.ruazosa.entities.Account;
import hr.fer.tel.ruazosa.repositories.AccountRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * HTTP Basic against the stored accounts. Every path, the Spring Data REST ones included, keeps the
 * services' @PreAuthorize rule: GET needs ROLE_USER, every other method ROLE_ADMIN.
 * The account "admin" holds ROLE_ADMIN and ROLE_USER, every other account ROLE_USER.
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration extends WebSecurityConfigurerAdapter
{
    @Autowired
    private AccountRepository accountRepository;

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // An unknown username throws UsernameNotFoundException, which fails authentication with
        // 401, just as a wrong password does.
        auth.userDetailsService(username -> {
            Account account = accountRepository.findByUsername(username);
            if (account == null) {
                throw new UsernameNotFoundException(username);
            }
            // The stored password is passed through unchanged. The roles are not stored but
            // derived by comparing the requested username with "admin".
            return new User(account.getUsername(), account.getPassword(), "admin".equals(username)
                    ? AuthorityUtils.createAuthorityList("ROLE_ADMIN", "ROLE_USER")
                    : AuthorityUtils.createAuthorityList("ROLE_USER"));
        });
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Rules are tried in order. Every GET matches first and needs ROLE_USER, which admin also
        // holds, and anyRequest catches all other methods on any path; hasRole adds the ROLE_
        // prefix. CSRF is off, so POST, PUT and DELETE with Basic credentials need no token.
        http.authorizeRequests().antMatchers(HttpMethod.GET).hasRole("USER").anyRequest().hasRole("ADMIN")
                .and().httpBasic()
                .and().sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and().csrf().disable();
    }
}
