/*
 * Implements the DAO by hand against a RoomDatabase. insert binds the four fields of an
 * AnalyticsKC into an INSERT OR REPLACE statement and runs it inside a transaction. getAll runs
 * the dtime-ordered SELECT and rebuilds each row from the cursor by column position. Both methods
 * first assert that no suspending transaction is active.
 */
package com.quaroto.usa.energy.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selriro.st.obj.AnalyticsKC;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of AnalyticsKcDao, written by hand like AppDatabase_Impl (the Room processor
 * does not run).
 */
public final class AnalyticsKcDao_Impl implements AnalyticsKcDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<AnalyticsKC> __insertionAdapterOfAnalyticsKC;

  public AnalyticsKcDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsKC = new EntityInsertionAdapter<AnalyticsKC>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE gives the interface's REPLACE conflict rule, and the column order fixes the
        // bind indexes 1 to 4 used in bind().
        return "INSERT OR REPLACE INTO `fbcash` (`id`,`title`,`dtime`,`page`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AnalyticsKC value) {
        // Every field is nullable, so a null is bound as SQL NULL rather than unboxed, which would
        // throw.
        if (value.getId() == null) stmt.bindNull(1); else stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) stmt.bindNull(2); else stmt.bindString(2, value.getTitle());
        if (value.getDtime() == null) stmt.bindNull(3); else stmt.bindLong(3, value.getDtime());
        if (value.getPage() == null) stmt.bindNull(4); else stmt.bindBlob(4, value.getPage());
      }
    };
  }

  @Override
  public long insert(AnalyticsKC row) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id reported by the insert statement; the same statement also replaces a
      // row that conflicts.
      long id = __insertionAdapterOfAnalyticsKC.insertAndReturnId(row);
      // Reached only when the insert did not throw; otherwise endTransaction in finally rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return id;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AnalyticsKC> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fbcash ORDER BY dtime DESC", 0);
    __db.assertNotSuspendingTransaction();
    // Columns are read by index 0 to 3, so this relies on SELECT * returning id, title, dtime,
    // page in the insert statement's order.
    try (Cursor c = DBUtil.query(__db, _statement, false, null)) {
      final List<AnalyticsKC> rows = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        AnalyticsKC row = new AnalyticsKC();
        row.setId(c.isNull(0) ? null : c.getLong(0));
        row.setTitle(c.isNull(1) ? null : c.getString(1));
        row.setDtime(c.isNull(2) ? null : c.getLong(2));
        row.setPage(c.isNull(3) ? null : c.getBlob(3));
        rows.add(row);
      }
      return rows;
    } finally {
      // Returns the pooled query object even when reading the cursor throws.
      _statement.release();
    }
  }
}
