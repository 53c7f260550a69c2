/*
 * Stub type for attribute lists, with no accessors beyond JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

public interface JSAttributeListStub extends JSStubElement<JSAttributeList> {
}
