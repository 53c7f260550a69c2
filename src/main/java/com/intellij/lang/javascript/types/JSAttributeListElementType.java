/*
 * Ties attribute list nodes to JSAttributeListImpl, under the ATTRIBUTE_LIST debug name by default
 * or under any name given to the second constructor.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSAttributeListElementType extends JSElementType<JSAttributeList> {
  public JSAttributeListElementType() {
    super("ATTRIBUTE_LIST");
  }

  /**
   * Any debug name passed here still builds the same JSAttributeListImpl from construct.
   */
  public JSAttributeListElementType(@NotNull String name) {
    super(name);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSAttributeListImpl(node);
  }
}
