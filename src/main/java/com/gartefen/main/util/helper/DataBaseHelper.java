/*
 * Abstract OrmLite open helper that never migrates its schema. Subclasses supply the table classes
 * through getTablesClasses. Creating the database makes each table, and any version upgrade or
 * downgrade drops and recreates every table, so stored rows are lost. A failure on one table is
 * logged and the others are still processed.
 */
package com.gartefen.main.util.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.gartefen.main.App;

import java.sql.SQLException;

import xyz.truenight.utils.log.Log;

/**
 * Base database helper
 */
public abstract class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DataBaseHelper.class.getSimpleName();

    /**
     * Passes null as the cursor factory.
     */
    public DataBaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Each table is created on its own; a failure is logged and the remaining tables are still
        // created.
        for (Class dataClass : getTablesClasses()) {
            try {
                TableUtils.createTable(getConnectionSource(), dataClass);
            } catch (Exception e) {
                Log.e(TAG, "Couldn't create tables", e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);
        // Only a real upgrade resets the tables; an equal version does nothing.
        if (oldVersion < newVersion) {
            // will recreate base
            Log.d(TAG, "Upgrade from " + oldVersion + " to " + newVersion);
            resetDb();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The database passed in is wrapped and saved as OrmLite's special connection, so the
        // table operations in resetDb run on this open database instead of trying to open it again
        // during the downgrade.
        ConnectionSource cs = getConnectionSource();
        DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
        boolean clearSpecial;
        try {
            // If the connection cannot be saved, the downgrade aborts with IllegalStateException
            // and nothing is reset.
            clearSpecial = cs.saveSpecialConnection(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save special connection", e);
        }
        try {
            resetDb();
        } finally {
            // Cleared in finally, and only when this call saved it, so the connection is released
            // even if resetDb throws.
            if (clearSpecial) {
                cs.clearSpecialConnection(conn);
            }
        }
        // The toast is shown on the App instance after the reset.
        Toast.makeText(App.getInstance(), "You have downgraded application. Temporary data was cleared!", Toast.LENGTH_LONG).show();
    }

    /**
     * Drops the table of the given class and creates it again empty
     *
     * @param dataClass - table class
     */
    private void recreateTable(Class dataClass) {
        try {
            // A failed drop is logged and creation is still attempted.
            TableUtils.dropTable(getConnectionSource(), dataClass, false);
        } catch (Exception e) {
            Log.e(TAG, String.format("Couldn't drop \"%s\" table: ", dataClass.getName()), e);
        }
        try {
            TableUtils.createTable(getConnectionSource(), dataClass);
        } catch (Exception e) {
            Log.e(TAG, String.format("Couldn't create \"%s\" table: ", dataClass.getName()), e);
        }
    }

    /**
     * Public, so callers can wipe every table at any time, not only on a version change.
     */
    public void resetDb() {
        for (Class tableClass : getTablesClasses()) {
            try {
                recreateTable(tableClass);
            } catch (Exception e) {
                Log.e(TAG, "Couldn't reset " + tableClass, e);
            }
        }
    }

    /**
     * @return always must return array of classes of your tables
     */
    protected abstract Class[] getTablesClasses();

}
