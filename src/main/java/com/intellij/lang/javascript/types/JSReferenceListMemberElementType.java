/*
 * Element type named EXTENDS_LIST_MEMBER whose construct wraps each node it is given in a new
 * JSReferenceListMemberImpl; final, so the name and mapping are fixed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSReferenceListMemberImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReferenceListMemberElementType extends JSElementType<JSReferenceListMember> {
  public JSReferenceListMemberElementType() {
    super("EXTENDS_LIST_MEMBER");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // Always returns a new object, so the Nullable result is never null here.
    return new JSReferenceListMemberImpl(node);
  }
}
