// Stand-in for the host platform: an object that releases what it holds when its owner goes away.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
