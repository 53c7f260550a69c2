/*
 * Attribute-value node inside script XML literals that reports the JS dialect as its language.
 * Values whose first child is embedded script content get no references. Other values compute
 * references through the inherited lookup, wrapped in a call that may force the built-in type
 * engine for the hint's target. Validation is skipped when the base class skips it or when the
 * advanced JSX annotator setting is off.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.javascript.JSBuiltInTypeEngineEvaluation;
import com.intellij.javascript.advancedSettings.JSAdvancedSettingsKt;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;

import org.jetbrains.annotations.NotNull;

public final class JSXmlAttributeValueImpl extends XmlAttributeValueImpl implements JSElement {
  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public PsiReference @NotNull [] getReferences(PsiReferenceService.@NotNull Hints hints) {
    if (getFirstChild() instanceof JSEmbeddedContent) return PsiReference.EMPTY_ARRAY;
    return JSBuiltInTypeEngineEvaluation.forceBuiltInTypeEngineIfNeeded(this, hints.target, () -> super.getReferences(hints));
  }

  @Override
  public boolean skipValidation() {
    return super.skipValidation() || !JSAdvancedSettingsKt.isJsxAdvancedAnnotatorEnabled();
  }
}
