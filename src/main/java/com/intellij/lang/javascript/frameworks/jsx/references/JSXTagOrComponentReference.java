package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.psi.PsiPolyVariantReference;

/**
 * A reference in the name of a JSX tag, to a component or to the namespace of one.
 */
public interface JSXTagOrComponentReference extends PsiPolyVariantReference {
  /**
   * Whether the reference is the {@code this} that starts a tag name such as {@code <this.Item>}.
   */
  boolean isThisQualifier();
}
