/*
 * Generic stub for TypeScript literal types, keeping their inner text, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptLiteralTypeStub<T extends TypeScriptLiteralType> extends JSStubElement<T> {
  @Nullable String getInnerText();
}
