/*
 * Defines a lazily parsed element type for script content embedded in another file, which builds a
 * JavaScript tree only when its contents are requested. parse and createTreeElement just wrap the
 * text in a LazyParseableElement, and the real work happens in the two parseContents overloads:
 * one yields a full AST node, the other a light tree. Both pick the dialect through
 * JSEmbeddedContentImpl.getLanguageForParser and lex with the layered stripper lexer. Both then
 * run the dialect's JavaScriptParser via doParseJS. Only the AST path goes through
 * TemplateDataElementType to apply outer and removed ranges before parsing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.embedding.EmbeddingElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript._JSInHtmlStripper;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.tree.ILightLazyParseableElementType;
import com.intellij.util.CharTable;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSEmbeddedContentElementType extends JSElementType<JSEmbeddedContent> implements EmbeddingElementType, ICustomParsingType, ILazyParseableElementTypeBase, ILightLazyParseableElementType,
                                                                                              JSEmbeddedBlockElementType,
                                                                                              TemplateDataElementType.TemplateAwareElementType {

  /**
   * Dialect given at construction, possibly null; in this class it is only returned by
   * getForcedLanguage.
   */
  @Nullable
  private final JSLanguageDialect myForcedLanguage;

  public JSEmbeddedContentElementType(@Nullable JSLanguageDialect forcedLanguage, @NotNull String externalIdPrefix) {
    // The debug name is the prefix followed by EMBEDDED_CONTENT, so a prefix of "TS_" gives
    // "TS_EMBEDDED_CONTENT".
    super(externalIdPrefix + "EMBEDDED_CONTENT");
    myForcedLanguage = forcedLanguage;
  }

  @Override
  @NotNull
  public TreeElement createTreeElement(@NotNull final CharSequence text) {
    return new LazyParseableElement(this, text);
  }

  @Override
  @NotNull
  public ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
    // No parsing happens here: the text is wrapped unparsed and the char table is unused, leaving
    // the children to be built by parseContents.
    TreeElement element = createTreeElement(text);
    return element;
  }

  protected Lexer createStripperLexer(Language baseLanguage) {
    // The outer layer runs _JSInHtmlStripper and merges consecutive tokens whose types are in
    // XML_JS_TEXT_SET, so a run of script text reaches the inner layer as one token.
    LayeredLexer layeredLexer = new LayeredLexer(new MergingLexerAdapter(new FlexAdapter(new _JSInHtmlStripper()), JSTokenTypes.XML_JS_TEXT_SET));
    // A base language that is not a JavaScript dialect falls back to the option holder of the
    // default language level's dialect.
    DialectOptionHolder optionHolder = baseLanguage instanceof JSLanguageDialect ? ((JSLanguageDialect)baseLanguage).getOptionHolder() :
                                       JSLanguageLevel.DEFAULT.getDialect().getOptionHolder();
    // Only XML_JS_TEXT tokens are re-lexed by the JavaScript lexer with those options; other
    // stripper tokens pass through as they are.
    layeredLexer.registerLayer(new JSFlexAdapter(optionHolder), JSTokenTypes.XML_JS_TEXT);
    return layeredLexer;
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new JSEmbeddedContentImpl(node);
  }

  @Nullable
  public JSLanguageDialect getForcedLanguage() {
    return myForcedLanguage;
  }

  @Override
  public ASTNode parseContents(final @NotNull ASTNode chameleon) {
    final PsiElement parentElement = chameleon.getPsi();
    final Project project = parentElement.getProject();
    // The dialect is derived from this element type, not from the chameleon or its file.
    JSLanguageDialect languageForParser = JSEmbeddedContentImpl.getLanguageForParser(this);

    // The callback receives the characters left to parse once outer-language and removed ranges
    // are applied, and the helper returns the root built from them.
    ASTNode root = TemplateDataElementType.parseWithOuterAndRemoveRangesApplied(
      chameleon, languageForParser, charsToParse -> doParseCharSequence(chameleon, charsToParse, languageForParser, project)
    );
    // Only the root's first child is handed back as the chameleon's parsed content.
    return root.getFirstChildNode();
  }

  private @NotNull ASTNode doParseCharSequence(@NotNull ASTNode chameleon,
                                               @NotNull CharSequence charsToParse,
                                               @NotNull JSLanguageDialect languageForParser, @NotNull Project project) {
    final Lexer lexer = createStripperLexer(languageForParser);

    final PsiBuilder builder = PsiBuilderFactory.getInstance()
      .createBuilder(project, chameleon, lexer, languageForParser, charsToParse);
    doParseJS(languageForParser, builder);
    ASTNode treeBuilt = builder.getTreeBuilt();
    return treeBuilt;
  }

  @Override
  public @NotNull FlyweightCapableTreeStructure<LighterASTNode> parseContents(@NotNull LighterLazyParseableNode chameleon) {
    final PsiFile parentFile = chameleon.getContainingFile();
    // The light node offers no project accessor, so the project comes from the containing file,
    // which must be present.
    assert parentFile != null : "Let's add LighterLazyParseableNode#getProject() method";
    final Project project = parentFile.getProject();
    JSLanguageDialect languageForParser = JSEmbeddedContentImpl.getLanguageForParser(this);
    final Lexer lexer = createStripperLexer(languageForParser);

    // Unlike the AST path, the light path parses the chameleon's raw text directly, with no outer
    // or removed-range handling.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, languageForParser, chameleon.getText());
    doParseJS(languageForParser, builder);
    final FlyweightCapableTreeStructure<LighterASTNode> tree = builder.getLightTree();
    return tree;
  }

  private void doParseJS(@NotNull JSLanguageDialect languageForParser, @NotNull PsiBuilder builder) {
    final JavaScriptParser parser = JSLanguageUtil.createJSParser(languageForParser, builder);
    // Both parseContents overloads share this step, so a change to how the parser is created or
    // invoked affects the AST and light trees alike.
    parser.parseJS(this);
  }
}
