package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.openapi.util.Key;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the declaration processors that look for one name (or for all names when the name is null). A processor
 * made around another one takes over its name and answers hints the same way.
 */
public abstract class JSResolveProcessorBase implements JSResolveProcessor {
  protected final @Nullable String myName;
  private final @Nullable PsiScopeProcessor myHintSource;

  public JSResolveProcessorBase(@Nullable String name) {
    myName = name;
    myHintSource = null;
  }

  public JSResolveProcessorBase(@NotNull PsiScopeProcessor processor) {
    // A wrapped processor that is not a JSResolveProcessor gives no name, so this one then looks
    // for all names.
    myName = processor instanceof JSResolveProcessor ? ((JSResolveProcessor)processor).getName() : null;
    myHintSource = processor;
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  @Override
  public <T> @Nullable T getHint(@NotNull Key<T> hintKey) {
    // Hints come only from the wrapped processor. One made from a name answers null to every key.
    return myHintSource != null ? myHintSource.getHint(hintKey) : null;
  }
}
