package com.velvinia.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int avatar_female = 2130968576;
        public static int avatar_male = 2130968577;
        public static int avatar_unknown = 2130968578;
        public static int logo = 2130968585;
        public static int logo_lockup = 2130968586;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_round = 2131230723;
    }

    public static final class style {
        private style() {}

        public static int Theme_VelviNia = 2131361800;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131492864;
    }
}
