/*
 * Answers every request with today's date as plain text in the default date style and locale, with
 * no markup, so the output can be placed inline in another page.
 */
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatePrintServlet extends HttpServlet {

  public String getServletInfo() {
     return "Returns an in-line formatted representation of the current date";
  }

  /**
   * Overriding service itself gives GET, POST and every other method the same reply.
   */
  public void service(HttpServletRequest req, HttpServletResponse res) 
       throws ServletException, IOException{

    Date d = new Date();
    DateFormat dateFormat = DateFormat.getDateInstance();
    String sdate = dateFormat.format(d);
    res.setContentType("text/plain");
    ServletOutputStream out = res.getOutputStream();
    out.print(sdate);
  }

}
