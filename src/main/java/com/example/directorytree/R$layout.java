/*
 * Holds the layout ID that MainActivity passes to setContentView.
 */
package com.example.directorytree;

public abstract class R$layout {
    public static int activity_main = 2131427356;
}
