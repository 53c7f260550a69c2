package com.intellij.lang.javascript

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType

/**
 * The service behind the parser definitions that makes files, composite nodes and PSI elements.
 */
interface BasicJavaScriptElementFactory {
  /**
   * The language is passed separately because one view provider can hold files of several
   * languages.
   */
  fun createFile(viewProvider: FileViewProvider, language: Language): PsiFile

  /**
   * Nullable, so every caller needs a fallback for when no composite is made for the type.
   */
  fun createComposite(type: IElementType): CompositeElement?

  fun createElement(node: ASTNode): PsiElement
}
