/*
 * Holds one column's name, type and declared length, parsed from a delimited string, together with
 * a growable list of its string cell values addressed by row index.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnInfo
{
  String name;
  String type;
  int length;
  Vector data = new Vector(100);

  // Expects a string of the form "name|type|length".
  public ColumnInfo(String columnString)
  {
    // StringTokenizer skips empty fields, so fewer than three non-empty tokens throws
    // NoSuchElementException, and a non-numeric length throws NumberFormatException.
    StringTokenizer st = new StringTokenizer(columnString,"|");
    name = st.nextToken();
    type = st.nextToken();
    length = Integer.parseInt(st.nextToken());
  }

  public Vector getData()
  {
    return data;
  }

  public String getData(int row)
  {
    return (String)data.elementAt(row);
  }
  
  public int getLength()
  {
    return length;
  }

  public String getName()
  {
    return name;
  }

  public int getNumberOfRows()
  {
    return data.size();
  }
  
  public void setData(int row, String value)
  {
    data.setElementAt(value, row);
  }

  public void setData(Vector datasource)
  {
    data = datasource;
  }
  /**
   * 
   * @param value a <code>String</code> value
   */
  public void setNextData(String value)
  {
    data.addElement(value);
  }
}
