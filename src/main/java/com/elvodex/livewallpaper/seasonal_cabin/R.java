package com.elvodex.livewallpaper.seasonal_cabin;

public final class R {
    public static final class array {
        public static final int cloud_amount_names=0x7f050004;
        public static final int cloud_amount_values=0x7f050005;
        public static final int hawk_pack_amount_names=0x7f050006;
        public static final int hawk_pack_amount_values=0x7f050007;
        public static final int leaf_amount_names=0x7f05000a;
        public static final int leaf_amount_values=0x7f05000b;
        public static final int rain_amount_names=0x7f050008;
        public static final int rain_amount_values=0x7f050009;
        public static final int rain_frequency_names=0x7f05000e;
        public static final int rain_frequency_values=0x7f05000f;
        public static final int season_length_names=0x7f050002;
        public static final int season_length_values=0x7f050003;
        public static final int season_type_names=0x7f050000;
        public static final int season_type_values=0x7f050001;
        public static final int snow_amount_names=0x7f05000c;
        public static final int snow_amount_values=0x7f05000d;
        public static final int texture_atlas=0x7f050012;
        public static final int transition_speed_names=0x7f050010;
        public static final int transition_speed_values=0x7f050011;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_fall=0x7f020000;
        public static final int bg_spring=0x7f020001;
        public static final int bg_summer=0x7f020002;
        public static final int bg_winter=0x7f020003;
        public static final int black=0x7f020004;
        public static final int cab_fall=0x7f020005;
        public static final int cab_spring=0x7f020006;
        public static final int cab_summer=0x7f020007;
        public static final int cab_winter=0x7f020008;
        public static final int cloud_1=0x7f020009;
        public static final int cloud_2=0x7f02000a;
        public static final int cloud_3=0x7f02000b;
        public static final int fg_fall=0x7f02000c;
        public static final int fg_spring=0x7f02000d;
        public static final int fg_summer=0x7f02000e;
        public static final int fg_winter=0x7f02000f;
        public static final int hawk=0x7f020010;
        public static final int hawk_1=0x7f020011;
        public static final int hawk_2=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int icon_lw_picker=0x7f020014;
        public static final int leaf=0x7f020015;
        public static final int mts_fall=0x7f020016;
        public static final int mts_spring=0x7f020017;
        public static final int mts_summer=0x7f020018;
        public static final int mts_winter=0x7f020019;
        public static final int rain=0x7f02001a;
        public static final int sky_fall=0x7f02001b;
        public static final int sky_spring=0x7f02001c;
        public static final int sky_summer=0x7f02001d;
        public static final int sky_winter=0x7f02001e;
        public static final int snow=0x7f02001f;
        public static final int transparent=0x7f020020;
    }
    public static final class id {
        public static final int button_close=0x7f080002;
        public static final int button_full_version=0x7f080000;
        public static final int button_more_wallpapers=0x7f080001;
    }
    public static final class layout {
        public static final int settings_activity_layout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int get_more_live_wallpapers_string=0x7f060004;
        public static final int get_more_live_wallpapers_url=0x7f060007;
        public static final int service_description=0x7f060002;
        public static final int service_name=0x7f060001;
        public static final int settings_title=0x7f060003;
        public static final int sku_market_prefix=0x7f060006;
        public static final int sku_name=0x7f060005;
        public static final int upsell_message=0x7f060008;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
