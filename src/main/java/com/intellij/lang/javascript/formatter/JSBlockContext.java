/*
 * Bundles what every block of one formatting run needs, and acts as the factory for blocks,
 * sub-block visitors and spacing strategies. The constructor resolves the dialect's custom
 * settings and its common settings once, and the getters hand out those same instances.
 * createBlock picks the block class for each node, createSubBlockVisitor picks the visitor that
 * builds children, and createSpacingStrategy supplies the spacing between those children. All
 * fields are final, so a different dialect or set of settings needs a new context.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.lang.javascript.formatter.blocks.JSBlockEx;
import com.intellij.lang.javascript.formatter.blocks.JSParameterBlock;
import com.intellij.lang.javascript.formatter.blocks.JSParameterListBlock;
import com.intellij.lang.javascript.formatter.blocks.JSSpacingStrategy;
import com.intellij.lang.javascript.formatter.blocks.SubBlockVisitor;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.chainedMethods.CallChainDotBlock;
import com.intellij.lang.typescript.formatter.blocks.TypedJSSubBlockVisitor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the blocks of one formatting run share: the dialect, its options, and how blocks, sub-block visitors and
 * spacing strategies are made for it.
 *
 * @see JSBlock
 */
public class JSBlockContext {
  private final CodeStyleSettings myTopSettings;
  private final Language myDialect;
  private final JSCodeStyleSettings myDialectSettings;
  private final CommonCodeStyleSettings myCommonSettings;
  private final FormattingMode myFormattingMode;

  public JSBlockContext(@NotNull CodeStyleSettings topSettings, @NotNull Language dialect, @NotNull FormattingMode formattingMode) {
    myTopSettings = topSettings;
    myDialect = dialect;
    myDialectSettings = topSettings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(dialect));
    myCommonSettings = topSettings.getCommonSettings(dialect);
    myFormattingMode = formattingMode;
  }

  public static @NotNull JSBlockContext createDefault(@NotNull CodeStyleSettings topSettings) {
    // Plain JavaScript in REFORMAT mode, for callers that have only the settings.
    return new JSBlockContext(topSettings, JavascriptLanguage.INSTANCE, FormattingMode.REFORMAT);
  }

  public @NotNull CodeStyleSettings getTopSettings() {
    return myTopSettings;
  }

  public @NotNull Language getDialect() {
    return myDialect;
  }

  public @NotNull JSCodeStyleSettings getDialectSettings() {
    return myDialectSettings;
  }

  public @NotNull CommonCodeStyleSettings getCommonSettings() {
    return myCommonSettings;
  }

  public @NotNull FormattingMode getFormattingMode() {
    return myFormattingMode;
  }

  public @NotNull SpacingStrategy createSpacingStrategy(@NotNull ASTNode node) {
    // Each call of the lambda creates a fresh JSSpacingProcessor for one pair of children. The
    // given node is captured, so every pair asked about is handled against that same node.
    return new JSSpacingStrategy(myDialectSettings, myCommonSettings,
                                 (child1, child2) -> new JSSpacingProcessor(node, child1, child2, myCommonSettings, myDialectSettings).getResult());
  }

  /** Typed dialects (TypeScript and Flow) get the visitor that knows their type syntax. */
  public @NotNull SubBlockVisitor createSubBlockVisitor(@Nullable JSBlock block, @Nullable ASTNodeBasedAlignmentFactory alignmentFactory) {
    // isKindOf also matches dialects derived from TypeScript or Flow.
    if (myDialect.isKindOf(JavaScriptSupportLoader.TYPESCRIPT) || myDialect.isKindOf(JavaScriptSupportLoader.FLOW_JS)) {
      return new TypedJSSubBlockVisitor(block, alignmentFactory, this);
    }
    return new SubBlockVisitor(block, alignmentFactory, this);
  }

  /**
   * The block of a node: argument lists and the arguments in them take the wrap and alignment that call chain
   * formatting gives them, dots of a chain are dot blocks, everything else a plain block of this dialect.
   */
  public @NotNull Block createBlock(@NotNull ASTNode node,
                                    @Nullable Wrap wrap,
                                    @Nullable Alignment alignment,
                                    @Nullable Indent indent,
                                    @Nullable ASTNodeBasedAlignmentFactory alignmentFactory,
                                    @Nullable JSBlock parentBlock) {
    IElementType type = node.getElementType();
    // The checks run in order and the first one that fits wins. Example for f(a, b): the argument
    // list node becomes a JSParameterListBlock. With that block as parentBlock, a and b become
    // JSParameterBlocks, while the parentheses and the comma fall through to the later checks. A
    // dot-like token directly inside an argument list would still become a parameter block,
    // because that check comes first.
    if (JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS.contains(type)) {
      return new JSParameterListBlock(node, alignment, indent, wrap, alignmentFactory, this);
    }
    if (parentBlock instanceof JSParameterListBlock && type != JSTokenTypes.LPAR && type != JSTokenTypes.RPAR && type != JSTokenTypes.COMMA) {
      return new JSParameterBlock(node, alignment, indent, wrap, alignmentFactory, this);
    }
    if (JSBlock.CALL_CHAIN_DOT_LIKE_TYPES.contains(type)) {
      return new DotBlock(node, alignment, indent, wrap, alignmentFactory, this);
    }
    return new JSBlockEx(node, alignment, indent, wrap, alignmentFactory, this);
  }

  /** The hook where a dialect changes the sub-blocks built for a block; the JavaScript dialects keep them. */
  public @NotNull List<Block> modifySubBlocksIfNeeded(@NotNull List<Block> subBlocks) {
    return subBlocks;
  }

  /**
   * Behaves exactly like JSBlockEx; it differs only by also being a CallChainDotBlock.
   */
  private static final class DotBlock extends JSBlockEx implements CallChainDotBlock {
    DotBlock(@NotNull ASTNode node, @Nullable Alignment alignment, @Nullable Indent indent, @Nullable Wrap wrap,
             @Nullable ASTNodeBasedAlignmentFactory alignmentFactory, @NotNull JSBlockContext context) {
      super(node, alignment, indent, wrap, alignmentFactory, context);
    }
  }
}
