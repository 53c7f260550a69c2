/*
 * Represents the type part of a JSDoc tag, usually written in braces such as "{string}".
 * getTypeText returns the type without its braces, prefixed with "..." when the parent tag's
 * namepath is a rest parameter. createRefs strips the braces from the raw text and builds hard
 * references offset by one, or leaves the references soft when there are no braces.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public final class JSDocTagTypeImpl extends JSDocTagReferencesHolderImpl implements JSDocTagValue, JSDocTagType {
  public JSDocTagTypeImpl(IElementType type) {
    super(type);
  }

  @Override
  public @NotNull String getTypeText() {
    String text = getTextWithoutLeadingAsterisks();
    if (text.startsWith("{") && text.endsWith("}")) {
      text = text.substring(1, text.length() - 1).trim();
    }
    // The cast requires the parent to be a JSDocTag; "{string}" with a rest namepath yields
    // "...string".
    JSDocTagNamepath namepath = ((JSDocTag)getParent()).getNamepath();
    if (namepath != null && namepath.isRest()) text = "..." + text;
    String s = text.trim();
    return s;
  }

  @Override
  protected PsiReference @NotNull [] createRefs() {
    // The definition is null when the parent is not a JSDocTag or the tag has no definition, and
    // then there are no references.
    JSDocTagDefinition definition = ObjectUtils.doIfCast(getParent(), JSDocTag.class, tag -> tag.getTagDefinition());
    if (definition != null) {
      String text = getText();
      boolean isEnclosed = text.startsWith("{") && text.endsWith("}");
      // Raw text keeps its asterisks so offsets match; createReferencesFromText blanks them
      // itself.
      PsiReference[] references = createReferencesFromText(isEnclosed ? text.substring(1, text.length() - 1) : text,
                                                           isEnclosed ? 1 : 0, definition, false, isEnclosed);
      return references;
    } else {
      PsiReference[] references = PsiReference.EMPTY_ARRAY;
      return references;
    }
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JSElementVisitor receives both callbacks, the value visit first and then the type visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDocTagValue(this);
      ((JSElementVisitor)visitor).visitJSDocTagType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
