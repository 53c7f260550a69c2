/*
 * Connects JavaScript to the platform parsing pipeline. It supplies the JSX-enabled flex lexer,
 * the token sets the builder treats as whitespace, comments and strings, and a parser that runs a
 * JSX parser at ECMAScript 6. The BasicJavaScriptElementFactory service builds files and PSI
 * elements. It also creates composite nodes, because this class is its own ASTFactory.
 */
package com.intellij.lang.javascript

import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageUtil
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiParser
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

/**
 * @see BasicJavaScriptElementFactory
 */
open class JavascriptParserDefinition : ASTFactory(), ParserDefinition {
  /**
   * Looked up on first use, not at construction, so the service is needed only once a file,
   * element or composite is created.
   */
  private val elementFactory: BasicJavaScriptElementFactory by lazy { service<BasicJavaScriptElementFactory>() }

  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX)
  override fun getFileNodeType(): IFileElementType = JSFileElementTypes.FILE
  override fun getWhitespaceTokens(): TokenSet = JSTokenTypes.PARSER_WHITE_SPACE_TOKENS
  override fun getCommentTokens(): TokenSet = JSElementTypes.COMMENTS
  override fun getStringLiteralElements(): TokenSet = JSTokenTypes.STRING_LITERALS

  override fun createParser(project: Project?): PsiParser =
    PsiParser { root, builder ->
      createJSParser(builder).parseJS(root)
      // treeBuilt must be read after parseJS has consumed the tokens, since it assembles the tree
      // from the markers parseJS placed.
      builder.treeBuilt
    }

  /**
   * Open so that subclasses can return a different parser; the default parses ES6 with JSX.
   */
  open fun createJSParser(builder: PsiBuilder): JavaScriptParser =
    JSXParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder)

  override fun createFile(viewProvider: FileViewProvider): PsiFile =
    elementFactory.createFile(viewProvider, fileNodeType.language)

  /**
   * A space may always be dropped after whitespace, a backquote or an XML_LBRACE. Otherwise a new
   * lexer is made for the node's project and asked whether the two tokens still lex the same when
   * joined.
   */
  override fun spaceExistenceTypeBetweenTokens(left: ASTNode, right: ASTNode): ParserDefinition.SpaceRequirements =
    when {
      left is PsiWhiteSpace -> ParserDefinition.SpaceRequirements.MAY
      left.elementType == JSTokenTypes.BACKQUOTE -> ParserDefinition.SpaceRequirements.MAY
      left.elementType == JSTokenTypes.XML_LBRACE -> ParserDefinition.SpaceRequirements.MAY
      else -> LanguageUtil.canStickTokensTogetherByLexer(left, right, createLexer(left.psi.project))
    }

  override fun createElement(node: ASTNode): PsiElement = elementFactory.createElement(node)

  override fun createComposite(type: IElementType): CompositeElement? = elementFactory.createComposite(type)
}
