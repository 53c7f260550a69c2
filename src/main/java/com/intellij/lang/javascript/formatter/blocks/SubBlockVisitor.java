/*
 * Turns the children of one syntax node into formatter blocks, reading the common and dialect
 * options once from the block context. A call to visit drops E4X literals and anything nested in a
 * doc comment, then walks the node's non-blank children. For each child it works out an indent, a
 * wrap and an alignment and asks the context for a block. A doc comment is walked by its leaves
 * instead. Each call appends to one list that getBlocks hands out and nothing resets, and wraps
 * are cached per option value across calls. For switch and package statements the run of blocks
 * from brace to brace is swapped afterwards for one composite block.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JSFormatterUtil;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the sub-blocks of a JavaScript block: one block for each child node that is not whitespace, with the
 * indent, wrap and alignment the JavaScript options give it. The braced part of a switch or package statement is
 * grouped into one composite block.
 */
public class SubBlockVisitor {
  /** Nodes whose text the formatter leaves as it is: E4X literals. */
  private static final TokenSet OPAQUE = TokenSet.create(JSElementTypes.XML_LITERAL_EXPRESSION);
  /**
   * Closing tokens that keep no indent in the fallback rule of getIndent.
   */
  private static final TokenSet CLOSERS = TokenSet.create(JSTokenTypes.RPAR, JSTokenTypes.RBRACKET, JSTokenTypes.RBRACE, JSTokenTypes.GT);
  /**
   * Nodes whose content between braces is indented; named imports and export declarations get a
   * continuation indent there instead of a normal one.
   */
  private static final TokenSet BRACED = TokenSet.orSet(
    JSExtendedLanguagesTokenSetProvider.CLASSES, JSElementTypes.CLASS_EXPRESSIONS,
    TokenSet.create(JSElementTypes.OBJECT_LITERAL_EXPRESSION, JSElementTypes.DESTRUCTURING_OBJECT, JSElementTypes.NAMED_IMPORTS,
                    JSElementTypes.EXPORT_DECLARATION, TypeScriptElementTypes.OBJECT_TYPE, JSElementTypes.STATIC_BLOCK));
  /**
   * Nodes whose items between brackets get a normal indent while the brackets get none.
   */
  private static final TokenSet BRACKETED = TokenSet.create(JSElementTypes.ARRAY_LITERAL_EXPRESSION, JSElementTypes.DESTRUCTURING_ARRAY,
                                                            TypeScriptElementTypes.TUPLE_TYPE);
  /**
   * Nodes where everything except parentheses and angle brackets gets a continuation indent.
   */
  private static final TokenSet PARENTHESIZED = TokenSet.orSet(
    JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS, BasicTypeScriptElementTypes.PARAMETER_LISTS,
    TokenSet.create(JSElementTypes.PARENTHESIZED_EXPRESSION, TypeScriptElementTypes.TYPE_ARGUMENT_LIST,
                    TypeScriptElementTypes.TYPE_PARAMETER_LIST, TypeScriptElementTypes.PARENTHESIZED));
  /**
   * Control statements whose body isBody picks out; the body gets its own indent and no alignment.
   */
  private static final TokenSet BODY_STATEMENTS = TokenSet.create(
    JSElementTypes.IF_STATEMENT, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT, JSElementTypes.WHILE_STATEMENT,
    JSElementTypes.DOWHILE_STATEMENT, JSElementTypes.WITH_STATEMENT);
  /**
   * Items that take the imports wrap when they follow the opening brace.
   */
  private static final TokenSet IMPORT_ITEMS = TokenSet.create(JSElementTypes.IMPORT_SPECIFIER, JSElementTypes.EXPORT_SPECIFIER);
  /**
   * Items that take the object literal wrap when they follow the opening brace.
   */
  private static final TokenSet OBJECT_ITEMS = TokenSet.orSet(
    JSElementTypes.PROPERTIES,
    TokenSet.create(JSElementTypes.PROPERTY, JSElementTypes.SPREAD_EXPRESSION, JSElementTypes.DESTRUCTURING_PROPERTY,
                    JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY));

