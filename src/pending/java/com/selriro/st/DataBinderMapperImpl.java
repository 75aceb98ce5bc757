/*
 * Returns one list holding the base-adapters data binder mapper. The layout-id lookup table is
 * created empty.
 */
package com.selriro.st;

import a0.l.a;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends a {
  static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<a> a() {
    ArrayList<a> result = new ArrayList<a>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
