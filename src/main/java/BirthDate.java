/*
 * Serves an HTML page that takes year, month and day request parameters and reports the weekday of
 * that date and whether its year is a leap year. doGet writes the header, the result table from
 * makeTable and the footer in one write. makeTable checks the input with getYear, getMonth and
 * getDay, each of which returns -1 for input it rejects, and also checks the month's actual
 * length. It then reads the weekday and leap status from a GregorianCalendar, and no state is
 * shared between requests.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BirthDate extends HttpServlet 
{
    private static final String title = "Birth Date Information";
 
    public String getServletInfo()
    {
        return "BirthDate Servlet";
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
        res.setContentType("text/html");
        OutputStream out = res.getOutputStream();

        String page = makeHeader(title);

        // A missing parameter arrives as null, and each parser turns null into -1, so an absent
        // field gives the "Invalid Date!" row instead of an exception.
        page += makeTable(req.getParameter("year"),
                          req.getParameter("month"),
                          req.getParameter("day"));

        out.write((page + makeFooter()).getBytes());
        out.flush();
    }
 
    private String makeHeader(String header) 
    {
        return "<html><title>" + header +
            "</title>" +
            "<body>";
    }
    
    private String makeFooter() 
    {
        return "</body></html>";
    }

    private String makeTable(String year, String month, String day) 
    {
        String dataTable = "<table border=3 cellpadding=3>";

        // The day limit comes from a calendar set to the first of the chosen month: year 2000,
        // month "February", day 29 passes because February 2000 has 29 days, while year 2001 with
        // day 29 fails against a maximum of 28.
        if (!(getYear(year) != -1 && getMonth(month) != -1 &&
              getDay(day) != -1 &&
              getDay(day) <= new GregorianCalendar(getYear(year), getMonth(month), 1)
                  .getActualMaximum(Calendar.DAY_OF_MONTH))) 
        {
            dataTable += "<tr><td><b>Invalid Date!</b></td></tr>";
            dataTable += "</table>";
            return dataTable;
        }

        GregorianCalendar date = 
            new GregorianCalendar(getYear(year), getMonth(month), getDay(day));

        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);

        DateFormatSymbols dateSymbols = new DateFormatSymbols();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 and getWeekdays() leaves index 0 empty, so the
        // value indexes the array directly.
        String dayName = dateSymbols.getWeekdays()[dayOfWeek];

        String isLeapYear = date.isLeapYear(getYear(year)) ? "Yes" : "No";

        dataTable += "<tr><td>Birth Day of Week:</td>" +
                    "<td>" + dayName + "</td>" +
                    "</tr>" +
                    "<tr>" +
                    "<td>Born in a Leap Year:</td>" +
                    "<td>" + isLeapYear + "</td>" +
                    "</tr>" +
                    "</table>";

        return dataTable;
    }
 
    private int getYear(String year) 
    {
        if (year == null) {
            return -1;
        }
        try {
            return Integer.parseInt(year);
        } catch (Exception e) {
            return -1;
        }
    }
 
    // Month names are matched against the default locale, returning the zero-based month index.
    private int getMonth(String month) 
    {
        if (month == null || month.length() == 0) 
        {
            return -1;
        }
        DateFormatSymbols dateSymbols = new DateFormatSymbols();
        String[] months = dateSymbols.getMonths();
        // The array holds full month names only, so abbreviations or digits such as "2" return -1.
        for (int i=0; i<months.length; i++) 
        {
            if (month.equalsIgnoreCase(months[i])) 
            {
                return i;
            }
        }
        return -1;
    }
    
    private int getDay(String day) 
    {
        if (day == null) 
        {
            return -1;
        }
        try 
        {
            int dayOfMonth = Integer.parseInt(day);
            // Only values below 1 are rejected here; makeTable checks the month's last day.
            if (dayOfMonth < 1) 
            {
                return -1;
            }
            return dayOfMonth;
        } 
        catch (Exception e) 
        {
            return -1;
        }
    }
}
