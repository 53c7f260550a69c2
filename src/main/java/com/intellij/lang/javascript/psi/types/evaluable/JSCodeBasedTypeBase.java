/*
 * Base for types computed from code. Both rendering and assignability delegate to the result of
 * substitute(). When substitution returns the type itself, text falls back to the any type and
 * assignability accepts every type.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public abstract class JSCodeBasedTypeBase extends JSTypeBaseImpl implements JSEvaluableType {

  protected JSCodeBasedTypeBase(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // SIMPLE format skips evaluation and prints "#" plus the runtime class name, for example
    // "#JSCustomElementType".
    if (format == TypeTextFormat.SIMPLE) {
      builder.append("#" + getClass().getSimpleName());
    }
    else {
      JSType result = substitute();
      if (result != this) {
        result.buildTypeText(format, builder);
      }
      else {
        // Substitution produced nothing better than this type, so it is shown as the any type.
        JSAnyType.get(getSource()).buildTypeText(format, builder);
      }
    }
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    JSType result = substitute(context);
    if (result != this) {
      return result.isDirectlyAssignableType(type, context);
    }
    // An unresolved type is treated as accepting any type.
    return true;
  }
}
