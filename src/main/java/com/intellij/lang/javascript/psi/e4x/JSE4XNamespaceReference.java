/*
 * An E4X element that may hold a reference expression naming a namespace; the getter can return
 * null.
 */
package com.intellij.lang.javascript.psi.e4x;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

import org.jetbrains.annotations.Nullable;

public interface JSE4XNamespaceReference extends JSElement {
  @Nullable JSReferenceExpression getNamespaceReference();
}
