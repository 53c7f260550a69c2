/*
 * Declares one entry of a reference list. An entry exposes its expression, its optional reference
 * text and its type arguments in three forms: the argument list node, the declarations and the
 * types. It also exposes the classes the entry names, either alone or paired with a type
 * substitutor.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSReferenceListMember extends JSElement {
  /**
   * Shared zero-length array that callers can return in place of allocating a new empty array.
   */
  JSReferenceListMember[] EMPTY_ARRAY = new JSReferenceListMember[0];

  @NotNull JSExpression getExpression();

  @Nullable String getReferenceText();

  @Nullable TypeScriptTypeArgumentList getTypeArgumentList();

  JSTypeDeclaration @NotNull [] getTypeArguments();

  @NotNull List<JSType> getTypeArgumentsAsTypes();

  @NotNull Collection<JSElementWithSubstitutor<JSClass>> getClassesWithSubstitutors();

  @NotNull Collection<JSClass> getClasses();
}
