/*
 * An element that may be named by a computed property name; the getter returns null when there is
 * none.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.Nullable;

public interface JSComputedPropertyNameOwner extends JSElement {
  @Nullable ES6ComputedName getComputedPropertyName();
}
