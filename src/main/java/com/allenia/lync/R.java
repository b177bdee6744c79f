package com.allenia.lync;

/** Application-level R class */
public final class R {

    private R() {}

    /** Contains string resources */
    public static final class string {
        private string() {}

        public static int admin = 2131755035;
        public static int app_logo = 2131755037;
        public static int app_name = 2131755038;
        public static int business_type_prompt = 2131755045;
        public static int login = 2131755065;
        public static int password = 2131755173;
        public static int save_text = 2131755179;
        public static int sim_1 = 2131755186;
        public static int sim_2 = 2131755187;
        public static int type_here = 2131755189;
        public static int user_icon = 2131755190;
        public static int username = 2131755191;
    }

    /** Style resources */
    public static final class style {
        private style() {}

        public static int Base_Theme_LyncByAllenia = 2131820632;
        public static int Theme_LyncByAllenia = 2131821164;
    }

    /** String arrays */
    public static final class array {
        private array() {}

        public static int business_types = 2130903040;
    }

    /** Color resources */
    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int colorOnPrimary = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryVariant = 2131099698;
        public static int white = 2131100598;
        public static int sim1Color = 2131100588;
        public static int sim2Color = 2131100589;
    }

    /** Mipmap (launcher icons) */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    /** Drawable resources */
    public static final class drawable {
        private drawable() {}

        public static int arrow_back_24 = 2131230839;
        public static int circle_background = 2131230850;
        public static int ic_back = 2131230857;
        public static int ic_call = 2131230858;
        public static int ic_launcher_background = 2131230870;
        public static int ic_launcher_foreground = 2131230871;
        public static int ic_launcher_monochrome = 2131230872;
        public static int round_account_circle_24 = 2131230955;
    }

    /** View IDs */
    public static final class id {
        private id() {}

        public static int btnBackSMSHistory = 2131296361;
        public static int btnCancel = 2131296362;
        public static int btnEdit = 2131296363;
        public static int btnLogin = 2131296364;
        public static int btnSave = 2131296365;
        public static int btnSmsHistory = 2131296526;
        public static int customToolbar = 2131296404;
        public static int etDeviceName = 2131296450;
        public static int etMessage = 2131296451;
        public static int etPassword = 2131296452;
        public static int etPersonName = 2131296453;
        public static int etUsername = 2131296454;
        public static int ivUserIcon = 2131296506;
        public static int layoutEdit = 2131296511;
        public static int layoutView = 2131296512;
        public static int listViewSmsHistory = 2131296520;
        public static int loaderOverlay = 2131296522;
        public static int logoImage = 2131296523;
        public static int main = 2131296525;
        public static int spinnerBusinessType = 2131296697;
        public static int swipeRefresh = 2131296720;
        public static int switchSim1 = 2131296721;
        public static int switchSim1View = 2131296722;
        public static int switchSim2 = 2131296723;
        public static int switchSim2View = 2131296724;
        public static int topBar = 2131296763;
        public static int tvExpires = 2131296778;
        public static int tvLastSent = 2131296779;
        public static int tvPhoneNumber = 2131296780;
        public static int tvSavedMessage = 2131296781;
        public static int tvSimLabel = 2131296782;
        public static int tvTitle = 2131296783;
        public static int tvUsername = 2131296784;
    }

    /** Layout resources */
    public static final class layout {
        private layout() {}

        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_register_device = 2131492894;
        public static int activity_smshistory = 2131492895;
        public static int item_sms_history = 2131492914;
    }

    /** XML resources */
    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
