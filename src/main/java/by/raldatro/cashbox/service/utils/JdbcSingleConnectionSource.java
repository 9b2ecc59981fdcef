/*
 * Wraps one JDBC connection as an ORMLite connection source that never closes or releases it, so
 * every caller shares that same connection. Construction also registers a replacement for the SQL
 * LIKE operator on the underlying SQLite connection. The replacement compares text
 * case-insensitively by upper-casing both sides. It treats only a leading and/or trailing % as a
 * wildcard; any other character, including _ and inner %, must match literally.
 */
package by.raldatro.cashbox.service.utils;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.jdbc.JdbcDatabaseConnection;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.sqlite.Function;

public class JdbcSingleConnectionSource extends JdbcConnectionSource implements ConnectionSource
{
    public JdbcSingleConnectionSource()
    {
    }

    public JdbcSingleConnectionSource(String url) throws SQLException
    {
        // Opens the connection itself through DriverManager, so this source holds the only
        // reference ORMLite will use.
        this(url, DriverManager.getConnection(url));
    }

    public JdbcSingleConnectionSource(String url, Connection sqlConnection) throws SQLException
    {
        this(url, null, sqlConnection);
    }

    public JdbcSingleConnectionSource(String url, DatabaseType databaseType, final Connection sqlConnection) throws SQLException
    {
        // Null username and password are passed because the connection is supplied directly rather
        // than opened by the superclass.
        super(url, null, null, databaseType);

        // Stores the wrapped connection in the inherited field, so ORMLite hands this one instance
        // to all callers.
        connection = new JdbcDatabaseConnection(sqlConnection); //TODO do not close!!!

        // SQLite evaluates X LIKE Y as like(Y, X), so argument 0 is the pattern and argument 1 is
        // the value being tested.
        Function.create(sqlConnection, "LIKE", new Function()
        {
            @Override
            protected void xFunc() throws SQLException
            {
                if (value_text(1) == null)
                {
                    result(); // NULL matches no pattern
                    return;
                }
                String expression = value_text(0).toUpperCase();
                String value = value_text(1).toUpperCase();
                // The length check keeps a lone "%" out of this branch; it falls to the
                // endsWith("") test below and matches every non-null value. Example: "%ab%"
                // becomes "%AB%", and "XABY" matches because it contains "AB".
                if (expression.length() > 1 && expression.startsWith("%") && expression.endsWith("%"))
                {
                    result((value.contains(expression.substring(1, expression.length() - 1))) ? 1 : 0);
                }
                else
                {
                    if (expression.startsWith("%"))
                    {
                        // Example: the pattern "%AB" matches "CAB" because "CAB" ends with "AB".
                        result((value.endsWith(expression.substring(1))) ? 1 : 0);
                    }
                    else
                    {
                        if (expression.endsWith("%"))
                        {
                            // Example: the pattern "AB%" matches "ABC" because "ABC" starts with
                            // "AB".
                            result((value.startsWith(expression.substring(0, expression.length() - 1))) ? 1 : 0);
                        }
                        else
                        {
                            result((value.equals(expression)) ? 1 : 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Left empty so the shared connection stays open when ORMLite or a caller closes the source.
     */
    @Override
    public void close()
    {
        //Do not close us :)
    }

    /**
     * Left empty so the single connection is never handed back or closed after a query.
     */
    @Override
    public void releaseConnection(DatabaseConnection connection)
    {
        //do not release
    }
}
