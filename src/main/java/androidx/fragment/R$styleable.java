/*
 * Groups public static integer arrays with index constants that give positions within some of
 * them. The Fragment_* indices 0, 1 and 2 each fall inside the three-element Fragment array, and
 * the FragmentContainerView_* indices 0 and 1 fall inside its two-element array. The other arrays
 * have no index constants here. None of the fields is final, so any code can reassign them.
 */
package androidx.fragment;

public abstract class R$styleable {
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903081, 2130903196};
    public static int[] FontFamily = {2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177};
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903169, 2130903178, 2130903179, 2130903180, 2130903316};
    public static int[] Fragment = {16842755, 16842960, 16842961};
    public static int Fragment_android_id = 1;
    public static int Fragment_android_name = 0;
    public static int Fragment_android_tag = 2;
    public static int[] FragmentContainerView = {16842755, 16842961};
    public static int FragmentContainerView_android_name = 0;
    public static int FragmentContainerView_android_tag = 1;
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
}
