package com.jalvirix.rumian;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int ic_launcher_background = 2130968580;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int bg_sleep_static = 2131099649;

    public static int default_avatar = 2131099650;

    public static int ic_add = 2131099651;

    public static int ic_alipay = 2131099652;

    public static int ic_approved = 2131099653;

    public static int ic_arrow_downward_simple = 2131099654;

    public static int ic_back = 2131099655;

    public static int ic_breathing = 2131099656;

    public static int ic_check_simple = 2131099663;

    public static int ic_clock_fill = 2131099664;

    public static int ic_clock_line = 2131099665;

    public static int ic_close = 2131099666;

    public static int ic_close_clock = 2131099667;

    public static int ic_countdown = 2131099668;

    public static int ic_difficulty = 2131099669;

    public static int ic_discover = 2131099670;

    public static int ic_discover_selected = 2131099671;

    public static int ic_down = 2131099672;

    public static int ic_equipment = 2131099673;

    public static int ic_expire = 2131099674;

    public static int ic_favorite = 2131099675;

    public static int ic_favorited = 2131099676;

    public static int ic_heal = 2131099677;

    public static int ic_home = 2131099678;

    public static int ic_home_selected = 2131099679;

    public static int ic_info = 2131099680;

    public static int ic_last = 2131099681;

    public static int ic_launcher_foreground = 2131099682;

    public static int ic_list_item = 2131099683;

    public static int ic_list_loop = 2131099684;

    public static int ic_lock = 2131099685;

    public static int ic_login_close = 2131099686;

    public static int ic_logout = 2131099687;

    public static int ic_mine = 2131099688;

    public static int ic_mine_selected = 2131099689;

    public static int ic_moon = 2131099690;

    public static int ic_more = 2131099691;

    public static int ic_nap = 2131099692;

    public static int ic_network_error = 2131099693;

    public static int ic_next = 2131099694;

    public static int ic_no_data = 2131099695;

    public static int ic_order = 2131099696;

    public static int ic_pause = 2131099697;

    public static int ic_pay_vip = 2131099698;

    public static int ic_play = 2131099699;

    public static int ic_playlist = 2131099700;

    public static int ic_playlist_cover = 2131099701;

    public static int ic_playlist_fill = 2131099702;

    public static int ic_privacy = 2131099703;

    public static int ic_repeat_one = 2131099704;

    public static int ic_report_nap = 2131099705;

    public static int ic_report_sleep_moon = 2131099706;

    public static int ic_rest = 2131099707;

    public static int ic_right = 2131099708;

    public static int ic_ritual_beauty_stomach = 2131099709;

    public static int ic_ritual_belly = 2131099710;

    public static int ic_ritual_breath_478 = 2131099711;

    public static int ic_ritual_calm_breath = 2131099712;

    public static int ic_ritual_clean_room = 2131099713;

    public static int ic_ritual_contact = 2131099714;

    public static int ic_ritual_custom = 2131099715;

    public static int ic_ritual_detox_breath = 2131099716;

    public static int ic_ritual_download_day = 2131099717;

    public static int ic_ritual_energy_base = 2131099718;

    public static int ic_ritual_equal_breath = 2131099719;

    public static int ic_ritual_focus_breath = 2131099720;

    public static int ic_ritual_foot = 2131099721;

    public static int ic_ritual_light_study = 2131099722;

    public static int ic_ritual_meditation = 2131099723;

    public static int ic_ritual_music = 2131099724;

    public static int ic_ritual_oxygen_charge = 2131099725;

    public static int ic_ritual_plan = 2131099726;

    public static int ic_ritual_power_breath = 2131099727;

    public static int ic_ritual_reading = 2131099728;

    public static int ic_ritual_scalp = 2131099729;

    public static int ic_ritual_skin = 2131099730;

    public static int ic_ritual_slim_breath = 2131099731;

    public static int ic_ritual_snore = 2131099732;

    public static int ic_ritual_study_breath = 2131099733;

    public static int ic_ritual_wash = 2131099734;

    public static int ic_search = 2131099735;

    public static int ic_sequence = 2131099736;

    public static int ic_server_maintenance = 2131099737;

    public static int ic_setting = 2131099738;

    public static int ic_share = 2131099739;

    public static int ic_shuffle = 2131099740;

    public static int ic_sieve = 2131099741;

    public static int ic_sleep = 2131099742;

    public static int ic_sleep_report_no_data = 2131099743;

    public static int ic_slider = 2131099744;

    public static int ic_stop = 2131099745;

    public static int ic_suitable = 2131099746;

    public static int ic_sunrise = 2131099747;

    public static int ic_timer = 2131099748;

    public static int ic_vip = 2131099749;

    public static int ic_wechat = 2131099750;

    public static int ic_wechat_moments = 2131099751;

    public static int ic_wechat_pay = 2131099752;

    public static int ic_white_noise = 2131099753;

    public static int img_breathing_guide_regular = 2131099754;

    public static int img_breathing_guide_wave = 2131099755;

    public static int img_contact_ta = 2131099756;

    public static int img_download_today = 2131099757;

    public static int img_light_learning = 2131099758;

    public static int img_massage_scalp = 2131099759;

    public static int img_personal_habit = 2131099760;

    public static int img_plan_tomorrow = 2131099761;

    public static int img_pure_music = 2131099762;

    public static int img_ritual_bedtime_wash = 2131099763;

    public static int img_ritual_chandelier = 2131099764;

    public static int img_ritual_light_reading = 2131099765;

    public static int img_skin_care = 2131099766;

    public static int img_sleep_phone_bedside_guide = 2131099767;

    public static int img_supine_abdomen_massage = 2131099768;

    public static int img_tidy_environment = 2131099769;

    public static int img_white_noise = 2131099770;

    public static int img_yongquan_massage = 2131099771;

    public static int owl_close = 2131099861;

    public static int owl_open = 2131099862;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131361792;

    public static int ic_launcher_round = 2131361793;
  }

  public static final class raw {
    private raw() {
    }

    public static int exhale = 2131427328;

    public static int guide_lock_recents = 2131427331;

    public static int hold = 2131427332;

    public static int inhale = 2131427333;

    public static int piano_alarm = 2131427334;

    public static int sleep_ritual_step_start_cue = 2131427335;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131492868;

    public static int wechat_app_id = 2131492988;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_Sleep = 2131558415;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;

    public static int network_security_config = 2131689474;
  }
}
