/*
 * Declares a single public static integer identifier in an abstract class that has no methods.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131230898;
}
