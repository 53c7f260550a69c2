// Stand-in for the host platform: the application the host start creates.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.impl.ComponentManagerImpl;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final boolean myUnitTestMode;

  public ApplicationImpl(boolean unitTestMode) {
    myUnitTestMode = unitTestMode;
  }

  @Override
  protected Service.Level getLevel() {
    return Service.Level.APP;
  }

  @Override
  public boolean isUnitTestMode() {
    return myUnitTestMode;
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  @Override
  public boolean isInternal() {
    return Boolean.getBoolean("idea.is.internal");
  }

  @Override
  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  /** The host runs the code on one thread at a time, so reading is always allowed. */
  @Override
  public void assertReadAccessAllowed() {
  }
}
