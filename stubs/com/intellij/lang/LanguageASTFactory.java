// Stand-in for the host platform: the AST factory registered for each language (com.intellij.lang.ast.factory).
package com.intellij.lang;

public final class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() {
    super("com.intellij.lang.ast.factory");
  }
}
