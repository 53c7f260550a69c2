package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type an XML or HTML tag stands for in script: the DOM interface of the tag ({@code HTMLDivElement} for
 * {@code div}) when it is declared, else the given default type.
 */
public final class JSTagContextBuilder {
  public final @Nullable String typeName;
  public final @Nullable PsiElement element;

  public JSTagContextBuilder(@NotNull PsiElement context, @Nullable String defaultTypeName) {
    // Passing false lets the context itself be the tag, not only an ancestor of it.
    XmlTag tag = PsiTreeUtil.getParentOfType(context, XmlTag.class, false);
    String localName = tag != null ? tag.getLocalName() : null;
    PsiElement tagClass = null;
    String tagTypeName = null;
    if (!StringUtil.isEmpty(localName)) {
      // "div" gives "HTMLDivElement". Only the first letter is raised, so "my-tag" gives
      // "HTMLMy-tagElement".
      tagTypeName = "HTML" + StringUtil.capitalize(localName) + "Element";
      tagClass = JSClassResolver.getInstance().findClassByQName(tagTypeName, context);
    }
    // The default is used when there is no tag, its name is empty, or no class of the derived name
    // is found. element is still null when the default type is null or not found.
    if (tagClass != null) {
      typeName = tagTypeName;
      element = tagClass;
    }
    else {
      typeName = defaultTypeName;
      element = defaultTypeName != null ? JSClassResolver.getInstance().findClassByQName(defaultTypeName, context) : null;
    }
  }
}
