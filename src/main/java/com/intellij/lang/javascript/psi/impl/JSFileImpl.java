package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PSI of a file of one of the JavaScript dialects.
 */
public class JSFileImpl extends PsiFileBase implements JSFile {
  public JSFileImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFile(this);
    }
    else {
      // Non-JS visitors get the file callback rather than the generic element one.
      visitor.visitFile(this);
    }
  }

  /**
   * Module status and pragma flags, found by the file scan of the file's dialect and kept until
   * the file changes.
   */
  private @NotNull JSFileCachedData getCachedData() {
    // The cached value depends on this file only, so any edit to it drops the data and the next
    // call scans again.
    return CachedValuesManager.getCachedValue(this, () -> {
      JSFileCachedData data = new JSFileCachedData();
      // The evaluator fills the fresh data object in place while it runs as a visitor over the
      // file.
      accept(JSDialectSpecificHandlersFactory.forLanguage(getLanguage()).newFileCachedDataEvaluator(data));
      return CachedValueProvider.Result.create(data, this);
    });
  }

  @Override
  public @NotNull ModuleStatus getModuleStatus() {
    return getCachedData().getModuleStatus();
  }

  @Override
  public @NotNull Map<String, String> getPragmaFlags() {
    return getCachedData().getPragmaFlags();
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Top-level lookup is passed to the shared resolve helper with all arguments unchanged.
    return JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }
}
