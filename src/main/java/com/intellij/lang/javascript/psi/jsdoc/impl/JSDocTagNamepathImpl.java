/*
 * Holds the namepath part of a block or inline tag. The text may be wrapped in brackets, a leading
 * parenthesis, backticks or braces, and it may carry a default after '='. createRefs strips that
 * wrapping and passes the bare name, with its offset, to the inherited createReferencesFromText.
 * getNamepathText, isOptional and getDefaultValue parse the text without leading asterisks, using
 * the shared helpers indexOfOptionalDelimiter and isWithinBackticksOrBraces. For a config tag, the
 * name is prefixed with the namepath of the preceding param tag.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocTagNamepathImpl extends JSDocTagReferencesHolderImpl implements JSDocTagNamepath {
  public JSDocTagNamepathImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  protected PsiReference @NotNull [] createRefs() {
    // References are built only when the parent is a block or inline tag, because the tag
    // definition steers how they resolve. Otherwise the result is an empty array.
    PsiElement parent = getParent();
    JSDocTagDefinition tagDefinition = null;
    if (parent instanceof JSDocTag jsDocTag) {
      tagDefinition = jsDocTag.getTagDefinition();
    } else if (parent instanceof JSDocInlineTag jsDocInlineTag) {
      tagDefinition = jsDocInlineTag.getTagDefinition();
    }
    if (tagDefinition != null) {
      String text = getText();
      // A wrapped name counts as enclosed only when its optional delimiter sits at index 0, or
      // when it is wrapped in backticks or braces.
      final boolean isEnclosed = indexOfOptionalDelimiter(text) == 0 || isWithinBackticksOrBraces(text);
      int index = text.indexOf('=');
      if (index < 0) index = text.length();
      // For "[opts=1]" the '=' is at index 5, so this gives substring(1, 5) = "opts". For "a.b"
      // there is no '=', so the whole text is kept.
      text = isEnclosed ? text.substring(1, Math.min(index, text.length() - 1)) : text.substring(0, index);

      // Trailing dots are trimmed. The offset of 1 accounts for the skipped opening character, so
      // reference ranges line up with the element text.
      return createReferencesFromText(StringUtil.trimTrailing(text, '.'), isEnclosed ? 1 : 0, tagDefinition, true,
                                      isSeeTagWithHardNamepathReference(text, tagDefinition));
    }
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDocTagNamepath(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull String getNamepathText() {
    // This is either "" or the previous param tag's namepath followed by a dot.
    String prefix = getNamepathPrefixForConfigTag();
    String text = getTextWithoutLeadingAsterisks();
    final int squareBracketIndex = indexOfOptionalDelimiter(text);
    final boolean isEnclosed = isWithinBackticksOrBraces(text);
    int index = text.indexOf('=');
    String result;
    // An '=' at index 0 does not count as a default separator and falls through to the else
    // branch.
    if (index > 0) {
      if ((!isEnclosed && squareBracketIndex < 0)) {
        index = 0;
      }
      else {
        index = 1;
      }
      // For "[opts=1]" the start becomes 1 and the result is "opts". For "x=5" the start is 0 and
      // the result is "x".
      result = prefix + text.substring(index, text.indexOf('=')).trim();
    }
    else {
      if (squareBracketIndex >= 0) {
        // This keeps the text before the delimiter and drops the delimiter and the last character.
        // "[opts]" gives "opts", and "a[b]" gives "ab".
        result = prefix + text.substring(0, squareBracketIndex) + text.substring(squareBracketIndex + 1, text.length() - 1).trim();
      }
      else {
        result = isEnclosed
                 ? prefix + text.substring(1, text.length() - 1).trim()
                 : prefix + text;
      }
    }

    // Trailing dots are removed, so a rest name such as "args..." comes out as "args".
    return StringUtil.trimTrailing(result, '.');
  }

  @Override
  public boolean isOptional() {
    // A following @optional tag makes the name optional regardless of its own text.
    JSDocTag nextJSDoc = JSDocumentationUtils.getNextJSDocTag(this);
    if (nextJSDoc != null && nextJSDoc.is(JSDocBlockTags.OPTIONAL)) {
      return true;
    }
    String text = getTextWithoutLeadingAsterisks();
    // Otherwise the name is optional when it has a recognised delimiter pair or an '=' anywhere.
    return indexOfOptionalDelimiter(text) >= 0 || text.contains("=");
  }

  @Override
  public boolean isRest() {
    // This checks the raw element text, not the text with leading asterisks removed.
    return getText().endsWith("...");
  }

  @Override
  public @Nullable String getDefaultValue() {
    String text = getTextWithoutLeadingAsterisks();
    int index = text.indexOf('=');
    if (index > 0) {
      // An unwrapped "x=5" gives "5". A wrapped "[opts=1]" also drops the closing character and
      // gives "1".
      if (indexOfOptionalDelimiter(text) < 0 && !isWithinBackticksOrBraces(text)) {
        return text.substring(index + 1).trim();
      }
      else {
        return text.substring(index + 1, text.length() - 1).trim();
      }
    }
    // The result is null when there is no '=' or when it is the first character.
    return null;
  }

  private @NotNull String getNamepathPrefixForConfigTag() {
    // A parent that is not a block tag is passed on as null.
    JSDocTag paramTag = JSDocumentationUtils.getPreviousParamTagForConfigTag(ObjectUtils.tryCast(getParent(), JSDocTag.class));
    if (paramTag != null) {
      String namepathText = paramTag.getNamepathText();
      return namepathText != null ? namepathText + "." : "";
    }
    return "";
  }

  private static boolean isSeeTagWithHardNamepathReference(String text, JSDocTagDefinition tagDefinition) {
    if (tagDefinition != JSDocBlockTags.SEE) {
      return false;
    }
    if (text.indexOf('#') != -1) {
      return true;
    }
    int lastDotPos = text.lastIndexOf('.');
    // The result is true when the text contains '#' or the character after the last dot is
    // uppercase. "Foo.Bar" is true, while "foo.bar" and "foo." are false.
    return lastDotPos != -1 && lastDotPos + 1 < text.length() && Character.isUpperCase(text.charAt(lastDotPos + 1));
  }

  private static boolean isWithinBackticksOrBraces(@NotNull String text) {
    return (text.startsWith("`") && text.endsWith("`")) || (text.startsWith("{") && text.endsWith("}"));
  }

  private static int indexOfOptionalDelimiter(@NotNull String text) {
    // A '[' anywhere counts only when the text ends with ']'. When a '[' is present without that
    // ending, the result is -1 and '(' is not checked.
    int value = text.indexOf('[');
    if (value >= 0)
      return text.endsWith("]")  ? value : -1;

    // A '(' counts only at position 0 with a closing ')', so "(a)" gives 0 and "x(a)" gives -1.
    value = text.indexOf('(');
    if (value == 0)
      return text.endsWith(")")  ? value : -1;

    return -1;
  }

}
