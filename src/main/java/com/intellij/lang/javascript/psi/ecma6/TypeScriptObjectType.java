/*
 * Object type node exposing its type members and index signatures as arrays that are never null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptObjectType extends TypeScriptType {
  TypeScriptTypeMember @NotNull [] getTypeMembers();

  TypeScriptIndexSignature @NotNull [] getIndexSignatures();
}
