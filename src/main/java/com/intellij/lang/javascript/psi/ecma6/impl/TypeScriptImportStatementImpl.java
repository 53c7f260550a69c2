/*
 * Models an import-equals statement. The alias name is the first identifier after `import`, and
 * the target is either an external module reference or an entity name. findReferencedElements
 * resolves whichever is present, preferring the external form, and returns the resolved PSI
 * elements.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `import name = require("module")` or `import name = a.b.c`.
 */
public class TypeScriptImportStatementImpl extends TypeScriptNamedStatementImpl<JSQualifiedStub<TypeScriptImportStatement>> implements TypeScriptImportStatement {
  public TypeScriptImportStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptImportStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Searches only after the `import` keyword, so in `import x = a.b` the name found is `x`; a
    // statement lacking the keyword yields null.
    return findIdentifierAfter(JSTokenTypes.IMPORT_KEYWORD);
  }

  @Override
  public @Nullable TypeScriptExternalModuleReference getExternalModuleReference() {
    return findChildByClass(TypeScriptExternalModuleReference.class);
  }

  @Override
  public @Nullable TypeScriptEntityName getInternalModuleReference() {
    return findChildByClass(TypeScriptEntityName.class);
  }

  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    TypeScriptExternalModuleReference external = getExternalModuleReference();
    // An external reference short-circuits: its multiResolve result is returned as is, and the
    // entity name is not consulted even if present.
    if (external != null) return external.multiResolve();
    TypeScriptEntityName internal = getInternalModuleReference();
    List<PsiElement> result = new ArrayList<>();
    if (internal != null) {
      // Resolves with incompleteCode set to false, and results without an element are dropped.
      for (ResolveResult resolveResult : internal.multiResolve(false)) {
        if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
      }
    }
    // Empty, never null, when neither reference exists or nothing resolves.
    return result;
  }
}
