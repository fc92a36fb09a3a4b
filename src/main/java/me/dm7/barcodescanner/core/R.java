package me.dm7.barcodescanner.core;

public final class R  {
	public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130968675;
	}

	public static final class id {
        public static final int camera_preview = 2131493385;
        public static final int view_finder_view = 2131493386;
	}

	public static final class color {
        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        static {
            viewfinder_border = 0x7f0b0050;
            viewfinder_laser = 0x7f0b0051;
            viewfinder_mask = 0x7f0b0052;
        }
	}

	public static final class integer {
        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        static {
            viewfinder_border_length = 0x7f080000;
            viewfinder_border_width = 0x7f080001;
        }
	}

}
