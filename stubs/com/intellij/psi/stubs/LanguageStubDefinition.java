// Stand-in for the host platform: what a language registers to have stub trees built for its files.
package com.intellij.psi.stubs;

public interface LanguageStubDefinition {
}
