// Stand-in for the host platform: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> ourParents = new IdentityHashMap<>();

  private Disposer() {
  }

  /**
   * Registering under a parent that was already disposed is accepted silently in this stub, while
   * the platform throws an error in that case.
   */
  public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
    Disposable oldParent = ourParents.put(child, parent);
    if (oldParent != null) ourChildren.get(oldParent).remove(child);
    ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  /** Disposes the children, the last registered first, then the disposable itself. */
  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
      Disposable parent = ourParents.remove(disposable);
      if (parent != null && ourChildren.containsKey(parent)) ourChildren.get(parent).remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        Disposable child = children.get(i);
        synchronized (Disposer.class) {
          ourParents.remove(child);
        }
        dispose(child);
      }
    }
    disposable.dispose();
  }
}
