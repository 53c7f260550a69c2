/*
 * A single shared tracer that writes indented trace lines. Start methods log and then deepen the
 * current thread's indent; finish methods shallow it and then log. As a result, each start/finish
 * pair frames its inner lines one level deeper. Every public logging method returns early unless
 * trace is enabled, so supplier texts and toPresentable renderings are built only when they will
 * be written.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/**
 * Traces type evaluation at trace level: the tasks started and finished, with the depth budget they used, and the
 * cached values taken instead of computing. Nothing is built unless trace logging is on.
 */
public final class JSEvaluationLogger {
  private static final Logger LOG = Logger.getInstance(JSEvaluationLogger.class);
  private static final JSEvaluationLogger INSTANCE = new JSEvaluationLogger();
  private static final int MAX_TEXT_LENGTH = 50;

  /**
   * The indent is kept per thread, so evaluations running on different threads do not disturb each
   * other's depth.
   */
  private final ThreadLocal<Integer> myIndent = ThreadLocal.withInitial(() -> 0);

  private JSEvaluationLogger() {
  }

  public static @NotNull JSEvaluationLogger getInstance() {
    return INSTANCE;
  }

  public boolean isEnabled() {
    return LOG.isTraceEnabled();
  }

  public void startTask(@NotNull Supplier<String> description) {
    if (!isEnabled()) return;
    log("start " + description.get());
    // The indent is raised after the start line, which therefore stays at the outer level while
    // the task's inner lines go one level deeper.
    myIndent.set(myIndent.get() + 1);
  }

  public void finishTask(@Nullable Object result) {
    if (!isEnabled()) return;
    // The indent is lowered before logging, so the finish line lines up with its start. It is
    // clamped at zero because an unmatched finish would otherwise give a negative count, and
    // String.repeat throws on that.
    myIndent.set(Math.max(0, myIndent.get() - 1));
    log("finish" + (result == null ? "" : ": " + toPresentable(result)));
  }

  public void startComplexityTrackerTask(@NotNull Object task, int depthBefore, int maxBranchDepthBefore) {
    if (!isEnabled()) return;
    log("start " + task + " (depth " + depthBefore + ", max branch depth " + maxBranchDepthBefore + ")");
    myIndent.set(myIndent.get() + 1);
  }

  public void finishComplexityTrackerTask(@NotNull Object task, @Nullable Object value, int maxBranchDepth, @Nullable Throwable throwable) {
    if (!isEnabled()) return;
    myIndent.set(Math.max(0, myIndent.get() - 1));
    log("finish " + task + " (max branch depth " + maxBranchDepth + ")" +
        (throwable != null ? " with " + throwable.getClass().getSimpleName() : ": " + toPresentable(value)));
  }

  public void cachingProhibited() {
    if (!isEnabled()) return;
    log("depth limit reached, result will not be cached");
  }

  public void cachedValueUsed(int depthUsed, @Nullable Object place, @Nullable Object value) {
    if (!isEnabled()) return;
    log("cached value for " + toPresentable(place) + " (depth " + depthUsed + "): " + toPresentable(value));
  }

  private void log(@NotNull String message) {
    // Uses two spaces per level; an indent of 3 gives six spaces.
    LOG.trace("  ".repeat(myIndent.get()) + message);
  }

  /**
   * A short text for the object: an element as its class, text and place in its file, a type as its text.
   */
  public static @NotNull String toPresentable(@Nullable Object object) {
    if (object == null) return "null";
    if (object instanceof JSType) {
      // Shows the presentable type text followed by the type's class name in parentheses.
      return ((JSType)object).getTypeText(JSType.TypeTextFormat.PRESENTABLE) + " (" + object.getClass().getSimpleName() + ")";
    }
    if (object instanceof PsiElement) {
      PsiElement element = (PsiElement)object;
      // An invalid element is not read further; only its class name is shown.
      if (!element.isValid()) return element.getClass().getSimpleName() + " (invalid)";
      // A file is shown by its name rather than its whole text.
      String text = element instanceof PsiFile ? ((PsiFile)element).getName() : element.getText();
      // Text longer than 50 characters keeps its first 50 characters followed by "...". A
      // 60-character text shows 50 characters and the ellipsis.
      if (text != null && text.length() > MAX_TEXT_LENGTH) text = text.substring(0, MAX_TEXT_LENGTH) + "...";
      PsiFile file = element.getContainingFile();
      TextRange range = element.getTextRange();
      // The " in file:offset" suffix appears only for non-file elements that have a containing
      // file. The offset is left out when there is no text range.
      return element.getClass().getSimpleName() + "(" + text + ")" +
             (file != null && !(element instanceof PsiFile) ? " in " + file.getName() + (range != null ? ":" + range.getStartOffset() : "") : "");
    }
    // Any other object falls back to String.valueOf.
    return String.valueOf(object);
  }
}
