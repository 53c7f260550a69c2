package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.PsiElement;

/**
 * An element whose namespace is cached with it and may be given by its JSDoc comment.
 */
public interface JSCachingNamespaceOwner extends PsiElement {
  /**
   * Whether the JSDoc comment may give the element's types and namespace.
   */
  boolean useTypesFromJSDoc();
}
