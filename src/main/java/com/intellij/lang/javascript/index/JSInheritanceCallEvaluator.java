/*
 * Recognizes JavaScript calls that set up inheritance or mix in members, and reports the base
 * expression, the expression supplying mixed-in members, the destination that receives them, and a
 * context. isInheritanceMethodNameCandidate is a cheap filter on the bare callee name, including
 * names listed by the registered FrameworkIndexingHandler instances. findInheritance applies that
 * filter, then matches the callee's qualified name against known library patterns, and finally
 * falls back to name and argument-shape heuristics. The returned result resolves its destination
 * to a namespace, first by local evaluation, then from the destination's qualifier text, then from
 * the element the call initializes.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSInheritanceCallEvaluator {
  public static final String EXTEND_METHOD_PART = "extend";
  public static final String IMPLEMENT_METHOD_NAME = "implement";

  @NonNls private static final String INHERIT_METHOD_PART = "inherit";
  @NonNls private static final String MERGE_METHOD_NAME = "merge";
  @NonNls private static final String CREATE_METHOD_PART = "create";

  /**
   * Matches the bare name before any qualifier is considered. call and Class must match exactly
   * and case-sensitively. Any name containing extend, inherit or create in any case passes, so
   * createElement or Extended qualify. implement, declare, merge and assign must match exactly. A
   * name can pass here and still be rejected by findInheritance.
   */
  public static boolean isInheritanceMethodNameCandidate(@NotNull @NlsSafe String name) {
    return "call".equals(name) || "Class".equals(name) ||
           StringUtil.containsIgnoreCase(name, EXTEND_METHOD_PART) ||
           StringUtil.containsIgnoreCase(name, INHERIT_METHOD_PART) ||
           StringUtil.containsIgnoreCase(name, CREATE_METHOD_PART) ||
           StringUtil.equals(name, IMPLEMENT_METHOD_NAME) ||
           StringUtil.equals(name, "declare") ||
           StringUtil.equals(name, MERGE_METHOD_NAME) ||
           StringUtil.equals(name, "assign") ||
           isFrameworkInheritanceMethod(name);
  }

  private static boolean isFrameworkInheritanceMethod(@NotNull @NlsSafe String name) {
    // Walks every handler's list on each call with nothing cached, so the cost grows with the
    // number of handlers and method names.
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
      for (String method : handler.inheritanceMethodNames()) {
        if (StringUtil.equals(name, method)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns null unless the callee is a reference with a candidate name and a non-null first
   * argument. The first matching rule wins, so the order of the checks below decides the result.
   */
  public static @Nullable JSInheritanceCallResult findInheritance(@NotNull JSCallExpression callExpression) {
    JSExpression expression = callExpression.getMethodExpression();

    if (expression instanceof JSReferenceExpression methodExpression) {
      final String name = methodExpression.getReferenceName();
      if (name == null) {
        return null;
      }

      if (!isInheritanceMethodNameCandidate(name)) {
        return null;
      }

      final JSArgumentList argumentList = callExpression.getArgumentList();
      if (argumentList == null) {
        return null;
      }

      final JSExpression[] arguments = argumentList.getArguments();
      if (arguments.length == 0) {
        return null;
      }

      final JSExpression firstArgument = arguments[0];
      if (firstArgument == null) {
        return null;
      }

      // Only the first three arguments are ever read; a missing second argument is null, which
      // several cases reject.
      final JSExpression secondArgument = arguments.length >= 2 ? arguments[1] : null;

      final JSExpression qualifier = methodExpression.getQualifier();

      // Handles Parent.call(this, ...) used as a statement: the qualifier Parent is the base and
      // this is the destination. A bare call(...) with no qualifier skips this branch and goes on
      // to the rules below.
      if ("call".equals(name) && qualifier != null) {
        if (!(firstArgument instanceof JSThisExpression)) {
          return null;
        }

        final PsiElement parent = callExpression.getParent();
        if (!(parent instanceof JSExpressionStatement)) return null;

        return new JSInheritanceCallResult(qualifier, null, firstArgument, JSContext.INSTANCE, false);
      }

      final JSQualifiedName qName = JSSymbolUtil.getAccurateReferenceName(methodExpression);
      final String qualifiedName = qName != null ? qName.getQualifiedName() : null;

      // A null qualified name is switched on as the empty string, which matches no named case and
      // lands in default. Blocks that do not return, such as default without createClass or Class
      // without new, leave the switch and go on to the heuristics after it.
      switch (qualifiedName != null ? qualifiedName : "") {
        // For goog.inherits(child, parent) the parent is the base and the child is the
        // destination, so a call with one argument is rejected.
        case "goog.inherits" -> {
          if (secondArgument == null) {
            return null;
          }
          return new JSInheritanceCallResult(secondArgument, null, firstArgument, JSContext.INSTANCE, false);
        }

        case "qx.Class.define" -> {
          // The call itself is the base, the second argument supplies the members and the first
          // argument is the destination.
          return new JSInheritanceCallResult(callExpression, secondArgument, firstArgument, JSContext.INSTANCE, false);
        }

        case "Object.create" -> {
          // For Object.create(proto, props) the result is the call's value, so the destination is
          // the call, and the true flag lets the namespace come from the element the call
          // initializes.
          return new JSInheritanceCallResult(firstArgument, secondArgument, callExpression, JSContext.STATIC, true);
        }

        // The unqualified merge and extend here match only when the whole qualified name is that
        // one word. For example, Object.assign(target, src) gives base target, mixed src and
        // destination target, in static context.
        case "Object.extend", "Object.assign", "merge", "$.extend", "extend" -> {
          return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.STATIC, true);
        }

        case "jQuery.extend", "jQuery.fn.extend" -> {
          if ("jQuery.extend".equals(qualifiedName) && secondArgument != null) {
            return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.STATIC, true);
          }
          // the object owning the qualifier receives the mixed-in members
          if (!(qualifier instanceof JSReferenceExpression)) {
            return null;
          }
          JSExpression target = qualifier;
          final JSExpression qualifierQualifier = ((JSReferenceExpression)qualifier).getQualifier();
          // With a single argument the members go onto the owner: for jQuery.fn.extend(obj) the
          // qualifier is jQuery.fn, whose own qualifier jQuery becomes the target, and for
          // jQuery.extend(obj) the qualifier jQuery has no qualifier, so jQuery stays the target.
          if (qualifierQualifier instanceof JSReferenceExpression) {
            target = qualifierQualifier;
          }
          return new JSInheritanceCallResult(target, firstArgument, target, JSContext.UNKNOWN, false);
        }

        case "_.extend" -> {
          if (secondArgument == null) {
            return null;
          }
          // With three arguments the second is the base and the third is the mixin, while the
          // first argument stays the destination; with two, the first argument is both base and
          // destination.
          final JSExpression thirdArgument = arguments.length >= 3 ? arguments[2] : null;
          return thirdArgument != null ?
                 new JSInheritanceCallResult(secondArgument, thirdArgument, firstArgument, JSContext.INSTANCE, false) :
                 new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.INSTANCE, false);
        }

        case "Ext.extend" -> {
          return new JSInheritanceCallResult(firstArgument, secondArgument, callExpression, JSContext.INSTANCE, true);
        }

        case "Ext.define" -> {
          // A second argument that is an object literal with a singleton property switches to
          // static context, so Ext.define('A', {singleton: true}) yields STATIC and other calls
          // yield INSTANCE.
          final JSContext jsContext = secondArgument instanceof JSObjectLiteralExpression obj &&
                                      obj.findProperty("singleton") != null ? JSContext.STATIC : JSContext.INSTANCE;

          return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, jsContext, false);
        }

        case "dojo.declare", "$.widget" -> {
          if (secondArgument == null) {
            return null;
          }

          // Same argument layout as _.extend, so an optional middle argument shifts the base and
          // mixin by one position.
          final JSExpression thirdArgument = arguments.length >= 3 ? arguments[2] : null;

          return thirdArgument != null ?
                 new JSInheritanceCallResult(secondArgument, thirdArgument, firstArgument, JSContext.INSTANCE, false) :
                 new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.INSTANCE, false);
        }

        default -> {
          // createClass is tested on the bare name, so any qualifier matches; createReactClass
          // must be the whole qualified name.
          if (name.equals("createClass") || "createReactClass".equals(qualifiedName)) {
            return new JSInheritanceCallResult(callExpression, firstArgument, callExpression, JSContext.INSTANCE, true);
          }
        }

        case "Class" -> {
          // Only new Class(...) qualifies here; a plain Class(...) call leaves the switch.
          if (callExpression instanceof JSNewExpression) {
            return new JSInheritanceCallResult(callExpression, firstArgument, callExpression, JSContext.INSTANCE, true);
          }
        }
      }

      // found inheritance call
      String parentName = qualifier instanceof JSReferenceExpression
                          ? ((JSReferenceExpression)qualifier).getReferenceName() : null;
      // parentName is only the last segment of the qualifier, so both YAHOO.extend(a, b) and
      // x.lang.extend(a, b) match this rule.
      if (parentName != null) {
        if ("extend".equals(name) &&
            (parentName.equals("dojo") || parentName.equals("YAHOO") || parentName.equals("lang"))) {
          return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.INSTANCE, true);
        }
      }

      // Class.create({...}) takes its members from the literal, while Class.create(Parent, {...})
      // takes Parent as the base; in both cases the call is the destination.
      if ("Class.create".equals(qualifiedName) || "Class.extend".equals(qualifiedName)) {
        return firstArgument instanceof JSObjectLiteralExpression ?
               new JSInheritanceCallResult(callExpression, firstArgument, callExpression, JSContext.INSTANCE, true)
               : new JSInheritanceCallResult(firstArgument, secondArgument, callExpression, JSContext.INSTANCE, true);
      }

      // x.implement(obj) with exactly one argument mixes obj into x.
      if (IMPLEMENT_METHOD_NAME.equals(name) && qualifier instanceof JSReferenceExpression && arguments.length == 1) {
        return new JSInheritanceCallResult(qualifier, firstArgument, qualifier, JSContext.INSTANCE, true);
      }

      if (EXTEND_METHOD_PART.equals(name) && qualifier instanceof JSReferenceExpression && arguments.length == 1) {
        // As a standalone statement, x.extend(obj) changes x itself in an unknown context; when
        // its value is used, the call is the destination with instance context.
        boolean modify = callExpression.getParent() instanceof JSExpressionStatement;
        return new JSInheritanceCallResult(qualifier, firstArgument, modify ? qualifier : callExpression,
                                           modify ? JSContext.UNKNOWN : JSContext.INSTANCE, true);
      }

      final JSQualifiedNamedElement element = JSPsiImplUtils.getInitializedElement(callExpression);
      // A call that initializes a property named propTypes is rejected before the looser name
      // rules below.
      if (element instanceof JSProperty && "propTypes".equals(element.getName())) {
        return null;
      }

      // Any remaining name containing extend or inherit, in any case, is taken as inheriting from
      // the first argument, in unknown context.
      if (StringUtil.containsIgnoreCase(name, EXTEND_METHOD_PART) ||
          StringUtil.containsIgnoreCase(name, INHERIT_METHOD_PART)) {
        return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.UNKNOWN, false);
      }

      // The last fallback needs exactly two arguments, a literal followed by an object literal,
      // such as declare('a.B', {...}); the name must still have passed the candidate filter.
      if (arguments.length == 2 &&
          firstArgument instanceof JSLiteralExpression &&
          secondArgument instanceof JSObjectLiteralExpression) {
        return new JSInheritanceCallResult(firstArgument, secondArgument, firstArgument, JSContext.INSTANCE, false);
      }
    }
    return null;
  }

  /**
   * base is what is inherited from, mixed is the optional source of extra members, destination
   * receives them, and the flag allows evaluateOrFindDestinationNamespace to fall back to the
   * element the call initializes.
   */
  public static final class JSInheritanceCallResult {
    public final @NotNull JSExpression base;
    public final @Nullable JSExpression mixed;
    public final @NotNull JSExpression destination;
    public final @NotNull JSContext context;
    public final boolean isCallExpressionMatchesDestination;

    public JSInheritanceCallResult(@NotNull JSExpression base,
                                   @Nullable JSExpression mixed,
                                   @NotNull JSExpression destination,
                                   @NotNull JSContext context,
                                   boolean isCallExpressionMatchesDestination) {
      this.base = base;
      this.mixed = mixed;
      this.destination = destination;
      this.context = context;
      this.isCallExpressionMatchesDestination = isCallExpressionMatchesDestination;
    }

    public @Nullable JSNamespace evaluateOrFindDestinationNamespace(@NotNull JSCallExpression callExpression) {
      JSNamespace destinationNs = null;
      // Local evaluation is skipped when the destination is the call itself or a new-expression,
      // whose namespace comes only from the later steps.
      if (destination != callExpression && !(destination instanceof JSNewExpression)) {
        destinationNs = JSSymbolUtil.evaluateNamespaceLocally(destination);
      }

      if (destinationNs == null) {
        final String s = JSSymbolUtil.getQualifierOfExprAsString(destination);

        if (s != null) {
          // This return bypasses both the initialized-element fallback and the context merge
          // below; the namespace is built with the result's context directly.
          return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(s), context, destination, false, true);
        }
      }

      if (destinationNs == null && isCallExpressionMatchesDestination) {
        destinationNs = getInitializedNamespace(callExpression);

        // A static context keeps the namespace's own type context; other contexts replace it with
        // one derived from the result's context.
        if (destinationNs != null && context != JSContext.STATIC) {
          destinationNs = destinationNs.copyWithTypeContext(JSTypeContext.fromJSContext(context, true));
        }
      }

      if (destinationNs != null) {
        // Any namespace that reaches this point gets its own context combined with the result's
        // context.
        destinationNs = JSNamedTypeFactory.copyWithJSContext(
          destinationNs,
          JSTypeUtils.combineJSContexts(destinationNs.getJSContext(),context)
        );
      }
      return destinationNs;
    }

    private static @Nullable JSNamespace getInitializedNamespace(@NotNull JSExpression expression) {
      final JSQualifiedNamedElement element = JSPsiImplUtils.getInitializedElement(expression);

      // Only definition expressions and variables give a namespace; any other initialized element,
      // or none, gives null.
      if (element instanceof JSDefinitionExpression ||
          element instanceof JSVariable
         ) {
        return JSNamedTypeFactory.buildProvidedNamespace(element, true);
      }
      return null;
    }
  }
}
