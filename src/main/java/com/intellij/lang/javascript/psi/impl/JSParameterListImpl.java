/*
 * Models a parameter list. Its parameters are the direct children that are parameter-list
 * elements, collected afresh in source order on each call. Visitors that know JavaScript get their
 * own callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSParameterListImpl extends JSStubElementImpl<JSStubElement<JSParameterList>> implements JSParameterList {
  public JSParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSParameterList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSParameterListElement @NotNull [] getParameters() {
    List<JSParameterListElement> parameters = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Parentheses, commas and whitespace fail the type check and are skipped. An empty list
      // returns the shared empty array passed to toArray.
      if (child instanceof JSParameterListElement parameter) parameters.add(parameter);
    }
    return parameters.toArray(JSParameterListElement.EMPTY_ARRAY);
  }
}
