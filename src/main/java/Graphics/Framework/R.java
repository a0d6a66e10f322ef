package Graphics.Framework;

public final class R {
    public static final class array {
        public static final int LightSpeedDisplay=0x7f060008;
        public static final int LightSpeedValues=0x7f060009;
        public static final int PerfDisplay=0x7f060004;
        public static final int PerfValues=0x7f060005;
        public static final int SlideDurationDisplay=0x7f060006;
        public static final int SlideDurationValues=0x7f060007;
        public static final int SnowflakeDisplay=0x7f060000;
        public static final int SnowflakeValues=0x7f060001;
        public static final int TwinkleDisplay=0x7f060002;
        public static final int TwinkleValues=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bigsnow=0x7f020001;
        public static final int centertree=0x7f020002;
        public static final int frost8=0x7f020003;
        public static final int gifts=0x7f020004;
        public static final int gifts2=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int menuicon=0x7f020007;
        public static final int skyonly=0x7f020008;
        public static final int snow=0x7f020009;
        public static final int snow4=0x7f02000a;
        public static final int snowhighres=0x7f02000b;
        public static final int snowlowres=0x7f02000c;
        public static final int star=0x7f02000d;
        public static final int starsix=0x7f02000e;
        public static final int storeicon=0x7f02000f;
        public static final int villageonly=0x7f020010;
        public static final int widevillage=0x7f020011;
        public static final int windowsill=0x7f020012;
        public static final int xmastree=0x7f020013;
        public static final int xmasvillage=0x7f020014;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int author=0x7f050003;
        public static final int description=0x7f050004;
        public static final int hello=0x7f050000;
        public static final int service_name=0x7f050002;
    }
    public static final class xml {
        public static final int appsettings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
