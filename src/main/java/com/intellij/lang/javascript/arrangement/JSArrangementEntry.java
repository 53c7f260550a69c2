/*
 * Common supertype for JavaScript arrangement entries; adds nothing beyond language-aware entries.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.psi.codeStyle.arrangement.LanguageAwareArrangementEntry;

public interface JSArrangementEntry extends LanguageAwareArrangementEntry {
}
