/*
 * Holds two static int arrays of attribute resource ids, fourteen in attrs and one in extraAttrs.
 * The array references are final, but their elements are not.
 */
package res;

// Styleable attribute id arrays
public final class AttrIds {
    public static final int[] attrs = {
            2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639,
            2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646
    };

    public static final int[] extraAttrs = {
            2130969048
    };
}
