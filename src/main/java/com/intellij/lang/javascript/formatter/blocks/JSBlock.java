/*
 * Builds the formatter's block tree for JavaScript and TypeScript nodes, one block per AST node.
 * Each block gets its settings and spacing strategy from the shared JSBlockContext. The
 * constructor picks an alignment factory by node type that is passed down to the children.
 * buildChildren then makes child blocks through either a call-chain builder or a sub-block
 * visitor, and lets the context adjust the result. getChildAttributes works out the indent and
 * alignment for a child inserted at a given index, and calculateIndentInSwitch does the same for
 * switch bodies.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.embedding.EmbeddingElementType;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypesImpl;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.SpacingStrategy;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.CompositeAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.ES6ImportAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSBinaryOperatorAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSDefaultParameterValueAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSPropertyAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSVarStatementAlignmentFactory;
import com.intellij.lang.javascript.formatter.chainedMethods.CallChainBlockBuilder;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.lang.javascript.types.TypeScriptModuleElementType;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see JSBlockContext
 */
public class JSBlock extends AbstractBlock {

  /**
   * Tokens that count as the "dot" between links of a call chain: the reference qualifier
   * delimiters plus `::`. The chain builder's isDot uses this set.
   */
  public static final TokenSet CALL_CHAIN_DOT_LIKE_TYPES =
    TokenSet.orSet(JSElementTypes.REFERENCE_QUALIFIER_DELIMITERS, TokenSet.create(JSTokenTypes.COLON_COLON));

  @NotNull
  protected final ASTNode myNode;
  @NotNull
  protected final JSCodeStyleSettings myDialectSettings;
  private final CommonCodeStyleSettings myCommonSettings;
  /**
   * Not final because getSharedAlignmentFactory sets it to null for object and array literals and
   * destructuring objects. In that case getAlignment reports no alignment for the container
   * itself.
   */
  @Nullable
    private Alignment myAlignment;
  @Nullable
    private final Indent myIndent;
  @Nullable
  private final Wrap myWrap;

  /**
   * Either the factory received from the parent or one chosen for this node's type; it is passed
   * to every child created by the visitor or the chain builder.
   */
  protected final ASTNodeBasedAlignmentFactory mySharedAlignmentFactory;

  /**
   * Made by the context for this node. getSpacing delegates to it, and the call-chain builder
   * receives it too.
   */
  private final SpacingStrategy mySpacingStrategy;

  protected @NotNull
  final JSBlockContext myBlockContext;

  /**
   * Convenience form with no inherited alignment factory and a default context built from the
   * top-level settings.
   */
  public JSBlock(@NotNull final ASTNode node,
                 @Nullable final Alignment alignment,
                 @Nullable final Indent indent,
                 @Nullable final Wrap wrap,
                 @NotNull CodeStyleSettings topSettings) {
    this(node, alignment, indent, wrap, null, JSBlockContext.createDefault(topSettings));
  }

  public JSBlock(@NotNull final ASTNode node,
                 @Nullable final Alignment alignment,
                 @Nullable final Indent indent,
                 @Nullable final Wrap wrap,
                 @Nullable final ASTNodeBasedAlignmentFactory sharedAlignmentFactory,
                 @NotNull final JSBlockContext jsBlockContext) {
    // The assignments must come before getSharedAlignmentFactory is called, because it reads
    // myNode, myAlignment and myCommonSettings and may reset myAlignment to null.
    super(node, wrap, alignment);
    myAlignment = alignment;
    myIndent = indent;
    myNode = node;
    myWrap = wrap;
    myBlockContext = jsBlockContext;
    myDialectSettings = jsBlockContext.getDialectSettings();
    myCommonSettings = jsBlockContext.getCommonSettings();

    mySharedAlignmentFactory = getSharedAlignmentFactory(sharedAlignmentFactory, myDialectSettings);
    mySpacingStrategy = myBlockContext.createSpacingStrategy(node);
  }

