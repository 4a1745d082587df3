package net.selnevik.jphoto;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int blue = 0x7f050022;

    public static int ic_launcher_background = 0x7f05006c;

    public static int purple_200 = 0x7f050306;

    public static int purple_500 = 0x7f050307;

    public static int purple_700 = 0x7f050308;

    public static int red = 0x7f050309;

    public static int teal_200 = 0x7f050316;

    public static int teal_700 = 0x7f050317;

    public static int white = 0x7f05031a;
  }

  public static final class drawable {
    private drawable() {}

    public static int border = 0x7f070079;

    public static int ic_back = 0x7f07009e;

    public static int ic_launcher_background = 0x7f0700a8;

    public static int ic_launcher_foreground = 0x7f0700a9;

    public static int ic_menu = 0x7f0700ad;

    public static int ic_photo = 0x7f0700b2;

    public static int ic_zoom_in = 0x7f0700b4;

    public static int ic_zoom_out = 0x7f0700b5;
  }

  public static final class id {
    private id() {}

    public static int about_info_message = 0x7f08000e;

    public static int about_info_tittle = 0x7f08000f;

    public static int app_exit_button = 0x7f080055;

    public static int auto_camera_counter_button = 0x7f08005d;

    public static int auto_camera_on_textview = 0x7f08005e;

    public static int auto_photo_how_many_spinner = 0x7f08005f;

    public static int auto_photo_how_many_textView = 0x7f080060;

    public static int auto_photo_on = 0x7f080061;

    public static int auto_photo_options = 0x7f080062;

    public static int auto_photo_time_spinner = 0x7f080063;

    public static int auto_photo_time_textView = 0x7f080064;

    public static int button = 0x7f080070;

    public static int camera_cancel_button = 0x7f080074;

    public static int camera_capture_imageview = 0x7f080075;

    public static int camera_options_density_radiogroup = 0x7f080076;

    public static int camera_options_error_textview = 0x7f080077;

    public static int camera_options_save_button = 0x7f080078;

    public static int camera_scrollview = 0x7f080079;

    public static int choose_density_textView = 0x7f080086;

    public static int flash_lamp_auto_radioButton = 0x7f0800dd;

    public static int flash_lamp_off_radioButton = 0x7f0800de;

    public static int flash_lamp_on_radioButton = 0x7f0800df;

    public static int flash_lamp_radiogroup = 0x7f0800e0;

    public static int flash_lamp_textView = 0x7f0800e1;

    public static int format16_9 = 0x7f0800e5;

    public static int maximize_quality = 0x7f080131;

    public static int mediaplayer_volume = 0x7f080132;

    public static int mediaplayer_volume_slider = 0x7f080133;

    public static int menu_about = 0x7f080134;

    public static int menu_exit = 0x7f080135;

    public static int menu_options = 0x7f080136;

    public static int options_camera_spinner = 0x7f08017c;

    public static int preview_view = 0x7f080193;

    public static int show_date_on_photo = 0x7f0801c2;

    public static int show_gps_address_on_photo = 0x7f0801c3;

    public static int show_gps_location_on_photo = 0x7f0801c4;

    public static int toolbar = 0x7f08020a;

    public static int zoom_in_imageView = 0x7f080231;

    public static int zoom_out_imageView = 0x7f080232;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;

    public static int activity_options = 0x7f0b001d;

    public static int alert_dialogview = 0x7f0b001e;

    public static int zztest = 0x7f0b0080;
  }

  public static final class menu {
    private menu() {}

    public static int menu_main = 0x7f0d0000;

    public static int menu_options = 0x7f0d0001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class raw {
    private raw() {}

    public static int clickphoto = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int alert_about_message = 0x7f11001b;

    public static int alert_about_tittle = 0x7f11001c;

    public static int app_name = 0x7f11001e;

    public static int auto_camera_on = 0x7f110020;

    public static int auto_photo_on = 0x7f110021;

    public static int camera_back = 0x7f11002f;

    public static int camera_cancel = 0x7f110030;

    public static int camera_density_save = 0x7f110031;

    public static int camera_front = 0x7f110032;

    public static int choose_density = 0x7f110036;

    public static int do_exit = 0x7f11004b;

    public static int do_photo = 0x7f11004c;

    public static int every_second = 0x7f11004f;

    public static int flash_lamp = 0x7f110054;

    public static int flash_lamp_auto = 0x7f110055;

    public static int flash_lamp_off = 0x7f110056;

    public static int flash_lamp_on = 0x7f110057;

    public static int format16_9 = 0x7f110058;

    public static int how_many_photos = 0x7f11005a;

    public static int latitude = 0x7f11005d;

    public static int longitude = 0x7f11005e;

    public static int maximize_quality = 0x7f110085;

    public static int menu_about = 0x7f110086;

    public static int menu_exit = 0x7f110087;

    public static int menu_options = 0x7f110088;

    public static int no_camera_message = 0x7f1100c7;

    public static int no_camera_tittle = 0x7f1100c8;

    public static int ok = 0x7f1100ca;

    public static int permissions_not_granted = 0x7f1100d0;

    public static int permissions_not_write = 0x7f1100d1;

    public static int photo_add_error = 0x7f1100d2;

    public static int photo_capture_failed = 0x7f1100d3;

    public static int photo_done = 0x7f1100d4;

    public static int sdcard_info = 0x7f1100d6;

    public static int sdcard_info_tittle = 0x7f1100d7;

    public static int show_date_on_photo = 0x7f1100dc;

    public static int show_gps_addres_on_photo = 0x7f1100dd;

    public static int show_gps_location_on_photo = 0x7f1100de;

    public static int volume_click = 0x7f1100e5;

    public static int x = 0x7f1100e6;

    public static int zero = 0x7f1100e7;
  }

  public static final class style {
    private style() {}

    public static int AboutInfo = 0x7f120000;

    public static int Base_Theme_JPHOTO = 0x7f12005a;

    public static int Theme_JPHOTO = 0x7f120249;

    public static int app_exit = 0x7f120489;

    public static int main_layout = 0x7f12048a;

    public static int style_auto_camera_on = 0x7f12048b;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;
  }
}
