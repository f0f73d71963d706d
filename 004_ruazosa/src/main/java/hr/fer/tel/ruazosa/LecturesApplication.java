/*
 * Boots the Spring application and, once startup finishes, seeds the database through the three
 * repositories. It stores two accounts and four courses, then three persons who are linked to one
 * of those courses, one as its teacher and two as students. The seeding method is marked
 * transactional.
 */
package hr.fer.tel.ruazosa;

import hr.fer.tel.ruazosa.entities.Account;
import hr.fer.tel.ruazosa.entities.Course;
import hr.fer.tel.ruazosa.entities.Person;
import hr.fer.tel.ruazosa.repositories.AccountRepository;
import hr.fer.tel.ruazosa.repositories.CourseRepository;
import hr.fer.tel.ruazosa.repositories.PersonRepository;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LecturesApplication implements CommandLineRunner
{
	@Autowired
	private PersonRepository repo;

	@Autowired
	private CourseRepository crepo;

	@Autowired
	private AccountRepository arepo;

	public static void main(String[] args)
	{
		SpringApplication.run(LecturesApplication.class, args);
	}

	@Override
	@Transactional
	public void run(String... strings) throws Exception
	{
		arepo.save(new Account("admin", "admin"));
		arepo.save(new Account("user", "user"));

		Course c = new Course("RUAZOSA", "Razvoj usluga i aplikacija za operacijski sustav Android");
		crepo.save(c);
		c = new Course("KP", "Konkurentno programiranje");
		crepo.save(c);
		c = new Course("RASSUS", "Raspodijeljeni sustavi");
		crepo.save(c);
		c = new Course("OOP", "Objektno orijentirano programiranje");
		crepo.save(c);

		Person p = new Person("Pero", "Perić", "1111", "C15-15");
		// The course is read back by name and the first match is taken. With no match, get(0) on
		// the empty list throws.
		c = crepo.findByName("RUAZOSA").get(0);
		// Both sides of the teacher relation are set on the in-memory objects before the person is
		// saved.
		p.getTeachingCourses().add(c);
		c.setTeacher(p);
		repo.save(p);

		p = new Person("Iva", "Ivić", "555", "C0-32");
		// The next two persons reuse c, the course fetched above, and each is also added to that
		// course's student collection.
		p.getEnrolledCourses().add(c);
		c.getStudents().add(p);
		repo.save(p);

		p = new Person("Jura", "Jurić", "333", "C3-81");
		p.getEnrolledCourses().add(c);
		c.getStudents().add(p);
		repo.save(p);
	}
}
