/*
 * Extends the JavaScript formatter's sub-block visitor with indent and wrap rules for TypeScript
 * constructs such as type aliases, union types, mapped types, tuples and enums. For each child of
 * a node, getIndent tests a chain of element-type cases in a fixed order and returns the first
 * match, otherwise deferring to the superclass; getWrap works the same way. The wrap rules and the
 * alignment factory read the inherited myCommonSettings, myCustomSettings and myFormattingMode
 * fields. Because the first matching case wins, reordering the checks changes results: a
 * union-type child, for example, gets no indent before any later rule is consulted.
 */
package com.intellij.lang.typescript.formatter.blocks;

import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.lang.javascript.formatter.blocks.SubBlockVisitor;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.formatter.TypedJsLocalAlignmentFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypedJSSubBlockVisitor extends SubBlockVisitor {
  /**
   * A token set holding only the enum field element type, which getWrap passes to hasWrapInBraces
   * when it decides whether enum constants wrap.
   */
  public static final @NotNull TokenSet ENUM_FIELD = TokenSet.create(TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD);

  public TypedJSSubBlockVisitor(@Nullable JSBlock block,
                                @Nullable ASTNodeBasedAlignmentFactory alignmentFactory,
                                @NotNull JSBlockContext jsBlockContext) {
    super(block, alignmentFactory, jsBlockContext);
  }

  @Override
  protected @Nullable Indent getIndent(final ASTNode node,
                                       final ASTNode child,
                                       final @Nullable Indent sharedSmartIndent) {
    IElementType elementType = node.getElementType();
    IElementType childType = child.getElementType();
    final ASTNode parentNode = node.getTreeParent();
    // At the tree root the parent is null, so parentType is null and the class-method rule below
    // cannot match.
    IElementType parentType = parentNode != null ? parentNode.getElementType() : null;
    // Inside a class, the name reference of a function declaration is not indented relative to the
    // declaration.
    if (parentType instanceof TypeScriptClassElementType &&
        JSElementTypes.FUNCTION_DECLARATIONS.contains(elementType) &&
        JSElementTypes.REFERENCE_EXPRESSION == childType) {
      return Indent.getNoneIndent();
    }

    if (JSElementTypes.TYPESCRIPT_TYPE_ALIAS == elementType && (JSElementTypes.COMMENTS.contains(childType) || childType == JSTokenTypes.TYPE_KEYWORD)) {
      return Indent.getNoneIndent();
    }

    if (TypeScriptElementTypes.TYPE_MEMBERS.contains(elementType)) {
      final PsiElement psi = node.getPsi();
      // For PSI that is not a PsiNameIdentifierOwner, identifier stays null, so only computed
      // names and comments can match the next test.
      PsiElement identifier = (psi instanceof PsiNameIdentifierOwner)
                              ? ((PsiNameIdentifierOwner)psi).getNameIdentifier()
                              : null;
      if (child == identifier || childType == JSElementTypes.COMPUTED_NAME || JSElementTypes.COMMENTS.contains(childType)) {
        return Indent.getNoneIndent();
      }
    }

    // Here && binds tighter than ||: a `new` keyword is unindented only inside a call signature,
    // but a parameter list is unindented under any parent.
    if (elementType == JSElementTypes.CALL_SIGNATURE && childType == JSTokenTypes.NEW_KEYWORD ||
        BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(childType)) {
      return Indent.getNoneIndent();
    }

    if (elementType == TypeScriptElementTypes.INDEX_SIGNATURE && childType == JSTokenTypes.LBRACKET) {
      return Indent.getNoneIndent();
    }

    // This rule covers an index signature sitting directly in a class, while the LBRACKET rule
    // above covers children inside the signature.
    if (elementType instanceof TypeScriptClassElementType && childType == TypeScriptElementTypes.INDEX_SIGNATURE) {
      return Indent.getNormalIndent();
    }


    if (elementType == TypeScriptElementTypes.IMPLICIT_MODULE && JSExtendedLanguagesTokenSetProvider.MODULES.contains(childType)) {
      return Indent.getNoneIndent();
    }

    if ((elementType == TypeScriptElementTypes.TYPE_ARGUMENT_LIST || elementType == TypeScriptElementTypes.TYPE_PARAMETER_LIST)
        && childType == JSTokenTypes.GT) {
      return Indent.getNoneIndent();
    }

    // A union or intersection child gets no indent whatever its parent, so the alias body starts
    // flush and its members are indented by the next rule.
    if (childType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) {
      return Indent.getNoneIndent();
    }

    // Inside a union, each OR or AND operator and the first non-whitespace child get a
    // continuation indent. In `type T =\n | A\n | B`, each leading bar is continuation-indented;
    // the operands after the operators fall through to later rules.
    if (elementType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE &&
        (childType == JSTokenTypes.OR || childType == JSTokenTypes.AND || FormatterUtil.getPreviousNonWhitespaceSibling(child) == null)) {
      return Indent.getSmartIndent(Indent.Type.CONTINUATION);
    }

    if (elementType == TypeScriptElementTypes.MAPPED_TYPE) {
      // In a mapped type, only the braces stay flush; everything between them gets a normal
      // indent.
      return childType != JSTokenTypes.LBRACE && childType != JSTokenTypes.RBRACE
             ? Indent.getNormalIndent()
             : Indent.getNoneIndent();
    }

    // Every child of a conditional type except the first reuses the caller's sharedSmartIndent,
    // which may itself be null.
    if (elementType == TypeScriptElementTypes.CONDITIONAL_TYPE && child != node.getFirstChildNode()) {
      return sharedSmartIndent;
    }

    if (elementType == TypeScriptElementTypes.NAMED_GENERIC_ARG) {
      return Indent.getContinuationWithoutFirstIndent();
    }

    if (elementType == TypeScriptElementTypes.TUPLE_MEMBER_ELEMENT && childType == JSTokenTypes.DOT_DOT_DOT) {
      return Indent.getNoneIndent();
    }

    if (elementType == TypeScriptElementTypes.TUPLE_MEMBER_ELEMENT && childType == JSTokenTypes.QUEST) {
      return Indent.getNoneIndent();
    }

    if (elementType == TypeScriptElementTypes.TEMPLATE_LITERAL_TYPE) {
      // Type members and comments in a template literal type return null here instead of deferring
      // to the superclass; every other child gets no indent.
      if (TypeScriptElementTypes.TYPE_MEMBERS.contains(childType) || JSElementTypes.COMMENTS.contains(childType)) {
        return null;
      }
      else {
        return Indent.getNoneIndent();
      }
    }

    return super.getIndent(node, child, sharedSmartIndent);
  }

  @Override
  protected JSLocalAlignmentFactory createLocalAlignmentFactory(@NotNull CodeStyleSettings settings) {
    // The factory is built from the visitor's stored settings and formatting mode.
    return new TypedJsLocalAlignmentFactory(myCommonSettings, myCustomSettings, myFormattingMode);
  }

  @Override
  protected @Nullable Wrap getWrap(@NotNull ASTNode node, ASTNode child, @Nullable Wrap sharedWrap) {
    IElementType elementType = node.getElementType();
    IElementType parentType = node.getTreeParent() != null ? node.getTreeParent().getElementType() : null;
    if (TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE == elementType) {
      // Union wrapping applies only when the union is the direct body of a type alias, and only to
      // operators and the first element; other unions fall through to later checks.
      if (parentType == JSElementTypes.TYPESCRIPT_TYPE_ALIAS &&
          (child.getElementType() == JSTokenTypes.OR || child.getElementType() == JSTokenTypes.AND ||
           FormatterUtil.getPreviousNonWhitespaceSibling(child) == null)) {
        return getCurrentWrap(sharedWrap, myCustomSettings.UNION_TYPES_WRAP);
      }
    }
    if (TypeScriptElementTypes.OBJECT_TYPE == elementType) {
      // Each member of an object type literal is wrapped according to OBJECT_TYPES_WRAP, combined
      // with sharedWrap through getCurrentWrap.
      if (TypeScriptElementTypes.TYPE_MEMBERS.contains(child.getElementType())) {
        return getCurrentWrap(sharedWrap, myCustomSettings.OBJECT_TYPES_WRAP);
      }
    }
    if (TypeScriptElementTypes.ENUM_FIELD_STATEMENT == elementType) {
      // An enum field is wrapped by ENUM_CONSTANTS_WRAP only when hasWrapInBraces, given
      // ENUM_FIELD and true, reports a match.
      if (child.getElementType() == TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD &&
          hasWrapInBraces(child, ENUM_FIELD, true)) {
        return getCurrentWrap(sharedWrap, myCommonSettings.ENUM_CONSTANTS_WRAP);
      }
    }

    // Every child of a conditional type gets its wrap from getWrapForConditional, so the
    // superclass is never consulted for these nodes.
    if (elementType == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      return getWrapForConditional(node, child, sharedWrap);
    }

    return super.getWrap(node, child, sharedWrap);
  }
}
