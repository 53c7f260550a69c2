/*
 * Keeps one file element type per JavaScript language, stored as user data on the Language object
 * under the TYPE key. create registers a type for a language and getByLanguage reads it back; both
 * lock on the class. When parsing, the dialect is chosen from the element being parsed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class JSFileElementType extends IFileElementType {
  private static final Key<JSFileElementType> TYPE = Key.create("js.file.element.type");

  protected JSFileElementType(Language language) {
    super(language);
  }

  public static synchronized JSFileElementType create(Language language) {
    JSFileElementType res = new JSFileElementType(language);
    // The new instance is stored only when nothing is yet under TYPE, so a second call for the
    // same language keeps the first registered type.
    JSFileElementType old = language.putUserDataIfAbsent(TYPE, res);
    return old;
  }

  @Override
  @NotNull
  protected Language getLanguageForParser(@NotNull PsiElement psiElement) {
    // The dialect comes from JSLanguageUtil for this element, not from the language given to the
    // constructor.
    JSLanguageDialect lang = JSLanguageUtil.getLanguageForParser(psiElement);
    return lang;
  }

  public static synchronized JSFileElementType getByLanguage(final Language language) {
    return language.getUserData(TYPE);
  }
}
