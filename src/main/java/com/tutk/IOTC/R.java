package com.tutk.IOTC;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f020014;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
	}
	public static final class string {
		public static final int app_name=0x7f060000;
		public static final int hello_world=0x7f060001;
		public static final int menu_settings=0x7f060002;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070000;
		public static final int AppTheme=0x7f070001;
	}
}
