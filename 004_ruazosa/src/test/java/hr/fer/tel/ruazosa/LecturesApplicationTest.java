/*
 * Starts the whole application with MockMvc and its security filters, then drives courses,
 * enrolment, persons, and the error and permission paths over HTTP. It runs against seeded rows:
 * course 1 RUAZOSA taught by person 1 Pero Perić, with Iva Ivić among its students. Every request
 * logs in with the username as password, and changes are made as admin and read as user. New rows
 * are addressed by the path taken from the Location header.
 */
package hr.fer.tel.ruazosa;

import static org.junit.Assert.assertEquals;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The seeded service through its HTTP endpoints; each test makes the rows it changes.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class LecturesApplicationTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Sends the user name as the password too, so the seeded accounts "user" and "admin" are
     * expected to have passwords equal to their names. Every request is sent as JSON, even those
     * without a body.
     */
    private ResultActions as(String user, MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.with(httpBasic(user, user)).contentType(MediaType.APPLICATION_JSON));
    }

    /** MockMvc does not forward to the error page, so the message is read from the exception. */
    private static ResultMatcher message(String text) {
        // Usable only where the handler threw, as with BadRequestException; the message must match
        // exactly.
        return result -> assertEquals(text, result.getResolvedException().getMessage());
    }

    private String create(String path, String body) throws Exception {
        String location = as("admin", post(path).content(body)).andExpect(status().isCreated())
                .andReturn().getResponse().getHeader("Location");
        // Turns an absolute Location ending in /api/courses/4 into /api/courses/4, the form the
        // other requests use.
        return location.substring(location.indexOf("/api/"));
    }

    @Test
    public void courses() throws Exception {
        as("user", get("/api/courses")).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].name", hasItem("RUAZOSA")));
        as("user", get("/api/courses/1")).andExpect(jsonPath("$.teacher.name").value("Pero Perić"));
        as("user", get("/api/courses/1/students")).andExpect(jsonPath("$[*].name", hasItem("Iva Ivić")));

        // teacherId 1 makes person 1 the teacher, read back below as teacher.id.
        String course = create("/api/courses", "{\"name\":\"ASP\",\"description\":\"Algoritmi\",\"teacherId\":1}");
        as("user", get(course)).andExpect(jsonPath("$.name").value("ASP"))
                .andExpect(jsonPath("$.teacher.id").value(1));
        // A PUT without teacherId still succeeds with 204 No Content and renames the course.
        as("admin", put(course).content("{\"name\":\"ASP2\",\"description\":\"d\"}")).andExpect(status().isNoContent());
        as("user", get(course)).andExpect(jsonPath("$.name").value("ASP2"));
        as("admin", delete(course)).andExpect(status().isNoContent());
        as("user", get(course)).andExpect(status().isNotFound());
    }

    @Test
    public void enrolAndUnenrol() throws Exception {
        // Person 1 teaches this new course, which the enrolment rules below check against.
        String course = create("/api/courses", "{\"name\":\"SPA\",\"description\":\"d\",\"teacherId\":1}");
        as("admin", post(course + "/enrollPerson/2")).andExpect(status().isNoContent());
        as("user", get(course + "/students")).andExpect(jsonPath("$[0].name").value("Iva Ivić"));
        as("admin", post(course + "/enrollPerson/2")).andExpect(status().isBadRequest())
                .andExpect(message("Student already enrolled."));
        // The course's own teacher cannot enrol as a student.
        as("admin", post(course + "/enrollPerson/1")).andExpect(status().isBadRequest())
                .andExpect(message("Student can not be teacher in the same course."));
        as("admin", post(course + "/unenrollPerson/2")).andExpect(status().isNoContent());
        // A second unenrolment of the same person is a 400, not a silent success.
        as("admin", post(course + "/unenrollPerson/2")).andExpect(status().isBadRequest())
                .andExpect(message("Student not enrolled."));
        // A missing course gives 400 on enrolment, unlike the 404 of the GET paths in errorPaths.
        as("admin", post("/api/courses/999/enrollPerson/2")).andExpect(status().isBadRequest())
                .andExpect(message("Course does not exist."));
    }

    @Test
    public void persons() throws Exception {
        as("user", get("/api/persons")).andExpect(jsonPath("$[*].name", hasItem("Jura Jurić")));
        as("user", get("/api/persons/1")).andExpect(jsonPath("$.room").value("C15-15"));
        // Seeded links: person 1 teaches RUAZOSA and person 3 attends it.
        as("user", get("/api/persons/1/teachingCourses")).andExpect(jsonPath("$[0].name").value("RUAZOSA"));
        as("user", get("/api/persons/3/enrolledCourses")).andExpect(jsonPath("$[0].name").value("RUAZOSA"));

        String person = create("/api/persons", "{\"firstName\":\"Ana\",\"lastName\":\"Anić\",\"phone\":\"1\",\"room\":\"A1\"}");
        // The PUT carries every field; the changed room is read back below.
        as("admin", put(person).content("{\"firstName\":\"Ana\",\"lastName\":\"Anić\",\"phone\":\"2\",\"room\":\"B2\"}"))
                .andExpect(status().isNoContent());
        as("user", get(person)).andExpect(jsonPath("$.room").value("B2"));
        as("admin", delete(person)).andExpect(status().isNoContent());
        as("user", get(person)).andExpect(status().isNotFound());
    }

    @Test
    public void errorPaths() throws Exception {
        // Missing ids answer 404 on reads, on subresources and on DELETE.
        as("user", get("/api/courses/999")).andExpect(status().isNotFound());
        as("user", get("/api/courses/999/students")).andExpect(status().isNotFound());
        as("admin", delete("/api/courses/999")).andExpect(status().isNotFound());
        as("user", get("/api/persons/999/enrolledCourses")).andExpect(status().isNotFound());
        // An unknown teacherId rejects the whole create with 400 and the message below.
        as("admin", post("/api/courses").content("{\"name\":\"X\",\"teacherId\":999}"))
                .andExpect(status().isBadRequest())
                .andExpect(message("Teacher does not exist."));
        // A PUT to a missing id answers 304 Not Modified instead of 404, for courses and persons
        // alike.
        as("admin", put("/api/courses/999").content("{\"name\":\"X\"}")).andExpect(status().isNotModified());
        as("admin", put("/api/persons/999").content("{\"firstName\":\"X\"}")).andExpect(status().isNotModified());
        // Any method but GET needs ROLE_ADMIN, so user gets 403 for POST, DELETE and enrolment
        // changes alike.
        as("user", post("/api/courses").content("{\"name\":\"X\"}")).andExpect(status().isForbidden());
        as("user", delete("/api/persons/2")).andExpect(status().isForbidden());
        as("user", post("/api/courses/1/unenrollPerson/2")).andExpect(status().isForbidden());
        // The same rule covers a path outside /api, since the security rules match by method only;
        // the GET after it shows course 3 still readable.
        as("user", delete("/courses/3")).andExpect(status().isForbidden());
        as("user", get("/api/courses/3")).andExpect(status().isOk());
        RequestBuilder anonymous = get("/api/courses");
        // No credentials and a wrong password both give 401 before any role rule is checked.
        mvc.perform(anonymous).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/courses").with(httpBasic("admin", "wrong"))).andExpect(status().isUnauthorized());
    }
}
