/*
 * Computes the type of a conditional type from its child type nodes. accept sends JS visitors to
 * their shared type visit and any other visitor to the generic element visit. calculateType
 * collects up to four child types in source order, fills any gaps with any, and hands all four to
 * the composite type factory.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * `Checked extends Test ? True : False`.
 */
public class TypeScriptConditionalTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptConditionalType>> implements TypeScriptConditionalType {
  public TypeScriptConditionalTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    // The slots hold the checked, test, true and false types in source order; children that are
    // not TypeScriptType, such as the `extends` keyword, `?` and `:`, are skipped, and the loop
    // stops after four.
    JSType[] parts = new JSType[4];
    int i = 0;
    for (PsiElement child = getFirstChild(); child != null && i < 4; child = child.getNextSibling()) {
      if (child instanceof TypeScriptType type) parts[i++] = type.calculateType();
    }
    // Incomplete code such as `A extends B ?` yields only two types; the last two slots then
    // become any, so the factory always receives four non-null types.
    for (int j = 0; j < 4; j++) {
      if (parts[j] == null) parts[j] = JSAnyType.get(source);
    }
    return JSCompositeTypeFactory.createConditionalType(source, parts[0], parts[1], parts[2], parts[3]);
  }
}
