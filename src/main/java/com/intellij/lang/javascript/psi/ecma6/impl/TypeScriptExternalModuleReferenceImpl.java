/*
 * Handles `require("module")` inside an import-equals declaration. It finds the string literal
 * child, unquotes it into the module path, and resolves that path through the file-reference
 * helper; getReferences asks the same helper for the path's references.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `require("module")` in `import name = require("module")`.
 */
public class TypeScriptExternalModuleReferenceImpl extends JSStubElementImpl<JSStubElement<TypeScriptExternalModuleReference>>
  implements TypeScriptExternalModuleReference {
  public TypeScriptExternalModuleReferenceImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ASTNode findReferenceNode() {
    // Returns the first child whose type is in the string-literal set, or null for `require()`
    // with no argument.
    return getNode().findChildByType(JSTokenTypes.STRING_LITERALS);
  }

  @Override
  public @Nullable String getReferenceText() {
    ASTNode node = findReferenceNode();
    // The quotes are stripped, so `"./util"` gives `./util`.
    return node != null ? JSStringUtil.unquoteStringLiteralValue(node.getText()) : null;
  }

  @Override
  public @NotNull Collection<PsiElement> multiResolve() {
    String text = getReferenceText();
    // Without a literal the result is an empty immutable list rather than null.
    return text != null ? JSFileReferencesUtil.resolveModuleReference(this, text) : List.of();
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // The null second argument is passed through to the helper unchanged.
    return JSFileReferencesUtil.calcImportExportFromClauseReferences(this, null);
  }
}
