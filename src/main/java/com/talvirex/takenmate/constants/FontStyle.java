package com.talvirex.takenmate.constants;

/**
 * The bundled Andes typefaces, see DialogUtils.applyFont.
 */
public enum FontStyle {
    ANDES_BOLD,
    ANDES_BOOK,
    ANDES_MEDIUM,
    ANDES_REGULAR,
    ANDES_SEMI_BOLD
}
