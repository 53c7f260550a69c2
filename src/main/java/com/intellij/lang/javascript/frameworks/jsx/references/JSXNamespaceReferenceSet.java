/*
 * Builds the segment references for the name text of a JSX literal. Each segment is a
 * JSXNamespaceReference whose range starts at the given offset and covers the segment text, so b
 * at offset 5 spans 5 to 6.
 */
package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.impl.JSReferenceSetElement;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public final class JSXNamespaceReferenceSet extends JSReferenceSet {
  public JSXNamespaceReferenceSet(@NotNull JSXXmlLiteralExpressionImpl element, String text, int startOffset) {
    super(element, text, startOffset, true);
  }

  @Override
  protected JSReferenceSetElement createTextReference(String text, final int startOffset) {
    return new JSXNamespaceReference(this, text, new TextRange(startOffset, startOffset + text.length()));
  }
}
