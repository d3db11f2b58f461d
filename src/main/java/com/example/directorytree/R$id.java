/*
 * Static integer view IDs that MainActivity passes to findViewById to reach its buttons, switches,
 * text field and text views.
 */
package com.example.directorytree;

public abstract class R$id {
    public static int btnCopyToClipboard = 2131230785;
    public static int btnSaveToFile = 2131230786;
    public static int btnSelectFolder = 2131230787;
    public static int etFilterText = 2131230804;
    public static int switchFileFilter = 2131230866;
    public static int switchShowSize = 2131230867;
    public static int tvResultTree = 2131230892;
    public static int tvSelectedPath = 2131230893;
}
