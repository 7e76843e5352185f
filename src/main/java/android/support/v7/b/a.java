/*
 * Holds integer resource identifiers in nested classes whose names suggest card colors, dimensions
 * and styles. It also holds d, which pairs an attribute-id array with index constants into that
 * array.
 */
package android.support.v7.b;

public final class a {

    public static final class a_2 {
        public static final int cardview_dark_background = 2131689500;
        public static final int cardview_light_background = 2131689501;
        public static final int cardview_shadow_end_color = 2131689502;
        public static final int cardview_shadow_start_color = 2131689503;
    }

    public static final class b {
        public static final int cardview_compat_inset_shadow = 2131427407;
        public static final int cardview_default_elevation = 2131427408;
        public static final int cardview_default_radius = 2131427409;
    }

    public static final class c {
        public static final int CardView = 2131493045;
        public static final int CardView_Dark = 2131493046;
        public static final int CardView_Light = 2131493047;
    }

    /**
     * Each index constant selects an entry of the CardView array; for example
     * CardView_cardElevation is 2, so it reads the third element. The indexes follow array order
     * rather than declaration order: cardUseCompatPadding is 4 and cardPreventCornerOverlap is 5.
     */
    public static final class d {
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        /**
         * Eleven entries, which match the index range 0 to 10 above.
         */
        public static final int[] CardView = new int[]{2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028};
    }
}
