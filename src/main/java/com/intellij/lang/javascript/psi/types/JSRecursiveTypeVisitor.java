/*
 * Walks a type's children through acceptChildren, optionally remembering visited instances so that
 * a type reached twice is walked only once.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Visits a type and everything nested in it.
 */
public class JSRecursiveTypeVisitor implements JSTypeVisitor {
  public enum Checks {
    /** Each type instance is visited once, which also stops cycles. */
    ENABLED,
    DISABLED
  }

  /**
   * Identity-based, so equal but distinct instances are each visited; null when checks are
   * disabled.
   */
  private final Set<JSType> myVisited;

  public JSRecursiveTypeVisitor() {
    this(Checks.ENABLED);
  }

  public JSRecursiveTypeVisitor(boolean checkRecursion) {
    this(checkRecursion ? Checks.ENABLED : Checks.DISABLED);
  }

  public JSRecursiveTypeVisitor(@NotNull Checks checks) {
    myVisited = checks == Checks.ENABLED ? Collections.newSetFromMap(new IdentityHashMap<>()) : null;
  }

  @Override
  public void visitJSType(@NotNull JSType type) {
    // A failed add means this instance was already walked, which also ends cycles.
    if (myVisited != null && !myVisited.add(type)) return;
    type.acceptChildren(this);
  }
}
