/*
 * ORMLite SQLite helper for one language-specific database file. It owns the Revision and Place
 * tables and hands out DAOs for them, each created on first request and then cached. The language
 * passed to the constructor is kept so that sync code can put it into server URLs. Both tables are
 * created when the file is first created.
 */
package dk.ralrilix.mobileapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.data.entities.Revision;

import java.sql.SQLException;

public class Database extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME_PREFIX = "ralrilix";
    public static final String DATABASE_NAME_SUFFIX = ".db";
    /**
     * Static, so it holds the name given to the most recently constructed Database.
     */
    public static String DATABASE_NAME = null;


    private final String mLanguage;

    private static final String TAG = Database.class.getSimpleName();

    /**
     * Passed to SQLiteOpenHelper; raising it makes existing files go through onUpgrade on the next
     * open.
     */
    private static final int DATABASE_VERSION = 4;

    private Dao<Revision, String> mRevisionDao;
    private Dao<Place, Integer> mPlaceDao;


    //constructor
    public Database(Context context, String dbName, String language) {
        super(context, dbName, null, DATABASE_VERSION);
        DATABASE_NAME = dbName;
        mLanguage = language;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failure here is only logged, so the database still opens, and later queries on a
        // missing table throw SQLException.
        try {
            TableUtils.createTable(connectionSource, Revision.class);
            TableUtils.createTable(connectionSource, Place.class);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public String getLanguage()
    {
        return mLanguage;
    }

    /**
     * The DAO is cached only after getDao succeeds, so a failed lookup is tried again on the next
     * call.
     */
    public Dao<Revision, String> getRevisionDao() throws SQLException {
        if (mRevisionDao == null) {
            mRevisionDao = getDao(Revision.class);
        }
        return mRevisionDao;
    }

    public Dao<Place, Integer> getPlaceDao() throws SQLException {
        if (mPlaceDao == null) {
            mPlaceDao = getDao(Place.class);
        }
        return mPlaceDao;
    }
}
