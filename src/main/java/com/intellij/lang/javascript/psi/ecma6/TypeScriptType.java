package com.intellij.lang.javascript.psi.ecma6;

/**
 * A TypeScript type node.
 */
public interface TypeScriptType extends JSTypeDeclaration {
  /**
   * A shared zero-length array, so empty results need no allocation of their own.
   */
  TypeScriptType[] EMPTY_ARRAY = new TypeScriptType[0];
}
