/*
 * Defines how Flow-annotated JavaScript is parsed: the lexer gets the Flow dialect options, a
 * FlowJSParser builds the tree, and files get the Flow file node type.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.BasicJavaScriptFileElementTypeFactory
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.flow.psi.FlowJSParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

class FlowJSParserDefinition : JavascriptParserDefinition() {

  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(FlowJSLanguageDialect.getOptionHolder())

  override fun getFileNodeType() = FLOW_FILE

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = FlowJSParser(builder)

  companion object {
    // Created on first access and then shared by every instance, so all Flow files report the same
    // node type object.
    val FLOW_FILE : IFileElementType by lazy {
      BasicJavaScriptFileElementTypeFactory.create(JavaScriptSupportLoader.FLOW_JS)
    }
  }
}
