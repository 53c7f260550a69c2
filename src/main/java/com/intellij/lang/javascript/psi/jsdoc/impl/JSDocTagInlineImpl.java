/*
 * Represents one JSDoc inline tag in the PSI tree. Its definition comes from JSDocInlineTags by
 * name, with no config remapping. The content is split into JSDocTagPart children: the last part
 * is the value, and the first part counts as a parameter only when at least two parts exist.
 * Deletion strips the whitespace and asterisks before the tag, and it drops the whole comment when
 * nothing else is in it.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescription;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagPart;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocTagInlineImpl extends JSElementImpl implements JSDocInlineTag, PsiExternalReferenceHost {
  public JSDocTagInlineImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull JSDocTagDefinition getTagDefinition() {
    // A missing name token resolves the placeholder "<null>" through the inline-tag table.
    return JSDocInlineTags.definitionFor(getName());
  }

  @Override
  public @NotNull String getName() {
    ASTNode child = findChildByType(JSDocTokenTypes.DOC_TAG_NAME);
    // The first character of the name token is dropped, and "<null>" stands in for a missing name.
    return child != null ? child.getText().substring(1) : "<null>";
  }

  @Override
  public boolean is(@NotNull String name) {
    // Comparison is by resolved inline-tag definition, not by raw string.
    return getTagDefinition().equals(JSDocInlineTags.definitionFor(name));
  }

  @Override
  public boolean is(@NotNull JSDocTagDefinition tag) {
    return getTagDefinition().equals(tag);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get visitJSDocInlineTag, and other visitors get the generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDocInlineTag(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSDocDescription getParameter() {
    var parts = PsiTreeUtil.getChildrenOfType(this, JSDocTagPart.class);
    // With parts [A, B] the parameter is A. With a single part [A] there is no parameter, because
    // that part is taken as the value. A first part that is not a JSDocDescription also gives
    // null.
    return parts != null && parts.length > 1 ? ObjectUtils.tryCast(parts[0], JSDocDescription.class) : null;
  }

  @Override
  public @Nullable JSDocDescription getValue() {
    var parts = PsiTreeUtil.getChildrenOfType(this, JSDocTagPart.class);

    // The last part is the value, so for [A, B] it is B and for [A] it is A. The result is null
    // when there are no parts or the last part is not a description.
    return parts == null || parts.length == 0 ? null : ObjectUtils.tryCast(parts[parts.length-1], JSDocDescription.class);
  }

  @Override
  public @Nullable JSDocTagNamepath getNamepath() {
    return PsiTreeUtil.getChildOfType(this, JSDocTagNamepath.class);
  }

  @Override
  public @Nullable String getValueText() {
    var description = getValue();
    // Text is produced with the default description processor, and it is null when there is no
    // value part.
    return description != null ? description.getDescriptionText(JSDocumentationUtils.DEFAULT_DESCRIPTION_PROCESSOR) : null;
  }

  @Override
  public @Nullable String getParameterText() {
    var description = getParameter();
    // This returns null whenever getParameter does, including when the tag has a single part.
    return description != null ? description.getDescriptionText(JSDocumentationUtils.DEFAULT_DESCRIPTION_PROCESSOR) : null;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // Delete leading asterisks and whitespace
    ASTNode childNode = getNode();
    ASTNode prev = childNode.getTreePrev();
    final ASTNode parent = childNode.getTreeParent();
    // This walks backwards removing whitespace and leading-asterisk siblings, advancing prev
    // before each removal.
    while (prev != null && (prev.getElementType() == TokenType.WHITE_SPACE || prev.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)) {
      childNode = prev;
      prev = prev.getTreePrev();
      parent.removeChild(childNode);
    }

    // If the tag is the only one in a multiline comment, then delete the comment entirely
    if (prev != null && prev.getElementType() == JSDocTokenTypes.DOC_COMMENT_START) {
      // This skips whitespace and asterisks after the tag to find the next meaningful sibling.
      ASTNode next = getNode().getTreeNext();
      while (next != null && (next.getElementType() == TokenType.WHITE_SPACE || next.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)) {
        next = next.getTreeNext();
      }

      if (next != null && next.getElementType() == JSDocTokenTypes.DOC_COMMENT_END) {
        // Only the comment start, the tag and the comment end remain, so the whole comment node is
        // removed from its parent.
        parent.getTreeParent().removeChild(parent);
        return;
      }
    }

    // When other content shares the comment, only this tag is removed.
    super.delete();
  }
}
