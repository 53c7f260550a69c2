/*
 * Defines the DOC_COMMENT node type, which both wraps its nodes in JSDocCommentImpl and, as a
 * custom-parsing type, builds its own subtree. The platform hands parse the raw comment text; a
 * PsiBuilder fed by JSDocLexer is driven by JSDocParsing, and the finished tree is returned.
 * construct then turns nodes of this type into PSI.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JSDocLexer;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.parsing.JSDocParsing;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.util.CharTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocCommentElementType extends JSElementType<JSDocComment> implements ICustomParsingType {
  public JSDocCommentElementType() {
    super("DOC_COMMENT");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // A new wrapper per call, so null is never returned.
    return new JSDocCommentImpl(node);
  }

  @NotNull
  public ASTNode parse(@NotNull final CharSequence text, @NotNull final CharTable table) {
    // the doc comment is lexed with the JSDoc lexer but built with the plain JavaScript parser definition
    final ParserDefinition plainJSParserDefinition =
      LanguageParserDefinitions.INSTANCE.forLanguage(JavascriptLanguage.INSTANCE);
    // The builder takes its whitespace and comment token sets from the JavaScript definition, but
    // its tokens come from JSDocLexer run over only this comment's text.
    PsiBuilder finalBuilder = PsiBuilderFactory.getInstance().createBuilder(plainJSParserDefinition, new JSDocLexer(), text);
    // This must run before getTreeBuilt, since the tree holds only the markers this parse places
    // and closes.
    JSDocParsing.parseJSDoc(finalBuilder);
    // getTreeBuilt ends the builder and returns the root node covering the whole comment text.
    ASTNode treeBuilt = finalBuilder.getTreeBuilt();
    return treeBuilt;
  }
}
