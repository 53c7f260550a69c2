// Stand-in for the host platform: thrown where a computation notices that it was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
    super("Canceled");
  }
}
