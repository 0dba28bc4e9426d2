/*
 * Checks that DatePrintServlet answers in plain text with today's date as the JVM's default
 * DateFormat prints it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.text.DateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DatePrintServletTest {

    @Test
    void printsTodaysDate() throws Exception {
        HttpResponse<String> response = TestServer.get("/servlet/DatePrintServlet");
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
        // The server runs in this same JVM, so both sides format with the same default locale and
        // time zone.
        assertEquals(DateFormat.getDateInstance().format(new Date()), response.body());
    }
}
