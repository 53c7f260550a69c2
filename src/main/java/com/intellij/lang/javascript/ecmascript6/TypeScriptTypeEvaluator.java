/*
 * Computes TypeScript result types for the logical operators and widens literal types for mutable
 * locations; the constructor only hands the evaluate context to JSTypeEvaluator.
 * getAndOrOrOrQuestType picks a rule by operator token, and for `&&` under strict null checks asks
 * nullableParts which null or undefined members of the left operand can reach the result.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type evaluator of TypeScript, and of the dialects that evaluate types as TypeScript does.
 */
public class TypeScriptTypeEvaluator extends JSTypeEvaluator {
  public TypeScriptTypeEvaluator(@NotNull JSEvaluateContext context) {
    super(context);
  }

  /**
   * The type of {@code left && right}, {@code left || right} or {@code left ?? right}; null for another operator.
   */
  public static @Nullable JSType getAndOrOrOrQuestType(@NotNull JSType left,
                                                       @NotNull JSType right,
                                                       @Nullable IElementType sign,
                                                       @Nullable PsiElement context,
                                                       boolean strictNullChecks) {
    // With strict null checks a null or undefined left operand is what `&&` yields, so those parts
    // join the right type: left `string | null` and right `number` give `null | number`; without
    // them only the right type counts.
    if (sign == JSTokenTypes.ANDAND) {
      if (!strictNullChecks) return right;
      JSType nullable = nullableParts(left);
      return nullable != null ? JSCompositeTypeFactory.createUnionType(right.getSource(), nullable, right) : right;
    }
    if (sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST) {
      // Both operators get the same rule, the left type without its null and undefined members
      // joined with the right type: left `string | undefined` with right `number` gives `string |
      // number`, and a wholly nullable left leaves just the right type.
      JSType nonNullable = JSTypeUtils.removeNullableComponents(left);
      if (JSTypeUtils.isNullOrUndefinedType(nonNullable)) return right;
      return JSCompositeTypeFactory.createUnionType(left.getSource(), nonNullable, right);
    }
    return null;
  }

  private static @Nullable JSType nullableParts(@NotNull JSType type) {
    if (JSTypeUtils.isNullOrUndefinedType(type)) return type;
    JSType nonNullable = JSTypeUtils.removeNullableComponents(type);
    // The identity check means nothing was removed, so the type has no nullable part and null is
    // answered.
    if (nonNullable == type) return null;
    java.util.List<JSType> parts = new java.util.ArrayList<>();
    for (JSType member : ((com.intellij.lang.javascript.psi.types.JSUnionType)type).getTypes()) {
      if (JSTypeUtils.isNullOrUndefinedType(member)) parts.add(member);
    }
    return JSCompositeTypeFactory.createUnionType(type.getSource(), parts);
  }

  /**
   * The type a mutable location gets from the type: its literals widen.
   */
  public static @NotNull JSType createWidening(@NotNull JSType type, @Nullable PsiElement context, boolean isAstAccessAllowed) {
    // JSWidenType answers null when it has nothing to widen, and the type is then kept as it is.
    JSType widening = JSWidenType.createWidening(type, context);
    return widening != null ? widening : type;
  }
}
