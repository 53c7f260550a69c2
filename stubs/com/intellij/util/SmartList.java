// Stand-in for the host platform: a list meant to hold few elements.
package com.intellij.util;

import java.util.ArrayList;

/**
 * Unlike the platform's SmartList, this one is an ArrayList.
 */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
    super(1);
  }

  public SmartList(E element) {
    super(1);
    add(element);
  }
}
