package com.baidu.duersdk.opensdk;

public final class R {
    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int robot_ic_launcher = 2130837504;
    }

    public static final class id {
        public static final int activity_setting = 2131296272;
        public static final int allQueryBtn = 2131296269;
        public static final int clearBtn = 2131296267;
        public static final int fileTestInfo = 2131296265;
        public static final int inputText = 2131296264;
        public static final int pauseBtn = 2131296258;
        public static final int playBtn = 2131296257;
        public static final int recStartBtn = 2131296261;
        public static final int resumeBtn = 2131296259;
        public static final int sotpRecBtn = 2131296262;
        public static final int startRecBtn = 2131296268;
        public static final int stopBtn = 2131296260;
        public static final int testFileLastBtn = 2131296270;
        public static final int testFileNextBtn = 2131296271;
        public static final int testInputBtn = 2131296266;
        public static final int ttsLinerLayout = 2131296256;
        public static final int voiceInfoTv = 2131296263;
    }

    public static final class layout {
        public static final int activity_askpermission = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int activity_offline_voice = 2130903042;
        public static final int activity_setting = 2130903043;
        public static final int activity_auto_test = 2130903044;
    }

    public static final class raw {
        public static final int bdspeech_recognition_start = 2131034112;
    }

    public static final class string {
        public static final int action_settings = 2131230720;
        public static final int action_tts = 2131230721;
        public static final int action_voice_asr = 2131230722;
        public static final int app_name = 2131230723;
        public static final int general_settings = 2131230724;
        public static final int providerpermission = 2131230725;
        public static final int providerpermission_desc = 2131230726;
        public static final int servicepermission = 2131230727;
        public static final int servicepermission_desc = 2131230728;
        public static final int whisper_summary = 2131230729;
        public static final int whisper_title = 2131230730;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int login_dialog_style_01 = 2131099650;
    }

    public static final class xml {
        public static final int general_settings = 2130968576;
        public static final int preferences_headers = 2130968577;
        public static final int tts_engine = 2130968578;
    }
}
