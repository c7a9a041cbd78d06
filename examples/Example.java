import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connects through DriverManager and prints the rows of one query, a line each, columns split by
 * tabs. Arguments: URL, user, password, SQL.
 */
public class Example
{
  public static void main(String[] args) throws SQLException {
    try (Connection connection = DriverManager.getConnection(args[0], args[1], args[2]);
         ResultSet rows = connection.createStatement().executeQuery(args[3])) {
      int columns = rows.getMetaData().getColumnCount();
      while (rows.next()) {
        StringBuilder line = new StringBuilder(String.valueOf(rows.getString(1)));
        for (int i = 2; i <= columns; i++)
          line.append('\t').append(rows.getString(i));
        System.out.println(line);
      }
    }
  }
}
