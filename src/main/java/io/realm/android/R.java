package io.realm.android;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772232;
        public static final int reverseLayout = 2130772234;
        public static final int spanCount = 2130772233;
        public static final int stackFromEnd = 2130772235;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296439;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296440;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296441;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131755013;
    }
    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        static {
            RecyclerView = new int[] { 16842948, 16842993 , 2130772232 , 2130772233 , 2130772234 , 2130772235 };
        }
    }
}
