/*
 * Stub interface for a reference list that adds no members to the plain stub element.
 */
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

public interface ES6ReferenceListStub extends JSStubElement<ES6ReferenceList> {
}
