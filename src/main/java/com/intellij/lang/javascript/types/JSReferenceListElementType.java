/*
 * Element type for reference lists whose construct wraps each node in a new JSReferenceListImpl;
 * it has no default name, so every instance is created with an explicit name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class JSReferenceListElementType extends JSElementType<JSReferenceList> {
  /**
   * The caller-supplied name is the only thing that tells two instances of this class apart.
   */
  public JSReferenceListElementType(@NonNls final String name) {
    super(name);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSReferenceListImpl<>(node);
  }
}
