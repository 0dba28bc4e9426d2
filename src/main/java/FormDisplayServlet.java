/*
 * Builds an editable HTML table from two files in a configured folder, named by the structurefile
 * and datafile request parameters. readColumns turns each line of the structure file into a
 * ColumnInfo, and doGet then splits each data line on | and hands its fields to those columns in
 * order through setNextData. The page shows one header cell per column and one text input per
 * column per row, and posts the edits to FormProcessingServlet with both file names in hidden
 * fields. Any failure along the way replaces the page with the output of sendError.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormDisplayServlet extends HttpServlet {

  /**
   * Converts a column's character count into the pixel width of its header cell.
   */
  private static final int PIXELS_PER_CHAR = 10;

  // The folder of the structure and data files; the init parameter directory sets it
  protected String directory = "c:\\JavaWebServer1.1\\servlets\\";

  public void init() throws ServletException {
    // File names are appended to the folder with no separator in between, so the parameter must
    // end with one.
    if (getInitParameter("directory") != null) directory = getInitParameter("directory");
  }

  // respond to a doGet
  public void doGet (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // Build the file directory
    Vector columns;
    FileInputStream finput;
    DataInputStream dinput;
    String dataLine;
    ColumnInfo colInfo;
    final ServletOutputStream out;

    // Set up the output
    res.setContentType("text/html");

    // Build the output
    out = res.getOutputStream();

    // Extract parameters
    String structureFile = req.getParameter("structurefile");
    String dataFile = req.getParameter("datafile");

    // Load the File information
    columns = readColumns(structureFile, dataFile, out);
    // readColumns has already written the error page when it returns null.
    if (columns == null) return;
    // read in the data file
    try {
      finput = new FileInputStream(directory + dataFile);
      dinput = new DataInputStream(finput);
      // available() counts the bytes still unread, so the loop ends at the end of the file.
      while (dinput.available() != 0) {
        dataLine = dinput.readLine();
        // StringTokenizer treats adjacent | as one delimiter, so an empty field yields no token
        // and later fields shift left. A line with fewer fields than columns makes nextToken
        // throw, which is caught below; extra fields are ignored.
        StringTokenizer st = new StringTokenizer(dataLine, "|");

        for (int i=0; i<columns.size(); i++) {
          String value = st.nextToken();
          ((ColumnInfo) columns.elementAt(i)).setNextData(value);
        }
      }
    }  catch (Exception e) {
      sendError(out, "Could not open and process the file " +
                dataFile + " Got error " + e );
      return;
    }

    // Build the <input> form
    out.println("<html>");
    out.println("<head><title>Data Editing Form</title></head>");
    out.println("<body>");

    // "<form>"
    out.println("<form method=POST ACTION=\"http://localhost:8080/servlet/FormProcessingServlet\">");
    // The hidden fields carry both file names to the processing servlet along with the edits.
    out.println("<input type=hidden name=datafile value=" + dataFile + ">");
    out.println("<input type=hidden name=structurefile value=" + 
                structureFile + ">");

    // Output the table title
    out.println("<table width=100% border=1>");
    out.println("<tr>");
    for (int i=0; i<columns.size(); i++) {
      colInfo = (ColumnInfo) columns.elementAt(i);
      int length = colInfo.getLength();
      String name = colInfo.getName();
      // The width uses the longer of the column length and its name: length 8 with the name
      // Description (11 letters) gives 110 pixels.
      if (length < name.length()) length = name.length();
      // First displays the Column Titles
      out.println("<td width=" + (PIXELS_PER_CHAR*(length)) + ">");
      out.println(colInfo.getName());
      out.println("</td>");
    }
    out.println("</tr>");
 
    // Prints out the values of the file
    int numRows = ((ColumnInfo) columns.elementAt(0)).getNumberOfRows();
    for (int c=0; c<numRows; c++) {
      out.println("<tr>");
      for (int i=0; i <columns.size(); i++) {
        colInfo = (ColumnInfo) columns.elementAt(i);
        out.println("<td>");
        // Every input in a column shares that column's name, and SIZE is one more than the column
        // length.
        out.println("<input TYPE=\"text\" NAME=\"" +colInfo.getName()+ "\" "
                    + "SIZE=\"" + (1+colInfo.getLength()) + "\" VALUE=\"" +
                    colInfo.getData(c) + "\">");
        out.println("</td>");
      }
      out.println("</tr>");
    }
    out.println("</table>");

    // "Submit Changes" and "Reset"
    out.println("<br>");
    out.println("<input type=\"submit\" name=\"CMD\" value=\"Submit Changes\">&nbsp;&nbsp;"+
                "<input type=\"reset\">");

    // "</form>" tag
    out.println("</form>");

    // The end of the output
    out.println("</body>");
    out.println("</html>");
  }

  // Reads the columns of the structure file, one "name|type|length" line each; when a file
  // parameter is missing or the structure file can't be read, sends the error and returns null
  protected Vector readColumns(String structureFile, String dataFile, ServletOutputStream out)
    throws IOException
  {
    // Both parameters are checked before any file is opened.
    if (structureFile == null) 
      { sendError(out, "Missing parameter: structurefile"); return null; }
    if (dataFile == null) 
      { sendError(out, "Missing parameter: datafile"); return null; }

    Vector columns = new Vector(20);
    try {
      DataInputStream dinput =
        new DataInputStream(new FileInputStream(directory + structureFile));
      while (dinput.available() != 0) {
        // Each raw line is passed to the ColumnInfo constructor as it stands.
        ColumnInfo col = new ColumnInfo(dinput.readLine());
        columns.addElement(col);
      }
    } catch (Exception e) {
      sendError(out, "Could not open and process the file " +
                structureFile + " Got error " + e );
      return null;
    }
    return columns;
  }

  // Returns a String that describes the servlet's function
  public String getServletInfo() {
    return "A servlet that sends a form to the browser";
  }

  // Sends back an error message
  protected void sendError(ServletOutputStream out, String error) 
    throws IOException
  {
    out.println("<html>");
    out.println("<head><title>Data Editing Form</title></head>");
    out.println("<body>");
    // Writes a complete page of its own, so callers return right after calling it.
    out.println("<h1>Error in " + getServletName() + "</h1>");
    out.println("<p>");
    out.println (error);
    out.println("</p>");
    out.println("</body>");
    out.println("</html>");
  }
}
