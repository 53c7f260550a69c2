package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Searches for the classes that extend a class, or implement an interface, through the indices of the names they
 * extend and implement.
 */
public final class JSClassSearch {
  private JSClassSearch() {
  }

  /**
   * The classes that extend the class (interfaces: that extend the interface); with deep, also those that extend them.
   */
  public static @NotNull Query<JSClass> searchClassInheritors(@NotNull JSClass parent, boolean deep) {
    // The search runs anew each time the query is processed.
    return consumer -> search(parent, deep, false, consumer);
  }

  /**
   * The classes that implement the interface or extend a class that does; with deep, also the classes below them.
   */
  public static @NotNull Query<JSClass> searchInterfaceImplementations(@NotNull JSClass parent, boolean deep) {
    return consumer -> search(parent, deep, true, consumer);
  }

  private static boolean search(@NotNull JSClass parent, boolean deep, boolean implementations,
                                @NotNull Processor<? super JSClass> consumer) {
    // Each class is reported at most once even when reached through several paths, and cycles end.
    Set<JSClass> visited = new HashSet<>();
    Deque<JSClass> queue = new ArrayDeque<>();
    queue.add(parent);
    boolean first = true;
    while (!queue.isEmpty()) {
      JSClass current = queue.poll();
      // The implements index is consulted only for the starting class and for interfaces reached
      // later. Other classes in the queue are searched by extends only.
      boolean byImplements = implementations && (first || current.isInterface());
      for (JSClass candidate : directInheritors(current, byImplements)) {
        if (!visited.add(candidate)) continue;
        if (!consumer.process(candidate)) return false;
        // Interfaces that extend the target are always followed, even without deep, because
        // classes implementing them also implement the target.
        if (deep || implementations && candidate.isInterface()) queue.add(candidate);
      }
      first = false;
    }
    return true;
  }

  private static @NotNull Set<JSClass> directInheritors(@NotNull JSClass parent, boolean byImplements) {
    Set<JSClass> result = new HashSet<>();
    String name = parent.getName();
    // A class without a name has no index key, so it has no inheritors.
    if (name == null) return result;
    collect(parent, name, JSIndexKeys.JS_SUPER_CLASS_INDEX_KEY, false, result);
    if (byImplements) collect(parent, name, JSIndexKeys.JS_IMPLEMENTED_INTERFACES_INDEX_KEY, true, result);
    return result;
  }

  private static void collect(@NotNull JSClass parent, @NotNull String name, @NotNull StubIndexKey<String, JSClass> key,
                              boolean implemented, @NotNull Set<JSClass> result) {
    // The index is keyed by simple name and can return unrelated classes with that name. A
    // candidate is kept only if one of its resolved supers is equivalent to the parent.
    StubIndexSupport.getInstance().processElements(key, name, parent.getProject(), JSResolveUtil.getResolveScope(parent), JSClass.class,
                                                   candidate -> {
      for (JSClass superClass : implemented ? candidate.getImplementedInterfaces() : candidate.getSuperClasses()) {
        if (superClass.isEquivalentTo(parent)) {
          result.add(candidate);
          break;
        }
      }
      // Returning true keeps the index walk going over every candidate.
      return true;
    });
  }
}
