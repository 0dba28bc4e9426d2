/*
 * Saves an edited data table: reads the column layout through the inherited readColumns, replaces
 * each column's data with the values submitted under its name, and rewrites the data file with one
 * '|'-separated line per row. Rows are lined up by position, so the n-th value of every column
 * forms row n. A confirmation page is sent only after the whole file has been written, and any
 * failure in the write goes to sendError instead.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Saves the form of FormDisplayServlet: the submitted values go back into the data file
public class FormProcessingServlet extends FormDisplayServlet {

  // respond to a doPost
  public void doPost (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    Vector columns;
    ColumnInfo colInfo;
    final ServletOutputStream out;

    // Set up the output
    res.setContentType("text/html");
    out = res.getOutputStream();

    // Extract parameters
    String structureFile = req.getParameter("structurefile");
    String dataFile = req.getParameter("datafile");

    // Load the File information
    columns = readColumns(structureFile, dataFile, out);
    // A null result ends the request here, before any parameters are read or any file is touched.
    if (columns == null) return;

    // Give each column its submitted values, one per row
    for (int i=0; i<columns.size(); i++) {
      colInfo = (ColumnInfo) columns.elementAt(i);
      // Gives every value sent under this name, in submit order; for
      // name=Ada&city=&name=Grace&city=Arlington this is [Ada, Grace] for name and ["", Arlington]
      // for city.
      String[] values = req.getParameterValues(colInfo.getName());
      if (values == null) 
        { sendError(out, "Missing parameter: " + colInfo.getName()); return; }
      colInfo.setData(new Vector(Arrays.asList(values)));
    }

    // Write the data file, one line per row
    try {
      // The row count comes from the first column alone; with no columns at all elementAt(0)
      // throws, and the catch below reports it.
      int numRows = ((ColumnInfo) columns.elementAt(0)).getNumberOfRows();
      // FileOutputStream without append empties the existing file first, so rows that were not
      // submitted are gone.
      PrintStream poutput = new PrintStream(new FileOutputStream(directory + dataFile));
      for (int c=0; c<numRows; c++) {
        StringBuffer dataLine = new StringBuffer();
        for (int i=0; i<columns.size(); i++) {
          String value = ((ColumnInfo) columns.elementAt(i)).getData(c);
          // The separator goes before every field but the first, so the row ["Ada", ""] is written
          // as "Ada| ".
          if (i > 0) dataLine.append('|');
          // The reader's StringTokenizer skips empty fields, so an empty value is written as a space
          dataLine.append(value.length() == 0 ? " " : value);
        }
        poutput.println(dataLine);
      }
      poutput.close();
    } catch (Exception e) {
      sendError(out, "Could not write the file " + dataFile + " Got error " + e );
      return;
    }

    // Reached only when every row was written and the stream closed without an exception.
    out.println("<html>");
    out.println("<head><title>Data Editing Form</title></head>");
    out.println("<body>");
    out.println("<p>The file " + dataFile + " has been saved.</p>");
    out.println("</body>");
    out.println("</html>");
  }

  // Returns a String that describes the servlet's function
  public String getServletInfo() {
    return "A servlet that saves the form's changes to the data file";
  }
}
