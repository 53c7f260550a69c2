/*
 * XML text node inside script XML literals; its only change from the base text node is reporting
 * the dialect computed by DialectDetector as its language.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.impl.source.xml.XmlTextImpl;

import org.jetbrains.annotations.NotNull;

public final class JSXmlTextImpl extends XmlTextImpl implements JSElement {

  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

}