  public boolean processInjections() {
    // Injected fragments are handled unless the formatter is only building indents.
    return !isBuildIndentsOnly();
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Override
  protected List<Block> buildChildren() {
    // Chain building takes priority; it returns null for nodes that are not calls, binds or new
    // expressions, or when the subclass does not enable it. Only then is the generic visitor used.
    // Both results pass through the context's modifySubBlocksIfNeeded.
    List<Block> subBlocks = buildChainBlocks();
    if (subBlocks != null) {
      return myBlockContext.modifySubBlocksIfNeeded(subBlocks);
    }
    final SubBlockVisitor visitor = createSubBlockVisitor();
    visitor.visit(myNode);
    return myBlockContext.modifySubBlocksIfNeeded(visitor.getBlocks());
  }

  /**
   * Hook for subclasses; by default the context creates the visitor, bound to this block and its
   * shared alignment factory.
   */
  protected SubBlockVisitor createSubBlockVisitor() {
    return myBlockContext.createSubBlockVisitor(this, mySharedAlignmentFactory);
  }

  @Nullable
  private List<Block> buildChainBlocks() {
    IElementType elementType = myNode.getElementType();
    // Only calls, bind expressions and new expressions start a chain, and only when
    // isChainedCallsFormattingSupported is true. Otherwise null is returned.
    if (isChainedCallsFormattingSupported() && (
          elementType == JSElementTypes.CALL_EXPRESSION ||
          elementType == JSElementTypes.BIND_EXPRESSION ||
          JSElementTypes.NEW_EXPRESSIONS.contains(elementType))) {

      final CommonCodeStyleSettings commonJsSettings = myCommonSettings;
      final JSCodeStyleSettings jsSettings = myDialectSettings;

      // The link indent is continuation when INDENT_CHAINED_CALLS is on and none otherwise. The
      // wrap and alignment options come from the common settings, and the dot placement and group
      // indents come from the dialect settings.
      CallChainBlockBuilder builder = new CallChainBlockBuilder(myNode, mySpacingStrategy,
                                                                jsSettings.INDENT_CHAINED_CALLS ? Indent.Type.CONTINUATION : Indent.Type.NONE,
                                                                commonJsSettings.METHOD_CALL_CHAIN_WRAP,
                                                                commonJsSettings.CALL_PARAMETERS_WRAP,
                                                                commonJsSettings.PREFER_PARAMETERS_WRAP,
                                                                commonJsSettings.ALIGN_MULTILINE_CHAINED_METHODS,
                                                                commonJsSettings.ALIGN_MULTILINE_PARAMETERS_IN_CALLS,
                                                                jsSettings.CHAINED_CALL_DOT_ON_NEW_LINE,
                                                                jsSettings.USE_CHAINED_CALLS_GROUP_INDENTS) {
        // Node types the builder may open up into the chain: references, calls and binds. A new
        // expression is not in this set.
        @Override
        protected boolean shouldFlatten(@NotNull IElementType elementType) {
          return elementType == JSElementTypes.REFERENCE_EXPRESSION
                 || elementType == JSElementTypes.CALL_EXPRESSION
                 || elementType == JSElementTypes.BIND_EXPRESSION;
        }

        @Override
        protected boolean isLeftParen(@NotNull IElementType elementType) {
          return elementType == JSTokenTypes.LPAR;
        }

        @Override
        protected boolean isRightParen(@NotNull IElementType elementType) {
          return elementType == JSTokenTypes.RPAR;
        }

        @Override
        protected boolean isDot(@NotNull IElementType elementType) {
          return CALL_CHAIN_DOT_LIKE_TYPES.contains(elementType);
        }

        @Override
        protected boolean isIdentifier(@NotNull IElementType elementType) {
          return JSKeywordSets.IDENTIFIER_NAMES.contains(elementType);
        }

        @Override
        protected boolean isEndOfLineComment(@NotNull IElementType elementType) {
          return elementType == JSTokenTypes.END_OF_LINE_COMMENT;
        }

        @Override
        protected boolean isComment(@NotNull IElementType elementType) {
          return JSElementTypes.COMMENTS.contains(elementType);
        }

        // Each link block is created through the context with only the node, the indent chosen by
        // the builder and this block's shared alignment factory; the remaining arguments are null.
        @Override
        protected Block createSubBlock(@NotNull ASTNode node, @NotNull Indent indent) {
          return myBlockContext.createBlock(node, null, null, indent, mySharedAlignmentFactory, null);
        }
      };
      return builder.buildBlocks();
    }
    return null;
  }

  /**
   * Disabled here, so buildChainBlocks always returns null unless a subclass overrides this to
   * return true.
   */
  protected boolean isChainedCallsFormattingSupported() {
    return false;
  }

  /**
   * Picks the factory for this node's children by element type, falling back to the parent's
   * factory. For example, an object literal `{a: 1, b: 2}` gets a property factory that takes over
   * this block's own alignment. myAlignment is then cleared so the literal itself is not aligned.
   * Destructuring objects combine property and var-statement alignment. Parameter lists get
   * default-value alignment, and statement blocks, files and embedded contents combine
   * var-statement and import alignment. Binary expressions get a factory from
   * JSBinaryOperatorAlignmentFactory.getInstance, given the parent's factory.
   */
  protected ASTNodeBasedAlignmentFactory getSharedAlignmentFactory(@Nullable ASTNodeBasedAlignmentFactory sharedAlignmentFactory,
                                                                   @NotNull JSCodeStyleSettings jsCodeStyleSettings) {

    IElementType nodeType = myNode.getElementType();
    if (nodeType == JSElementTypes.OBJECT_LITERAL_EXPRESSION || nodeType == JSElementTypes.ARRAY_LITERAL_EXPRESSION) {
      JSPropertyAlignmentFactory propertyAlignmentFactory = new JSPropertyAlignmentFactory(jsCodeStyleSettings, myAlignment);
      myAlignment = null; //property or element has own alignment

      return propertyAlignmentFactory;
    }
    else if (JSElementTypes.DESTRUCTURING_OBJECT == nodeType) {
      JSPropertyAlignmentFactory propertyAlignmentFactory = new JSPropertyAlignmentFactory(jsCodeStyleSettings, myAlignment);
      JSVarStatementAlignmentFactory statementAlignmentFactory = new JSVarStatementAlignmentFactory(jsCodeStyleSettings);
      CompositeAlignmentFactory compositeAlignmentFactory =
        new CompositeAlignmentFactory(propertyAlignmentFactory, statementAlignmentFactory);
      
      myAlignment = null; //property or destructing element has own alignment
      return compositeAlignmentFactory;
    }
    else if (BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(nodeType)) {
      return new JSDefaultParameterValueAlignmentFactory(jsCodeStyleSettings);
    }
    else if (JSElementTypes.BLOCK_STATEMENTS.contains(nodeType) ||
             nodeType instanceof JSFileElementType ||
             JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS.contains(nodeType)) {
      return new CompositeAlignmentFactory(
          new JSVarStatementAlignmentFactory(jsCodeStyleSettings),
          new ES6ImportAlignmentFactory(jsCodeStyleSettings)
      );
    }
    else if (nodeType == JSElementTypes.BINARY_EXPRESSION) {
      return JSBinaryOperatorAlignmentFactory.getInstance(myNode, sharedAlignmentFactory, myCommonSettings);
    }
    return sharedAlignmentFactory;
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }

  @Override
  @Nullable
  public Spacing getSpacing(Block child1, @NotNull final Block child2) {
    // Spacing between two children is decided entirely by the strategy built in the constructor.
    return mySpacingStrategy.getSpacing(child1, child2);
  }

  /**
   * Used for a child about to be inserted at newChildIndex. A doc comment always gives a one-space
   * indent and no alignment, without looking at its sub-blocks.
   */
  @NotNull
  @Override
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    final IElementType blockElementType = myNode.getElementType();
    if (blockElementType == JSElementTypes.DOC_COMMENT) {
      return new ChildAttributes(Indent.getSpaceIndent(1), null);
    }

    Indent indent = getChildIndent(newChildIndex);
    Alignment alignment = getChildAlignment(newChildIndex, getSubBlocks(), blockElementType);
    return new ChildAttributes(indent, alignment);
  }

