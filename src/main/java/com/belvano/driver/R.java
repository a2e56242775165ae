package com.belvano.driver;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accept_green = 0x7f05001b;

        public static int aqua_light = 0x7f05001e;

        public static int background = 0x7f05001f;

        public static int black = 0x7f050024;

        public static int bottom_nav_color = 0x7f050025;

        public static int cta = 0x7f050043;

        public static int cta_dark = 0x7f050044;

        public static int decline_red = 0x7f050045;

        public static int divider = 0x7f050070;

        public static int earnings_bg = 0x7f050071;

        public static int earnings_green = 0x7f050072;

        public static int earnings_green_bg = 0x7f050073;

        public static int gradient_center = 0x7f050078;

        public static int gradient_end = 0x7f050079;

        public static int gradient_start = 0x7f05007a;

        public static int indrive_green = 0x7f05007d;

        public static int indrive_green_dark = 0x7f05007e;

        public static int on_background = 0x7f0502f6;

        public static int on_cta = 0x7f0502f7;

        public static int on_indrive_green = 0x7f0502f8;

        public static int on_primary = 0x7f0502f9;

        public static int on_primary_container = 0x7f0502fa;

        public static int on_secondary = 0x7f0502fb;

        public static int on_surface = 0x7f0502fc;

        public static int on_surface_variant = 0x7f0502fd;

        public static int overlay_dark = 0x7f0502fe;

        public static int price_green = 0x7f0502ff;

        public static int price_green_bg = 0x7f050300;

        public static int primary = 0x7f050301;

        public static int primary_container = 0x7f050302;

        public static int primary_dark = 0x7f050303;

        public static int primary_light = 0x7f050306;

        public static int ripple_light = 0x7f05030d;

        public static int secondary = 0x7f050310;

        public static int secondary_container = 0x7f050311;

        public static int status_accepted = 0x7f050316;

        public static int status_accepted_bg = 0x7f050317;

        public static int status_cancelled = 0x7f050318;

        public static int status_cancelled_bg = 0x7f050319;

        public static int status_delivered = 0x7f05031a;

        public static int status_delivered_bg = 0x7f05031b;

        public static int status_on_way = 0x7f05031c;

        public static int status_on_way_bg = 0x7f05031d;

        public static int status_pending = 0x7f05031e;

        public static int status_pending_bg = 0x7f05031f;

        public static int surface = 0x7f050320;

        public static int surface_variant = 0x7f050321;

        public static int tertiary = 0x7f050328;

        public static int text_hint = 0x7f050329;

        public static int toolbar_bg = 0x7f05032a;

        public static int white = 0x7f05032d;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_address_row = 0x7f070079;

        public static int bg_auth_header = 0x7f07007a;

        public static int bg_avatar_ring = 0x7f07007b;

        public static int bg_bottom_sheet = 0x7f07007c;

        public static int bg_bubble_in = 0x7f07007d;

        public static int bg_bubble_out = 0x7f07007e;

        public static int bg_card_accent_left = 0x7f07007f;

        public static int bg_circle_primary = 0x7f070080;

        public static int bg_delivered_circle = 0x7f070081;

        public static int bg_dot_active = 0x7f070082;

        public static int bg_dot_green = 0x7f070083;

        public static int bg_dot_inactive = 0x7f070084;

        public static int bg_earnings_card = 0x7f070085;

        public static int bg_google_btn = 0x7f070086;

        public static int bg_gradient_primary = 0x7f070087;

        public static int bg_handle_bar = 0x7f070088;

        public static int bg_logo_circle = 0x7f070089;

        public static int bg_logo_glow = 0x7f07008a;

        public static int bg_logo_white = 0x7f07008b;

        public static int bg_online_badge = 0x7f07008c;

        public static int bg_phone_input = 0x7f07008d;

        public static int bg_pill_white = 0x7f07008e;

        public static int bg_rec_dot = 0x7f07008f;

        public static int bg_splash_gradient = 0x7f070090;

        public static int bg_stat_card = 0x7f070091;

        public static int bg_status_badge = 0x7f070092;

        public static int bg_status_dot = 0x7f070093;

        public static int bg_toolbar_gradient = 0x7f070094;

        public static int bg_verification_badge = 0x7f070095;

        public static int ic_arrow_back = 0x7f0700b8;

        public static int ic_arrow_forward = 0x7f0700ba;

        public static int ic_chat = 0x7f0700c1;

        public static int ic_check_circle = 0x7f0700c2;

        public static int ic_chevron_right = 0x7f0700c3;

        public static int ic_earnings = 0x7f0700c6;

        public static int ic_flag_pk = 0x7f0700c7;

        public static int ic_google = 0x7f0700c8;

        public static int ic_home = 0x7f0700c9;

        public static int ic_inpani_mark = 0x7f0700ca;

        public static int ic_launcher_background = 0x7f0700cc;

        public static int ic_launcher_foreground = 0x7f0700cd;

        public static int ic_location_pin = 0x7f0700ce;

        public static int ic_logout = 0x7f0700cf;

        public static int ic_mic = 0x7f0700d3;

        public static int ic_navigation = 0x7f0700d8;

        public static int ic_orders = 0x7f0700d9;

        public static int ic_pause = 0x7f0700da;

        public static int ic_person = 0x7f0700db;

        public static int ic_phone = 0x7f0700dc;

        public static int ic_play_arrow = 0x7f0700dd;

        public static int ic_star = 0x7f0700df;

        public static int ic_support = 0x7f0700e0;

        public static int ic_tank_full = 0x7f0700e1;

        public static int ic_tank_half = 0x7f0700e2;

        public static int ic_water_drop = 0x7f0700e3;

        public static int ic_water_tanker = 0x7f0700e4;
    }

    public static final class id {
        private id() {}

        public static int action_profile = 0x7f080043;

        public static int activeDeliveryBanner = 0x7f080046;

        public static int activeDeliveryMap = 0x7f080047;

        public static int bottom_nav = 0x7f080065;

        public static int btnAccept = 0x7f08006f;

        public static int btnActiveCancel = 0x7f080070;

        public static int btnActiveChat = 0x7f080071;

        public static int btnActiveDelivered = 0x7f080072;

        public static int btnActiveNavigate = 0x7f080073;

        public static int btnBack = 0x7f080074;

        public static int btnCancelPendingBid = 0x7f080075;

        public static int btnChatBack = 0x7f080076;

        public static int btnChatCall = 0x7f080077;

        public static int btnCompleteProfile = 0x7f080078;

        public static int btnEditProfile = 0x7f080079;

        public static int btnGoogleSignIn = 0x7f08007a;

        public static int btnGuestSignIn = 0x7f08007b;

        public static int btnLogin = 0x7f08007c;

        public static int btnNext = 0x7f08007d;

        public static int btnRecordVoice = 0x7f08007e;

        public static int btnRegister = 0x7f08007f;

        public static int btnSaveProfile = 0x7f080080;

        public static int btnSendMessage = 0x7f080081;

        public static int btnSendOtp = 0x7f080082;

        public static int btnSkip = 0x7f080083;

        public static int btnViewOrders = 0x7f080084;

        public static int btnVoicePlay = 0x7f080085;

        public static int btn_logout = 0x7f080086;

        public static int btn_mark_delivered = 0x7f080087;

        public static int btn_navigate = 0x7f080088;

        public static int cardActiveDelivery = 0x7f08008d;

        public static int cardAvailableOrders = 0x7f08008e;

        public static int cardCall = 0x7f08008f;

        public static int cardEmail = 0x7f080090;

        public static int cardPersonalInfo = 0x7f080091;

        public static int cardVehicleInfo = 0x7f080092;

        public static int chipsQuickReply = 0x7f08009e;

        public static int composerRow = 0x7f0800a7;

        public static int ctaContainer = 0x7f0800b4;

        public static int dotsContainer = 0x7f0800cf;

        public static int driver_container = 0x7f0800d8;

        public static int driver_toolbar = 0x7f0800d9;

        public static int emptyEarnings = 0x7f0800e4;

        public static int emptyState = 0x7f0800e5;

        public static int etCnic = 0x7f0800eb;

        public static int etMessage = 0x7f0800ec;

        public static int etName = 0x7f0800ed;

        public static int etPhone = 0x7f0800ee;

        public static int etVehicleNumber = 0x7f0800ef;

        public static int faqContainer = 0x7f0800f4;

        public static int faqHeader = 0x7f0800f5;

        public static int ivBadgeIcon = 0x7f080128;

        public static int ivEarningIcon = 0x7f080129;

        public static int ivFaqChevron = 0x7f08012a;

        public static int ivOnboardImage = 0x7f08012b;

        public static int ivSizeIcon = 0x7f08012c;

        public static int logoContainer = 0x7f08013b;

        public static int menuEarnings = 0x7f080158;

        public static int menuHelp = 0x7f080159;

        public static int nav_earnings = 0x7f08017d;

        public static int nav_home = 0x7f08017e;

        public static int nav_host_fragment = 0x7f08017f;

        public static int nav_orders = 0x7f080181;

        public static int nav_profile = 0x7f080182;

        public static int order_map = 0x7f0801a6;

        public static int pendingBidBanner = 0x7f0801b4;

        public static int progressAccept = 0x7f0801ba;

        public static int progressAuth = 0x7f0801bb;

        public static int progressSave = 0x7f0801bc;

        public static int quickReplyRow = 0x7f0801bf;

        public static int rbCap1000 = 0x7f0801c2;

        public static int rbCap2000 = 0x7f0801c3;

        public static int rbCap5000 = 0x7f0801c4;

        public static int recDot = 0x7f0801c5;

        public static int recWaveform = 0x7f0801c6;

        public static int recordingBar = 0x7f0801c7;

        public static int rgCapacity = 0x7f0801cd;

        public static int rvEarningsHistory = 0x7f0801d5;

        public static int rvMessages = 0x7f0801d6;

        public static int rvRecentDeliveries = 0x7f0801d7;

        public static int rv_orders = 0x7f0801d8;

        public static int switchOnline = 0x7f080219;

        public static int switch_availability = 0x7f08021a;

        public static int tilCnic = 0x7f080239;

        public static int toolbar = 0x7f08023f;

        public static int tvActiveDeliveryAddr = 0x7f08024b;

        public static int tvActiveDeliveryDist = 0x7f08024c;

        public static int tvActiveDeliveryTitle = 0x7f08024d;

        public static int tvAddress = 0x7f08024e;

        public static int tvAppName = 0x7f08024f;

        public static int tvAvailableCount = 0x7f080250;

        public static int tvBadgeText = 0x7f080251;

        public static int tvChatEmpty = 0x7f080252;

        public static int tvChatSubtitle = 0x7f080253;

        public static int tvChatTitle = 0x7f080254;

        public static int tvComingSubtitle = 0x7f080255;

        public static int tvDeliveries = 0x7f080256;

        public static int tvDistance = 0x7f080257;

        public static int tvDriverName = 0x7f080258;

        public static int tvEarningAddress = 0x7f080259;

        public static int tvEarningAmount = 0x7f08025a;

        public static int tvEarningDate = 0x7f08025b;

        public static int tvEarningTitle = 0x7f08025c;

        public static int tvFaqAnswer = 0x7f08025d;

        public static int tvFaqQuestion = 0x7f08025e;

        public static int tvFieldCapacity = 0x7f08025f;

        public static int tvFieldCnic = 0x7f080260;

        public static int tvFieldName = 0x7f080261;

        public static int tvFieldPhone = 0x7f080262;

        public static int tvFieldVehicle = 0x7f080263;

        public static int tvGreeting = 0x7f080264;

        public static int tvInitials = 0x7f080265;

        public static int tvMessageText = 0x7f080266;

        public static int tvMessageTime = 0x7f080267;

        public static int tvNoDeliveries = 0x7f080268;

        public static int tvOnboardSubtitle = 0x7f080269;

        public static int tvOnboardTitle = 0x7f08026a;

        public static int tvOnlineLabel = 0x7f08026b;

        public static int tvPendingBidCountdown = 0x7f08026c;

        public static int tvPendingBidSubtitle = 0x7f08026d;

        public static int tvPendingBidTitle = 0x7f08026e;

        public static int tvPrice = 0x7f08026f;

        public static int tvRating = 0x7f080270;

        public static int tvRecHint = 0x7f080271;

        public static int tvRecTimer = 0x7f080272;

        public static int tvSeeAllEarnings = 0x7f080273;

        public static int tvSubtitle = 0x7f080274;

        public static int tvTagline = 0x7f080275;

        public static int tvTitle = 0x7f080276;

        public static int tvTodayEarnings = 0x7f080277;

        public static int tvTotalDeliveries = 0x7f080278;

        public static int tvTotalEarned = 0x7f080279;

        public static int tvTotalEarnings = 0x7f08027a;

        public static int tvVoiceDuration = 0x7f08027b;

        public static int tv_eta = 0x7f08027c;

        public static int tv_order_id = 0x7f08027d;

        public static int tv_order_info = 0x7f08027e;

        public static int tv_phone = 0x7f08027f;

        public static int verificationBadge = 0x7f080285;

        public static int viewPager = 0x7f080287;

        public static int voiceContainer = 0x7f080290;

        public static int voiceWaveform = 0x7f080291;
    }

    public static final class layout {
        private layout() {}

        public static int activity_driver_auth = 0x7f0b001c;

        public static int activity_driver_main = 0x7f0b001d;

        public static int activity_driver_registration = 0x7f0b001e;

        public static int activity_help_support = 0x7f0b001f;

        public static int activity_main = 0x7f0b0020;

        public static int activity_onboarding = 0x7f0b0021;

        public static int activity_splash = 0x7f0b0022;

        public static int fragment_chat = 0x7f0b0035;

        public static int fragment_driver_home = 0x7f0b0036;

        public static int fragment_driver_order_details = 0x7f0b0037;

        public static int fragment_driver_orders = 0x7f0b0038;

        public static int fragment_driver_profile = 0x7f0b0039;

        public static int fragment_earnings_history = 0x7f0b003a;

        public static int item_driver_order = 0x7f0b003d;

        public static int item_earning = 0x7f0b003e;

        public static int item_faq = 0x7f0b003f;

        public static int item_message_in = 0x7f0b0040;

        public static int item_message_out = 0x7f0b0041;

        public static int item_onboarding = 0x7f0b0042;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_driver = 0x7f0d0000;

        public static int menu_driver_main = 0x7f0d0001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}

        public static int accept_order = 0x7f11001b;

        public static int app_name = 0x7f11001d;

        public static int available_for_orders = 0x7f11001f;

        public static int available_orders = 0x7f110020;

        public static int complete_delivery = 0x7f110044;

        public static int decline_order = 0x7f110046;

        public static int default_web_client_id = 0x7f110047;

        public static int deliveries_completed = 0x7f110048;

        public static int directions_base_url = 0x7f110049;

        public static int driver_login = 0x7f11004a;

        public static int earnings_history = 0x7f11004b;

        public static int firebase_database_url = 0x7f110055;

        public static int gcm_defaultSenderId = 0x7f110056;

        public static int google_api_key = 0x7f110057;

        public static int google_app_id = 0x7f110058;

        public static int google_crash_reporting_api_key = 0x7f110059;

        public static int google_storage_bucket = 0x7f11005a;

        public static int login_subtitle = 0x7f11005e;

        public static int logout = 0x7f11005f;

        public static int logout_confirm = 0x7f110060;

        public static int mapbox_style_url = 0x7f110071;

        public static int mapbox_token = 0x7f110072;

        public static int nav_earnings = 0x7f1100d0;

        public static int nav_home = 0x7f1100d1;

        public static int nav_orders = 0x7f1100d2;

        public static int nav_profile = 0x7f1100d3;

        public static int navigate_to = 0x7f1100d4;

        public static int no_earnings_desc = 0x7f1100d5;

        public static int no_earnings_yet = 0x7f1100d6;

        public static int no_orders = 0x7f1100d7;

        public static int no_orders_desc = 0x7f1100d8;

        public static int order_accepted = 0x7f1100d9;

        public static int otp_hint = 0x7f1100da;

        public static int phone_hint = 0x7f1100e0;

        public static int project_id = 0x7f1100e1;

        public static int send_code = 0x7f1100e6;

        public static int status_accepted = 0x7f1100e9;

        public static int status_delivered = 0x7f1100eb;

        public static int status_on_way = 0x7f1100ec;

        public static int status_pending = 0x7f1100ed;

        public static int total_earned = 0x7f1100ee;

        public static int verify_sign_in = 0x7f1100ef;
    }

    public static final class style {
        private style() {}

        public static int Theme_BelvaNo_Driver = 0x7f120271;

        public static int Widget_Driver_BottomNav_ActiveIndicator = 0x7f12033a;

        public static int Widget_Driver_Button_Outlined = 0x7f12033b;

        public static int Widget_Driver_Button_Primary = 0x7f12033c;

        public static int Widget_Driver_Card = 0x7f12033d;

        public static int Widget_Driver_TextInput = 0x7f12033e;
    }
}