  /**
   * Passed as the parent of every block made here; may be null.
   */
  protected final @Nullable JSBlock myBlock;
  /**
   * Handed on to each child block and linked to the local factory of every visit.
   */
  protected final @Nullable ASTNodeBasedAlignmentFactory myAlignmentFactory;
  protected final @NotNull JSBlockContext myBlockContext;
  protected final @NotNull CommonCodeStyleSettings myCommonSettings;
  protected final @NotNull JSCodeStyleSettings myCustomSettings;
  protected final @NotNull FormattingMode myFormattingMode;

  private final List<Block> myBlocks = new ArrayList<>();
  /**
   * One wrap per option value, so the siblings that one option wraps share a single Wrap object.
   */
  private final Map<Integer, Wrap> myWraps = new HashMap<>();

  public SubBlockVisitor(@Nullable JSBlock block,
                         @Nullable ASTNodeBasedAlignmentFactory alignmentFactory,
                         @NotNull JSBlockContext jsBlockContext) {
    myBlock = block;
    myAlignmentFactory = alignmentFactory;
    myBlockContext = jsBlockContext;
    myCommonSettings = jsBlockContext.getCommonSettings();
    myCustomSettings = jsBlockContext.getDialectSettings();
    myFormattingMode = jsBlockContext.getFormattingMode();
  }

  public @NotNull List<Block> getBlocks() {
    return myBlocks;
  }

