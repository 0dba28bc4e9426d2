/*
 * Checks that CookieServlet adds the Addend parameter to the sum cookie and sends it back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class CookieServletTest {

    private static String sumCookie(HttpResponse<String> response) {
        // Keeps only name=value from the first Set-Cookie header, dropping attributes after ';';
        // gives "" when there is no such header.
        return response.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
    }

    @Test
    void addsToTheSum() throws Exception {
        assertEquals("sum=5", sumCookie(TestServer.get("/servlet/CookieServlet?Addend=5")));

        HttpResponse<String> response = TestServer.get("/servlet/CookieServlet?Addend=3", "Cookie", "sum=5");
        assertEquals("sum=8", sumCookie(response));
        // The page lists the cookie as it came in, 5, while the reply already carries 8.
        assertTrue(response.body().contains("<tr><td>sum</td>\n<td>5</td></tr>"), response.body());
    }

    @Test
    void keepsTheSumWhenAddendIsNotANumber() throws Exception {
        // A non-numeric Addend leaves the sum as it was.
        assertEquals("sum=5", sumCookie(TestServer.get("/servlet/CookieServlet?Addend=abc", "Cookie", "sum=5")));
    }
}
