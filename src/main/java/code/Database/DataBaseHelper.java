/*
 * Opens the app's SQLite database and creates the branch and city tables on first use. Whenever
 * the schema version rises, it drops both tables and recreates them, so stored rows are lost on
 * upgrade.
 */
package code.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    DataBaseHelper(Context context) {
        // The last argument is the schema version; raising it makes onUpgrade run on the next
        // open.
        super(context, "teldebex", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableBranch.SQL_CREATE_BRANCH);
        db.execSQL(TableCity.SQL_CREATE_City);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS branch");
            db.execSQL("DROP TABLE IF EXISTS " + TableCity.city);
            onCreate(db);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
