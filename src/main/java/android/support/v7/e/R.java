package android.support.v7.e;

public final class R
{
    public static final class dimen
    {

        public static final int compat_button_inset_horizontal_material = 0x7f070054;
        public static final int compat_button_inset_vertical_material = 0x7f070055;
        public static final int compat_button_padding_horizontal_material = 0x7f070056;
        public static final int compat_button_padding_vertical_material = 0x7f070057;
        public static final int compat_control_corner_material = 0x7f070058;
        public static final int fastscroll_default_thickness = 0x7f070083;
        public static final int fastscroll_margin = 0x7f070084;
        public static final int fastscroll_minimum_range = 0x7f070085;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07009f;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700a0;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700a1;
        public static final int notification_action_icon_size = 0x7f0700a6;
        public static final int notification_action_text_size = 0x7f0700a7;
        public static final int notification_big_circle_margin = 0x7f0700a8;
        public static final int notification_content_margin_start = 0x7f0700a9;
        public static final int notification_large_icon_height = 0x7f0700aa;
        public static final int notification_large_icon_width = 0x7f0700ab;
        public static final int notification_main_column_padding_top = 0x7f0700ac;
        public static final int notification_media_narrow_margin = 0x7f0700ad;
        public static final int notification_right_icon_size = 0x7f0700ae;
        public static final int notification_right_side_padding_top = 0x7f0700af;
        public static final int notification_small_icon_background_padding = 0x7f0700b0;
        public static final int notification_small_icon_size_as_large = 0x7f0700b1;
        public static final int notification_subtext_size = 0x7f0700b2;
        public static final int notification_top_pad = 0x7f0700b3;
        public static final int notification_top_pad_large_text = 0x7f0700b4;

        public dimen()
        {
        }
    }

    public static final class styleable
    {

        public static final int CoordinatorLayout[] = {
            0x7f0400d3, 0x7f04012e
        };
        public static final int CoordinatorLayout_Layout[] = {
            0x10100b3, 0x7f0400d6, 0x7f0400d7, 0x7f0400d8, 0x7f0400db, 0x7f0400dc, 0x7f0400dd
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamily[] = {
            0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3, 0x7f0400b4, 0x7f0400b5
        };
        public static final int FontFamilyFont[] = {
            0x1010532, 0x1010533, 0x101053f, 0x7f0400ae, 0x7f0400b6, 0x7f0400b7
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int RecyclerView[] = {
            0x10100c4, 0x10100f1, 0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f0400d5, 0x7f040114, 0x7f040124, 
            0x7f04012a
        };

        public styleable()
        {
        }
    }


    public R()
    {
    }
}
