/*
 * Base for element types of TypeScript type members that decides whether a member goes into the
 * symbol index. Members are indexed unless they end up inside a parameter that is not a field
 * parameter.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class TypeScriptTypeMemberElementType<PsiT extends TypeScriptTypeMember> extends JSElementType<PsiT> {
  public TypeScriptTypeMemberElementType(String debugName) {
    super(debugName);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull PsiT psi) {
    // climb out of nested type members and type declarations
    PsiElement root = psi;
    // getContext is followed rather than getParent. The walk stops at the first ancestor that is
    // neither a type member nor a type declaration, or at null when the context runs out.
    while (root instanceof TypeScriptTypeMember || root instanceof JSTypeDeclaration) {
      root = root.getContext();
    }
    // A null or non-parameter root is indexed. For a member of an object type written as a
    // parameter's type, root is that JSParameter, and the result depends on
    // TypeScriptPsiUtil.isFieldParameter.
    return !(root instanceof JSParameter) || TypeScriptPsiUtil.isFieldParameter((JSParameter)root);
  }
}
