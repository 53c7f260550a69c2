/*
 * Base for embedded JavaScript expression element types whose contents are parsed lazily. parse
 * and createTreeElement wrap text in a LazyParseableElement. parseContents later picks a dialect
 * from the nearest non-XML ancestor of the chameleon's parent, falling back to
 * getLanguageForParser, and parses the text through TemplateDataElementType. Per parse, subclasses
 * get two hooks in fixed order: prepareBuilder before the parser exists, then doParseWithJSParser
 * after the parser has taken context from the chameleon's parent.
 */
package com.intellij.lang.javascript.types;

import com.intellij.embedding.EmbeddingElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.CharTable;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class JSEmbeddedExpressionElementTypeBase extends JSElementType<JSEmbeddedContent> implements EmbeddingElementType, ICustomParsingType, ILazyParseableElementTypeBase,  TemplateDataElementType.TemplateAwareElementType {
  /**
   * Package-private, so every subclass must live in this package.
   */
  JSEmbeddedExpressionElementTypeBase(String debugName) {
    super(debugName);
  }

  @Override
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    // The chameleon must have a tree parent; its PSI serves both for finding the dialect and as
    // parser context.
    final PsiElement chameleonParent = chameleon.getTreeParent().getPsi();
    PsiElement parentFileOrElement = chameleonParent;
    final Project project = parentFileOrElement.getProject();
    // Climbs past XML elements, such as an attribute and its tag, to the first non-XML element or
    // file, whose language decides the dialect; reaching null leaves language null and forces the
    // fallback.
    while (parentFileOrElement instanceof XmlElement) {
      parentFileOrElement = parentFileOrElement.getParent();
    }
    Language language = parentFileOrElement != null ? parentFileOrElement.getLanguage() : null;
    final JSLanguageDialect dialect = language instanceof JSLanguageDialect ?
                                      (JSLanguageDialect)language :
                                      JSEmbeddedContentImpl.getLanguageForParser(this);
    return TemplateDataElementType.parseWithOuterAndRemoveRangesApplied(
      chameleon, dialect, charsToParse -> doParseCharSequence(
        chameleon, chameleonParent, charsToParse, dialect, project)
    );
  }

  private @NotNull ASTNode doParseCharSequence(@NotNull ASTNode chameleon,
                                               @NotNull PsiElement chameleonParent,
                                               @NotNull CharSequence charsToParse,
                                               @NotNull JSLanguageDialect dialect,
                                               @NotNull Project project) {
    // A null lexer leaves lexer choice to the factory, which uses the dialect's own lexer.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, dialect, charsToParse);

    prepareBuilder(builder);

    JavaScriptParser parser = JSLanguageUtil.createJSParser(dialect, builder);

    // Runs after the parser is created and before doParseWithJSParser, so the context from the
    // parent is in place when parsing starts.
    parser.fillBuilderDataFromContext(chameleonParent);

    doParseWithJSParser(chameleon, parser);

    ASTNode treeBuilt = builder.getTreeBuilt();
    return treeBuilt;
  }

  /**
   * No-op by default; overriders can install token remappers or other builder settings before the
   * parser is created.
   */
  protected void prepareBuilder(@NotNull PsiBuilder builder) {}

  protected abstract void doParseWithJSParser(@NotNull ASTNode chameleon, JavaScriptParser parser);

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new JSEmbeddedContentImpl(node);
  }

  @Override
  public @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
    return new LazyParseableElement(this, text);
  }

  @NotNull
  @Override
  public TreeElement createTreeElement(@NotNull CharSequence text) {
    return new LazyParseableElement(this, text);
  }
}
