/*
 * Implements the Room DAO for the ProxyProfile table. Inserts use an INSERT OR REPLACE adapter and
 * deletes use an id-keyed adapter, each inside its own transaction. Other writes reuse prepared
 * statements executed through VpnDao_Impl.update. Every read goes through __query, which binds
 * arguments by position, maps each row to a ProxyProfile and always releases the cursor and
 * statement. activateProfile sets only one row, so a caller that wants exactly one active profile
 * must call deactivateAll first; the two run in separate transactions.
 */
package com.talvedor.player.vpnFiles;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProxyProfileDao_Impl implements ProxyProfileDao {
  private final RoomDatabase __db;

  // REPLACE means inserting a profile whose non-zero id already exists overwrites that row instead
  // of failing.
  private final EntityInsertionAdapter<ProxyProfile> __insertionAdapterOfProxyProfile;

  private final EntityDeletionOrUpdateAdapter<ProxyProfile> __deletionAdapterOfProxyProfile;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  private final SharedSQLiteStatement __preparedStmtOfActivateProfile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRemoteProfileByName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRemoteProfile;

  public ProxyProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProxyProfile = new EntityInsertionAdapter<ProxyProfile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ProxyProfile` (`id`,`profileName`,`proxyType`,`host`,`port`,`username`,`password`,`source`,`country`,`logo`,`is_active`,`date_added`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProxyProfile value) {
        // Values must follow the column order of the INSERT above: twelve values go to
        // placeholders 1 to 12, and isActive is bound as 1 or 0.
        VpnDao_Impl.bindArgs(stmt, value.getId(), value.getProfileName(), value.getProxyType(), value.getHost(),
            value.getPort(), value.getUsername(), value.getPassword(), value.getSource(), value.getCountry(),
            value.getLogo(), value.isActive(), value.getDateAdded());
      }
    };
    // Matches on the primary key alone; the other fields of the passed profile are ignored.
    this.__deletionAdapterOfProxyProfile = new EntityDeletionOrUpdateAdapter<ProxyProfile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProxyProfile` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProxyProfile value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Each statement is compiled once here and reused on every call through acquire and release.
    this.__preparedStmtOfDeactivateAll = VpnDao_Impl.statement(__db, "UPDATE ProxyProfile SET is_active = 0");
    this.__preparedStmtOfActivateProfile = VpnDao_Impl.statement(__db, "UPDATE ProxyProfile SET is_active = 1 WHERE id = ?");
    // Only rows whose source is 'remote' are removed; a local profile with the same name survives.
    this.__preparedStmtOfDeleteRemoteProfileByName = VpnDao_Impl.statement(__db, "DELETE FROM ProxyProfile WHERE profileName = ? AND source = 'remote'");
    // The id placeholder comes last, so updateRemoteProfile passes id after the six new values.
    this.__preparedStmtOfUpdateRemoteProfile = VpnDao_Impl.statement(__db, "UPDATE ProxyProfile SET host = ?, port = ?, proxyType = ?, username = ?, password = ?, logo = ? WHERE id = ?");
  }

  // The length of args sets the placeholder count. For example, getProfileById(5) acquires a query
  // with one slot and binds 5 to position 1.
  private List<ProxyProfile> __query(final String sql, final Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    VpnDao_Impl.bindArgs(_statement, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once per query. getColumnIndexOrThrow fails if a column is
      // absent, so the SELECT must return all twelve columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfProxyType = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyType");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      // The list is pre-sized to the cursor's row count; an empty result gives an empty list, not
      // null.
      final List<ProxyProfile> _result = new ArrayList<ProxyProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Constructor arguments must stay in the entity's field order. is_active is read as an int
        // where any non-zero value means true.
        _result.add(new ProxyProfile(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfProfileName),
            _cursor.getString(_cursorIndexOfProxyType), _cursor.getString(_cursorIndexOfHost),
            _cursor.getInt(_cursorIndexOfPort), _cursor.getString(_cursorIndexOfUsername),
            _cursor.getString(_cursorIndexOfPassword), _cursor.getString(_cursorIndexOfSource),
            _cursor.getString(_cursorIndexOfCountry), _cursor.getString(_cursorIndexOfLogo),
            _cursor.getInt(_cursorIndexOfIsActive) != 0, _cursor.getLong(_cursorIndexOfDateAdded)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertProfile(final ProxyProfile profile) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProxyProfile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProfile(final ProxyProfile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProxyProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ProxyProfile> getAllProfiles() {
    // Sorted by profileName, as are the local and remote lists below.
    return __query("SELECT * FROM ProxyProfile ORDER BY profileName");
  }

  @Override
  public List<ProxyProfile> getLocalProfiles() {
    return __query("SELECT * FROM ProxyProfile WHERE source = 'local' ORDER BY profileName");
  }

  @Override
  public List<ProxyProfile> getRemoteProfiles() {
    return __query("SELECT * FROM ProxyProfile WHERE source = 'remote' ORDER BY profileName");
  }

  @Override
  public ProxyProfile getProfileById(final int id) {
    final List<ProxyProfile> _result = __query("SELECT * FROM ProxyProfile WHERE id = ?", id);
    // Returns null when no row has this id.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public ProxyProfile getRemoteProfileByName(final String name) {
    // With several remote rows sharing a name and no ORDER BY, which one LIMIT 1 returns is left
    // to SQLite.
    final List<ProxyProfile> _result = __query("SELECT * FROM ProxyProfile WHERE profileName = ? AND source = 'remote' LIMIT 1", name);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void deactivateAll() {
    // Clears the flag on every row, local and remote alike.
    VpnDao_Impl.update(__db, __preparedStmtOfDeactivateAll);
  }

  @Override
  public void activateProfile(final int id) {
    // An unknown id updates zero rows and raises no error.
    VpnDao_Impl.update(__db, __preparedStmtOfActivateProfile, id);
  }

  @Override
  public void deleteRemoteProfileByName(final String profileName) {
    VpnDao_Impl.update(__db, __preparedStmtOfDeleteRemoteProfileByName, profileName);
  }

  @Override
  public void updateRemoteProfile(final int id, final String host, final int port, final String proxyType,
      final String username, final String password, final String logo) {
    // Arguments are listed in placeholder order: host, port, proxyType, username, password, logo,
    // then id.
    VpnDao_Impl.update(__db, __preparedStmtOfUpdateRemoteProfile, host, port, proxyType, username, password, logo, id);
  }

  // Reports that no type converters are needed, since every column is a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
