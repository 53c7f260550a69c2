/*
 * Decides whether an old function node still matches its reparsed form, either a light tree node
 * read through a FlyweightCapableTreeStructure or a full ASTNode. Both compareAST overloads follow
 * the same steps: if either side is not a function, they return UNSURE. Otherwise they return NO
 * when exactly one side has a MULT child, when exactly one attribute list is empty, or when two
 * non-empty attribute lists differ in text. In every other case they return UNSURE, leaving the
 * decision to other comparison. Paired private helpers handle the ASTNode and LighterASTNode forms
 * of each check.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.CustomLanguageASTComparator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ThreeState;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSFunctionCustomASTComparator implements CustomLanguageASTComparator {
  @Override
  public @NotNull ThreeState compareAST(@NotNull ASTNode functionNode, @NotNull LighterASTNode newFunctionNode, @NotNull FlyweightCapableTreeStructure<LighterASTNode> structure) {
    IElementType oldElementType = functionNode.getElementType();
    IElementType newElementType = newFunctionNode.getTokenType();
    // A pair where either node is not in JSElementTypes.FUNCTIONS skips every check and falls
    // through to UNSURE.
    if (areFunctions(oldElementType, newElementType)) {
      Ref<LighterASTNode[]> newChildrenRef = Ref.create();
      // The structure fills the ref and returns how many entries are valid. Only the first
      // newChildrenCount slots are read later, so this count goes with the array to every helper.
      int newChildrenCount = structure.getChildren(newFunctionNode, newChildrenRef);
      LighterASTNode[] newChildren = newChildrenRef.get();
      if (isNodeChanged(functionNode, newChildrenCount, newChildren, (JSElementType)JSTokenTypes.MULT)) {
        return ThreeState.NO;
      }

      ASTNode oldAttrList = getAttributeListNode(functionNode);
      LighterASTNode newAttrList = getChildLighterNode(newChildren, newChildrenCount, JSElementTypesImpl.ATTRIBUTE_LISTS);
      boolean isEmptyOldNode = isEmptyNode(oldAttrList);
      boolean isEmptyNewNode = isEmptyLighterNode(newAttrList);
      // An absent list and a zero-length list both count as empty. So an old list with the text
      // "static" against an absent new list gives NO, but absent against zero-length does not.
      if (isEmptyNewNode != isEmptyOldNode) {
        return ThreeState.NO;
      }
      // Text is compared only when both lists are non-empty, because the equal-emptiness check
      // above has already settled the empty case.
      if (!isEmptyNewNode && hasChangesInAttributeList(oldAttrList, structure, newAttrList)) {
        return ThreeState.NO;
      }
    }
    return ThreeState.UNSURE;
  }

  @Override
  public @NotNull ThreeState compareAST(@NotNull ASTNode oldNode, @NotNull ASTNode newNode) {
    IElementType oldElementType = oldNode.getElementType();
    IElementType newElementType = newNode.getElementType();
    if (areFunctions(oldElementType, newElementType)) {
      if (isNodeChanged(oldNode, newNode, (JSElementType)JSTokenTypes.MULT)) {
        return ThreeState.NO;
      }

      ASTNode oldAttrList = getAttributeListNode(oldNode);
      ASTNode newAttrList = getAttributeListNode(newNode);
      boolean isEmptyOldNode = isEmptyNode(oldAttrList);
      boolean isEmptyNewNode = isEmptyNode(newAttrList);
      if (isEmptyNewNode != isEmptyOldNode) {
        return ThreeState.NO;
      }
      if (!isEmptyNewNode && hasChangesInAttributeList(oldAttrList, newAttrList)) {
        return ThreeState.NO;
      }
    }
    return ThreeState.UNSURE;
  }

  /**
   * Looks up the first child of type jsTokenType on each side and reports a change only when one
   * side has it and the other does not. The content of the child is not compared.
   */
  private static boolean isNodeChanged(@NotNull ASTNode functionNode,
                                       int newChildrenCount,
                                       LighterASTNode[] newChildren, @NotNull JSElementType jsTokenType) {
    TokenSet tokenSet = TokenSet.create(jsTokenType);
    ASTNode generatorNode = getChildNode(functionNode, tokenSet);
    LighterASTNode newGeneratorNode = getChildLighterNode(newChildren, newChildrenCount, tokenSet);
    return xorNull(generatorNode, newGeneratorNode);
  }

  private static boolean isNodeChanged(@NotNull ASTNode oldNode, @NotNull ASTNode newNode, @NotNull JSElementType jsTokenType) {
    TokenSet tokenSet = TokenSet.create(jsTokenType);
    ASTNode generatorNode = getChildNode(oldNode, tokenSet);
    ASTNode newGeneratorNode = getChildNode(newNode, tokenSet);
    return xorNull(generatorNode, newGeneratorNode);
  }

  private static boolean hasChangesInAttributeList(@NotNull ASTNode oldAttrList,
                                                   @NotNull FlyweightCapableTreeStructure<LighterASTNode> structure,
                                                   @NotNull LighterASTNode newAttrList) {
    // An old list that is not a TreeElement is reported as unchanged. Otherwise the old text is
    // matched against the text the structure gives for the new light node.
    return oldAttrList instanceof TreeElement &&
           !((TreeElement)oldAttrList).textMatches(structure.toString(newAttrList));
  }

  private static boolean hasChangesInAttributeList(@NotNull ASTNode oldAttrList, @NotNull ASTNode newAttrList) {
    return oldAttrList instanceof TreeElement &&
           !((TreeElement)oldAttrList).textMatches(newAttrList.getChars());
  }

  /**
   * True exactly when one argument is null and the other is not. Two nulls or two non-null nodes
   * give false.
   */
  private static boolean xorNull(@Nullable ASTNode generatorNode, @Nullable LighterASTNode newGeneratorNode) {
    return generatorNode == null && newGeneratorNode != null || generatorNode != null && newGeneratorNode == null;
  }

  private static boolean xorNull(@Nullable ASTNode generatorNode, @Nullable ASTNode newGeneratorNode) {
    return generatorNode == null && newGeneratorNode != null || generatorNode != null && newGeneratorNode == null;
  }

  @Nullable
  private static ASTNode getChildNode(@NotNull ASTNode parent, @NotNull TokenSet tokenSet) {
    return parent.findChildByType(tokenSet);
  }

  @Nullable
  private static LighterASTNode getChildLighterNode(LighterASTNode @NotNull [] children, int count, @NotNull TokenSet tokenSet) {
    // Scans only the first count slots, skips null slots, and returns the first node whose type is
    // in the set, or null if none matches.
    for (int i = 0; i < count; i++) {
      LighterASTNode node = children[i];
      if (node != null && tokenSet.contains(node.getTokenType())) {
        return node;
      }
    }
    return null;
  }

  private static boolean areFunctions(@NotNull IElementType oldElementType, @NotNull IElementType newElementType) {
    return JSElementTypes.FUNCTIONS.contains(oldElementType) && JSElementTypes.FUNCTIONS.contains(newElementType);
  }

  @Contract("null -> true")
  private static boolean isEmptyNode(@Nullable ASTNode oldAttrList) {
    // A list with text length zero is treated like a missing one, so the two cases never produce a
    // NO by themselves.
    return oldAttrList == null || oldAttrList.getTextLength() == 0;
  }

  @Contract("null -> true")
  private static boolean isEmptyLighterNode(@Nullable LighterASTNode newAttrList) {
    // For a light node, equal start and end offsets mean zero-length text. This is the counterpart
    // of the text-length test above.
    return newAttrList == null || newAttrList.getStartOffset() == newAttrList.getEndOffset();
  }

  @Nullable
  private static ASTNode getAttributeListNode(@NotNull ASTNode oldNode) {
    // Only the first attribute-list child is used; getFirstElement gives null when the node has
    // none.
    ASTNode[] attrLists = oldNode.getChildren(JSElementTypesImpl.ATTRIBUTE_LISTS);
    return ArrayUtil.getFirstElement(attrLists);
  }
}
