/*
 * Represents one JSDoc block tag in the PSI tree. The tag's kind comes from its name token, looked
 * up in JSDocBlockTags, and a config tag is remapped to param or property depending on whether an
 * earlier param tag exists. Type, namepath, value and description are each found as the first
 * child of their PSI class, and the text accessors delegate to those children. Deleting the tag
 * also removes the whitespace and leading asterisks before it, and it removes the whole comment
 * when the tag is the comment's only content.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescription;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescriptionProcessor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocTagImpl extends JSElementImpl implements JSDocTag, PsiExternalReferenceHost {
  public JSDocTagImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull JSDocTagDefinition getTagDefinition() {
    // When there is no name token, the placeholder "<null>" is what gets looked up here.
    var tagDefinition = JSDocBlockTags.definitionFor(getName());
    // A config tag is reported as PARAM when a preceding param tag is found and as PROPERTY
    // otherwise, so this method never returns CONFIG itself.
    if (tagDefinition == JSDocBlockTags.CONFIG) {
      return JSDocumentationUtils.getPreviousParamTagForConfigTag(this) != null
             ? JSDocBlockTags.PARAM
             : JSDocBlockTags.PROPERTY;
    }
    return tagDefinition;
  }

  @Override
  public boolean isForced() {
    return findChildByType(JSDocTokenTypes.DOC_TAG_FORCED) != null;
  }

  @Override
  public @NotNull String getName() {
    ASTNode child = findChildByType(JSDocTokenTypes.DOC_TAG_NAME);
    // The first character of the name token is dropped. A missing name token yields the "<null>"
    // placeholder rather than null, which keeps the @NotNull contract.
    return child != null ? child.getText().substring(1) : "<null>";
  }

  @Override
  public boolean is(@NotNull String name) {
    // Both sides are resolved through definitionFor, so the match is by definition rather than by
    // string. The left side has already been remapped for config tags.
    return getTagDefinition().equals(JSDocBlockTags.definitionFor(name));
  }

  @Override
  public boolean is(@NotNull JSDocTagDefinition tag) {
    return getTagDefinition().equals(tag);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS-aware visitors get the tag-specific callback, and every other visitor falls back to the
    // generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDocTag(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSDocDescription getDescription() {
    // Only the first JSDocDescription child is returned, and the result is null when there is
    // none.
    return PsiTreeUtil.getChildOfType(this, JSDocDescription.class);
  }

  @Override
  public @Nullable String getTypeText() {
    // The result is null when the tag has no type child, and the same holds for the namepath
    // accessor below.
    return ObjectUtils.doIfNotNull(getType(), t -> t.getTypeText());
  }

  @Override
  public @Nullable String getNamepathText() {
    return ObjectUtils.doIfNotNull(getNamepath(), n -> n.getNamepathText());
  }

  @Override
  public @Nullable String getDescriptionText(@NotNull JSDocDescriptionProcessor processor) {
    var description = getDescription();
    return description != null ? description.getDescriptionText(processor) : null;
  }

  @Override
  public @Nullable String getDescriptionText() {
    // This is the same as the processor overload, but it uses the default description processor.
    return getDescriptionText(JSDocumentationUtils.DEFAULT_DESCRIPTION_PROCESSOR);
  }

  @Override
  public JSDocTagValue getValue() { return PsiTreeUtil.getChildOfType(this, JSDocTagValue.class); }

  @Override
  public @Nullable JSDocTagType getType() {
    return PsiTreeUtil.getChildOfType(this, JSDocTagType.class);
  }

  @Override
  public @Nullable JSDocTagNamepath getNamepath() {
    return PsiTreeUtil.getChildOfType(this, JSDocTagNamepath.class);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // Delete leading asterisks and whitespace
    ASTNode childNode = getNode();
    // This walks backwards over whitespace and asterisk siblings, removing each one. prev advances
    // before the removal, so the walk continues from a node that is still attached.
    ASTNode prev = childNode.getTreePrev();
    final ASTNode parent = childNode.getTreeParent();
    while (prev != null && (prev.getElementType() == TokenType.WHITE_SPACE || prev.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)) {
      childNode = prev;
      prev = prev.getTreePrev();
      parent.removeChild(childNode);
    }

    // If the tag is the only one in a multiline comment, then delete the comment entirely
    if (prev != null && prev.getElementType() == JSDocTokenTypes.DOC_COMMENT_START) {
      // This scans forward past whitespace and asterisks to see what follows the tag.
      ASTNode next = getNode().getTreeNext();
      while (next != null && (next.getElementType() == TokenType.WHITE_SPACE || next.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)) {
        next = next.getTreeNext();
      }

      if (next != null && next.getElementType() == JSDocTokenTypes.DOC_COMMENT_END) {
        parent.getTreeParent().removeChild(parent);
        return;
      }
    }

    // Otherwise only the tag itself is removed, after the whitespace and asterisks before it have
    // already been stripped.
    super.delete();
  }
}
