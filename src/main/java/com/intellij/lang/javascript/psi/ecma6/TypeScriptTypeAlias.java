/*
 * Type alias statement with a qualified name, type parameters and attributes, giving its
 * right-hand side both as a nullable type node and as a nullable parsed JSType.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeAlias extends JSQualifiedNamedElement, TypeScriptTypeParameterListOwner, JSAttributeListOwner, JSStatement {
  @Nullable TypeScriptType getTypeDeclaration();

  @Nullable JSType getParsedTypeDeclaration();
}
