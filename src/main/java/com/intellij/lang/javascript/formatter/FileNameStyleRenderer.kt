/*
 * Renders file-name style choices in a list or combo box, labelling each cell only with the
 * constant's presentableText.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JList

internal class FileNameStyleRenderer : SimpleListCellRenderer<JSCodeStyleSettings.JSFileNameStyle>() {
    override fun customize(
        list: JList<out JSCodeStyleSettings.JSFileNameStyle>,
        value: JSCodeStyleSettings.JSFileNameStyle,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        text = value.presentableText
    }
}
