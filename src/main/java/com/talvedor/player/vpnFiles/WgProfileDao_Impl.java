/*
 * Implements WgProfileDao against a RoomDatabase. Insert and delete each run a statement, built
 * once in the constructor, inside a transaction. deactivateAll goes through VpnDao_Impl.update,
 * and getAllProfiles maps each cursor row to a WgProfile through its constructor.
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
public final class WgProfileDao_Impl implements WgProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WgProfile> __insertionAdapterOfWgProfile;

  private final EntityDeletionOrUpdateAdapter<WgProfile> __deletionAdapterOfWgProfile;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  public WgProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWgProfile = new EntityInsertionAdapter<WgProfile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns one; OR ABORT makes a
        // constraint conflict throw and undoes this statement.
        return "INSERT OR ABORT INTO `WgProfile` (`id`,`profileName`,`configData`,`source`,`country`,`logo`,`endpoint`,`is_active`,`date_added`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WgProfile value) {
        // The arguments follow the column order of the INSERT above; reordering one side without
        // the other writes values into the wrong columns.
        VpnDao_Impl.bindArgs(stmt, value.getId(), value.getProfileName(), value.getConfigData(), value.getSource(),
            value.getCountry(), value.getLogo(), value.getEndpoint(), value.isActive(), value.getDateAdded());
      }
    };
    this.__deletionAdapterOfWgProfile = new EntityDeletionOrUpdateAdapter<WgProfile>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the other fields of the passed profile don't matter; an id
        // with no row deletes nothing.
        return "DELETE FROM `WgProfile` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WgProfile value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeactivateAll = VpnDao_Impl.statement(__db, "UPDATE WgProfile SET is_active = 0");
  }

  @Override
  public void insertProfile(final WgProfile profile) {
    // Room refuses this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWgProfile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProfile(final WgProfile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWgProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deactivateAll() {
    VpnDao_Impl.update(__db, __preparedStmtOfDeactivateAll);
  }

  @Override
  public List<WgProfile> getAllProfiles() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WgProfile ORDER BY profileName", 0);
    __db.assertNotSuspendingTransaction();
    // With false, the cursor is not copied into memory first; with null, the query can't be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each call throws IllegalArgumentException if the result lacks that column, so a table
      // missing any of them fails the whole read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final List<WgProfile> _result = new ArrayList<WgProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // getString gives null for a NULL cell; profileName and configData are nullable, while the
        // other text columns are NOT NULL.
        _result.add(new WgProfile(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfProfileName),
            _cursor.getString(_cursorIndexOfConfigData), _cursor.getString(_cursorIndexOfSource),
            _cursor.getString(_cursorIndexOfCountry), _cursor.getString(_cursorIndexOfLogo),
            _cursor.getString(_cursorIndexOfEndpoint), _cursor.getInt(_cursorIndexOfIsActive) != 0,
            _cursor.getLong(_cursorIndexOfDateAdded)));
      }
      return _result;
    } finally {
      // The cursor is closed and the query object is returned to Room's pool even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
