/*
 * Implements VpnDao for the ServerFile table. It also supplies three static helpers that
 * ProxyProfileDao_Impl reuses: statement builds a reusable SQL statement, bindArgs binds values by
 * position, and update runs a bound statement inside a transaction. Inserts and deletes go through
 * Room adapters, each wrapped in its own transaction. getServerFiles maps every row of the table
 * to a ServerFile.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VpnDao_Impl implements VpnDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerFile> __insertionAdapterOfServerFile;

  private final EntityDeletionOrUpdateAdapter<ServerFile> __deletionAdapterOfServerFile;

  private final SharedSQLiteStatement __preparedStmtOfUpdateServerFileData;

  public VpnDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerFile = new EntityInsertionAdapter<ServerFile>(__db) {
      @Override
      public String createQuery() {
        // ABORT means a non-zero id that already exists fails with a constraint error; the
        // surrounding transaction then rolls back. An id of 0 becomes NULL, so SQLite picks a new
        // rowid.
        return "INSERT OR ABORT INTO `ServerFile` (`id`,`countryName`,`ovpnUserName`,`ovpnUserPassword`,`filePath`,`is_remote_vpn`,`country`,`logo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerFile value) {
        // Eight values in the column order of the INSERT above; isRemoteVpn is bound as 1 or 0.
        bindArgs(stmt, value.getId(), value.getCountryName(), value.getOvpnUserName(), value.getOvpnUserPassword(),
            value.getFilePath(), value.isRemoteVpn(), value.getCountry(), value.getLogo());
      }
    };
    this.__deletionAdapterOfServerFile = new EntityDeletionOrUpdateAdapter<ServerFile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ServerFile` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerFile value) {
        // Deletes by primary key only; a ServerFile whose id is not in the table deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateServerFileData = statement(__db, "UPDATE ServerFile SET countryName = ?, ovpnUserName = ?, ovpnUserPassword = ?, filePath = ?, country = ?, logo = ? WHERE id = ?");
  }

  // The SQL is fixed per instance. SharedSQLiteStatement hands out the compiled statement on
  // acquire and takes it back on release.
  static SharedSQLiteStatement statement(final RoomDatabase db, final String sql) {
    return new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  // Binds args in order to placeholders 1..n before the transaction opens. If execution throws,
  // the transaction is not marked successful and rolls back. The statement is released in finally
  // either way, and the affected row count is discarded.
  static void update(final RoomDatabase db, final SharedSQLiteStatement statement, final Object... args) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    bindArgs(_stmt, args);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      statement.release(_stmt);
    }
  }

  // Binds one placeholder per value, starting at position 1. For example, ("a", 8080, true, null)
  // becomes bindString(1,"a"), bindLong(2,8080), bindLong(3,1) and bindNull(4). Any other value
  // must be a Number, or the cast throws.
  static void bindArgs(SupportSQLiteProgram program, Object... args) {
    for (int i = 0; i < args.length; i++) {
      final Object arg = args[i];
      if (arg == null) {
        program.bindNull(i + 1);
      } else if (arg instanceof String) {
        program.bindString(i + 1, (String) arg);
      } else if (arg instanceof Boolean) {
        program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
      } else {
        program.bindLong(i + 1, ((Number) arg).longValue());
      }
    }
  }

  @Override
  public void insertServerFile(final ServerFile serverFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServerFile.insert(serverFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServerFile(final ServerFile serverFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfServerFile.handle(serverFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateServerFileData(final int id, final String countryName, final String ovpnUserName,
      final String ovpnUserPassword, final String filePath, final String country, final String logo) {
    // id goes last to fill the WHERE placeholder after the six SET values.
    update(__db, __preparedStmtOfUpdateServerFileData, countryName, ovpnUserName, ovpnUserPassword, filePath, country, logo, id);
  }

  @Override
  public List<ServerFile> getServerFiles() {
    // No ORDER BY, so rows come back in whatever order SQLite returns them; zero placeholders are
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ServerFile", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name; a missing column makes the lookup throw before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOvpnUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "ovpnUserName");
      final int _cursorIndexOfOvpnUserPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "ovpnUserPassword");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfIsRemoteVpn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_remote_vpn");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final List<ServerFile> _result = new ArrayList<ServerFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // is_remote_vpn is read as an int, where any non-zero value means true; an empty table
        // yields an empty list.
        _result.add(new ServerFile(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfCountryName),
            _cursor.getString(_cursorIndexOfOvpnUserName), _cursor.getString(_cursorIndexOfOvpnUserPassword),
            _cursor.getString(_cursorIndexOfFilePath), _cursor.getInt(_cursorIndexOfIsRemoteVpn) != 0,
            _cursor.getString(_cursorIndexOfCountry), _cursor.getString(_cursorIndexOfLogo)));
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are needed because every column is a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
