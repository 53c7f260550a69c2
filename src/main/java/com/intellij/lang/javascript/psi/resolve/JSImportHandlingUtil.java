package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

/**
 * Finds declarations by the names types carry, through the import handler of the dialect, so that imported and
 * aliased names lead to what they import.
 */
public final class JSImportHandlingUtil {
  private JSImportHandlingUtil() {
  }

  /**
   * The declarations of the named type, resolved from the source element: the classes, interfaces, aliases or
   * namespaces of its name, on the static or instance side as the type says. Nothing for types without a name.
   */
  public static @NotNull Collection<? extends PsiElement> resolveElementsByType(@Nullable JSType type, @NotNull PsiElement sourceElement) {
    if (type == null) return Collections.emptyList();
    // a primitive value has the members of its global interface: string those of String
    String name = type instanceof JSPrimitiveType primitive ? primitive.getClassTypeText() : JSTypeUtils.getQualifiedNameMatchingType(type, false);
    // Types without a qualified name, or with an empty one, have no declaration to find.
    if (name == null || name.isEmpty()) return Collections.emptyList();
    // A namespace keeps its own static or instance context. Every other type is looked up on the
    // instance side.
    JSContext context = type instanceof JSNamespace ? ((JSNamespace)type).getJSContext() : JSContext.INSTANCE;
    // The import handler is chosen by the dialect of the source element, so the same name may
    // resolve differently from different files.
    JSTypeResolveResult result = JSDialectSpecificHandlersFactory.forElement(sourceElement)
      .getImportHandler()
      .resolveMainElementName(name, sourceElement, context);
    // A name the handler cannot resolve gives an empty collection, never null.
    return result == null ? Collections.emptyList() : result.getElements();
  }
}
