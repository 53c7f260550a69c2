// Stand-in for the host platform: a soft reference that also serves as a supplier.
package com.intellij.reference;

import org.jetbrains.annotations.Nullable;

import java.lang.ref.Reference;
import java.util.function.Supplier;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> implements Supplier<T> {
  public SoftReference(T referent) {
    super(referent);
  }

  public static <T> @Nullable T dereference(@Nullable Reference<T> ref) {
    return ref == null ? null : ref.get();
  }
}
