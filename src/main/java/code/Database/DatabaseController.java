package code.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's SQLite cache. openDataBase runs at each start, before any other call.
 */
public class DatabaseController {

    // Held so that the helper, which closes the database when collected, lives as long as it.
    private static DataBaseHelper helper;
    private static SQLiteDatabase database;

    public static void openDataBase(Context context) {
        helper = new DataBaseHelper(context.getApplicationContext());
        database = helper.getWritableDatabase();
    }

    /**
     * Empties the table; it stays in place for the rows that follow.
     */
    public static void removeTable(String table) {
        database.delete(table, null, null);
    }

    public static void insertData(ContentValues values, String table) {
        database.insert(table, null, values);
    }

    public static ArrayList<HashMap<String, String>> getCityData() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = database.query(TableCity.city, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put(TableCity.cityCatColumn.city_id.toString(),
                    cursor.getString(cursor.getColumnIndex(TableCity.cityCatColumn.city_id.toString())));
            row.put(TableCity.cityCatColumn.city_name.toString(),
                    cursor.getString(cursor.getColumnIndex(TableCity.cityCatColumn.city_name.toString())));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
