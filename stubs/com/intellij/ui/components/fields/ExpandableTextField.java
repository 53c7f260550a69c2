// Stand-in for the host platform: a one-line text field of list entries that a dialog shows one entry a line.
package com.intellij.ui.components.fields;

import org.jetbrains.annotations.NotNull;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class ExpandableTextField extends JTextField {
  private final Function<? super String, ? extends List<String>> myParser;
  private final Function<? super List<String>, String> myJoiner;

  public ExpandableTextField(@NotNull Function<? super String, ? extends List<String>> parser,
                             @NotNull Function<? super List<String>, String> joiner) {
    myParser = parser;
    myJoiner = joiner;
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) expand();
      }
    });
  }

  /** Edits the entries one a line; the joined result becomes the field's text. */
  public void expand() {
    JTextArea area = new JTextArea(String.join("\n", myParser.apply(getText())), 10, 40);
    if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      setText(myJoiner.apply(Arrays.asList(area.getText().split("\n"))));
    }
  }
}
