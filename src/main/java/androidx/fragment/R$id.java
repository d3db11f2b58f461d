/*
 * Declares three public static integer identifiers as fields of an abstract class that has no
 * methods.
 */
package androidx.fragment;

public abstract class R$id {
    public static int fragment_container_view_tag = 2131230808;
    public static int special_effects_controller_view_tag = 2131230859;
    public static int visible_removing_fragment_view_tag = 2131230902;
}
