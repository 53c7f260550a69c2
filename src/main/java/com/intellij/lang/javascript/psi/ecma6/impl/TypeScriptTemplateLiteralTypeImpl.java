/*
 * Computes a template literal type by splitting its children into literal text chunks and embedded
 * types, which a factory then combines. The accept method routes JS visitors to the type callback.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTemplateLiteralJSTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The template literal type `` `prefix${Type}suffix` ``.
 */
public class TypeScriptTemplateLiteralTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptTemplateLiteralType>> implements TypeScriptTemplateLiteralType {
  public TypeScriptTemplateLiteralTypeImpl(@NotNull ASTNode node) {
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
    List<String> texts = new ArrayList<>();
    List<JSType> types = new ArrayList<>();
    StringBuilder text = new StringBuilder();
    // Children are walked in source order; any child that is neither a template part token nor a
    // type is skipped.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Adjacent template parts are appended into one chunk until the next embedded type closes
      // it.
      if (child.getNode().getElementType() == JSTokenTypes.STRING_TEMPLATE_PART) {
        text.append(child.getText());
      }
      else if (child instanceof TypeScriptType type) {
        // Each embedded type closes the text gathered so far, so texts always ends one entry
        // longer than types. For example, part P1, type T1, part P2, type T2 give texts [P1, P2,
        // ""] after the final add, and types [T1, T2].
        texts.add(text.toString());
        text.setLength(0);
        types.add(type.calculateType());
      }
    }
    // The trailing chunk is added even when empty, keeping the one-longer shape the factory
    // receives.
    texts.add(text.toString());
    return TypeScriptTemplateLiteralJSTypeImpl.createType(texts, types, false, source);
  }
}
