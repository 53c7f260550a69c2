/*
 * Stub of a reference list member, keeping the referenced text, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;

import org.jetbrains.annotations.Nullable;

public interface JSReferenceListMemberStub extends JSStubElement<JSReferenceListMember> {
  @Nullable String getReferenceText();
}
