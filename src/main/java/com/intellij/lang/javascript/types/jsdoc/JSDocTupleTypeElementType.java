/*
 * Element type for JSDoc tuple types. Its construct reuses TypeScriptTupleTypeImpl rather than a
 * JSDoc-specific class, so JSDoc tuples share the TypeScript tuple PSI.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.lang.javascript.types.TypeScriptTypeElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSDocTupleTypeElementType extends TypeScriptTypeElementType<TypeScriptTupleType> {
  public JSDocTupleTypeElementType() {
    super("JSDOC_TUPLE_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new object is made on each call, over the given node.
    return new TypeScriptTupleTypeImpl(node);
  }
}
