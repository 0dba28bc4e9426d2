/*
 * Serves a web front end over the Courses table through one JDBC connection that init opens and
 * destroy closes. doGet lists every course in a selection form whose buttons post a CMD value back
 * to doPost, which then shows, edits, commits, deletes or adds a record. SQL for inserts and
 * updates is built from request parameters that are filtered against the table's own column
 * labels, with quotes doubled by escapeSQL. Lookups by ID bind the value through prepared
 * statements. Pages are opened by openHTML and ended by closeHTML, and stored values pass through
 * escapeHTML before display or template substitution.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CourseDB extends HttpServlet{

  // Constants used throughout the class
  static String PostURL = "http://courses.example:8080/servlet/CourseDB";
  static String HTTPURL = "http://courses.example:8080/";
  static String UpdateTemplateFileName = "d:/website/tools/servlets/UpdateTemplate.html";
  static String AddTemplateFileName = "d:/website/tools/servlets/AddTemplate.html";

  String URL = "jdbc:odbc:CourseData";
  String username = "";
  String password = "";
  /**
   * Opened once in init and shared by every request; each method creates and closes its own
   * statements on this connection.
   */
  Connection con = null; 
  /**
   * Created in connect; the methods below declare a local stmt of their own, which hides this
   * field.
   */
  Statement  stmt = null;

  /**
   * Loaded in init from UpdateTemplateFileName and filled in by the UPDATE command.
   */
  String UpdateTemplateString = null;
  String AddTemplateString = null;

  /**
   * Inserts a row from the request's column-named parameters, then reads it back by Company,
   * Course and CourseStartDate to display it. All three parameters must be present, since a
   * missing one makes getParameterValues return null before [0] is taken. If several rows share
   * the three values, the first row returned is shown.
   */
  public void addRecord(HttpServletRequest req, ServletOutputStream out) 
    throws SQLException, IOException, ServletException {
      
      StringBuffer sql = new StringBuffer("INSERT into Courses "); // note trailing space
      sql.append(getSQLFieldTupleAssignment(getValueDictionary(req)));
      sql.append(";");
      // The insert statement is closed before showQueryRecord opens its own statement for the
      // lookup.
      Statement stmt = con.createStatement();
      stmt.executeUpdate(sql.toString());
      stmt.close();
      sql = new StringBuffer("SELECT * FROM Courses WHERE Company='");
      sql.append(escapeSQL(req.getParameterValues("Company")[0]));
      sql.append("' AND Course='");
      sql.append(escapeSQL(req.getParameterValues("Course")[0]));
      sql.append("' AND CourseStartDate='");
      sql.append(escapeSQL(req.getParameterValues("CourseStartDate")[0]));
      sql.append("';");
      showQueryRecord(out, sql.toString());

  }// end of addRecord

  /**
   * Closes the stream after the closing tags, so nothing can be written to the response after this
   * call.
   */
  public void closeHTML(ServletOutputStream out) throws IOException{
    out.println("</BODY></HTML>");
    out.close();
  }// end of closeHTML

  /**
   * Connects to the database with the specified URL, username
   * and password
   */
  protected void connect(String URL, String Username, String Password)
    throws SQLException, ServletException {
    // The driver must be registered before DriverManager can find one for the jdbc:odbc URL.
    loadDriver(); 
    con = DriverManager.getConnection(URL, Username, Password);
    stmt = con.createStatement();
  }

  public void destroy() {
    try {
      // Any failure while closing is only logged, so the servlet is still taken out of service.
      con.close();
    }
    catch (Exception e) { log("can't drop DB"); }
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

      ServletOutputStream out = res.getOutputStream();
      res.setContentType("text/html");

      out.println("<HEAD><TITLE>Course Database</TITLE></HEAD><BODY>");
      out.println("<h1>Welcome to Acme's Course Database</h1>");

      try {
        // Local statement hides the field and is closed once the list has been written.
        Statement stmt = con.createStatement ();

        StringBuffer sql = new StringBuffer ("SELECT ID, Company, Course, ");
        sql.append("CourseStartDate FROM Courses;");
        ResultSet rs = stmt.executeQuery (sql.toString());

        // The form posts the selected option's value as courseID and the pressed button's value as
        // CMD.
        out.println("<form action=\"" + PostURL + "\" method=POST>");
        out.println("<p>Select a course:<br>");
        out.println("<select NAME=\"courseID\" SIZE=10>");
        String id;
        String company;
        String course;
        String date;
        while (rs.next ()) {
          id = rs.getString ("ID");
          company = rs.getString ("Company");
          course = rs.getString ("Course");
          date = rs.getString ("CourseStartDate");
          // The raw ID becomes the option value that comes back as courseID, while the visible
          // text is HTML-escaped.
          out.println("<option VALUE=" + id + ">[" + escapeHTML(company) + ", " + escapeHTML(course) + ", " + escapeHTML(date) + "]</option>");
        }
        stmt.close();
        out.println("</select>");
        out.println("</p><BR>");
        out.println("<input type=submit name=CMD value=UPDATE>&nbsp;&nbsp;");
        out.println("<input type=submit name=CMD value=SHOW>&nbsp;&nbsp;");
        // The browser's confirm dialog cancels the submit when the user declines.
        out.println("<input type=submit name=CMD value=DELETE onClick=\"return confirm('Are you sure you want to delete this class?')\">&nbsp;&nbsp;");
        out.println("</form>");
        out.println("<p>");
        out.println("You may also <a href=\"" + HTTPURL + "CourseDB/AddCourse.html\">ADD A RECORD</a>.");
      }
      catch (SQLException e) {
        // An SQL failure ends the request with UnavailableException after the heading has already
        // been written.
        throw new UnavailableException(this, "cannot gen list of courses");
      }
      out.println("</BODY></HTML>");
      out.close();
  }//end doGet

  // respond to a doPost
  public void doPost (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
      // Set up the output
      ServletOutputStream out = res.getOutputStream();
      res.setContentType("text/html");

      //Extract parameters
      String cmd = req.getParameterValues ("CMD")[0];
      // Every handler runs inside this try, so an SQL or other exception is printed into the page
      // and closeHTML still ends it.
      try { 
        // ADD is tested first because it needs no selected course.
        if (cmd.equals("ADD") ) {
          // Handle "Add Record"
          openHTML(out, "Added Course");
          addRecord(req, out);
        }  
        else {
          // Handle all other commands
          String courseID[];
          courseID = req.getParameterValues ("courseID");
          // With no option chosen the parameter is absent; the message is written without the head
          // that openHTML would add.
          if (courseID == null) {
            out.println("<i><b>You did not select a course.</b></i><br>");
          }
          else if (cmd.equals("UPDATE")) {
            openHTML(out, cmd + " RECORD");
            showRecordUsingTemplate(out, courseID[0],UpdateTemplateString);
          }
          else if (cmd.equals("COMMIT CHANGES")) {
            openHTML(out, cmd);
            updateRecord(req, out, courseID[0]);
          }
          else if (cmd.equals("SHOW")) {
            // showRecord throws SQLException when the ID matches no row, because getString runs
            // after next() returned false; that case is reported as a deleted course.
            try {
              openHTML(out, "");
              showRecord(out, courseID[0]);
            }
            catch (SQLException e) {
              out.println("<i><b>This course has been deleted</b></i><br>");
              out.println("<i><b>Do a refresh/reload on main database entry point to refresh list of courses</b></i>");
            }
          }
          else if (cmd.equals("DELETE")) {
            openHTML(out, "Deleted Course");
            try {
              // Showing the row first echoes what is removed, and a missing row throws here before
              // the DELETE runs, landing in the catch below.
              showRecord(out, courseID[0]);
              PreparedStatement ps = con.prepareStatement ("DELETE FROM Courses WHERE ID=?;");
              ps.setString (1, courseID[0]);
              ps.executeUpdate ();
              ps.close();
            }
            catch (SQLException e) {
              out.println("<i><b>This course has already been deleted</b></i><br>");
              out.println("<i><b>Do a refresh/reload on main database entry point to refresh list of courses</b></i>");
            }
          }
  
        }
      }
      catch (SQLException e) {
        out.println("SQL error: '" + e.getMessage() + "' during command " + cmd);
      }
      catch (Exception e) {
        out.println("general error: '" + e.getMessage() + "' during command " + cmd);
      }
      closeHTML(out);
  }// end doPost


  /** 
   * Return the field names for the supplied ResultSet.  
   */
  public String[] getFieldNames(ResultSet rs) throws SQLException{
    ResultSetMetaData rsm = rs.getMetaData() ;
    int fieldCount = rsm.getColumnCount() ;
    String fieldNames[] = new String[fieldCount] ;
    for (int i = 1 ; i <= fieldCount ; i++ ) {
      // JDBC columns are numbered from 1, so label i goes to slot i-1; getFieldValues and
      // showRecord later look values up by these labels.
      fieldNames[i-1] = rsm.getColumnLabel(i) ;
    }
    return fieldNames ;
  }// end of getFieldNames

  /**
   * Return the field values for the supplied ResultSet, using 
   * the supplied fieldNames to access the values from the ResultSet.
   */
  public String[] getFieldValues(ResultSet rs, String[] fieldNames) throws SQLException {
    // Values follow the order of fieldNames, so the two arrays line up index for index.
    String fieldValues[] = new String[fieldNames.length] ;
    for (int i=0 ; i < fieldNames.length ; i++) {
      fieldValues[i] = rs.getString(fieldNames[i]) ;
    }
    return fieldValues ;
  }// end of getFieldValues

  /**
   * Loop through the fieldNames, replace each field name phrase in the 
   * template, with the corresponding field vaue from fieldValues.
   */
  public String getFilledInTemplate(String template, String[] fieldNames, String[] fieldValues) 
    throws SQLException {
      // Each column name marks a placeholder such as #Course#; with Course = a<b, every #Course#
      // becomes a&lt;b.
      String result = template ;
      for (int i=0 ; i < fieldNames.length ; i++) { 
        result = stringReplace(result,"#" + fieldNames[i] + "#" ,escapeHTML(fieldValues[i])) ;
      }
      return result ;
  }

  /**
   * Generate an SQL string in the format of "Field1=Value1,Field2=Value2,..."
   */
  public String getSQLFieldAssignments(Hashtable dictionary) {
    // Skips courseID and quotes every other value, in Hashtable key order: Course=O'Neil and
    // Room="" give Course='O''Neil',Room=' '. A null or empty value becomes a single space.
    StringBuffer sb = new StringBuffer(500);
    String value=null;
    boolean first = true;
    Enumeration keys = dictionary.keys();
    while ( keys.hasMoreElements() ) {
      String field = (String)keys.nextElement();
      if (!field.equals("courseID")) {
        value = (String)dictionary.get(field);
        if (!first) sb.append(',');
        first = false;
        sb.append(field) ;
        sb.append( "=") ;
        sb.append('\'') ;
        if (value == null || value.length() == 0) {
          sb.append(' ') ;
        }
        else {
          sb.append(escapeSQL(value)) ;
        }
        sb.append('\'') ;
      }
    }
    return sb.toString();
  }// end of getSQLFieldAssignments

  /**
   * Generate an SQL string in the format of "(Field1, Field2, ...) VALUES(Value1,Value2,...)"
   */
  public String getSQLFieldTupleAssignment(Hashtable dictionary) {
    // Enumerates the keys twice over the unchanged Hashtable, so both passes see the same order
    // and each value lands under its column. {Course=Java} gives (Course) VALUES ('Java'), and an
    // empty map gives () VALUES ().
    StringBuffer sb = new StringBuffer("(");
    String value=null;
    boolean first = true;
    Enumeration keys = dictionary.keys();
    while ( keys.hasMoreElements() ) {
      String field = (String)keys.nextElement();
      if (!first) sb.append(',');
      first = false;
      sb.append(field) ;
    }
    sb.append(") VALUES (");

    first = true;
    keys = dictionary.keys();
    while ( keys.hasMoreElements() ) {
      String field = (String)keys.nextElement();
      if (!first) sb.append(',');
      first = false;
      value = (String)dictionary.get(field);
      sb.append('\'') ;
      if (value == null || value.length() == 0) {
        sb.append(' ') ;
      }
      else {
        sb.append(escapeSQL(value)) ;
      }
      sb.append('\'') ;
    }
    sb.append(")");
    return sb.toString();
  }// end of getSQLFieldTupleAssignment

  /**
   * Returns general information about this servlet
   */
  public String getServletInfo () {
    return "Acme Course Database Servlet";
  }

  /**
   * readLine strips line terminators, so the conversion leaves each line as read, and
   * line.separator is appended after it.
   */
  public String getTemplateFile(String fname) throws IOException, ServletException {
      String line;
      FileReader template = new FileReader(fname);
      BufferedReader brtemplate = new BufferedReader(template);
      StringBuffer html = new StringBuffer(2000);
      while ( (line = brtemplate.readLine() ) != null) {
        html.append(toHTMLStringWithLineBreaks(line) +
          System.getProperty("line.separator"));
      }
      brtemplate.close();
      template.close();
    return html.toString();
  }

  /**
   * Keeps only the first value of each parameter whose name exactly matches a Courses column
   * label, and always drops CMD.
   */
  public Hashtable getValueDictionary(HttpServletRequest request) throws SQLException {
    String key;
    String[] values=null;
	Hashtable dictionary = new Hashtable(51);
    // The names go into the SQL as column names, so only the columns of Courses are taken
    Statement stmt = con.createStatement();
    // WHERE 1=0 returns no rows but still carries result metadata, which gives the column labels
    // without reading any data.
    List columns = Arrays.asList(getFieldNames(stmt.executeQuery("SELECT * FROM Courses WHERE 1=0;")));
    stmt.close();
    Enumeration pnames = request.getParameterNames();
    while ( pnames.hasMoreElements() ) {
      key = (String)pnames.nextElement();
      if (key.equals("CMD")) continue;
      if (!columns.contains(key)) continue;
      values = request.getParameterValues(key) ;
      dictionary.put(key,values[0]) ;
    }
    return dictionary;
  }// end of getValueDictionary

  // Override GenericServlet's init method
  public void init (ServletConfig config) throws ServletException {
    // super.init must run first, because the getInitParameter calls below read the config it
    // stores.
    super.init(config);
    // These are static fields, so the configured values are shared by every instance of the class.
    PostURL = getInitParameter("PostURL", PostURL);
    HTTPURL = getInitParameter("HTTPURL", HTTPURL);
    UpdateTemplateFileName = getInitParameter("UpdateTemplateFileName", UpdateTemplateFileName);
    try {
      // The connection is opened before the template is read; a failure in either one marks the
      // servlet unavailable.
      connect(URL, username, password);
      UpdateTemplateString = getTemplateFile(UpdateTemplateFileName);
    }
    catch (Exception e) {
      throw new UnavailableException(this, "Failed connecting to Course DB");
    }
  }

  // Returns the servlet init parameter of that name, or defaultValue when it is not set
  private String getInitParameter(String name, String defaultValue) {
    String value = getInitParameter(name);
    return value == null ? defaultValue : value;
  }

  private void loadDriver() throws ServletException {
    try { 
      Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver");
    }  
    catch (Exception cnfe) {throw new ServletException ("Failed to load JDBC/ODBC driver.");}
  }// end loadDriver

  public void openHTML(ServletOutputStream out, String subTitle) 
    throws IOException {
    out.println("<HTML><HEAD><TITLE>" + subTitle + "</TITLE></HEAD><BODY>");
    out.println("<h2>" + subTitle + "</h2>");
  }//end openHTML

  public void showQueryRecord(ServletOutputStream out, String sqlQuery) 
    throws ServletException, SQLException, IOException {
    Statement stmt = con.createStatement();
    try {
      ResultSet rs = stmt.executeQuery(sqlQuery);
      String fieldNames [] = getFieldNames(rs) ;
      // Only the first row is shown; with no row at all, getString in showRecord throws
      // SQLException.
      rs.next () ;
      showRecord(out, rs, fieldNames);
    }
    finally { stmt.close(); }
  }// end of showQueryRecord

  public void showRecord(ServletOutputStream out, String courseID) 
    throws ServletException, SQLException, IOException {
    PreparedStatement ps = con.prepareStatement("SELECT * FROM Courses WHERE ID = ?;");
    try {
      ps.setString(1, courseID);
      ResultSet rs = ps.executeQuery();
      String fieldNames [] = getFieldNames(rs) ;
      rs.next () ;
      showRecord(out, rs, fieldNames);
    }
    finally { ps.close(); }
  }// end of showRecord

  public void showRecord(ServletOutputStream out, ResultSet rs, String fieldNames[]) 
    throws ServletException, SQLException, IOException {
    out.println("<table border=0>");
    for (int i=0 ; i < fieldNames.length ; i++) {
      String fieldValue = rs.getString(fieldNames[i]) ;
      // ID and userlock are read but not displayed; every other column becomes a row pairing its
      // label with its value.
      if (fieldNames[i].equals("ID") || fieldNames[i].equals("userlock")) {
      }
      else {
        out.println("<tr>");
        out.println("\t<td valign=top width=175><b>" + fieldNames[i] + "</b> </td>");
        // The value is escaped first and only then gets <br> tags, so the inserted tags are not
        // escaped.
        out.println("\t<td width=400>" + toHTMLStringWithLineBreaks(escapeHTML(fieldValue)));
        out.println("\t</td>");
        out.println("</tr>");
      }
    }// end for
    out.println("</table>");
  }// end of showRecord

  public void showRecordUsingTemplate(ServletOutputStream out, String courseID, String template) 
    throws SQLException, IOException {
    PreparedStatement ps = con.prepareStatement("SELECT * FROM Courses WHERE ID = ?;");
    try {
      ps.setString(1, courseID);
      ResultSet rs = ps.executeQuery();
      String fieldNames [] = getFieldNames(rs) ;
      rs.next () ;
      String fieldValues [] = getFieldValues(rs,fieldNames) ;
      out.println(getFilledInTemplate(template,fieldNames,fieldValues)) ;
    }
    finally { ps.close(); }
  }// end of showRecordUsingTemplate

  public static String stringReplace(String strSource, String strPattern, String strNew) {
    String strResult = strSource;
    int nextStart = 0;
    int patternLoc = strSource.indexOf(strPattern,nextStart);
    while (patternLoc != -1) {
      strResult = strResult.substring(0,patternLoc)+ strNew + strResult.substring(patternLoc + strPattern.length());
      // Go on after the new text, which may hold the pattern itself
      nextStart = patternLoc + String.valueOf(strNew).length();
      patternLoc = strResult.indexOf(strPattern,nextStart);
    }
    if (strResult == null) return new String(strSource);
    return strResult;
  }// end of stringReplace

  // Doubles single quotes so a value can be placed inside an SQL string literal
  private static String escapeSQL(String value) {
    if (value == null) return null;
    // O'Neil becomes O''Neil, which reads back as one quote inside an SQL string literal.
    return value.replace("'", "''");
  }

  // Replaces the characters that HTML reads as markup, so a stored value shows as the text it is
  private static String escapeHTML(String value) {
    if (value == null) return null;
    // & is replaced first so that the & in the entities added by the later replacements is not
    // escaped again; "<a&b>" becomes "&lt;a&amp;b&gt;".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Finds all "/n" characters and replaces them with "<br>
   * "
   */
  public String toHTMLStringWithLineBreaks(String s) throws ServletException {
    if (s == null) return "<no info>";
    StringBuffer sb = new StringBuffer(100);
    for (int i = 0; i < s.length(); i++) {
     //Check for "/r/n"
      if (s.charAt(i) == '\r' && i + 1 < s.length()) i++;
	     
      if(s.charAt(i) =='\n') {
       sb.append("<br>");
      }
      else sb.append(s.charAt(i));
    }
    return sb.toString();
  }

  public void updateRecord(HttpServletRequest req, ServletOutputStream out, String courseID) 
    throws SQLException, IOException, ServletException {
    // The SET list comes from the request, while the ID in the WHERE clause is bound as a
    // parameter. The SQL text is echoed, escaped, before it runs, and the updated row is shown
    // afterwards.
    StringBuffer sb = new StringBuffer("UPDATE Courses SET ");
    sb.append(getSQLFieldAssignments(getValueDictionary(req)));
    sb.append(" WHERE ID=?;");
    out.println("SQL Update: " + escapeHTML(sb.toString()));
    PreparedStatement ps = con.prepareStatement(sb.toString());
    ps.setString(1, courseID);
    ps.executeUpdate();
    ps.close();
    out.println("UPDATED AS FOLLOWS:");
    showRecord(out, courseID);
  }

}// end of CourseDB servlet
