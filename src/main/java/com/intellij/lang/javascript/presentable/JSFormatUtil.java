package com.intellij.lang.javascript.presentable;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Display strings of functions and of elements without a name.
 */
public final class JSFormatUtil {
  private JSFormatUtil() {
  }

  /**
   * The element is not consulted; every anonymous element gets the same bundle text.
   */
  public static @NotNull @Nls String getAnonymousName(@NotNull PsiElement element) {
    return JavaScriptBundle.message("element.name.anonymous");
  }

  /**
   * The name (the given one, else the qualified or the short name), then the parameters in parentheses with "..."
   * before a rest and "?" after an optional one, e.g. "get a.b(x, ...rest): number". Types and the accessor kind
   * are shown only when asked.
   */
  public static @NotNull @Nls String getFunctionLongDescription(@NotNull JSFunction function,
                                                                 boolean showParameterTypes,
                                                                 boolean showReturnType,
                                                                 boolean showAccessorKind,
                                                                 boolean qualified,
                                                                 @Nullable String name) {
    StringBuilder result = new StringBuilder();
    // Checked independently, so a function reporting both gets "get set ".
    if (showAccessorKind && function.isGetProperty()) result.append("get ");
    if (showAccessorKind && function.isSetProperty()) result.append("set ");
    // A given name wins. With qualified set and no qualified name, the anonymous text is used, not
    // the short name.
    if (name == null) name = qualified ? function.getQualifiedName() : function.getName();
    result.append(name != null ? name : getAnonymousName(function)).append('(');
    JSParameterItem[] parameters = function.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      JSParameterItem parameter = parameters[i];
      if (i > 0) result.append(", ");
      if (parameter.isRest()) result.append("...");
      // A parameter without a name shows as "_".
      result.append(parameter.getName() != null ? parameter.getName() : "_");
      if (parameter.isOptional()) result.append('?');
      // A parameter without a simple type shows no ": " at all, even when types are asked for.
      JSType type = showParameterTypes ? parameter.getSimpleType() : null;
      if (type != null) result.append(": ").append(type.getTypeText());
    }
    result.append(')');
    // Likewise nothing is appended when the return type is unknown.
    JSType returnType = showReturnType ? function.getReturnType() : null;
    if (returnType != null) result.append(": ").append(returnType.getTypeText());
    return result.toString();
  }
}
