/*
 * Defines how TypeScript JSX files are parsed: the lexer uses the TSX dialect options, a
 * TypeScriptParser set to the TypeScript JSX language builds the tree, and files get the shared
 * TSX node type.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.BasicJavaScriptFileElementTypeFactory
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

class TypeScriptJSXParserDefinition : JavascriptParserDefinition() {

  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(TypeScriptJSXLanguageDialect.getOptionHolder())

  override fun getFileNodeType(): IFileElementType {
    return TSX_FILE
  }

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser {
    return TypeScriptParser(JavaScriptSupportLoader.TYPESCRIPT_JSX, builder)
  }

  companion object {
    /**
     * Built lazily on first use and then reused, so every TSX file tree has this same node type.
     */
    val TSX_FILE : IFileElementType by lazy {
      BasicJavaScriptFileElementTypeFactory.create(JavaScriptSupportLoader.TYPESCRIPT_JSX)
    }
  }
}
