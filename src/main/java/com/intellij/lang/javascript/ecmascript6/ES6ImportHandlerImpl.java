/*
 * Resolves an object or type name for ES6 code through one shared handler instance, which is
 * reached through getInstance because the constructor is private.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportHandlerImpl extends JSImportHandler {
  private static final ES6ImportHandlerImpl INSTANCE = new ES6ImportHandlerImpl();

  private ES6ImportHandlerImpl() {
  }

  public static ES6ImportHandlerImpl getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull Collection<? extends PsiElement> resolveObjectOrTypeName(@NotNull String objectOrTypeName,
                                                                           @NotNull PsiElement element) {
    // Each call builds a new ES6QualifiedNameResolver around the requesting element and returns
    // the elements it finds for the name.
    return new ES6QualifiedNameResolver(element, true, true).resolveQualifiedName(objectOrTypeName);
  }
}
