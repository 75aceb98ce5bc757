package com.quaroto.usa.energy.db;

import a0.z.h;
import a0.z.i;
import a0.z.j;

import analytics.dao.AnalyticsKcDao;
import analytics.dao.AnalyticsKcDao_Impl;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Room database with a single table, fbcash; the create SQL, the validation and the identity hash
 * must all describe the same schema.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public static final int ZERO;
  public volatile AnalyticsKcDao _analyticsKcDao;

  static {
    ZERO = 0;
  }

      @Override
  public h d() {
    final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new h(this, shadowTablesMap, _viewTables, "fbcash");
  }

      @Override
  public a0.b0.a.c e(a0.z.c configuration) {
    // Version 1. The first hash string passed below equals the one stored by the create step, so a
    // schema change must update both together.
    final j _openCallback = new j(configuration, new j.a(1) {
      @Override
      public void a(a0.b0.a.b _db) {
        _db.l("CREATE TABLE IF NOT EXISTS `fbcash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `dtime` INTEGER, `page` BLOB)");
        // Titles are unique; inserting a duplicate title fails unless the insert names a conflict
        // strategy.
        _db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_fbcash_title` ON `fbcash` (`title`)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01af43f42c1f8389671b133bd439565f')");
      }

      @Override
      public void b(a0.b0.a.b _db) {
        // Drops the whole table, so every stored row is lost.
        _db.l("DROP TABLE IF EXISTS `fbcash`");
        int _zero = AppDatabase_Impl.ZERO;
        final List<i.b> _callbacks = AppDatabase_Impl.this.g;
        if (_callbacks != null) {
          // the callbacks have nothing to do here; each entry must still be non-null
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(AppDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void c(a0.b0.a.b _db) {
        int _zero = AppDatabase_Impl.ZERO;
        final List<i.b> _callbacks = AppDatabase_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(AppDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void d(a0.b0.a.b _db) {
        int _zero = AppDatabase_Impl.ZERO;
        // The handle is stored first, so k and the registered callbacks run with it already set.
        AppDatabase_Impl.this.a_4 = _db;
        AppDatabase_Impl.this.k(_db);
        final List<i.b> _callbacks = AppDatabase_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(a0.b0.a.b _db) {
      }

      @Override
      public void f(a0.b0.a.b _db) {
        a0.z.o.b.a(_db);
      }

      @Override
      public j.b g(a0.b0.a.b _db) {
        // Expected shape of fbcash; it must match the CREATE statements column by column, with id
        // as primary key position 1.
        final HashMap<String, a0.z.o.c.a> _columnsFbcash = new HashMap<String, a0.z.o.c.a>(4);
        _columnsFbcash.put("id", new a0.z.o.c.a("id", "INTEGER", false, 1, null, 1));
        _columnsFbcash.put("title", new a0.z.o.c.a("title", "TEXT", false, 0, null, 1));
        _columnsFbcash.put("dtime", new a0.z.o.c.a("dtime", "INTEGER", false, 0, null, 1));
        _columnsFbcash.put("page", new a0.z.o.c.a("page", "BLOB", false, 0, null, 1));
        final HashSet<a0.z.o.c.b> _foreignKeysFbcash = new HashSet<a0.z.o.c.b>(0);
        final HashSet<a0.z.o.c.d_2> _indicesFbcash = new HashSet<a0.z.o.c.d_2>(1);
        _indicesFbcash.add(new a0.z.o.c.d_2("index_fbcash_title", true, Arrays.asList("title")));
        final a0.z.o.c _infoFbcash = new a0.z.o.c("fbcash", _columnsFbcash, _foreignKeysFbcash, _indicesFbcash);
        final a0.z.o.c _existingFbcash = a0.z.o.c.a(_db, "fbcash");
        // Any difference from the table on disk gives an invalid result holding both descriptions.
        if (!_infoFbcash.equals(_existingFbcash)) {
          return new j.b(false, "fbcash(com.selriro.st.obj.AnalyticsKC).\n"
                  + " Expected:\n" + _infoFbcash + "\n"
                  + " Found:\n" + _existingFbcash);
        }
        return new j.b(true, null);
      }
    }, "01af43f42c1f8389671b133bd439565f", "9fb055683bc3d5e63f88f5ee63165144");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // A missing context fails here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final a0.b0.a.c.b _sqliteConfig = new a0.b0.a.c.b(_context, _name, _openCallback, false);
    return configuration.a.a(_sqliteConfig);
  }

      @Override
  public Map<Class<?>, List<Class<?>>> g() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters.
    _typeConvertersMap.put(AnalyticsKcDao.class, Collections.<Class<?>>emptyList());
            return _typeConvertersMap;
  }

  /**
   * Lazily builds the DAO with double-checked locking. The field is volatile, so a caller that
   * skips the lock still sees a fully built instance.
   */
  @Override
  public AnalyticsKcDao energyDao() {
    if (_analyticsKcDao != null) {
      return _analyticsKcDao;
    } else {
      synchronized (this) {
        // Checked again under the lock so two threads racing past the first check create only one
        // DAO.
        if(_analyticsKcDao == null) {
          _analyticsKcDao = new AnalyticsKcDao_Impl(this);
        }
        return _analyticsKcDao;
      }
    }
  }
}
