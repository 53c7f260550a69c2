/*
 * Builds on the JavaScript parser definition to set up TypeScript parsing: a lexer made with the
 * TypeScript dialect's options, a TypeScript file node type, and a TypeScript parser that runs on
 * the given PsiBuilder. A new lexer and parser are made on each call, while the file element type
 * is shared.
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

open class TypeScriptParserDefinition : JavascriptParserDefinition() {

  companion object {
    /**
     * Made on first access and then reused by every instance, so all TypeScript files share one
     * file element type.
     */
    val TS_FILE: IFileElementType by lazy {
      BasicJavaScriptFileElementTypeFactory.create(JavaScriptSupportLoader.TYPESCRIPT)
    }
  }

  /**
   * The project argument is ignored; the lexer depends only on the dialect's option holder.
   */
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(TypeScriptLanguageDialect.optionHolder)

  override fun getFileNodeType(): IFileElementType = TS_FILE

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = TypeScriptParser(builder)
}
