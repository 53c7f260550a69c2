/*
 * Proxy implicit element for a merged type, adding whether it has a single documentation and the
 * kind of its member source.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSRecordType;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptMergedTypeImplicitElement extends TypeScriptProxyImplicitElement {
  boolean hasSingleDocumentation();

  @NotNull JSRecordType.MemberSourceKind getSourceKind();
}
