/*
 * Defines a block statement element type whose body stays as unparsed text until it is needed. It
 * is then parsed either into an AST subtree (doParseContents) or into a lighter tree
 * (parseContents). Both paths go through the private builder routine, which creates a parser for
 * the dialect, passes it the stored async and generator flags, and parses the block body under a
 * root marker of this type. isReparseable lets an edited block be reparsed in place only when its
 * new text still lexes as one block statement.
 */
package com.intellij.lang.javascript.types

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterLazyParseableNode
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JSLanguageUtil
import com.intellij.lang.javascript.JSLexerUtil
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.ParsingDiagnostics
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.templateLanguages.TemplateDataElementType
import com.intellij.psi.tree.ICompositeElementType
import com.intellij.psi.tree.ILightLazyParseableElementType
import com.intellij.psi.tree.IReparseableElementType
import com.intellij.util.diff.FlyweightCapableTreeStructure

class JSBlockStatementLazyElementType(language: JSLanguageDialect, private val isAsyncContext: Boolean, private val isGeneratorContext: Boolean)
  : IReparseableElementType("BLOCK_STATEMENT", language),
    JSBlockStatementElementType,
    TemplateDataElementType.TemplateAwareElementType,
    ICompositeElementType,
    ILightLazyParseableElementType {
  override fun isReparseable(currentNode: ASTNode, newText: CharSequence, fileLanguage: Language, project: Project): Boolean {
    val parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(fileLanguage)!!
    val lexer = parserDefinition.createLexer(project)
    lexer.start(newText)

    // The sequence yields the current token type and then advances the lexer. It ends when the
    // lexer reports null at the end of input.
    val tokenTypesIterator = generateSequence { lexer.tokenType }.onEach { lexer.advance() }.iterator()
    // Reparsing in place is allowed only when the helper accepts a block statement from the tokens
    // and no token is left over after it.
    return JSLexerUtil.advanceBlockStatement(tokenTypesIterator) && lexer.tokenType == null
  }

  override fun createTreeElement(text: CharSequence): TreeElement {
    return JSBlockStatementImpl(this, text)
  }

  override fun createNode(text: CharSequence?): ASTNode {
    return JSBlockStatementImpl(this, text)
  }

  override fun doParseContents(chameleon: ASTNode, psi: PsiElement): ASTNode {
    val parentLanguage = JavascriptLanguage.INSTANCE

    val root = TemplateDataElementType.parseWithOuterAndRemoveRangesApplied(chameleon, parentLanguage) { charsToParse: CharSequence ->
      doParseCharSequence(chameleon, charsToParse, psi.project)
    }

    return root.firstChildNode
  }

  private fun doParseCharSequence(chameleon: ASTNode, chars: CharSequence, project: Project): ASTNode {
    // The time spent building the tree is measured here and registered with ParsingDiagnostics
    // under this element type's language.
    val startTime = System.nanoTime()

    val builder = doParseCharSequence(chameleon, null, chars, project)
    ParsingDiagnostics.registerParse(builder, language, System.nanoTime() - startTime)

    return builder.treeBuilt
  }

  private fun doParseCharSequence(astChameleon: ASTNode?,
                                  lighterAstChameleon: LighterLazyParseableNode?,
                                  chars: CharSequence,
                                  project: Project): PsiBuilder {
    // The cast holds because the constructor only accepts a JSLanguageDialect.
    val jsLanguage = language as JSLanguageDialect
    // The AST chameleon is used when present. Otherwise the lighter chameleon must be non-null, or
    // requireNotNull throws IllegalArgumentException.
    val builder = when {
      astChameleon != null -> PsiBuilderFactory.getInstance().createBuilder(project, astChameleon, null, jsLanguage, chars)
      else -> PsiBuilderFactory.getInstance().createBuilder(project, requireNotNull(lighterAstChameleon), null, jsLanguage, chars)
    }

    val parser = JSLanguageUtil.createJSParser(jsLanguage, builder)
    // The parser receives the async and generator context before parsing starts.
    parser.fillBuilderData(isAsyncContext, isGeneratorContext)
    // Everything parsed is wrapped in a single marker completed with this type, so the built root
    // is a node of this type.
    val root = builder.mark()
    parser.statementParser.parseBlockBodyDeeply(false)
    root.done(this)

    return builder
  }

  override fun reuseCollapsedTokens(): Boolean = true

  override fun createCompositeNode(): ASTNode {
    return JSBlockStatementImpl(this, null)
  }

  override fun parseContents(chameleon: LighterLazyParseableNode): FlyweightCapableTreeStructure<LighterASTNode> {
    // The project is taken from the containing file. A node without a containing file fails here
    // with IllegalStateException.
    val file = chameleon.containingFile ?: error("Let's add LighterLazyParseableNode#getProject() method")
    val text = chameleon.text
    val project = file.project

    val builder = doParseCharSequence(null, chameleon, text, project)
    return builder.lightTree
  }
}
