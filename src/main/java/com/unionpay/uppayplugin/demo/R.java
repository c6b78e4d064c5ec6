package com.unionpay.uppayplugin.demo;

public final class R {
	public static final class drawable {
		public static final int data = 0x7f0200bf;

		public static final int good0 = 0x7f0200d4;

		public static final int good1 = 0x7f0200d5;

		public static final int good2 = 0x7f0200d6;

		public static final int good3 = 0x7f0200d7;

		public static final int ic_launcher = 0x7f0200fa;

		public static final int icon = 0x7f020127;
	}

	public static final class id {
		public static final int btn0 = 0x7f0b02a0;

		public static final int guide = 0x7f0b02a1;

		public static final int payBYapk = 0x7f0b01a3;

		public static final int payBYjar = 0x7f0b01a4;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030034;

		public static final int entry_activity = 0x7f03006e;
	}

	public static final class string {
		public static final int apk = 0x7f060004;

		public static final int app_name = 0x7f060000;

		public static final int entryTitle = 0x7f060003;

		public static final int hello_world = 0x7f060001;

		public static final int jar = 0x7f060005;

		public static final int menu_settings = 0x7f060002;

		public static final int payBYAPK = 0x7f060006;

		public static final int payBYJAR = 0x7f060007;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;

		public static final int AppTheme = 0x7f070001;
	}
}