  /**
   * The checks run in order and the first match returns. A var statement whose previous block is a
   * statement-leading doc comment matches no return in the first chain, so it falls through to the
   * second chain of checks.
   */
  @Nullable
  private Indent getChildIndent(int newChildIndex) {
    final IElementType blockElementType = myNode.getElementType();
    final ASTNode parent = myNode.getTreeParent();
    final IElementType parentElementType = parent != null ? parent.getElementType() : null;

    // The sub-block just before the insertion point. It is null when newChildIndex is 0, out of
    // range, or when that block is not a JSBlock.
    final JSBlock prevJSBlock = getPreviousJSBlock(getSubBlocks(), newChildIndex);
    final IElementType prevElementType = prevJSBlock != null ? prevJSBlock.getNode().getElementType() : null;

    // Attribute lists, either as this node or as the previous sibling, get no indent.
    if (JSElementTypesImpl.ATTRIBUTE_LISTS.contains(blockElementType) || JSElementTypesImpl.ATTRIBUTE_LISTS.contains(prevElementType)) {
      return Indent.getNoneIndent();
    }
    else if (JSElementTypes.BLOCK_STATEMENTS.contains(blockElementType)) {
      // Function declarations and Flow functions use the method brace style setting, and other
      // statement blocks use the general brace style. A value of 3 gives no indent and any other
      // value gives a normal indent.
      if (parentElementType == JSElementTypes.INSTANCE.getFUNCTION_DECLARATION() ||
          parentElementType == FlowJSElementTypesImpl.FLOW_JS_FUNCTION) {
        return myCommonSettings.METHOD_BRACE_STYLE == 3 ? Indent.getNoneIndent() : Indent.getNormalIndent();
      }

      return myCommonSettings.BRACE_STYLE == 3 ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    else if (blockElementType instanceof JSClassElementTypeBase ||
      blockElementType == JSElementTypes.OBJECT_LITERAL_EXPRESSION ||
      blockElementType == TypeScriptElementTypes.OBJECT_TYPE ||
      blockElementType == JSElementTypes.TYPESCRIPT_ENUM ||
      blockElementType instanceof TypeScriptModuleElementType ||
      blockElementType == JSElementTypes.TYPESCRIPT_TYPE_ALIAS) {
      return Indent.getNormalIndent();
    }
    else if (blockElementType instanceof JSFileElementType ||
             blockElementType instanceof EmbeddingElementType ||
             myNode.getPsi() instanceof JSFile) {
      // file
      return Indent.getNoneIndent();
    }
    else if (blockElementType == JSElementTypes.IF_STATEMENT) {
      return Indent.getContinuationIndent();
    }
    else if (BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(blockElementType)) {
      if (parentElementType == JSElementTypes.TYPESCRIPT_ENUM) {
        return Indent.getNoneIndent();
      }
      else if (!isStatementDocCommentBlock(prevJSBlock)) {
        return Indent.getContinuationIndent();
      }
    }
    else if (JSElementTypes.EXPORT_DECLARATION == blockElementType || JSElementTypes.NAMED_IMPORTS == blockElementType) {
      return Indent.getContinuationIndent();
    }
    // Example: with `x =>` before the insertion point inside a function expression, the previous
    // token is an arrow, so the new child gets a continuation indent instead of none.
    if (JSElementTypes.FUNCTION_EXPRESSIONS.contains(blockElementType) && JSTokenTypes.ARROWS.contains(prevElementType)) {
      return Indent.getContinuationIndent();
    }
    else if (JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS.contains(blockElementType) ||
             JSElementTypes.FUNCTION_EXPRESSIONS.contains(blockElementType)) {
      return Indent.getNoneIndent();
    }
    else if (blockElementType == JSElementTypes.CALL_EXPRESSION) {
      // Null leaves the indent to the framework's default when chained calls are indented, and
      // none forces no indent.
      return myDialectSettings.INDENT_CHAINED_CALLS ? null : Indent.getNoneIndent();
    }
    else if (blockElementType instanceof JSPropertyElementType) {
      return Indent.getNoneIndent();
    }
    else {
      return null;
    }
  }

  /**
   * Only the first sub-block before newChildIndex that has an alignment is considered, and the
   * loop stops there either way. If that block is the opening `[` of an array literal, the opening
   * `{` of an object literal, or a line comment, the result stays null. The size check keeps the
   * index within the list.
   */
  @Nullable
  private static Alignment getChildAlignment(int newChildIndex,
                                             @NotNull List<Block> subBlocks,
                                             @NotNull IElementType blockElementType) {
    Alignment alignment = null;
    for (int i = 0; i < newChildIndex && i != subBlocks.size(); i++) {
      final Block subBlock = subBlocks.get(i);
      final Alignment childAlignment = subBlock.getAlignment();
      if (childAlignment == null) {
        continue;
      }
      final IElementType childType = subBlock instanceof JSBlock ? ((JSBlock)subBlock).getNode().getElementType() : null;
      if ((blockElementType != JSElementTypes.ARRAY_LITERAL_EXPRESSION || childType != JSTokenTypes.LBRACKET) &&
          (blockElementType != JSElementTypes.OBJECT_LITERAL_EXPRESSION || childType != JSTokenTypes.LBRACE) &&
           childType != JSTokenTypes.END_OF_LINE_COMMENT) {
        alignment = childAlignment;
      }
      break;
    }
    // In for and for-in statements, any `)` before the insertion point drops the alignment.
    // Children after the header therefore do not line up with the header's parts.
    if (blockElementType == JSElementTypes.FOR_STATEMENT || blockElementType == JSElementTypes.FOR_IN_STATEMENT) {
      // after the closing parenthesis no alignment is inherited
      for (int i = 0; i < newChildIndex; i++) {
        final Block block = subBlocks.get(i);
        if (block instanceof JSBlock && ((JSBlock)block).getNode().getElementType() == JSTokenTypes.RPAR) {
          alignment = null;
          break;
        }
      }
    }
    return alignment;
  }

  @Nullable
  private static JSBlock getJSBlockByIndex(@NotNull List<Block> subBlocks, int index) {
    // Out-of-range indexes, including -1 for the first child, give null rather than an exception.
    if (index < 0 || index >= subBlocks.size()) return null;
    final Block prevBlock = subBlocks.get(index);
    return prevBlock instanceof JSBlock ? ((JSBlock)prevBlock) : null;
  }

  /**
   * True only for a doc comment that is the first child of its parent node. getChildIndent uses
   * this to keep a var statement that starts with a doc comment from getting a continuation
   * indent.
   */
  private static boolean isStatementDocCommentBlock(@Nullable JSBlock block) {
    if (block != null) {
      final ASTNode node = block.getNode();
      if (node.getElementType() == JSElementTypes.DOC_COMMENT) {
        final ASTNode parent = node.getTreeParent();
        if (parent != null && parent.getFirstChildNode() == node) {
          return true;
        }
      }
    }
    return false;
  }


  @Override
  public boolean isLeaf() {
    // Doc comments are never leaves, even without children, so the formatter still asks them for
    // child attributes. Any other node is a leaf exactly when it has no child nodes.
    if (myNode.getElementType() == JSElementTypes.DOC_COMMENT) return false;
    return myNode.getFirstChildNode() == null;
  }

  @Nullable
  static JSBlock getPreviousJSBlock(List<Block> blocks, int newChildIndex) {
    // Package-level helper for other block classes; it returns the JSBlock just before
    // newChildIndex, or null.
    return getJSBlockByIndex(blocks, newChildIndex - 1);
  }

  /**
   * Indent for a child added in a switch body. The default indent is normal when case clauses are
   * indented from the switch and none otherwise. A statement following an open case uses the
   * case-body indent instead. Example: with INDENT_CASE_FROM_SWITCH on and INDENT_SIZE 4, the
   * default is a normal indent. A child after `case 1: foo();` gets an 8-space indent. After `case
   * 1: break;` or right after `{`, it gets the default.
   */
  static Indent calculateIndentInSwitch(@Nullable JSBlock prevBlock, @NotNull CommonCodeStyleSettings commonSettings) {
    boolean indentCase = commonSettings.INDENT_CASE_FROM_SWITCH;
    Indent defaultIndent = indentCase ? Indent.getNormalIndent() : Indent.getNoneIndent();
    Indent indentFromCase = indentCase ? getIndentWithNormal(commonSettings) : Indent.getNormalIndent();
    if (prevBlock == null) return defaultIndent;
    ASTNode prevNode = prevBlock.getNode();
    // A whitespace block is skipped by stepping back one tree node. If nothing precedes it, the
    // default indent applies.
    if (prevNode.getPsi() instanceof PsiWhiteSpace) {
      prevNode = prevNode.getTreePrev();
    }
    if (prevNode == null) return defaultIndent;
    if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(prevNode.getElementType())) {
      final ASTNode caseChild = prevNode.getLastChildNode();
      // A case clause whose last child is break or return is closed, so the next child starts a
      // new clause at the default level.
      if (caseChild != null && ((caseChild.getElementType() == JSElementTypes.BREAK_STATEMENT) ||
                                (caseChild.getElementType() == JSElementTypes.RETURN_STATEMENT))) {
        return defaultIndent;
      }
    }
    else if (prevNode.getElementType() == JSTokenTypes.LBRACE) {
      return defaultIndent;
    }
    return indentFromCase;
  }

  @NotNull
  private static Indent getIndentWithNormal(@NotNull CommonCodeStyleSettings commonSettings) {
    // The indent options must exist. With assertions disabled, a null value fails on the next line
    // instead.
    CommonCodeStyleSettings.IndentOptions indentOptions = commonSettings.getIndentOptions();
    assert indentOptions != null;
    // Twice the indent size in spaces, so a case body sits one level deeper than its case label.
    // For example, a size of 4 gives 8 spaces.
    return Indent.getSpaceIndent(indentOptions.INDENT_SIZE * 2);
  }
}
