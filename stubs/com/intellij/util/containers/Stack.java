// Stand-in for the host platform: a list used as a stack.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class Stack<T> extends ArrayList<T> {
  public void push(T t) {
    add(t);
  }

  public T pop() {
    if (isEmpty()) throw new EmptyStackException();
    return remove(size() - 1);
  }

  public T peek() {
    if (isEmpty()) throw new EmptyStackException();
    return get(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }
}
