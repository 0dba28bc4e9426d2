/*
 * Keeps a running total in a cookie named "sum": each GET reads the stored value, adds the integer
 * Addend parameter and sends the new total back with a lifetime of 10000 seconds. The page then
 * lists the cookies the request carried, escaped through escapeHtml, so it shows the total from
 * before this request's addition.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieServlet extends HttpServlet
{
    private static final String
        SUM_KEY = "sum";

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {

        int sum = 0;
        Cookie sumCookie = null;

        // Parse the cookies in the request and look for the one
        // whose name matches SUM_KEY.
        Cookie[] cookies = req.getCookies();

        if (cookies != null){
            for (Cookie c: cookies) {
                if (c.getName().equals(SUM_KEY)) {
                    sumCookie = c;
                    try {
                        sum = Integer.parseInt(sumCookie.getValue());
                    }
                    catch (NumberFormatException ne) {
                        sum = 0;
                    }
                    break;
                }
            }
        }

        try {
            // A missing Addend makes parseInt(null) throw NumberFormatException as well, so absent
            // and non-numeric input both leave the total unchanged; a stored 5 with Addend 3 sends
            // back 8.
            sum += Integer.parseInt(req.getParameter("Addend"));
            sumCookie = new Cookie(SUM_KEY, Integer.toString(sum));
        }
        catch (NumberFormatException ne) {
            if (sumCookie == null) {
                // With neither a stored cookie nor a valid Addend, a new cookie holding 0 is
                // created; otherwise the request's own cookie is sent back with its old value and
                // only a new max age.
                sumCookie = new Cookie(SUM_KEY, "0");
            }
        }
        sumCookie.setMaxAge(10000);

        resp.setContentType("text/html");
        resp.addCookie(sumCookie);

        PrintWriter out = resp.getWriter();
        out.println("<html><head>"
                       + "<title>Cookie Information</title></head>"
                       + "<body bgcolor=\"#FFFFFF\">"
                       + "<h1>Cookie Information</h1>"
                       + "<table>");

        // Iterate over the request's cookies, displaying
        // their names and values.
        if (cookies != null){
            for (Cookie c: cookies){
                out.println("<tr><td>" + escapeHtml(c.getName()) + "</td>");
                out.println("<td>" + escapeHtml(c.getValue()) + "</td></tr>");
            }
        }
        out.println("</table></body></html>");
        out.close();
    }

    // Client-supplied cookie text must not be interpreted as markup.
    private static String escapeHtml(String s)
    {
        // A null name or value is printed as the text "null".
        if (s == null) {
            return String.valueOf(s);
        }
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
