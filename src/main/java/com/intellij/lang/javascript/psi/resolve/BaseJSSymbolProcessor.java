package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.types.JSContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the processors that look a name up in the symbol indices and rate each element found by how well its
 * namespace fits the place of the name.
 */
public abstract class BaseJSSymbolProcessor extends JSResolveProcessorBase {
  public enum MatchType {
    /** the element is in the namespace looked in, on the same side (static or instance) of it */
    COMPLETE,
    /** the element is in the namespace looked in, but on its other side */
    COMPLETE_WITH_CONTEXT,
    /** only the name matches */
    PARTIAL,
    NOMATCH
  }

  protected BaseJSSymbolProcessor(@Nullable String name) {
    super(name);
  }

  /**
   * How the element fits the namespace: its qualified name must be the name in the namespace, and its context must
   * not contradict the namespace's one.
   */
  public static @NotNull MatchType getMatchType(@NotNull JSPsiElementBase element, @NotNull String qualifiedNameInNamespace,
                                                @NotNull JSNamespace namespace) {
    // A different qualified name, including none at all, is only PARTIAL. This method never
    // returns NOMATCH.
    if (!qualifiedNameInNamespace.equals(element.getQualifiedName())) return MatchType.PARTIAL;
    JSContext elementContext = element.getJSContext();
    JSContext namespaceContext = namespace.getJSContext();
    // UNKNOWN on either side counts as agreement. Only two known, differing contexts give
    // COMPLETE_WITH_CONTEXT.
    if (elementContext == JSContext.UNKNOWN || namespaceContext == JSContext.UNKNOWN || elementContext == namespaceContext) {
      return MatchType.COMPLETE;
    }
    return MatchType.COMPLETE_WITH_CONTEXT;
  }

  /**
   * Whether the element lies in the namespace, whatever side of it: their qualified names are equal, and a local
   * namespace must come from the element's own scope.
   */
  public static boolean isElementFromNamespaceIgnoringJSContext(@NotNull JSNamespace namespace,
                                                                @NotNull JSPsiElementBase element,
                                                                @Nullable JSQualifiedName elementNamespace,
                                                                @Nullable JSNamespace elementJSNamespace) {
    // Two null qualified names count as equal here.
    if (!Objects.equals(namespace.getQualifiedName(), elementNamespace)) return false;
    // For a namespace that is not local, equal names suffice.
    if (!namespace.isLocal()) return true;
    // A local namespace needs the element's own namespace with the same local scope. A null one
    // gives false even when the names agree.
    return elementJSNamespace != null && Objects.equals(namespace.getLocalScope(), elementJSNamespace.getLocalScope());
  }
}
