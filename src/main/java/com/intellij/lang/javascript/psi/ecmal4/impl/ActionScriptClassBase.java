package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.tree.IElementType;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base of ActionScript classes, which are also scopes of their own for the use of their members.
 */
public abstract class ActionScriptClassBase<T extends JSQualifiedStub<?>> extends JSClassBase<T> {
  public ActionScriptClassBase(@NotNull ASTNode node) {
    super(node);
  }

  public ActionScriptClassBase(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  /**
   * The interfaces the class gets from its superclasses without naming them itself.
   */
  public @NotNull Collection<JSClass> getImplicitlyDeclaredInterfaces() {
    // Only interfaces named in an implements list of some superclass, in depth-first order without
    // duplicates; the class's own implements list is not included.
    Set<JSClass> result = new LinkedHashSet<>();
    // Keeps each class walked once, so a cycle in the extends lists cannot recurse forever.
    Set<JSClass> visited = new LinkedHashSet<>();
    for (JSClass superClass : getSuperClasses()) {
      collectInterfaces(superClass, result, visited);
    }
    return result;
  }

  private static void collectInterfaces(@NotNull JSClass aClass, @NotNull Set<JSClass> result, @NotNull Set<JSClass> visited) {
    // Also skips a superclass reached a second time through another path.
    if (!visited.add(aClass)) return;
    result.addAll(List.of(aClass.getImplementedInterfaces()));
    for (JSClass superClass : aClass.getSuperClasses()) {
      collectInterfaces(superClass, result, visited);
    }
  }
}
