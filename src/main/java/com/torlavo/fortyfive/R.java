package com.torlavo.fortyfive;

public final class R {

    private R() {
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }

    }

    public static final class color {

        public static int brand_blue = 0x7f020002;
        public static int brand_red = 0x7f020003;
        public static int launcher_icon_background = 0x7f020006;
        public static int paper_bg = 0x7f020009;
        public static int status_bar_bg = 0x7f02000a;

        private color() {
        }

    }

    public static final class drawable {

        public static int book_45sec = 0x7f040000;
        public static int book_handbook = 0x7f040001;
        public static int book_system = 0x7f040002;
        public static int ic_launcher_foreground = 0x7f040009;
        public static int workbench_hero = 0x7f040017;

        private drawable() {
        }

    }

    public static final class style {

        public static int AppTheme = 0x7f0a0000;

        private style() {
        }

    }

    public static final class xml {

        public static int data_extraction_rules = 0x7f0c0000;

        private xml() {
        }

    }

}
