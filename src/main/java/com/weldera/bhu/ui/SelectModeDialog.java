/*
 * Empty class with no fields or methods of its own.
 */
package com.weldera.bhu.ui;

public class SelectModeDialog {
}
