package com.lemon.libgraphic;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int graphic_name = 2131755235;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int graphic_ic_launcher = 2131558400;
        public static final int graphic_ic_launcher_round = 2131558401;
    }

}
