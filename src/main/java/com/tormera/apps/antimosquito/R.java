package com.tormera.apps.antimosquito;

public final class R {
    public static final class array {
        public static final int listTimeDefaultNames=0x7f070000;
        public static final int listTimeDefaultValues=0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int feedback_icon=0x7f020000;
        public static final int help_icon=0x7f020001;
        public static final int icon_premium=0x7f020002;
        public static final int logo_anti_mosquito=0x7f020003;
        public static final int logo_tormera=0x7f020004;
        public static final int notif_anti_mosquito=0x7f020005;
        public static final int options_icon=0x7f020006;
        public static final int share_icon=0x7f020007;
        public static final int star=0x7f020008;
        public static final int state_mosquito_off=0x7f020009;
        public static final int state_mosquito_on=0x7f02000a;
    }
    public static final class id {
        public static final int action_feedback=0x7f09000b;
        public static final int action_help=0x7f09000a;
        public static final int action_otherApps=0x7f09000e;
        public static final int action_premium=0x7f090009;
        public static final int action_rate=0x7f09000d;
        public static final int action_settings=0x7f090008;
        public static final int action_share=0x7f09000c;
        public static final int adView=0x7f090007;
        public static final int button12=0x7f090005;
        public static final int button16=0x7f090004;
        public static final int button20=0x7f090003;
        public static final int button22=0x7f090002;
        public static final int button26=0x7f090001;
        public static final int buttonAlternate=0x7f090000;
        public static final int buttonMosquito=0x7f090006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int mainmenu=0x7f080000;
    }
    public static final class raw {
        public static final int ultrasonic12=0x7f050000;
        public static final int ultrasonic16=0x7f050001;
        public static final int ultrasonic20=0x7f050002;
        public static final int ultrasonic22=0x7f050003;
        public static final int ultrasonic26=0x7f050004;
    }
    public static final class string {
        public static final int antimosquitoplus_summary=0x7f06001f;
        public static final int antimosquitoplus_title=0x7f060020;
        public static final int app_name=0x7f060001;
        public static final int button1=0x7f06000c;
        public static final int button2=0x7f06000d;
        public static final int button3=0x7f06000e;
        public static final int button4=0x7f06000f;
        public static final int button5=0x7f060010;
        public static final int button6=0x7f060011;
        public static final int buttonPref1_title=0x7f060012;
        public static final int buttonPref2_title=0x7f060013;
        public static final int buttonPref3_title=0x7f060014;
        public static final int buttonPref4_title=0x7f060015;
        public static final int buttonPref5_title=0x7f060016;
        public static final int buttonPref_summary=0x7f060017;
        public static final int cat_param_pref_alternate=0x7f06001c;
        public static final int cat_param_pref_title=0x7f06001b;
        public static final int displayHelp_summary=0x7f06001d;
        public static final int displayHelp_title=0x7f06001e;
        public static final int email_dev=0x7f06002d;
        public static final int email_unavailable=0x7f06002b;
        public static final int error=0x7f060028;
        public static final int error_player_null_memory=0x7f060029;
        public static final int feedback=0x7f060004;
        public static final int feedback_body=0x7f060035;
        public static final int feedback_subject=0x7f060034;
        public static final int get_premium_msg=0x7f060027;
        public static final int get_premium_title=0x7f060026;
        public static final int hello=0x7f060000;
        public static final int help=0x7f060005;
        public static final int helpMsg=0x7f060037;
        public static final int helpTitle=0x7f060036;
        public static final int no_mail_client=0x7f06002a;
        public static final int notification_desc=0x7f060025;
        public static final int notification_title=0x7f060024;
        public static final int ok=0x7f06000b;
        public static final int options=0x7f060002;
        public static final int otherApps=0x7f06000a;
        public static final int partage=0x7f060006;
        public static final int premium=0x7f060003;
        public static final int rate=0x7f060009;
        public static final int sendmail_title=0x7f06002f;
        public static final int sendmail_type=0x7f06002e;
        public static final int share_body=0x7f060031;
        public static final int share_subject=0x7f060030;
        public static final int sms_unavailable=0x7f06002c;
        public static final int socialshare=0x7f060007;
        public static final int socialshare_body=0x7f060033;
        public static final int socialshare_chooser=0x7f060032;
        public static final int socialshare_unavailable=0x7f060008;
        public static final int timeDefault_message=0x7f060023;
        public static final int timeDefault_summary=0x7f060021;
        public static final int timeDefault_title=0x7f060022;
        public static final int timeDialog=0x7f060019;
        public static final int timeDialogUpdate=0x7f06001a;
        public static final int time_remaining=0x7f060018;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
