package com.intellij.javascript;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/**
 * Lets a computation use the plug-in's own type evaluation even where a type engine service (such as the
 * TypeScript compiler) would otherwise answer. The forcing holds for the current thread while the computation
 * runs, nested forcings included.
 */
public final class JSBuiltInTypeEngineEvaluation {
  /**
   * A depth counter, not a flag, so a nested forcing returning does not end the outer one. It
   * starts at zero on every thread.
   */
  private static final ThreadLocal<Integer> ourForcedDepth = ThreadLocal.withInitial(() -> 0);

  private JSBuiltInTypeEngineEvaluation() {
  }

  public static boolean isBuiltInTypeEngineForced() {
    return ourForcedDepth.get() > 0;
  }

  /**
   * Runs the computation with the built-in type engine forced.
   */
  public static <T> T forceTypeEngine(@NotNull Supplier<? extends T> computation) {
    ourForcedDepth.set(ourForcedDepth.get() + 1);
    try {
      return computation.get();
    }
    finally {
      // Runs even when the computation throws, so the depth always goes back to its value before
      // the call.
      ourForcedDepth.set(ourForcedDepth.get() - 1);
    }
  }

  /**
   * Runs the computation with the built-in type engine forced when the dialect of the element or of the target
   * keeps to the built-in engine; otherwise just runs it.
   */
  public static <T> T forceBuiltInTypeEngineIfNeeded(@NotNull PsiElement element, @Nullable PsiElement target, @NotNull Supplier<? extends T> computation) {
    // Already forced further up, so the dialects need not be asked again.
    if (isBuiltInTypeEngineForced()) return computation.get();
    // Either dialect is enough to force. A null or invalid target leaves only the element's
    // dialect to decide.
    boolean force = JSDialectSpecificHandlersFactory.forElement(element).shouldForceBuiltInTypeEngine(element) ||
                    target != null && target.isValid() && JSDialectSpecificHandlersFactory.forElement(target).shouldForceBuiltInTypeEngine(target);
    return force ? forceTypeEngine(computation) : computation.get();
  }
}
