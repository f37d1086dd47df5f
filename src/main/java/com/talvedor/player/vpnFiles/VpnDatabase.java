/*
 * Defines the Room database at schema version 7 over four entity tables, along with the raw-SQL
 * migrations that bring older on-device databases up to that schema. Room generates the concrete
 * class and the DAO implementations behind the abstract getters, and callers reach the tables
 * through those DAOs. Each Migration is a static constant whose migrate method runs SQL statements
 * one after another through execSQL. Several migrations span more than one version, such as 1 to
 * 6, so an old file can be upgraded in fewer steps. The step from 6 to 7 rebuilds three tables,
 * and two string constants at the end hold the CREATE statements shared by the migrations that end
 * at version 6.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Room stores this version number in the database file. When it opens a file with a lower stored
 * number, it looks for Migration objects that lead from that number up to 7. With exportSchema
 * false, no schema JSON is written at build time.
 */
@Database(entities = {ServerFilesModel.class, WgProfile.class, ProxyProfile.class, Ikev2Profile.class}, version = 7, exportSchema = false)
public abstract class VpnDatabase extends RoomDatabase {

    // Room generates the body of each abstract getter. Each returns the DAO for its table, backed
    // by this database's connection.
    public abstract VpnDao dao();

    public abstract WgProfileDao wgProfileDao();

    public abstract ProxyProfileDao proxyProfileDao();

    public abstract Ikev2ProfileDao ikev2ProfileDao();

    // SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given. Existing
    // ServerFile rows therefore receive is_remote_vpn 0 and empty strings for country and logo.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN is_remote_vpn INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN country TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN logo TEXT NOT NULL DEFAULT ''");
        }
    };

    // IF NOT EXISTS lets this statement succeed even when a WgProfile table is already present, in
    // which case the existing table and its rows are left unchanged. A row inserted without a
    // source column gets 'local'.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
        }
    };

    // Performs the work of 1-to-2 followed by 2-to-3 in one migration. The ALTER statements and
    // the CREATE touch different tables, so their order does not matter.
    public static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN is_remote_vpn INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN country TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN logo TEXT NOT NULL DEFAULT ''");
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
        }
    };

    // Creates ProxyProfile with the same column list as CREATE_PROXY_PROFILE_TABLE, written out
    // inline. Port, is_active and date_added are NOT NULL with 0 defaults, while profileName,
    // proxyType and host may hold NULL.
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS ProxyProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "proxyType TEXT, " +
                    "host TEXT, " +
                    "port INTEGER NOT NULL DEFAULT 0, " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "password TEXT NOT NULL DEFAULT '', " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
        }
    };

    // Equivalent to running 2-to-3 then 3-to-4, adding the WireGuard-named and proxy tables in a
    // single step.
    public static final Migration MIGRATION_2_4 = new Migration(2, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            database.execSQL("CREATE TABLE IF NOT EXISTS ProxyProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "proxyType TEXT, " +
                    "host TEXT, " +
                    "port INTEGER NOT NULL DEFAULT 0, " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "password TEXT NOT NULL DEFAULT '', " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
        }
    };

    // Runs every statement from 1-to-2, 2-to-3 and 3-to-4 in order. A version 1 file gets its
    // three ServerFile columns and both new tables at once.
    public static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN is_remote_vpn INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN country TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN logo TEXT NOT NULL DEFAULT ''");
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            database.execSQL("CREATE TABLE IF NOT EXISTS ProxyProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "proxyType TEXT, " +
                    "host TEXT, " +
                    "port INTEGER NOT NULL DEFAULT 0, " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "password TEXT NOT NULL DEFAULT '', " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
        }
    };

    // Dropping first discards any Ikev2Profile rows stored at version 5. It also makes sure the
    // table takes the definition in CREATE_IKEV2_PROFILE_TABLE, which IF NOT EXISTS alone would
    // skip if a table of that name already existed.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS Ikev2Profile");
            database.execSQL(CREATE_IKEV2_PROFILE_TABLE);
        }
    };

    // A version 4 file already has WgProfile and ProxyProfile, so only Ikev2Profile is added here.
    // No DROP is issued, and an existing table of that name would be kept.
    public static final Migration MIGRATION_4_6 = new Migration(4, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(CREATE_IKEV2_PROFILE_TABLE);
        }
    };

    // Version 3 already has WgProfile, so this adds ProxyProfile and Ikev2Profile through the
    // shared constants.
    public static final Migration MIGRATION_3_6 = new Migration(3, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(CREATE_PROXY_PROFILE_TABLE);
            database.execSQL(CREATE_IKEV2_PROFILE_TABLE);
        }
    };

    // Adds all three profile tables to a version 2 file. WgProfile uses the same inline definition
    // as in 2-to-3.
    public static final Migration MIGRATION_2_6 = new Migration(2, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            database.execSQL(CREATE_PROXY_PROFILE_TABLE);
            database.execSQL(CREATE_IKEV2_PROFILE_TABLE);
        }
    };

    // When upgrading, Room chooses from the current version the migration that reaches the highest
    // version not past the target. For example, a version 1 file opened under version 7 runs
    // MIGRATION_1_6 and then MIGRATION_6_7, rather than the shorter steps.
    public static final Migration MIGRATION_1_6 = new Migration(1, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN is_remote_vpn INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN country TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE ServerFile ADD COLUMN logo TEXT NOT NULL DEFAULT ''");
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            database.execSQL(CREATE_PROXY_PROFILE_TABLE);
            database.execSQL(CREATE_IKEV2_PROFILE_TABLE);
        }
    };

    // SQLite cannot change constraints on an existing column. Each of the three tables is
    // therefore rebuilt: create a _new table with the target definition, copy the rows, drop the
    // old table, then rename the new one into place.
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS WgProfile_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "configData TEXT, " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "endpoint TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            // Each COALESCE turns a stored NULL into the column's default, because the new columns
            // are NOT NULL and a NULL would make the INSERT fail. For example, a row with country
            // NULL and logo 'x' arrives with country '' and logo 'x'. Copying id explicitly keeps
            // every row's existing id.
            database.execSQL("INSERT INTO WgProfile_new (id, profileName, configData, source, country, logo, endpoint, is_active, date_added) " +
                    "SELECT id, profileName, configData, COALESCE(source, 'local'), COALESCE(country, ''), COALESCE(logo, ''), COALESCE(endpoint, ''), is_active, date_added FROM WgProfile");
            // The old table must be dropped before the rename, because the rename target name has
            // to be free.
            database.execSQL("DROP TABLE WgProfile");
            database.execSQL("ALTER TABLE WgProfile_new RENAME TO WgProfile");

            database.execSQL("CREATE TABLE IF NOT EXISTS ProxyProfile_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "proxyType TEXT, " +
                    "host TEXT, " +
                    "port INTEGER NOT NULL DEFAULT 0, " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "password TEXT NOT NULL DEFAULT '', " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)");
            // Port, is_active and date_added are copied without COALESCE. Every ProxyProfile
            // definition created by the earlier migrations already declares them NOT NULL.
            // Username, password, source, country and logo get their defaults when NULL.
            database.execSQL("INSERT INTO ProxyProfile_new (id, profileName, proxyType, host, port, username, password, source, country, logo, is_active, date_added) " +
                    "SELECT id, profileName, proxyType, host, port, COALESCE(username, ''), COALESCE(password, ''), COALESCE(source, 'local'), COALESCE(country, ''), COALESCE(logo, ''), is_active, date_added FROM ProxyProfile");
            database.execSQL("DROP TABLE ProxyProfile");
            database.execSQL("ALTER TABLE ProxyProfile_new RENAME TO ProxyProfile");

            // Only the three columns added in the 1-to-2 step become NOT NULL with defaults.
            // CountryName, ovpnUserName, ovpnUserPassword and filePath stay nullable, as in the
            // rebuilt table's definition.
            database.execSQL("CREATE TABLE IF NOT EXISTS ServerFile_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "countryName TEXT, " +
                    "ovpnUserName TEXT, " +
                    "ovpnUserPassword TEXT, " +
                    "filePath TEXT, " +
                    "is_remote_vpn INTEGER NOT NULL DEFAULT 0, " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '')");
            // Is_remote_vpn is copied as is, because every migration above adds it as NOT NULL
            // DEFAULT 0. Country and logo are coalesced to '' like the profile tables.
            database.execSQL("INSERT INTO ServerFile_new (id, countryName, ovpnUserName, ovpnUserPassword, filePath, is_remote_vpn, country, logo) " +
                    "SELECT id, countryName, ovpnUserName, ovpnUserPassword, filePath, is_remote_vpn, COALESCE(country, ''), COALESCE(logo, '') FROM ServerFile");
            database.execSQL("DROP TABLE ServerFile");
            database.execSQL("ALTER TABLE ServerFile_new RENAME TO ServerFile");
        }
    };

    // Both constants are built only from string literals, so they are compile-time constants that
    // the compiler inlines. Referencing them from migrations declared earlier in the class never
    // sees null.
    private static final String CREATE_PROXY_PROFILE_TABLE =
            "CREATE TABLE IF NOT EXISTS ProxyProfile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT, " +
                    "proxyType TEXT, " +
                    "host TEXT, " +
                    "port INTEGER NOT NULL DEFAULT 0, " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "password TEXT NOT NULL DEFAULT '', " +
                    "source TEXT NOT NULL DEFAULT 'local', " +
                    "country TEXT NOT NULL DEFAULT '', " +
                    "logo TEXT NOT NULL DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)";

    // Apart from id, is_active and date_added, every column here may hold NULL. The defaults only
    // apply when an INSERT leaves a column out. MIGRATION_6_7 does not rebuild this table, so this
    // definition is what upgraded files keep.
    private static final String CREATE_IKEV2_PROFILE_TABLE =
            "CREATE TABLE IF NOT EXISTS Ikev2Profile (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "profileName TEXT DEFAULT NULL, " +
                    "serverAddress TEXT DEFAULT NULL, " +
                    "remote_id TEXT DEFAULT '', " +
                    "username TEXT DEFAULT '', " +
                    "password TEXT DEFAULT '', " +
                    "source TEXT DEFAULT 'local', " +
                    "country TEXT DEFAULT '', " +
                    "logo TEXT DEFAULT '', " +
                    "is_active INTEGER NOT NULL DEFAULT 0, " +
                    "date_added INTEGER NOT NULL DEFAULT 0)";

}
