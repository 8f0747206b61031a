package alnezo;

/**
 * States of IniConfig's parser: plain text, inside a comment, after a backslash, and after a
 * backslash followed by CR (waiting for the LF).
 */
enum ParseState {
    NORMAL,
    COMMENT,
    ESCAPE,
    ESC_CRNL
}
