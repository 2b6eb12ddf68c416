package com.garridex;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int battery=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int lowbattery=0x7f020003;
        public static final int medbattery=0x7f020004;
        public static final int onoff=0x7f020005;
        public static final int onoffon=0x7f020006;
        public static final int saumuoi=0x7f020007;
        public static final int saumuoion=0x7f020008;
        public static final int sos=0x7f020009;
        public static final int soson=0x7f02000a;
    }
    public static final class id {
        public static final int adm=0x7f050000;
        public static final int battery=0x7f050004;
        public static final int btn60s=0x7f050006;
        public static final int btnonoff=0x7f050005;
        public static final int btnsos=0x7f050007;
        public static final int linearLayout2=0x7f050003;
        public static final int linearLayout3=0x7f050001;
        public static final int scrollView1=0x7f050002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
