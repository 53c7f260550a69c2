// Stand-in for the host platform: checks that code meant for the backend (the side that holds indexes and PSI) runs there.
// The host start is one process that is the backend.
package com.intellij.idea;

public final class AppModeAssertions {
  private static final boolean BACKEND = !Boolean.getBoolean("idea.frontend");

  private AppModeAssertions() {
  }

  public static boolean checkBackend() {
    return BACKEND;
  }

  /** Throws when the process is not the backend; with checkStrictly false only a warning would be due, and the host has none to give. */
  public static void assertBackend(boolean checkStrictly) {
    if (!BACKEND && checkStrictly) throw new IllegalStateException("This code runs on the backend only");
  }
}
