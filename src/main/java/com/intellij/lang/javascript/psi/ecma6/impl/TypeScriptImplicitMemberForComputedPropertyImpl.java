package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member looked up by a name that no property declares, standing for the string indexer of the
 * type, e.g. `obj.x` on `{ [key: string]: number }`.
 */
public class TypeScriptImplicitMemberForComputedPropertyImpl extends JSLocalImplicitElementImpl implements JSConstStatusOwner {
  /**
   * Reported through isConst, so a member that comes from a `readonly` indexer reads as const.
   */
  private final boolean myReadonly;

  public TypeScriptImplicitMemberForComputedPropertyImpl(@NotNull String name, @Nullable JSType type, @NotNull PsiElement source,
                                                         boolean isReadonly) {
    // Always created as a property, whatever the indexer's type.
    super(name, type, source, Type.Property);
    myReadonly = isReadonly;
  }

  @Override
  public boolean isConst() {
    return myReadonly;
  }
}
