// Stand-in for the host platform: the running application, which holds the application-level services.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isInternal();

  boolean isDispatchThread();

  void assertReadAccessAllowed();
}
