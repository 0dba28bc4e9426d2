/*
 * Tests the BirthDate servlets over HTTP: the weekday and leap-year cells for valid dates, the
 * "Invalid Date!" page for bad or missing fields, and a form that posts to its own URL.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BirthDateTest {

    @Test
    void answersWeekdayAndLeapYear() throws Exception {
        // 29 February 2000 exists because 2000 is divisible by 400, so the leap-year cell reads
        // Yes.
        String body = TestServer.get("/servlet/BirthDate?year=2000&month=February&day=29").body();
        assertTrue(body.contains("<td>Tuesday</td>"), body);
        assertTrue(body.contains("<td>Yes</td>"), body);
    }

    @Test
    void rejectsInvalidDates() throws Exception {
        String body = TestServer.get("/servlet/BirthDate?year=2000&month=Febtober&day=29").body();
        assertTrue(body.contains("Invalid Date!"), body);
        // Without a day the date is also rejected, not filled in with a default.
        body = TestServer.get("/servlet/BirthDate?year=2000&month=February").body();
        assertTrue(body.contains("Invalid Date!"), body);
        body = TestServer.post("/servlet/BirthDateForm", "year=2000").body();
        assertTrue(body.contains("Invalid Date!"), body);
    }

    @Test
    void formPostsBackToItself() throws Exception {
        String form = TestServer.get("/servlet/BirthDateForm").body();
        for (String input : new String[] {"year", "month", "day"}) {
            assertTrue(form.contains("name=\"" + input + "\""), form);
        }
        // The lowercase month name is accepted, and 1900 is not a leap year since it divides by
        // 100 but not by 400.
        String body = TestServer.post("/servlet/BirthDateForm", "year=1900&month=march&day=1").body();
        assertTrue(body.contains("<td>Thursday</td>"), body);
        assertTrue(body.contains("<td>No</td>"), body);
    }
}
