/*
 * Names the city table and builds its CREATE statement from the enum's two VARCHAR columns.
 */
package code.Database;

public class TableCity {

    public enum cityCatColumn {
        city_id,
        city_name
    }

    public static final String city = "city";
    static final String SQL_CREATE_City = "CREATE TABLE " +TableCity.city+ " ("
            + cityCatColumn.city_id +" VARCHAR,"
            + cityCatColumn.city_name+ " VARCHAR)";

}
