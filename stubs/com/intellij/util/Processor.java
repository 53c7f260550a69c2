// Stand-in for the host platform: a callback fed one value at a time; false stops the feeding.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
