package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

import org.jetbrains.annotations.NotNull;

/**
 * A search for the members of other classes that override or implement a member.
 */
public final class JSMemberSearchParameters<T extends JSPsiElementBase> {
  private final @NotNull T myBaseMember;
  private final boolean myCheckDeepInheritance;

  /**
   * The base member is the one whose overriding or implementing members are wanted. When
   * checkDeepInheritance is false, only direct subclasses are searched.
   */
  public JSMemberSearchParameters(@NotNull T baseMember, boolean checkDeepInheritance) {
    myBaseMember = baseMember;
    myCheckDeepInheritance = checkDeepInheritance;
  }

  public @NotNull T getBaseMember() {
    return myBaseMember;
  }

  /**
   * Whether classes below the direct subclasses are searched too.
   */
  public boolean isCheckDeepInheritance() {
    return myCheckDeepInheritance;
  }
}
