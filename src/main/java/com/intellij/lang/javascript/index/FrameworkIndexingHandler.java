package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Extension through which a framework teaches indexing and resolve its conventions: which calls declare
 * inheritance, which object literals are evaluated in a named context, where a module really lives, and how the
 * types it creates should look. Every method defaults to "nothing special".
 */
public abstract class FrameworkIndexingHandler {
  /**
   * Handlers registered under this extension point name are the ones getIndexingHandlers returns.
   */
  public static final ExtensionPointName<FrameworkIndexingHandler> EP_NAME =
    ExtensionPointName.create("JavaScript.frameworkIndexingHandler");

  public static @NotNull List<FrameworkIndexingHandler> getIndexingHandlers() {
    // Nothing is cached here; the list is asked of the extension point on every call.
    return EP_NAME.getExtensionList();
  }

  /**
   * Names of functions whose calls declare inheritance, such as {@code extend}.
   */
  public @NotNull Collection<String> inheritanceMethodNames() {
    // Empty by default: no call declares inheritance unless a framework names its functions.
    return Collections.emptyList();
  }

  /**
   * The qualified name of the context the members of the object literal belong to, or null when the framework has
   * no opinion.
   */
  public @Nullable String resolveContextFromProperty(@NotNull JSObjectLiteralExpression objectLiteralExpression, boolean returnPropertiesNamespace) {
    return null;
  }

  /**
   * Adds the qualified names of the framework contexts that the element is in.
   */
  public void addContextNames(@NotNull PsiElement context, @NotNull List<String> names) {
  }

  /**
   * The module the element stands for, when the framework keeps it somewhere else; null otherwise.
   */
  public @Nullable PsiElement findModule(@NotNull PsiElement result) {
    // Null by default: the framework keeps no module anywhere else.
    return null;
  }

  /**
   * The type to use instead of one found during evaluation.
   */
  public @NotNull JSType adjustTypeBeforeAdd(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // Returns the given type unchanged by default; an override must still return a non-null type.
    return type;
  }

  /**
   * Whether members of the type may only be resolved from what the type itself declares.
   */
  public boolean useOnlyCompleteMatch(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // False by default: members may be resolved from more than the type's own declarations.
    return false;
  }
}
