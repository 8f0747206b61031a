package com.soldaren.ui.utils;

/**
 * Handed to CommonUtils.setDialogLayout when the main screen's configuration changes. The main
 * activity never assigns one, so it reaches that call as null.
 */
public class ViewHolderHelper {
}
