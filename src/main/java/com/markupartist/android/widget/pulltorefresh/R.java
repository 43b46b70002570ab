package com.markupartist.android.widget.pulltorefresh;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f0200a9;
        public static final int ic_pulltorefresh_arrow = 0x7f0200a6;
        public static final int pull_to_refresh_header_background = 0x7f0200d9;
        public static final int swipe_down = 0x7f0200f3;
    }
    public static final class string {
        public static final int pull_to_refresh_pull_label = 0x7f050015;
        public static final int pull_to_refresh_refreshing_label = 0x7f050016;
        public static final int pull_to_refresh_release_label = 0x7f050017;
        public static final int app_name = 0x7f050019;
        public static final int pull_to_refresh_tap_label = 0x7f050018;
        public static final int pull_to_refresh_lat_update = 0x7f050085;
    }
    public static final class layout {

        public static final int pull_to_refresh_header = 0x7f03004a;
    }
    public static final class id {
        public static final int pull_to_refresh_progress = 0x7f0b0181;
        public static final int pull_to_refresh_image = 0x7f0b0182;
        public static final int pull_to_refresh_text = 0x7f0b0183;
        public static final int pull_to_refresh_header = 0x7f0b0180;
        public static final int pull_to_refresh_updated_at = 0x7f0b0184;
    }
}
