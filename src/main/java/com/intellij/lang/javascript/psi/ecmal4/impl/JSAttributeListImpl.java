/*
 * Answers access and modifier questions for a declaration by scanning the direct child tokens of
 * its attribute list, and collects the list's decorator children. getAccessType first asks
 * getExplicitAccessType, then falls back on a default chosen by dialect.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The modifiers and decorators before a declaration: `export`, `static`, `private`, `@dec`, ...
 */
public class JSAttributeListImpl extends JSStubElementImpl<JSAttributeListStub> implements JSAttributeList {
  public JSAttributeListImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The written access, else public, or in ActionScript internal to the package.
   */
  @Override
  public @NotNull AccessType getAccessType() {
    // A written access keyword, if any, decides the answer before the dialect is checked.
    AccessType explicit = getExplicitAccessType();
    if (explicit != null) return explicit;
    // With no access keyword, ActionScript code gets PACKAGE_LOCAL and any other dialect gets
    // PUBLIC; for example, a bare `function f()` inside an ActionScript class is package-local.
    return DialectDetector.isActionScript(this) ? AccessType.PACKAGE_LOCAL : AccessType.PUBLIC;
  }

  @Override
  public @Nullable AccessType getExplicitAccessType() {
    // The first access token in child order wins, so a list holding both `public` and `private`
    // reads as PUBLIC; a private identifier token counts as PRIVATE too. Null means no access
    // token was written.
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      IElementType type = node.getElementType();
      if (type == JSTokenTypes.PUBLIC_KEYWORD) return AccessType.PUBLIC;
      if (type == JSTokenTypes.PRIVATE_KEYWORD || type == JSTokenTypes.PRIVATE_IDENTIFIER) return AccessType.PRIVATE;
      if (type == JSTokenTypes.PROTECTED_KEYWORD) return AccessType.PROTECTED;
      if (type == JSTokenTypes.INTERNAL_KEYWORD) return AccessType.PACKAGE_LOCAL;
    }
    return null;
  }

  @Override
  public boolean hasModifier(@NotNull ModifierType modifier) {
    // This switch expression has no default, so it must name every ModifierType; a new constant
    // will not compile until it is mapped to its keyword token here.
    IElementType keyword = switch (modifier) {
      case STATIC -> JSTokenTypes.STATIC_KEYWORD;
      case ABSTRACT -> JSTokenTypes.ABSTRACT_KEYWORD;
      case CONST -> JSTokenTypes.CONST_KEYWORD;
      case DYNAMIC -> JSTokenTypes.DYNAMIC_KEYWORD;
      case EXPORT -> JSTokenTypes.EXPORT_KEYWORD;
    };
    // The modifier is present when its keyword token appears anywhere among the direct children,
    // in any position.
    return getNode().findChildByType(keyword) != null;
  }

  @Override
  public ES6Decorator @NotNull [] getDecorators() {
    List<ES6Decorator> decorators = new ArrayList<>();
    // Only direct children are examined, in source order; the result is an empty array, not null,
    // when there are no decorators.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6Decorator decorator) decorators.add(decorator);
    }
    return decorators.toArray(ES6Decorator.EMPTY_ARRAY);
  }
}
