// Stand-in for material-dialogs (com.afollestad.material-dialogs): which dialog button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * Only POSITIVE here; the library also has NEUTRAL and NEGATIVE.
     */
    POSITIVE
}
