/*
 * A reference list that can resolve a single member to classes paired with substitutors, and can
 * collect super constructors reached indirectly.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface ES6ReferenceList extends JSReferenceList {
  /**
   * The result is non-null, so a member that matches no class is reported as an empty collection.
   */
  @NotNull Collection<JSElementWithSubstitutor<JSClass>> resolveMemberClasses(@NotNull JSReferenceListMember member);

  @NotNull Collection<JSFunction> getIndirectSuperConstructors();
}
