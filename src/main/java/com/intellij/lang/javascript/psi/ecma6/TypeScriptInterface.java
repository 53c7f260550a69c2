/*
 * An interface whose body is an object type that may be null, with a check for call signatures.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptInterface extends TypeScriptClass {
  @Nullable TypeScriptObjectType getBody();

  boolean hasCallSignature();
}
