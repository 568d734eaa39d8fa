// Replacement for the kareluo popup menu library (me.kareluo.ui, not served here): a menu-item model apps subclass.
package me.kareluo.ui;

public class OptionMenu {
}
