/*
 * Holds a dotted name as a chain of nodes, each holding one component and a link to the node for
 * the components before it; the root has no parent. Every factory ends in fromComponents, which
 * links the components left to right. Text and component lists are rebuilt by walking the parents,
 * and equality compares whole chains.
 */
package com.intellij.lang.javascript.psi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable qualified name kept as a chain of components, each pointing to its parent.
 */
public final class JSQualifiedNameImpl implements JSQualifiedName {
  /**
   * A namepath that starts with this prefix keeps its module path as one component.
   */
  private static final String MODULE_PREFIX = "module:";

  private final @NotNull String myName;
  private final @Nullable JSQualifiedName myParent;

  private JSQualifiedNameImpl(@NotNull String name, @Nullable JSQualifiedName parent) {
    myName = name;
    myParent = parent;
  }

  public static @NotNull JSQualifiedNameImpl create(@NotNull String name, @Nullable JSQualifiedName parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  @Contract("null -> null")
  public static @Nullable JSQualifiedNameImpl fromQualifiedName(@Nullable String qName) {
    if (qName == null || qName.isEmpty()) return null;
    return fromComponents(Arrays.asList(qName.split("\\.")));
  }

  /**
   * Splits a JSDoc namepath at '.', '#' and '~'; a leading {@code module:path} stays one component.
   */
  @Contract("null -> null")
  public static @Nullable JSQualifiedNameImpl fromNamepath(@Nullable String namepath) {
    if (namepath == null || namepath.isEmpty()) return null;
    List<String> components = new ArrayList<>();
    int start = 0;
    // E.g. for module:foo/bar~baz the search from after the prefix stops at '~', giving
    // module:foo/bar and then baz.
    if (namepath.startsWith(MODULE_PREFIX)) {
      int end = findNamepathSeparator(namepath, MODULE_PREFIX.length());
      components.add(namepath.substring(0, end));
      // If the module part runs to the end, start passes the length and the loop below is skipped.
      start = end + 1;
    }
    while (start < namepath.length()) {
      int end = findNamepathSeparator(namepath, start);
      // Empty spans between separators are dropped; e.g. a#.b yields a and b.
      if (end > start) components.add(namepath.substring(start, end));
      start = end + 1;
    }
    return fromComponents(components);
  }

  /**
   * Returns the length when no '.', '#' or '~' lies at or after from.
   */
  private static int findNamepathSeparator(@NotNull String namepath, int from) {
    for (int i = from; i < namepath.length(); i++) {
      char c = namepath.charAt(i);
      if (c == '.' || c == '#' || c == '~') return i;
    }
    return namepath.length();
  }

  public static @Nullable JSQualifiedNameImpl fromComponents(@NotNull String @NotNull ... components) {
    return fromComponents(List.of(components));
  }

  /**
   * An empty list gives null; the last component becomes the returned leaf and the first becomes
   * the root.
   */
  public static @Nullable JSQualifiedNameImpl fromComponents(@NotNull List<String> components) {
    JSQualifiedNameImpl result = null;
    for (String component : components) {
      result = new JSQualifiedNameImpl(component, result);
    }
    return result;
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String toString(@Nullable JSQualifiedName name) {
    return name != null ? name.getQualifiedName() : null;
  }

  /**
   * The first component of the name, e.g. {@code a} for {@code a.b.c}.
   */
  public static @Nullable String getTopmostParent(@Nullable JSQualifiedName name) {
    // Walks the parents up to the root; null input gives null.
    if (name == null) return null;
    JSQualifiedName current = name;
    while (current.getParent() != null) {
      current = current.getParent();
    }
    return current.getName();
  }

  /**
   * The key under which the members of the namespace are indexed, or null when it has no name.
   */
  public static @Nullable String getNamespaceForIndexing(@NotNull JSNamespace namespace, boolean allowResolve) {
    return toString(namespace.getQualifiedName());
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable JSQualifiedName getParent() {
    return myParent;
  }

  @Override
  public @NotNull String getQualifiedName() {
    // Recurses up to the root; e.g. parent a.b and name c give a.b.c.
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public @NotNull List<String> toComponents() {
    // Collected leaf first, then reversed, so a.b.c gives [a, b, c].
    List<String> result = new ArrayList<>();
    for (JSQualifiedName current = this; current != null; current = current.getParent()) {
      result.add(current.getName());
    }
    Collections.reverse(result);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Parents are compared with equals recursively, so the whole chains must match.
    if (!(o instanceof JSQualifiedNameImpl other)) return false;
    return myName.equals(other.myName) && Objects.equals(myParent, other.myParent);
  }

  @Override
  public int hashCode() {
    // A null parent adds 0, so equal chains get equal hashes.
    return 31 * Objects.hashCode(myParent) + myName.hashCode();
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
