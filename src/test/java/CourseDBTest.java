/*
 * Runs the CourseDB servlet through its commands (ADD, SHOW, UPDATE, COMMIT CHANGES, DELETE) over
 * HTTP, finding each new course's ID in the list page. All tests share one in-memory database for
 * the life of the server, so each test adds courses with its own names and never relies on the
 * list being empty.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CourseDBTest {

    private static final String URL = "/servlet/CourseDB";

    private static String post(String form) throws Exception {
        return TestServer.post(URL, form).body();
    }

    // Adds a course and returns its ID, as the list shows it
    private static String add(String company, String course, String date) throws Exception {
        // CMD first: the fields after it are taken all the same
        String added = post("CMD=ADD&Company=" + company + "&Course=" + course + "&CourseStartDate=" + date);
        assertTrue(added.contains(course), added);
        String list = TestServer.get(URL).body();
        // Matches the option whose text starts "[company, Course, " and captures its numeric
        // VALUE; the course name is put in the pattern as is, so it must hold no regex characters.
        Matcher option = Pattern.compile("<option VALUE=(\\d+)>\\[[^,]*, " + course + ", ").matcher(list);
        assertTrue(option.find(), list);
        return option.group(1);
    }

    @Test
    void addsListsAndShowsCourses() throws Exception {
        // O%27Brien decodes to O'Brien, so the apostrophe must survive being stored and listed.
        String id = add("O%27Brien", "Servlets", "2027-01-10");
        add("Acme", "Databases", "2027-02-01");

        String list = TestServer.get(URL).body();
        assertTrue(list.contains("[O'Brien, Servlets, 2027-01-10]"), list);
        assertTrue(list.contains("[Acme, Databases, 2027-02-01]"), list);
        assertTrue(list.contains("CourseDB/AddCourse.html"), list);

        String shown = post("courseID=" + id + "&CMD=SHOW");
        assertTrue(shown.contains("O'Brien") && shown.contains("2027-01-10"), shown);
    }

    @Test
    void updatesAndDeletesACourse() throws Exception {
        String id = add("Initech", "Reports", "2027-03-01");

        // UPDATE answers with an edit form that carries the ID in a courseID field and the stored
        // values prefilled.
        String form = post("courseID=" + id + "&CMD=UPDATE");
        assertTrue(form.contains("name=courseID value=\"" + id + "\""), form);
        assertTrue(form.contains("value=\"Initech\"") && form.contains("value=\"2027-03-01\""), form);

        // The + in COMMIT+CHANGES decodes to a space, giving the command COMMIT CHANGES.
        String committed = post("courseID=" + id + "&Company=Initrode&Course=Reports&CourseStartDate=2027-04-01"
                + "&CMD=COMMIT+CHANGES");
        assertTrue(committed.matches("(?s).*UPDATED AS FOLLOWS:.*Initrode.*2027-04-01.*"), committed);
        assertTrue(post("courseID=" + id + "&CMD=SHOW").contains("Initrode"));

        String deleted = post("courseID=" + id + "&CMD=DELETE");
        assertTrue(deleted.contains("Initrode"), deleted);
        // After DELETE, SHOW on the same ID reports the deletion rather than an error.
        String shown = post("courseID=" + id + "&CMD=SHOW");
        assertTrue(shown.contains("This course has been deleted"), shown);
    }

    @Test
    @Timeout(20)
    void showsStoredValuesAsText() throws Exception {
        // A value holding markup and its own template placeholder
        String id = add("%23Company%23+%26+%22Sons%22", "Templates", "2027-05-01");
        // The expected text keeps #Company# untouched and escapes & and the quotes, on the list,
        // the SHOW page and the edit form alike.
        String text = "#Company# &amp; &quot;Sons&quot;";

        assertTrue(TestServer.get(URL).body().contains("[" + text + ", Templates,"));
        String shown = post("courseID=" + id + "&CMD=SHOW");
        assertTrue(shown.contains("<td width=400>" + text + "\r\n"), shown);
        String form = post("courseID=" + id + "&CMD=UPDATE");
        assertTrue(form.contains("value=\"" + text + "\""), form);
    }

    @Test
    void asksForACourse() throws Exception {
        // SHOW with no courseID gives a prompt instead of a course.
        String body = post("CMD=SHOW");
        assertTrue(body.contains("You did not select a course."), body);
    }
}
