/*
 * PSI node for a file-level implicit module, which dispatches visitors and exposes the attribute
 * list via JSUtils. It keeps no state of its own; everything is read from the node on each call.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external module that a file with imports or exports and no module declaration is.
 */
public class TypeScriptImplicitModuleImpl extends JSStubElementImpl<JSStubElement<TypeScriptImplicitModule>> implements TypeScriptImplicitModule {
  public TypeScriptImplicitModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get visitTypeScriptImplicitModule; others see only the generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptImplicitModule(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * Looked up through JSUtils on each call, so the result follows edits to the tree; null when no
   * list is found.
   */
  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }
}
