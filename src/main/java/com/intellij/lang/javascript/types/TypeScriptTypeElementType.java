/*
 * Abstract base for element types whose PSI is a JSTypeDeclaration; it only forwards the debug
 * name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;

public abstract class TypeScriptTypeElementType<PsiT extends JSTypeDeclaration> extends JSElementType<PsiT> {
  public TypeScriptTypeElementType(String debugName) {
    super(debugName);
  }
}
