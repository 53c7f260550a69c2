// Stand-in for the host platform: a named logger, written over java.util.logging.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.logging.Level;

public final class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(@NotNull String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> aClass) {
    return getInstance("#" + aClass.getName());
  }

  public static @NotNull Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public boolean isTraceEnabled() {
    return myLogger.isLoggable(Level.FINER);
  }

  public void trace(@NotNull String message) {
    myLogger.finer(message);
  }

  public void info(@NotNull String message) {
    myLogger.info(message);
  }

  public void warn(@NotNull String message) {
    myLogger.warning(message);
  }

  public void error(@NotNull String message) {
    myLogger.severe(message);
  }

  public void error(@NotNull Throwable t) {
    myLogger.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
  }

  public void error(@NotNull String message, @Nullable Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }

  public void error(@NotNull String message, Attachment @NotNull ... attachments) {
    StringBuilder text = new StringBuilder(message);
    // Attachments are appended to the message text here, whereas the platform logger passes them
    // along with the error report instead of into the text.
    for (Attachment attachment : attachments) text.append('\n').append(attachment);
    myLogger.severe(text.toString());
  }
}
