// Stand-in for the host platform: the names of the host's own icons.
package com.intellij.ui;

public enum PlatformIcons {
  Function, Local, Method, Private, Protected, Public, Variable
}
