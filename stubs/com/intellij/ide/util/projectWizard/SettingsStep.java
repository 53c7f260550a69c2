// Stand-in for the host platform: the settings step of the new-project wizard, to which a project generator adds its fields.
package com.intellij.ide.util.projectWizard;

/**
 * This stub declares no methods; the platform's SettingsStep has methods such as addSettingsField
 * for a generator's fields.
 */
public interface SettingsStep {
}
