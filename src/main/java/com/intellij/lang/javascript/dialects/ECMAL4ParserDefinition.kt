/*
 * Plugs the ActionScript dialect into the JavaScript parser definition. The lexer is set up with
 * the ActionScript dialect's option holder and parsing goes to ActionScriptParser. The resulting
 * trees carry their own file element type, which keeps them apart from JavaScript files.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.BasicJavaScriptFileElementTypeFactory
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.flex.FlexSupportLoader
import com.intellij.lang.javascript.parsing.ActionScriptParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

/**
 * ActionScript files, parsed by the ActionScript parser.
 */
class ECMAL4ParserDefinition : JavascriptParserDefinition() {
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(ECMAL4LanguageDialect.DIALECT_OPTION_HOLDER)

  override fun getFileNodeType(): IFileElementType = ECMAL4_FILE

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = ActionScriptParser(builder)

  companion object {
    // The file element type is created on first use and then shared by every instance of this
    // definition.
    val ECMAL4_FILE: IFileElementType by lazy {
      BasicJavaScriptFileElementTypeFactory.create(FlexSupportLoader.ECMA_SCRIPT_L4)
    }
  }
}
