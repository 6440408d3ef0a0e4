package com.ipaulpro.afilechooser;

public final class R {
    public static final class attr {
        public static final int font = 2130837643;
        public static final int fontProviderAuthority = 2130837645;
        public static final int fontProviderCerts = 2130837646;
        public static final int fontProviderFetchStrategy = 2130837647;
        public static final int fontProviderFetchTimeout = 2130837648;
        public static final int fontProviderPackage = 2130837649;
        public static final int fontProviderQuery = 2130837650;
        public static final int fontStyle = 2130837651;
        public static final int fontWeight = 2130837652;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
        public static final int use_activity = 2130903045;
        public static final int use_provider = 2130903046;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968651;
        public static final int notification_icon_bg_color = 2130968652;
        public static final int notification_material_background_media_default_color = 2130968653;
        public static final int primary_text_default_material_dark = 2130968658;
        public static final int ripple_material_light = 2130968663;
        public static final int secondary_text_default_material_dark = 2130968664;
        public static final int secondary_text_default_material_light = 2130968665;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034190;
        public static final int compat_button_inset_vertical_material = 2131034191;
        public static final int compat_button_padding_horizontal_material = 2131034192;
        public static final int compat_button_padding_vertical_material = 2131034193;
        public static final int compat_control_corner_material = 2131034194;
        public static final int list_item_padding = 2131034208;
        public static final int list_padding = 2131034209;
        public static final int notification_action_icon_size = 2131034212;
        public static final int notification_action_text_size = 2131034213;
        public static final int notification_big_circle_margin = 2131034214;
        public static final int notification_content_margin_start = 2131034215;
        public static final int notification_large_icon_height = 2131034216;
        public static final int notification_large_icon_width = 2131034217;
        public static final int notification_main_column_padding_top = 2131034218;
        public static final int notification_media_narrow_margin = 2131034219;
        public static final int notification_right_icon_size = 2131034220;
        public static final int notification_right_side_padding_top = 2131034221;
        public static final int notification_small_icon_background_padding = 2131034222;
        public static final int notification_small_icon_size_as_large = 2131034223;
        public static final int notification_subtext_size = 2131034224;
        public static final int notification_top_pad = 2131034225;
        public static final int notification_top_pad_large_text = 2131034226;
    }

    public static final class drawable {
        public static final int ic_chooser = 2131099776;
        public static final int ic_file = 2131099788;
        public static final int ic_folder = 2131099789;
        public static final int ic_provider = 2131099804;
        public static final int notification_action_background = 2131099816;
        public static final int notification_bg = 2131099817;
        public static final int notification_bg_low = 2131099818;
        public static final int notification_bg_low_normal = 2131099819;
        public static final int notification_bg_low_pressed = 2131099820;
        public static final int notification_bg_normal = 2131099821;
        public static final int notification_bg_normal_pressed = 2131099822;
        public static final int notification_icon_background = 2131099823;
        public static final int notification_template_icon_bg = 2131099824;
        public static final int notification_template_icon_low_bg = 2131099825;
        public static final int notification_tile_bg = 2131099826;
        public static final int notify_panel_notification_icon_bg = 2131099827;
    }

    public static final class id {
        public static final int action0 = 2131165197;
        public static final int action_container = 2131165205;
        public static final int action_divider = 2131165207;
        public static final int action_image = 2131165208;
        public static final int action_text = 2131165215;
        public static final int actions = 2131165216;
        public static final int async = 2131165224;
        public static final int blocking = 2131165227;
        public static final int cancel_action = 2131165248;
        public static final int chronometer = 2131165257;
        public static final int end_padder = 2131165274;
        public static final int forever = 2131165291;
        public static final int icon = 2131165302;
        public static final int icon_group = 2131165303;
        public static final int info = 2131165307;
        public static final int italic = 2131165308;
        public static final int line1 = 2131165320;
        public static final int line3 = 2131165321;
        public static final int media_actions = 2131165335;
        public static final int normal = 2131165346;
        public static final int notification_background = 2131165347;
        public static final int notification_main_column = 2131165348;
        public static final int notification_main_column_container = 2131165349;
        public static final int right_icon = 2131165359;
        public static final int right_side = 2131165360;
        public static final int status_bar_latest_event_content = 2131165404;
        public static final int tag_transition_group = 2131165409;
        public static final int text = 2131165412;
        public static final int text2 = 2131165413;
        public static final int time = 2131165416;
        public static final int title = 2131165417;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class layout {
        public static final int file = 2131296285;
        public static final int notification_action = 2131296309;
        public static final int notification_action_tombstone = 2131296310;
        public static final int notification_media_action = 2131296311;
        public static final int notification_media_cancel_action = 2131296312;
        public static final int notification_template_big_media = 2131296313;
        public static final int notification_template_big_media_custom = 2131296314;
        public static final int notification_template_big_media_narrow = 2131296315;
        public static final int notification_template_big_media_narrow_custom = 2131296316;
        public static final int notification_template_custom_big = 2131296317;
        public static final int notification_template_icon_group = 2131296318;
        public static final int notification_template_lines_media = 2131296319;
        public static final int notification_template_media = 2131296320;
        public static final int notification_template_media_custom = 2131296321;
        public static final int notification_template_part_chronometer = 2131296322;
        public static final int notification_template_part_time = 2131296323;
    }

    public static final class string {
        public static final int choose_file = 2131492899;
        public static final int empty_directory = 2131492932;
        public static final int error_selecting_file = 2131492933;
        public static final int internal_storage = 2131492950;
        public static final int status_bar_notification_info_overflow = 2131492972;
        public static final int storage_removed = 2131492973;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558641;
        public static final int TextAppearance_Compat_Notification_Info = 2131558642;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558643;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558644;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558645;
        public static final int TextAppearance_Compat_Notification_Media = 2131558646;
        public static final int TextAppearance_Compat_Notification_Time = 2131558647;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558648;
        public static final int TextAppearance_Compat_Notification_Title = 2131558649;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558650;
        public static final int Widget_Compat_NotificationActionContainer = 2131558754;
        public static final int Widget_Compat_NotificationActionText = 2131558755;
        public static final int fileChooserName = 2131558756;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130837645, 2130837646, 2130837647, 2130837648, 2130837649, 2130837650};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837643, 2130837651, 2130837652};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class xml {
        public static final int mimetypes = 2131689473;
    }
}
