/*
 * Implements the Room database for a single table, fbcash, whose rows hold an auto-increment id, a
 * unique title, a dtime integer and a page blob. Room calls createOpenHelper to build the SQLite
 * helper, whose delegate creates the table and its index on a new file, checks the live schema
 * against the expected one, and, in onOpen, stores the connection and starts the invalidation
 * tracker that watches fbcash. clearAllTables deletes every row in one transaction, and energyDao
 * returns a new AnalyticsKcDao_Impl bound to this database on each call.
 */
package com.quaroto.usa.energy.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;


import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class AppDB_Impl extends AppDatabase {
      @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views, so the
    // tracker is given only the fbcash table to watch.
    final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "fbcash");
  }

      @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1; the first trailing string is the identity hash,
    // the same one createAllTables writes into room_master_table, and the second is the legacy
    // hash Room falls back to for older files.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fbcash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `dtime` INTEGER, `page` BLOB)");
        // A unique index on title rejects a second row with an existing title unless the DAO's
        // conflict strategy handles it, while rows with a null title never collide because SQLite
        // treats nulls as distinct in unique indexes.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_fbcash_title` ON `fbcash` (`title`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must match the one passed to RoomOpenHelper below, or Room will
        // report a schema mismatch the next time the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01af43f42c1f8389671b133bd439565f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `fbcash`");
        final List<? extends RoomDatabase.Callback> _callbacks = AppDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          // the callbacks have nothing to do here; each entry must still be non-null
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(AppDB_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = AppDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(AppDB_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so anything
        // reading it during those steps already sees this connection.
        AppDB_Impl.this.mDatabase = _db;
        AppDB_Impl.this.internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = AppDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // Unlike onCreate, each registered callback is invoked here with the open database, in
            // list order, and a null entry would throw a NullPointerException.
            AppDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Full-text sync triggers are dropped before any migration runs; this schema declares no
        // FTS tables, so there are none of its own to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFbcash = new HashMap<String, TableInfo.Column>(4);
        // Only id has a primary key position (1) and no column is marked not null, so a table
        // whose title was declared NOT NULL would fail validation.
        _columnsFbcash.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFbcash.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFbcash.put("dtime", new TableInfo.Column("dtime", "INTEGER", false, 0, null, 1));
        _columnsFbcash.put("page", new TableInfo.Column("page", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFbcash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFbcash = new HashSet<TableInfo.Index>(1);
        _indicesFbcash.add(new TableInfo.Index("index_fbcash_title", true, Arrays.asList("title")));
        final TableInfo _infoFbcash = new TableInfo("fbcash", _columnsFbcash, _foreignKeysFbcash, _indicesFbcash);
        final TableInfo _existingFbcash = TableInfo.read(_db, "fbcash");
        // TableInfo equality compares columns, foreign keys and indices, so an extra column, a
        // changed type or a missing unique index on title all fail validation.
        if (!_infoFbcash.equals(_existingFbcash)) {
          return new RoomOpenHelper.ValidationResult(false, "fbcash(com.selriro.st.obj.AnalyticsKC).\n"
                  + " Expected:\n" + _infoFbcash + "\n"
                  + " Found:\n" + _existingFbcash);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "01af43f42c1f8389671b133bd439565f", "9fb055683bc3d5e63f88f5ee63165144");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // A null context stops creation here with IllegalArgumentException, before the helper factory
    // is ever called.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

      @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // AnalyticsKcDao is reported as needing no type converters, so Room has no converter classes
    // to check for it.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AnalyticsKcDao.class, Collections.<Class<?>>emptyList());
            return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Clearing is refused on the main thread because it writes to disk; the DELETE runs in a
    // transaction so rows go all at once, and endTransaction in finally rolls back if execSQL
    // throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counter in place, so if ids up to 7 were ever used, the
      // next insert after clearing gets id 8, not 1.
      _db.execSQL("DELETE FROM `fbcash`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AnalyticsKcDao energyDao() {
    // A fresh DAO is built on every call, so two calls return distinct objects over the same
    // database.
    return new AnalyticsKcDao_Impl(this);
  }
}
