/*
 * Stores VPN server files and WireGuard, proxy and IKEv2 profiles in four SQLite tables and gives
 * out one data-access object per table. When the database opens, the open helper builds the tables
 * on first creation and checks every table against its expected column list. It then records the
 * opened database and starts change tracking on all four tables. Each DAO getter creates its
 * object on first use and keeps it in a volatile field, so later calls return the same instance.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class. The schema description here must match the entity classes column for
 * column, or validation fails when the database is opened.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VpnDatabase_Impl extends VpnDatabase {
  // Each DAO field starts null and is set at most once under the lock in its getter. The volatile
  // modifier lets the unlocked fast path see a fully constructed object.
  private volatile VpnDao _vpnDao;

  private volatile WgProfileDao _wgProfileDao;

  private volatile ProxyProfileDao _proxyProfileDao;

  private volatile Ikev2ProfileDao _ikev2ProfileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 7 and the two hash strings go to RoomOpenHelper. It compares the hash stored
    // in an existing database with the expected one to decide whether the database can be opened,
    // needs a migration, or fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes each CREATE a no-op on tables that already exist. NOT NULL columns
        // get DEFAULT values so inserts that omit them, such as country or logo, store an empty
        // string instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ServerFile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `countryName` TEXT, `ovpnUserName` TEXT, `ovpnUserPassword` TEXT, `filePath` TEXT, `is_remote_vpn` INTEGER NOT NULL DEFAULT 0, `country` TEXT NOT NULL DEFAULT '', `logo` TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS `WgProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileName` TEXT, `configData` TEXT, `source` TEXT NOT NULL DEFAULT 'local', `country` TEXT NOT NULL DEFAULT '', `logo` TEXT NOT NULL DEFAULT '', `endpoint` TEXT NOT NULL DEFAULT '', `is_active` INTEGER NOT NULL DEFAULT 0, `date_added` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProxyProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileName` TEXT, `proxyType` TEXT, `host` TEXT, `port` INTEGER NOT NULL, `username` TEXT NOT NULL DEFAULT '', `password` TEXT NOT NULL DEFAULT '', `source` TEXT NOT NULL DEFAULT 'local', `country` TEXT NOT NULL DEFAULT '', `logo` TEXT NOT NULL DEFAULT '', `is_active` INTEGER NOT NULL DEFAULT 0, `date_added` INTEGER NOT NULL DEFAULT 0)");
        // Unlike the other three tables, most Ikev2Profile text columns allow NULL while still
        // having defaults. onValidateSchema mirrors this with notNull set to false for those
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Ikev2Profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileName` TEXT, `serverAddress` TEXT, `remote_id` TEXT DEFAULT '', `username` TEXT DEFAULT '', `password` TEXT DEFAULT '', `source` TEXT DEFAULT 'local', `country` TEXT DEFAULT '', `logo` TEXT DEFAULT '', `is_active` INTEGER NOT NULL DEFAULT 0, `date_added` INTEGER NOT NULL DEFAULT 0)");
        // The master table holds the identity hash that RoomOpenHelper reads on later opens to
        // detect a schema that no longer matches.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12d86199031be1d969a0966350ccbf50')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the four entity tables but leaves room_master_table in place. The callbacks are
        // then told a destructive migration happened, so they can react to the data loss.
        db.execSQL("DROP TABLE IF EXISTS `ServerFile`");
        db.execSQL("DROP TABLE IF EXISTS `WgProfile`");
        db.execSQL("DROP TABLE IF EXISTS `ProxyProfile`");
        db.execSQL("DROP TABLE IF EXISTS `Ikev2Profile`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables on a brand new database. Registered callbacks see the empty
        // schema and can seed data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker starts, because the tracker works
        // against this open database. User onOpen callbacks run last, so they see a fully
        // initialised instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before migrations run, so that table changes
        // made by a migration do not fire them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each table check builds the expected TableInfo from literal column specs and reads the
        // actual one from SQLite. On the first mismatch it returns failure with both descriptions.
        // The map capacity matches the column count, 8 here.
        final HashMap<String, TableInfo.Column> _columnsServerFile = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0
        // otherwise) and default value as SQL text. For example, "''" is the empty string literal
        // and "0" the number zero.
        _columnsServerFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("ovpnUserName", new TableInfo.Column("ovpnUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("ovpnUserPassword", new TableInfo.Column("ovpnUserPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("is_remote_vpn", new TableInfo.Column("is_remote_vpn", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("country", new TableInfo.Column("country", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsServerFile.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerFile = new TableInfo("ServerFile", _columnsServerFile, _foreignKeysServerFile, _indicesServerFile);
        final TableInfo _existingServerFile = TableInfo.read(db, "ServerFile");
        // equals compares name, columns, foreign keys and indices. A database where, say,
        // ServerFile.country lacks NOT NULL or its '' default fails here, and the message lists
        // both the expected and the found definitions.
        if (!_infoServerFile.equals(_existingServerFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ServerFile(com.talvedor.player.vpnFiles.ServerFile).\n"
                  + " Expected:\n" + _infoServerFile + "\n"
                  + " Found:\n" + _existingServerFile);
        }
        final HashMap<String, TableInfo.Column> _columnsWgProfile = new HashMap<String, TableInfo.Column>(9);
        _columnsWgProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("profileName", new TableInfo.Column("profileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("configData", new TableInfo.Column("configData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("source", new TableInfo.Column("source", "TEXT", true, 0, "'local'", TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("country", new TableInfo.Column("country", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("endpoint", new TableInfo.Column("endpoint", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsWgProfile.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWgProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWgProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWgProfile = new TableInfo("WgProfile", _columnsWgProfile, _foreignKeysWgProfile, _indicesWgProfile);
        final TableInfo _existingWgProfile = TableInfo.read(db, "WgProfile");
        if (!_infoWgProfile.equals(_existingWgProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "WgProfile(com.talvedor.player.vpnFiles.WgProfile).\n"
                  + " Expected:\n" + _infoWgProfile + "\n"
                  + " Found:\n" + _existingWgProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsProxyProfile = new HashMap<String, TableInfo.Column>(12);
        _columnsProxyProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("profileName", new TableInfo.Column("profileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("proxyType", new TableInfo.Column("proxyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // port is NOT NULL with no default, so every insert into ProxyProfile must supply it.
        _columnsProxyProfile.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("username", new TableInfo.Column("username", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("password", new TableInfo.Column("password", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("source", new TableInfo.Column("source", "TEXT", true, 0, "'local'", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("country", new TableInfo.Column("country", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProxyProfile.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProxyProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProxyProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProxyProfile = new TableInfo("ProxyProfile", _columnsProxyProfile, _foreignKeysProxyProfile, _indicesProxyProfile);
        final TableInfo _existingProxyProfile = TableInfo.read(db, "ProxyProfile");
        if (!_infoProxyProfile.equals(_existingProxyProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "ProxyProfile(com.talvedor.player.vpnFiles.ProxyProfile).\n"
                  + " Expected:\n" + _infoProxyProfile + "\n"
                  + " Found:\n" + _existingProxyProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsIkev2Profile = new HashMap<String, TableInfo.Column>(11);
        _columnsIkev2Profile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("profileName", new TableInfo.Column("profileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("serverAddress", new TableInfo.Column("serverAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These nullable columns still carry defaults. The expected defaults have to equal the
        // text SQLite reports for the existing table, or the check fails even when nullability
        // matches.
        _columnsIkev2Profile.put("remote_id", new TableInfo.Column("remote_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("username", new TableInfo.Column("username", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("password", new TableInfo.Column("password", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("source", new TableInfo.Column("source", "TEXT", false, 0, "'local'", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("country", new TableInfo.Column("country", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsIkev2Profile.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIkev2Profile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIkev2Profile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIkev2Profile = new TableInfo("Ikev2Profile", _columnsIkev2Profile, _foreignKeysIkev2Profile, _indicesIkev2Profile);
        final TableInfo _existingIkev2Profile = TableInfo.read(db, "Ikev2Profile");
        if (!_infoIkev2Profile.equals(_existingIkev2Profile)) {
          return new RoomOpenHelper.ValidationResult(false, "Ikev2Profile(com.talvedor.player.vpnFiles.Ikev2Profile).\n"
                  + " Expected:\n" + _infoIkev2Profile + "\n"
                  + " Found:\n" + _existingIkev2Profile);
        }
        // Reached only when all four tables match; the null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "12d86199031be1d969a0966350ccbf50", "ee660e6b25a1a95d9924dbbc8d7532f5");
    // The database file name and the callback come from the caller's configuration. The factory in
    // that configuration decides which SQLite open helper is actually used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker gets no FTS shadow tables and no views, only the four entity tables. Observers
    // of those table names are notified after writes through this database.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ServerFile","WgProfile","ProxyProfile","Ikev2Profile");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting and vacuuming can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so the tables are either all emptied or, if a
      // statement throws, left unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServerFile`");
      _db.execSQL("DELETE FROM `WgProfile`");
      _db.execSQL("DELETE FROM `ProxyProfile`");
      _db.execSQL("DELETE FROM `Ikev2Profile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // endTransaction leaves the database in one and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so the base
    // class can check that the required converters were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VpnDao.class, VpnDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WgProfileDao.class, WgProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProxyProfileDao.class, ProxyProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Ikev2ProfileDao.class, Ikev2ProfileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set: no auto-migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations, so any version upgrades have to come from migrations given when the
    // database is built.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public VpnDao dao() {
    // Double-checked locking: the unsynchronized read serves every call after the first. The
    // second null check inside the lock stops two threads from each creating a VpnDao_Impl.
    if (_vpnDao != null) {
      return _vpnDao;
    } else {
      synchronized(this) {
        if(_vpnDao == null) {
          _vpnDao = new VpnDao_Impl(this);
        }
        return _vpnDao;
      }
    }
  }

  @Override
  public WgProfileDao wgProfileDao() {
    // Same lazy, single-instance pattern as dao().
    if (_wgProfileDao != null) {
      return _wgProfileDao;
    } else {
      synchronized(this) {
        if(_wgProfileDao == null) {
          _wgProfileDao = new WgProfileDao_Impl(this);
        }
        return _wgProfileDao;
      }
    }
  }

  @Override
  public ProxyProfileDao proxyProfileDao() {
    // Same lazy, single-instance pattern as dao().
    if (_proxyProfileDao != null) {
      return _proxyProfileDao;
    } else {
      synchronized(this) {
        if(_proxyProfileDao == null) {
          _proxyProfileDao = new ProxyProfileDao_Impl(this);
        }
        return _proxyProfileDao;
      }
    }
  }

  @Override
  public Ikev2ProfileDao ikev2ProfileDao() {
    // Same lazy, single-instance pattern as dao().
    if (_ikev2ProfileDao != null) {
      return _ikev2ProfileDao;
    } else {
      synchronized(this) {
        if(_ikev2ProfileDao == null) {
          _ikev2ProfileDao = new Ikev2ProfileDao_Impl(this);
        }
        return _ikev2ProfileDao;
      }
    }
  }
}
