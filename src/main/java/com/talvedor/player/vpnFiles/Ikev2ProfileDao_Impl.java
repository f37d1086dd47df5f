/*
 * Implements Ikev2ProfileDao over a RoomDatabase. Inserts and deletes go through entity adapters
 * inside a transaction. The four update and delete statements are compiled once and passed to
 * VpnDao_Impl.update. All reads share __query, which binds the arguments, maps each cursor row to
 * an Ikev2Profile by column name, and closes the cursor and releases the statement in finally.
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
public final class Ikev2ProfileDao_Impl implements Ikev2ProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Ikev2Profile> __insertionAdapterOfIkev2Profile;

  private final EntityDeletionOrUpdateAdapter<Ikev2Profile> __deletionAdapterOfIkev2Profile;

  // Built once in the constructor and reused on every call rather than recompiled.
  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  private final SharedSQLiteStatement __preparedStmtOfActivateProfile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRemoteProfileByName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRemoteProfile;

  public Ikev2ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIkev2Profile = new EntityInsertionAdapter<Ikev2Profile>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces any row that has the same id. nullif turns id 0 into NULL, so
        // inserting a profile with id 0 twice makes two rows, while inserting one with id 5 twice
        // leaves one.
        return "INSERT OR REPLACE INTO `Ikev2Profile` (`id`,`profileName`,`serverAddress`,`remote_id`,`username`,`password`,`source`,`country`,`logo`,`is_active`,`date_added`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ikev2Profile value) {
        // Values are passed in the column order of the query above; reordering either one breaks
        // the mapping.
        VpnDao_Impl.bindArgs(stmt, value.getId(), value.getProfileName(), value.getServerAddress(),
            value.getRemoteId(), value.getUsername(), value.getPassword(), value.getSource(), value.getCountry(),
            value.getLogo(), value.isActive(), value.getDateAdded());
      }
    };
    this.__deletionAdapterOfIkev2Profile = new EntityDeletionOrUpdateAdapter<Ikev2Profile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Ikev2Profile` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ikev2Profile value) {
        // Deletion matches on id alone; the other fields of the profile passed in are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeactivateAll = VpnDao_Impl.statement(__db, "UPDATE Ikev2Profile SET is_active = 0");
    this.__preparedStmtOfActivateProfile = VpnDao_Impl.statement(__db, "UPDATE Ikev2Profile SET is_active = 1 WHERE id = ?");
    // Only rows whose source is 'remote' are deleted by name; a local profile with the same name
    // stays.
    this.__preparedStmtOfDeleteRemoteProfileByName = VpnDao_Impl.statement(__db, "DELETE FROM Ikev2Profile WHERE profileName = ? AND source = 'remote'");
    // id is the last placeholder, so updateRemoteProfile passes it last.
    this.__preparedStmtOfUpdateRemoteProfile = VpnDao_Impl.statement(__db, "UPDATE Ikev2Profile SET serverAddress = ?, remote_id = ?, username = ?, password = ?, logo = ? WHERE id = ?");
  }

  private List<Ikev2Profile> __query(final String sql, final Object... args) {
    // acquire takes a pooled query sized to the argument count; the release in finally returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    VpnDao_Impl.bindArgs(_statement, args);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by name; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfServerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "serverAddress");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      // Sized from the row count so the list need not grow.
      final List<Ikev2Profile> _result = new ArrayList<Ikev2Profile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Ikev2Profile(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfProfileName),
            _cursor.getString(_cursorIndexOfServerAddress), _cursor.getString(_cursorIndexOfRemoteId),
            _cursor.getString(_cursorIndexOfUsername),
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
  public void insertProfile(final Ikev2Profile profile) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and the endTransaction in finally
    // rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIkev2Profile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProfile(final Ikev2Profile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A profile whose id has no row changes nothing.
      __deletionAdapterOfIkev2Profile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Ikev2Profile> getAllProfiles() {
    // Sorted by profileName, the same order as the local and remote lists.
    return __query("SELECT * FROM Ikev2Profile ORDER BY profileName");
  }

  @Override
  public List<Ikev2Profile> getLocalProfiles() {
    return __query("SELECT * FROM Ikev2Profile WHERE source = 'local' ORDER BY profileName");
  }

  @Override
  public List<Ikev2Profile> getRemoteProfiles() {
    return __query("SELECT * FROM Ikev2Profile WHERE source = 'remote' ORDER BY profileName");
  }

  @Override
  public Ikev2Profile getProfileById(final int id) {
    // id is the primary key, so there is at most one row; null when none matches.
    final List<Ikev2Profile> _result = __query("SELECT * FROM Ikev2Profile WHERE id = ?", id);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Ikev2Profile getRemoteProfileByName(final String name) {
    // profileName is not unique, hence LIMIT 1; null when nothing matches.
    final List<Ikev2Profile> _result = __query("SELECT * FROM Ikev2Profile WHERE profileName = ? AND source = 'remote' LIMIT 1", name);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void deactivateAll() {
    // Clears is_active on every row; called before activateProfile, it leaves at most one active
    // profile.
    VpnDao_Impl.update(__db, __preparedStmtOfDeactivateAll);
  }

  @Override
  public void activateProfile(final int profileId) {
    // Sets the flag on this id only and leaves the other rows as they are.
    VpnDao_Impl.update(__db, __preparedStmtOfActivateProfile, profileId);
  }

  @Override
  public void deleteRemoteProfileByName(final String name) {
    VpnDao_Impl.update(__db, __preparedStmtOfDeleteRemoteProfileByName, name);
  }

  @Override
  public void updateRemoteProfile(final int id, final String serverAddress, final String remoteId,
      final String username, final String password, final String logo) {
    // Values follow the SET list, then the WHERE id; the row is chosen by id, whatever its source.
    VpnDao_Impl.update(__db, __preparedStmtOfUpdateRemoteProfile, serverAddress, remoteId, username, password, logo, id);
  }

  // Empty because every field maps straight to a column type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
