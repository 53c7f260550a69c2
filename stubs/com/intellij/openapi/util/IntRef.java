// Stand-in for the host platform: a mutable int holder.
package com.intellij.openapi.util;

public final class IntRef {
  private int myValue;

  public IntRef() {
  }

  public IntRef(int value) {
    myValue = value;
  }

  public int get() {
    return myValue;
  }

  public void set(int value) {
    myValue = value;
  }

  public void inc() {
    myValue++;
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