  public void visit(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    if (OPAQUE.contains(type) || isInDocComment(node)) return;
    // A new local factory is made on each visit and linked to the shared one from the constructor.
    JSLocalAlignmentFactory alignmentFactory = createLocalAlignmentFactory(myBlockContext.getTopSettings());
    alignmentFactory.setSharedAlignmentFactory(myAlignmentFactory);
    // When this is non-null, getCurrentWrap returns it for every option, so it overrides the
    // per-option wraps below.
    Wrap sharedWrap = JSFormatterUtil.createSharedWrapForChildren(node, myCommonSettings, myCustomSettings);
    // One smart continuation indent for the whole visit, shared by the later operands of
    // conditional and binary expressions.
    Indent sharedSmartIndent = Indent.getSmartIndent(Indent.Type.CONTINUATION);
    // Kept parallel to the blocks added by this visit; groupBracedPart takes a child's index as
    // its block's index, which holds only when myBlocks was empty before the visit.
    List<ASTNode> children = new ArrayList<>();
    // a doc comment is laid out line by line: its tokens are its blocks, whatever tags and texts hold them
    List<ASTNode> candidates = new ArrayList<>();
    if (type == JSElementTypes.DOC_COMMENT) addLeaves(node, candidates);
    else for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) candidates.add(child);
    for (ASTNode child : candidates) {
      // Empty and whitespace-only children get no block and are not counted in children, so
      // indices stay aligned.
      if (child.getTextLength() == 0 || FormatterUtil.containsWhiteSpacesOnly(child)) continue;
      Indent indent = getIndent(node, child, sharedSmartIndent);
      Wrap wrap = getWrap(node, child, sharedWrap);
      // the statement a loop or an if runs takes no alignment from the parts of its header
      Alignment alignment = BODY_STATEMENTS.contains(type) && isBody(node, child) ? null : alignmentFactory.getAlignment(child);
      // The arguments go in the order node, wrap, alignment, indent, shared alignment factory,
      // parent block.
      myBlocks.add(myBlockContext.createBlock(child, wrap, alignment, indent, myAlignmentFactory, myBlock));
      children.add(child);
    }
    // Grouping runs after every block exists, since the indents above were worked out on the
    // ungrouped children.
    if (type == JSElementTypes.SWITCH_STATEMENT || type == JSElementTypes.PACKAGE_STATEMENT) {
      groupBracedPart(node, children);
    }
  }

  /**
   * Depth first and in text order: a node with no children counts as a leaf, and an empty leaf is
   * later skipped at the blank check.
   */
  private static void addLeaves(@NotNull ASTNode node, @NotNull List<ASTNode> leaves) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getFirstChildNode() == null) leaves.add(child);
      else addLeaves(child, leaves);
    }
  }

  /** The parts of a doc comment get no blocks of their own. */
  private static boolean isInDocComment(@NotNull ASTNode node) {
    // The search starts at the parent, so a doc comment itself still gets blocks, while any node
    // at any depth inside one does not.
    for (ASTNode parent = node.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (parent.getElementType() == JSElementTypes.DOC_COMMENT) return true;
    }
    return false;
  }

  /** Puts the blocks from the opening brace to the closing one into one composite block. */
  private void groupBracedPart(@NotNull ASTNode node, @NotNull List<ASTNode> children) {
    int start = -1;
    int end = children.size() - 1;
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i).getElementType() == JSTokenTypes.LBRACE) {
        start = i;
        break;
      }
    }
    // A node with no opening brace keeps its blocks as they are.
    if (start < 0) return;
    while (end > start && children.get(end).getElementType() != JSTokenTypes.RBRACE) end--;
    // With no closing brace, the search stops at start and everything from the brace to the last
    // block is grouped. For a switch over [switch, (, x, ), {, case, }], start is 4 and end is 6,
    // giving [switch, (, x, ), composite].
    if (end == start) end = children.size() - 1;
    // A copy is needed because the subList view is cleared below, which would empty the
    // composite's list.
    List<Block> grouped = new ArrayList<>(myBlocks.subList(start, end + 1));
    // Only a switch whose brace style is shifted moves its braced part one level in; a package
    // part never does.
    Indent indent = node.getElementType() == JSElementTypes.SWITCH_STATEMENT && isShifted(myCommonSettings.BRACE_STYLE)
                    ? Indent.getNormalIndent() : Indent.getNoneIndent();
    CompositeJSBlock composite =
      new CompositeJSBlock(grouped, myBlockContext.createSpacingStrategy(node), indent, node.getElementType(), myBlockContext);
    // Clearing the view removes the grouped blocks from myBlocks, and the composite takes the
    // first one's place.
    myBlocks.subList(start, end + 1).clear();
    myBlocks.add(start, composite);
  }

  protected JSLocalAlignmentFactory createLocalAlignmentFactory(@NotNull CodeStyleSettings settings) {
    // Built from the common settings and the formatting mode.
    return new JSLocalAlignmentFactory(myCommonSettings, myFormattingMode);
  }

  /**
   * Cases are tried in order and the first match wins; the tail from the fallback check on covers
   * every node type not handled earlier.
   */
  protected @Nullable Indent getIndent(final ASTNode node, final ASTNode child, final @Nullable Indent sharedSmartIndent) {
    IElementType type = node.getElementType();
    IElementType childType = child.getElementType();
    if (type == JSElementTypes.DOC_COMMENT) {
      // Only the comment's first child gets no indent; every other leaf goes one space in, one
      // column right of the comment start.
      return child == node.getFirstChildNode() ? Indent.getNoneIndent() : Indent.getSpaceIndent(1);
    }
    if (type == JSElementTypes.JSX_XML_LITERAL_EXPRESSION) {
      // the content of a tag goes one level in; its end tag lines up with the start tag
      if (childType == XmlTokenType.XML_END_TAG_START || isAfter(child, XmlTokenType.XML_END_TAG_START)) return Indent.getNoneIndent();
      if (isAfter(child, XmlTokenType.XML_TAG_END)) return Indent.getNormalIndent();
      // Before any tag end, the first part stays put and later parts such as attributes take a
      // continuation indent.
      return isFirstMeaningful(child) ? Indent.getNoneIndent() : Indent.getContinuationIndent();
    }
    if (type == XmlElementType.XML_TEXT || type == JSElementTypes.XML_ATTRIBUTE) return Indent.getNoneIndent();
    // Children of a file or of embedded script content start at the left edge.
    if (type instanceof JSFileElementType || JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS.contains(type) ||
        node.getPsi() instanceof JSFile) {
      return Indent.getNoneIndent();
    }
    if (JSElementTypes.BLOCK_STATEMENTS.contains(type)) {
      if (childType == JSTokenTypes.LBRACE || childType == JSTokenTypes.RBRACE || JSElementTypesImpl.ATTRIBUTE_LISTS.contains(childType)) {
        return Indent.getNoneIndent();
      }
      // With NEXT_LINE_SHIFTED the content stays with the braces, which are themselves shifted by
      // blockIndent. With NEXT_LINE_SHIFTED2 the braces are shifted and the content goes one level
      // further.
      return getBraceStyle(node) == CommonCodeStyleSettings.NEXT_LINE_SHIFTED ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    if (type == JSElementTypes.SWITCH_STATEMENT || type == JSElementTypes.PACKAGE_STATEMENT) {
      if (childType == JSTokenTypes.LBRACE || childType == JSTokenTypes.RBRACE) return Indent.getNoneIndent();
      if (isAfter(child, JSTokenTypes.LBRACE)) {
        // The package option is a number, and any nonzero value counts as indenting.
        boolean indented = type == JSElementTypes.SWITCH_STATEMENT ? myCommonSettings.INDENT_CASE_FROM_SWITCH
                                                                  : myCustomSettings.INDENT_PACKAGE_CHILDREN != 0;
        return indented ? Indent.getNormalIndent() : Indent.getNoneIndent();
      }
      // Parts of the header inside the parentheses, such as a switch expression, take a
      // continuation indent.
      return isInParentheses(child) ? Indent.getContinuationIndent() : Indent.getNoneIndent();
    }
    if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(type)) {
      // Statements after the colon of a case go one level in; the case keyword and the colon stay
      // put, and the case expression takes a continuation indent.
      if (isAfter(child, JSTokenTypes.COLON)) return Indent.getNormalIndent();
      return isFirstMeaningful(child) || childType == JSTokenTypes.COLON ? Indent.getNoneIndent() : Indent.getContinuationIndent();
    }
    if (BRACED.contains(type) || JSExtendedLanguagesTokenSetProvider.MODULES.contains(type)) {
      // The braces are checked before the after-brace rule, so a closing brace does not take the
      // content's indent.
      if (childType == JSTokenTypes.LBRACE || childType == JSTokenTypes.RBRACE) return Indent.getNoneIndent();
      if (isAfter(child, JSTokenTypes.LBRACE)) {
        return type == JSElementTypes.NAMED_IMPORTS || type == JSElementTypes.EXPORT_DECLARATION
               ? Indent.getContinuationIndent() : Indent.getNormalIndent();
      }
      // Before the brace, extends or implements lists and a from clause go to continuation;
      // everything else stays put.
      return JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(childType) || childType == JSElementTypes.FROM_CLAUSE
             ? Indent.getContinuationIndent() : Indent.getNoneIndent();
    }
    if (BODY_STATEMENTS.contains(type)) {
      if (isBody(node, child)) {
        // A braced body follows the brace style: shifted styles indent the block itself, and
        // others leave it level with the statement.
        if (JSElementTypes.BLOCK_STATEMENTS.contains(childType)) return blockIndent(myCommonSettings.BRACE_STYLE);
        // With special else-if handling, an if after else stays level, so an else-if chain does
        // not step in at each link.
        if (childType == JSElementTypes.IF_STATEMENT && isAfter(child, JSTokenTypes.ELSE_KEYWORD) && myCommonSettings.SPECIAL_ELSE_IF_TREATMENT) {
          return Indent.getNoneIndent();
        }
        return Indent.getNormalIndent();
      }
      // Header parts inside the parentheses take a continuation indent, while the parentheses
      // themselves do not.
      return isInParentheses(child) && !isParenthesis(childType) ? Indent.getContinuationIndent() : Indent.getNoneIndent();
    }
    if (type == JSElementTypes.TRY_STATEMENT || type == JSElementTypes.CATCH_BLOCK) {
      // Only the parts inside parentheses, such as a catch parameter, take a continuation indent.
      return isInParentheses(child) && !isParenthesis(childType) ? Indent.getContinuationIndent() : Indent.getNoneIndent();
    }
    if (JSElementTypes.FUNCTIONS.contains(type)) {
      // Here the child's parent is this function, so a function expression body takes its own
      // brace style and other functions take the method brace style.
      if (JSElementTypes.BLOCK_STATEMENTS.contains(childType)) return blockIndent(getBraceStyle(child));
      // Parts after => or after a colon, such as an arrow body, take a continuation indent.
      if (isAfter(child, JSTokenTypes.EQGT) || isAfter(child, JSTokenTypes.COLON)) return Indent.getContinuationIndent();
      return Indent.getNoneIndent();
    }
    if (PARENTHESIZED.contains(type)) {
      // Parentheses and angle brackets stay put; the items between them take a continuation
      // indent.
      return isParenthesis(childType) || childType == JSTokenTypes.LT || childType == JSTokenTypes.GT
             ? Indent.getNoneIndent() : Indent.getContinuationIndent();
    }
    if (BRACKETED.contains(type)) {
      return childType == JSTokenTypes.LBRACKET || childType == JSTokenTypes.RBRACKET ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    if (type == JSElementTypes.ATTRIBUTE_LIST || type == JSElementTypes.LABELED_STATEMENT) {
      return Indent.getNoneIndent();
    }
    if (BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(type)) {
      // Modifiers, attribute lists, the semicolon, the first part and anything right after an
      // attribute list stay put; the declarations take a continuation indent.
      if (isFirstMeaningful(child) || JSTokenTypes.VAR_MODIFIERS.contains(childType) || childType == JSElementTypes.ATTRIBUTE_LIST ||
          childType == JSTokenTypes.SEMICOLON || previousMeaningfulType(child) == JSElementTypes.ATTRIBUTE_LIST) {
        return Indent.getNoneIndent();
      }
      return Indent.getContinuationIndent();
    }
    // Fallback for every other node: its first part, closing tokens, semicolons and anything after
    // an attribute list stay put.
    if (isFirstMeaningful(child) || CLOSERS.contains(childType) || childType == JSTokenTypes.SEMICOLON ||
        previousMeaningfulType(child) == JSElementTypes.ATTRIBUTE_LIST) {
      return Indent.getNoneIndent();
    }
    // The operands of a conditional or binary expression all share the one smart indent made for
    // the visit.
    if (type == JSElementTypes.CONDITIONAL_EXPRESSION || type == JSElementTypes.BINARY_EXPRESSION) return sharedSmartIndent;
    return Indent.getContinuationIndent();
  }

  /**
   * Only one branch of the chain runs, and a branch that returns nothing falls through to the
   * class and decorator checks after it.
   */
  protected @Nullable Wrap getWrap(@NotNull ASTNode node, ASTNode child, @Nullable Wrap sharedWrap) {
    IElementType type = node.getElementType();
    IElementType childType = child.getElementType();
    if (BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(type)) {
      // The first parameter never wraps: in (a, b, c), a follows the opening parenthesis, and only
      // b and c take the shared wrap.
      if (JSExtendedLanguagesTokenSetProvider.PARAMETERS.contains(childType) && !isFirstItem(child)) {
        return getCurrentWrap(sharedWrap, myCommonSettings.METHOD_PARAMETERS_WRAP);
      }
    }
    else if (type == JSElementTypes.ARRAY_LITERAL_EXPRESSION) {
      // Commas, brackets and comments never take the array wrap; only the items after the first
      // do.
      if (!isFirstItem(child) && !isPunctuation(childType)) return getCurrentWrap(sharedWrap, myCommonSettings.ARRAY_INITIALIZER_WRAP);
    }
    else if (type == JSElementTypes.OBJECT_LITERAL_EXPRESSION || type == JSElementTypes.DESTRUCTURING_OBJECT) {
      if (hasWrapInBraces(child, OBJECT_ITEMS, false)) return getCurrentWrap(sharedWrap, myCustomSettings.OBJECT_LITERAL_WRAP);
    }
    else if (type == JSElementTypes.NAMED_IMPORTS || type == JSElementTypes.EXPORT_DECLARATION) {
      if (hasWrapInBraces(child, IMPORT_ITEMS, false)) return getCurrentWrap(sharedWrap, myCustomSettings.IMPORTS_WRAP);
    }
    else if (type == JSElementTypes.VAR_STATEMENT) {
      // Only declarations after a comma wrap: in var a = 1, b = 2 only b takes the wrap.
      if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(childType) && isAfter(child, JSTokenTypes.COMMA)) {
        return getCurrentWrap(sharedWrap, myCustomSettings.VAR_DECLARATION_WRAP);
      }
    }
    else if (type == JSElementTypes.BINARY_EXPRESSION) {
      boolean signOnNextLine = myCommonSettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE;
      // For a + b, with the sign on the next line the + takes the wrap; otherwise b, which follows
      // the +, takes it.
      if (signOnNextLine ? isOperator(childType) : isOperator(previousMeaningfulType(child))) {
        return getCurrentWrap(sharedWrap, myCommonSettings.BINARY_OPERATION_WRAP);
      }
    }
    else if (type == JSElementTypes.CONDITIONAL_EXPRESSION) {
      return getWrapForConditional(node, child, sharedWrap);
    }
    else if (type == JSElementTypes.ASSIGNMENT_EXPRESSION || JSExtendedLanguagesTokenSetProvider.INITIALIZER_OWNERS.contains(type)) {
      boolean signOnNextLine = myCommonSettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE;
      // For x = y, with the sign on the next line the = takes the wrap; otherwise y does. A first
      // child has no previous type, hence the null check.
      IElementType candidate = signOnNextLine ? childType : previousMeaningfulType(child);
      if (candidate != null && JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(candidate)) {
        // A null shared wrap means the every-item wrap of the node never applies to assignments.
        return getCurrentWrap(null, myCommonSettings.ASSIGNMENT_WRAP);
      }
    }
    else if (JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(type)) {
      if (childType == JSElementTypes.EXTENDS_LIST_MEMBER && isAfter(child, JSTokenTypes.COMMA)) {
        return getCurrentWrap(sharedWrap, myCommonSettings.EXTENDS_LIST_WRAP);
      }
    }
    else if (type == JSElementTypes.FOR_STATEMENT) {
      // Only clauses after a semicolon inside the parentheses wrap: in for (i = 0; i < n; i++)
      // these are i < n and i++, not the init part.
      if (isInParentheses(child) && !isParenthesis(childType) && childType != JSTokenTypes.SEMICOLON && isAfter(child, JSTokenTypes.SEMICOLON)) {
        return getCurrentWrap(sharedWrap, myCommonSettings.FOR_STATEMENT_WRAP);
      }
    }
    else if (type == JSElementTypes.ATTRIBUTE_LIST) {
      // Within an attribute list, a part that follows a decorator wraps by the option for the
      // list's owner.
      if (previousMeaningfulType(child) == JSElementTypes.ES6_DECORATOR) {
        ASTNode owner = node.getTreeParent();
        return owner == null ? null : getCurrentWrap(null, getDecoratorWrap(owner.getElementType()));
      }
    }
    // An extends or implements list in a class wraps with the extends keyword option, without the
    // node's shared wrap.
    if (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(type) && JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(childType)) {
      return getCurrentWrap(null, myCommonSettings.EXTENDS_KEYWORD_WRAP);
    }
    ASTNode previous = FormatterUtil.getPreviousNonWhitespaceSibling(child);
    // A child that follows an attribute list ending in a decorator wraps by the decorator option
    // for this node's type.
    if (previous != null && previous.getElementType() == JSElementTypes.ATTRIBUTE_LIST && endsWithDecorator(previous)) {
      return getCurrentWrap(null, getDecoratorWrap(type));
    }
    return null;
  }

  /** The wrap of the ternary: on its signs when they go to the next line, else on the parts after them. */
  protected @Nullable Wrap getWrapForConditional(@NotNull ASTNode node, @NotNull ASTNode child, @Nullable Wrap sharedWrap) {
    // For a ? b : c, with the signs on the next line the ? and the : take the wrap; otherwise b
    // and c do.
    IElementType candidate = myCommonSettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE ? child.getElementType() : previousMeaningfulType(child);
    if (candidate == JSTokenTypes.QUEST || candidate == JSTokenTypes.COLON) {
      return getCurrentWrap(sharedWrap, myCommonSettings.TERNARY_OPERATION_WRAP);
    }
    return null;
  }

  /**
   * The wrap the children of the current node share for one option: the every-item wrap made for the node when there
   * is one, else one wrap per option value; none when the option does not wrap.
   */
  protected @Nullable Wrap getCurrentWrap(@Nullable Wrap sharedWrap, int wrapSetting) {
    // A shared wrap wins even when the option says not to wrap.
    if (sharedWrap != null) return sharedWrap;
    if (wrapSetting == CommonCodeStyleSettings.DO_NOT_WRAP) return null;
    // The same option value returns the same cached Wrap, which ties together all the items that
    // option wraps within this visitor.
    return myWraps.computeIfAbsent(wrapSetting, setting -> Wrap.createWrap(setting, true));
  }

  /**
   * Whether the child is an item of a list in braces: of the given types and after the opening brace; with
   * lookThroughParent the child stands in a statement of its own, which is the item of the list.
   */
  protected boolean hasWrapInBraces(@NotNull ASTNode child, @NotNull TokenSet itemTypes, boolean lookThroughParent) {
    if (!itemTypes.contains(child.getElementType())) return false;
    // With lookThroughParent, it is the parent that must follow the brace, while the type test
    // still applies to the child.
    ASTNode item = lookThroughParent ? child.getTreeParent() : child;
    return item != null && isAfter(item, JSTokenTypes.LBRACE);
  }

  /**
   * Classes and class expressions come first, then parameters, then functions; anything else is
   * treated as a field.
   */
  private int getDecoratorWrap(@NotNull IElementType ownerType) {
    if (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(ownerType) || JSElementTypes.CLASS_EXPRESSIONS.contains(ownerType)) {
      return myCustomSettings.CLASS_DECORATOR_WRAP;
    }
    if (JSExtendedLanguagesTokenSetProvider.PARAMETERS.contains(ownerType)) return myCustomSettings.FUNCTION_PARAMETER_DECORATOR_WRAP;
    if (JSElementTypes.FUNCTIONS.contains(ownerType)) return myCustomSettings.CLASS_METHOD_DECORATOR_WRAP;
    return myCustomSettings.CLASS_FIELD_DECORATOR_WRAP;
  }

  private static boolean endsWithDecorator(@NotNull ASTNode attributeList) {
    ASTNode last = attributeList.getLastChildNode();
    // Trailing whitespace and comments are skipped, so a comment after the last decorator still
    // counts as ending with a decorator.
    while (last != null && (FormatterUtil.containsWhiteSpacesOnly(last) || JSElementTypes.COMMENTS.contains(last.getElementType()))) {
      last = last.getTreePrev();
    }
    return last != null && last.getElementType() == JSElementTypes.ES6_DECORATOR;
  }

  /** The brace style of a block: that of functions, function expressions or classes where it is their body. */
  private int getBraceStyle(@NotNull ASTNode block) {
    // Decided by the block's parent: a block with no parent, or one under any other node, gets the
    // general brace style.
    ASTNode parent = block.getTreeParent();
    IElementType parentType = parent != null ? parent.getElementType() : null;
    if (parentType != null && JSElementTypes.FUNCTION_EXPRESSIONS.contains(parentType)) return myCustomSettings.FUNCTION_EXPRESSION_BRACE_STYLE;
    if (parentType != null && JSElementTypes.FUNCTIONS.contains(parentType)) return myCommonSettings.METHOD_BRACE_STYLE;
    return myCommonSettings.BRACE_STYLE;
  }

  private static boolean isShifted(int braceStyle) {
    return braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED || braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2;
  }

  private static Indent blockIndent(int braceStyle) {
    return isShifted(braceStyle) ? Indent.getNormalIndent() : Indent.getNoneIndent();
  }

  /** The statements that a control statement runs: after its closing parenthesis, after else, after do. */
  private static boolean isBody(@NotNull ASTNode node, @NotNull ASTNode child) {
    IElementType childType = child.getElementType();
    // Comments and leaf tokens are never bodies, so keywords, parentheses and semicolons never
    // count.
    if (JSElementTypes.COMMENTS.contains(childType) || child.getFirstChildNode() == null) return false;
    IElementType previous = previousMeaningfulType(child);
    if (previous == JSTokenTypes.ELSE_KEYWORD || previous == JSTokenTypes.DO_KEYWORD) return true;
    // In a do-while only the statement after do is the body; the while condition is not. In if (a)
    // b; else c; b follows the closing parenthesis and c follows else.
    return node.getElementType() != JSElementTypes.DOWHILE_STATEMENT && isAfter(child, JSTokenTypes.RPAR) && !isInParentheses(child);
  }

  private static boolean isParenthesis(@Nullable IElementType type) {
    return type == JSTokenTypes.LPAR || type == JSTokenTypes.RPAR;
  }

  private static boolean isPunctuation(@NotNull IElementType type) {
    return type == JSTokenTypes.COMMA || type == JSTokenTypes.LBRACKET || type == JSTokenTypes.RBRACKET ||
           JSElementTypes.COMMENTS.contains(type);
  }

  private static boolean isOperator(@Nullable IElementType type) {
    return type != null && (JSTokenTypes.OPERATIONS.contains(type) || type == JSTokenTypes.QUEST_QUEST);
  }

  /** Whether an unmatched opening parenthesis comes before the child among its siblings. */
  private static boolean isInParentheses(@NotNull ASTNode child) {
    // Walks backward counting closing parentheses as depth. For for (x) body, x meets the opening
    // parenthesis at depth 0 and returns true, while body's closing parenthesis raises the depth
    // to 1 and its walk ends false.
    int depth = 0;
    for (ASTNode prev = child.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      IElementType type = prev.getElementType();
      if (type == JSTokenTypes.RPAR) depth++;
      else if (type == JSTokenTypes.LPAR) {
        // The closing parenthesis itself reports false, so it is never treated as inside.
        if (depth == 0) return child.getElementType() != JSTokenTypes.RPAR;
        depth--;
      }
    }
    return false;
  }

  /** Whether a sibling of the given type comes before the child. */
  protected static boolean isAfter(@NotNull ASTNode child, @NotNull IElementType type) {
    // Any earlier sibling counts, not only the one just before.
    for (ASTNode prev = child.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == type) return true;
    }
    return false;
  }

  /** Whether only whitespace and comments come before the child. */
  protected static boolean isFirstMeaningful(@NotNull ASTNode child) {
    return previousMeaningfulType(child) == null;
  }

  /** The first item of a list: the child right after its opening bracket. */
  private static boolean isFirstItem(@NotNull ASTNode child) {
    IElementType previous = previousMeaningfulType(child);
    // True when nothing meaningful comes before the child or the nearest such thing is an opening
    // parenthesis, bracket or brace.
    return previous == null || previous == JSTokenTypes.LPAR || previous == JSTokenTypes.LBRACKET || previous == JSTokenTypes.LBRACE;
  }

  private static @Nullable IElementType previousMeaningfulType(@NotNull ASTNode child) {
    for (ASTNode prev = child.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      // Whitespace and comments are skipped; null means nothing else comes before the child.
      if (FormatterUtil.containsWhiteSpacesOnly(prev) || JSElementTypes.COMMENTS.contains(prev.getElementType())) continue;
      return prev.getElementType();
    }
    return null;
  }
}
