/*
 * Both overloads look up the Service afresh on each call. When getService returns null, they
 * invoke the code directly and leave the location unused.
 */
package com.intellij.lang.javascript.evaluation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs code with a type evaluation location, delegating to the {@link Service} if one is registered
 * and running the code directly otherwise.
 */
public final class JSTypeEvaluationLocationProviderFacade {

  /**
   * Implementations decide how the location applies around the given code; both overloads accept
   * the same nullable location.
   */
  public interface Service {
    <T> T withTypeEvaluationLocation(@Nullable PsiElement location, @NotNull Supplier<T> supplier);

    void withTypeEvaluationLocation(@Nullable PsiElement location, @NotNull Runnable runnable);
  }

  public static <T> T withTypeEvaluationLocation(@Nullable PsiElement location, @NotNull Supplier<T> supplier) {
    final Service service = getInstance();
    // Without a service, the supplier's result is returned unchanged and the location is
    // discarded.
    return service == null ? supplier.get() : service.withTypeEvaluationLocation(location, supplier);
  }

  public static void withTypeEvaluationLocation(@Nullable PsiElement location, @NotNull Runnable runnable) {
    final Service service = getInstance();
    if (service == null) {
      runnable.run();
    }
    else {
      service.withTypeEvaluationLocation(location, runnable);
    }
  }

  /**
   * Null when no implementation is registered with the application, which selects the direct-run
   * path in both overloads.
   */
  private static @Nullable Service getInstance() {
    return ApplicationManager.getApplication().getService(Service.class);
  }
}
