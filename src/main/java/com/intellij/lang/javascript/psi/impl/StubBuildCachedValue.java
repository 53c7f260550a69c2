package com.intellij.lang.javascript.psi.impl;

/**
 * A value computed for an element, with the modification stamp of its file at that time.
 */
public final class StubBuildCachedValue<T> {
  /**
   * Compared with the file's current stamp before reuse. -1 stands for an element without a file
   * and is never reused.
   */
  final T value;
  final long modificationStamp;

  StubBuildCachedValue(T value, long modificationStamp) {
    this.value = value;
    this.modificationStamp = modificationStamp;
  }
}
