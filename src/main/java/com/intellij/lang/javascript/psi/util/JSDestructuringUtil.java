/*
 * Static helpers that walk JavaScript PSI trees around destructuring. They handle declaration
 * patterns (destructuring objects, arrays, properties and rest elements) and assignment patterns
 * built from object and array literals. Upward walks skip pattern nodes to find the real owner,
 * the nearest initializer, or the value a destructuring assignment reads from, including a for-in
 * loop's collection. arrayLiteralCorrespondsToDestructuringArray records a path from an array
 * literal up to a declaration's initializer and replays it down the declared pattern.
 * getTypeFromInitializer recurses up to the declaring initializer and wraps its type in index and
 * property accesses on the way back.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class JSDestructuringUtil {
  /**
   * Marker pushed on the path stack for an array-literal level; popping it ends the replay, and
   * the answer is then only whether the current pattern is a destructuring array.
   */
  private static final String arrName = "$_$Arr$_$";

  private JSDestructuringUtil() {
  }

  /**
   * Climbs through getContext while the node is any destructuring node (see isDestructuring); a
   * null context ends the loop because isDestructuring(null) is false, so null is returned.
   */
  public static @Nullable PsiElement getParentSkippingDestructuring(@NotNull JSElement element) {
    PsiElement parent = element.getContext();
    while (isDestructuring(parent)) {
      parent = parent.getContext();
    }
    return parent;
  }

  public static boolean isDestructuring(@Nullable PsiElement parent) {
    return parent instanceof JSDestructuringContainer ||
           parent instanceof JSDestructuringProperty ||
           parent instanceof JSDestructuringElement ||
           parent instanceof JSDestructuringArrayRestElement;
  }

  /**
   * Same climb on the AST, matching element types instead of PSI classes. The first tree parent is
   * read without a null check, so varNode must have one; null comes back only when every ancestor
   * up to the root is a destructuring node.
   */
  public static @Nullable ASTNode getParentSkippingDestructuring(@NotNull ASTNode varNode) {
    ASTNode parent = varNode.getTreeParent();
    do {
      if (!JSElementTypes.DESTRUCTURING_CONTAINERS.contains(parent.getElementType()) &&
          !JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS.contains(parent.getElementType()) &&
          !JSElementTypesImpl.DESTRUCTURING_PROPERTIES.contains(parent.getElementType()) &&
          JSElementTypes.DESTRUCTURING_ARRAY_REST != parent.getElementType()) {
        return parent;
      }
      parent = parent.getTreeParent();
    }
    while (parent != null);

    return null;
  }

  /**
   * Starts at the variable's parent, so the variable's own initializer is ignored; returns the
   * first non-null initializer among enclosing destructuring nodes, so a default on an inner
   * pattern wins over the outer declaration's value.
   */
  public static @Nullable JSExpression getNearestDestructuringInitializer(@NotNull JSVariable var) {
    PsiElement parent = var.getParent();

    while (isDestructuring(parent)) {
      if (parent instanceof JSInitializerOwner) {
        JSExpression initializer = ((JSInitializerOwner)parent).getInitializer();
        if (initializer != null) return initializer;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Unlike the method above, this starts at the variable itself, climbs by getContext and reads
   * getInitializerOrStub. The do-while tests the variable before checking isDestructuring, so a
   * variable with its own initializer returns it whatever its parent is.
   */
  public static @Nullable JSExpression getNearestInitializerStubSafely(@NotNull JSVariable var) {
    PsiElement context = var;
    do {
      if (context instanceof JSInitializerOwner) {
        JSExpression initializer = ((JSInitializerOwner)context).getInitializerOrStub();
        if (initializer != null) return initializer;
      }
      context = context.getContext();
    } while (isDestructuring(context));

    return null;
  }

  /**
   * Climbs through literal, property and spread nodes to the outermost pattern, then looks at what
   * holds it. A for-in whose variable expression is that literal gives the loop collection, as in
   * `for ([k, v] of entries)` giving entries. An assignment whose left side is the pattern gives
   * its initializer. Anything else gives null.
   */
  public static @Nullable JSExpression getDestructuringAssignmentSource(@NotNull JSExpression expression) {
    PsiElement child = expression;
    PsiElement parent = child.getParent();

    while (isAssignmentPatternElement(parent)) {
      child = parent;
      parent = parent.getParent();
    }

    if (parent instanceof JSForInStatement && isDestructuringAssignmentFor((JSForInStatement)(parent), child)) {
      return ((JSForInStatement)(parent)).getCollectionExpression();
    }

    if (parent instanceof JSDefinitionExpression && ((JSDefinitionExpression)(parent)).getExpression() == child) {
      final JSExpression initializer = ((JSDefinitionExpression)parent).getInitializer();
      if (initializer != null) {
        return initializer;
      }
      // Moves child up to the definition expression and parent to its parent, so a definition with
      // no initializer can still match when it is itself the loop variable.
      if ((parent = (child = parent).getParent()) instanceof JSForInStatement &&
          isDestructuringAssignmentFor((JSForInStatement)(parent), child)) {
        return ((JSForInStatement)(parent)).getCollectionExpression();
      }
    }

    return null;
  }

  /**
   * The element itself must be a pattern node, and the first non-pattern ancestor must be a
   * definition expression; an object literal passed as a call argument fails the second test.
   */
  public static boolean isInAssignmentPattern(@NotNull PsiElement element) {
    if (!isAssignmentPatternElement(element)) return false;
    while (isAssignmentPatternElement(element)) {
      element = element.getParent();
    }
    return element instanceof JSDefinitionExpression;
  }

  public static boolean isAssignmentPatternElement(@Nullable PsiElement parent) {
    return parent instanceof JSProperty ||
           parent instanceof JSObjectLiteralExpression ||
           parent instanceof JSArrayLiteralExpression ||
           parent instanceof JSSpreadExpression;
  }

  /**
   * Only an object or array literal that is exactly the loop's variable expression counts; a plain
   * reference as loop variable gives false.
   */
  private static boolean isDestructuringAssignmentFor(JSForInStatement parent, PsiElement variableExpression) {
    return (variableExpression instanceof JSObjectLiteralExpression ||
            variableExpression instanceof JSArrayLiteralExpression) &&
           variableExpression == parent.getVariableExpression();
  }

  public static boolean parentIsDestructuringAssignmentLHS(@Nullable JSExpression referenceExpression) {
    return referenceExpression != null && getDestructuringAssignmentSource(referenceExpression) != null;
  }

  @Contract(value = "null -> false")
  public static boolean arrayLiteralCorrespondsToDestructuringArray(@Nullable JSExpression arrayLiteral) {
    // The search stops at the enclosing statement, so the literal must sit inside a destructuring
    // element within that statement.
    JSDestructuringElement destructuringElement =
      PsiTreeUtil.getParentOfType(arrayLiteral, JSDestructuringElement.class, true, JSStatement.class);
    if (destructuringElement == null) {
      return false;
    }
    JSExpression init = destructuringElement.getInitializer();
    if (init == null) {
      return false;
    }
    JSDestructuringContainer target = destructuringElement.getTarget();
    // Filled innermost-first while climbing, so popping replays the path from the initializer's
    // root down to the literal. Example: for `const {a: [x]} = {a: [1]}` and the literal [1], the
    // stack holds the marker then "a". Popping "a" moves to the pattern [x], and the marker then
    // finds a destructuring array, so the result is true.
    final Stack<String> items = new Stack<>();
    PsiElement expr = arrayLiteral;
    while (expr != null) {
      if (expr instanceof JSArrayLiteralExpression) {
        items.add(arrName);
        if (expr != init) {
          expr = expr.getParent();
          continue;
        }
        break;
      }
      else if (expr instanceof JSProperty) {
        items.add(((JSProperty)expr).getName());
        // Jumps to the object literal owning the property, past the property's own value; if that
        // literal is the initializer the path is complete, otherwise the climb resumes from the
        // literal's parent.
        expr = PsiTreeUtil.getParentOfType(expr, JSObjectLiteralExpression.class, true, JSStatement.class);
        if (expr != init) {
          if (expr != null) {
            expr = expr.getParent();
          }
          continue;
        }
        break;
      }
      else {
        // For any other expression, its step comes from its parent: its index when directly inside
        // an array literal, or the property name when it is a property value. Any other parent
        // means the position can't be described, so false.
        PsiElement parent = expr.getParent();
        if (parent instanceof JSArrayLiteralExpression && expr instanceof JSExpression) {
          items.add(String.valueOf(((JSArrayLiteralExpression)parent).indexOf((JSExpression)expr)));
          if (parent != init) {
            expr = parent.getParent();
            continue;
          }
          break;
        }
        else if (parent instanceof JSProperty) {
          items.add(((JSProperty)parent).getName());
          expr = PsiTreeUtil.getParentOfType(expr, JSObjectLiteralExpression.class, true, JSStatement.class);
          if (expr != init) {
            if (expr != null) {
              expr = parent.getParent();
            }
            continue;
          }
          break;
        }
        return false;
      }
    }
    // Each name selects a property of a destructuring object, each index an element of a
    // destructuring array, and that element's nested pattern becomes the next target. A missing
    // property, an out-of-range or non-numeric index, or an element with no nested pattern gives
    // false, and so does running out of steps without reaching the marker.
    while (!items.empty()) {
      String item = items.pop();
      if (Objects.equals(item, arrName)) {
        return target instanceof JSDestructuringArray;
      }
      if (target instanceof JSDestructuringObject) {
        Optional<JSDestructuringProperty> prop = Arrays.stream(((JSDestructuringObject)target).getProperties())
          .filter(p -> Objects.equals(item, p.getName()))
          .findAny();

        if (prop.isPresent()) {
          JSInitializerOwner element = prop.get().getDestructuringElement();
          if (element instanceof JSDestructuringElement) {
            JSDestructuringContainer initializer = ((JSDestructuringElement)element).getTarget();
            if (initializer != null) {
              target = initializer;
              continue;
            }
          }
        }
        return false;
      }
      else if (target instanceof JSDestructuringArray) {
        JSInitializerOwner[] elements = ((JSDestructuringArray)target).getElements();
        int i;
        // Items met under a destructuring array came from indexOf and are numeric; a property name
        // here means the literal and pattern shapes differ.
        try {
          i = Integer.parseInt(item);
        }
        catch (NumberFormatException e) {
          return false;
        }
        if (i >= 0 && i < elements.length) {
          JSInitializerOwner element = elements[i];
          if (element instanceof JSDestructuringElement) {
            JSDestructuringContainer initializer = ((JSDestructuringElement)element).getTarget();
            if (initializer != null) {
              target = initializer;
              continue;
            }
          }
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Computes the type of a variable or reference inside a pattern without evaluating anything. It
   * climbs to the declaring node, passes that node's initializer to the supplier, and wraps the
   * result once per array level in a numeric index access and once per property level in a
   * qualified reference. Example: for b in `const {a: [b]} = obj` it yields index 0 of property a
   * of obj's type. A node of any unlisted kind on the way gives null.
   */
  public static @Nullable JSType getTypeFromInitializer(@NotNull PsiElement referenceOrVariable,
                                                        @NotNull Function<@Nullable JSExpression, @Nullable JSType> initializerTypeSupplier) {
    PsiElement element = referenceOrVariable;
    PsiElement prevElement = referenceOrVariable;

    while (true) {
      if (!(element instanceof JSDestructuringContainer) &&
          !(element instanceof JSDestructuringProperty) &&
          !(element instanceof JSDestructuringArrayRestElement) &&
          !(element instanceof JSObjectLiteralExpression) &&
          !(element instanceof JSArrayLiteralExpression) &&
          !(element instanceof JSInitializerOwner) &&
          !(element instanceof JSReferenceExpression)) {
        return null;
      }
      else if (element instanceof JSDefinitionExpression ||
               element.getParent() instanceof JSVarStatement ||
               element.getParent() instanceof JSParameterList) {
        break;
      }
      else if (element instanceof JSDestructuringArray || element instanceof JSArrayLiteralExpression) {
        // Recursion climbs from the pattern node, so outer levels are wrapped first and this
        // level's index access lands outermost.
        JSType parentType = getTypeFromInitializer(element.getParent(), initializerTypeSupplier);

        if (parentType == null) {
          return null;
        }

        PsiElement[] elements = element instanceof JSDestructuringArray ? ((JSDestructuringArray)element).getElementsWithRest()
                                                                        : ((JSArrayLiteralExpression)element).getExpressions();
        // The child the climb came from is looked up among the elements, rest included, or among
        // the literal's expressions; if it isn't there, no index can be formed and null is
        // returned.
        int index = ArrayUtil.indexOf(elements, prevElement);
        return index != -1 ? new JSNumericIndexerAccessType(index, parentType, JSTypeSourceFactory.createTypeSource(element, true))
                           : null;
      }
      else if (element instanceof JSDestructuringProperty || element instanceof JSProperty) {
        // Properties are wrapped by name, so an unnamed property, such as a computed key, can't be
        // typed and gives null.
        String name = ((JSPsiNamedElementBase)element).getName();

        if (name == null) {
          return null;
        }

        PsiElement parent = element.getParent();
        JSType parentType = getTypeFromInitializer(parent, initializerTypeSupplier);

        if (parentType == null) {
          return null;
        }
        return new JSQualifiedReferenceType(name, parentType, JSTypeSourceFactory.createTypeSource(element, true));
      }
      prevElement = element;
      element = element.getParent();
    }

    // The stopping node yields a type only if it owns an initializer; the supplier receives that
    // initializer, which may be null.
    if (element instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)element).getInitializer();
      return initializerTypeSupplier.apply(initializer);
    }
    return null;
  }

  /**
   * Drops empty-expression elements so they aren't counted as bindings.
   */
  private static @Unmodifiable List<JSInitializerOwner> filterNonEmptyElements(JSInitializerOwner[] elements) {
    return ContainerUtil.filter(elements, element -> !(element instanceof JSEmptyExpression));
  }

  /**
   * True when exactly one binding exists: a rest element with no other non-empty element
   * (`[...r]`), or exactly one non-empty element with no rest (`[a]`).
   */
  public static boolean hasSingleElement(@NotNull JSDestructuringArray arrayPattern) {
    return arrayPattern.getRestElement() != null && filterNonEmptyElements(arrayPattern.getElements()).isEmpty() ||
           filterNonEmptyElements(arrayPattern.getElements()).size() == 1 && arrayPattern.getRestElement() == null;
  }
}
