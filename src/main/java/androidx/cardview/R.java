package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int CardView;
        public static final int Base_CardView = 2131820580;
        public static final int CardView_Light = 2131820787;
        public static final int CardView_Dark = 2131820786;

        static {
            CardView = 2131820785;
        }

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingTop;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_contentPadding;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardElevation;
        public static final int[] CardView;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;

        static {
            CardView_contentPaddingBottom = 9;
            CardView_contentPaddingLeft = 10;
            CardView_contentPaddingTop = 12;
            CardView_contentPaddingRight = 11;
            CardView_android_minHeight = 1;
            CardView_android_minWidth = 0;
            CardView_contentPadding = 8;
            CardView_cardBackgroundColor = 2;
            CardView_cardCornerRadius = 3;
            CardView_cardMaxElevation = 5;
            CardView_cardElevation = 4;
            CardView = new int[]{16843071, 16843072, 2130903154, 2130903155, 2130903156, 2130903158, 2130903159,
                    2130903160, 2130903247, 2130903248, 2130903249, 2130903250, 2130903251};
            CardView_cardPreventCornerOverlap = 6;
            CardView_cardUseCompatPadding = 7;
        }

        private styleable() {
        }
    }

    public static final class dimen {
        public static final int cardview_default_elevation = 2131099737;
        public static final int cardview_default_radius = 2131099738;
        public static final int cardview_compat_inset_shadow;

        static {
            cardview_compat_inset_shadow = 2131099736;
        }

        private dimen() {
        }
    }

    public static final class color {
        public static final int cardview_shadow_start_color;
        public static final int cardview_shadow_end_color;
        public static final int cardview_light_background;
        public static final int cardview_dark_background;

        static {
            cardview_shadow_start_color = 2131034163;
            cardview_shadow_end_color = 2131034162;
            cardview_light_background = 2131034161;
            cardview_dark_background = 2131034160;
        }

        private color() {
        }
    }

    public static final class attr {
        public static final int contentPaddingBottom = 2130903248;
        public static final int contentPaddingTop = 2130903251;
        public static final int cardBackgroundColor = 2130903154;
        public static final int cardPreventCornerOverlap = 2130903159;
        public static final int cardCornerRadius = 2130903155;
        public static final int contentPadding = 2130903247;
        public static final int contentPaddingRight = 2130903250;
        public static final int contentPaddingLeft = 2130903249;
        public static final int cardViewStyle;
        public static final int cardMaxElevation = 2130903158;
        public static final int cardUseCompatPadding = 2130903160;
        public static final int cardElevation = 2130903156;

        static {
            cardViewStyle = 2130903161;
        }

        private attr() {
        }
    }
}
