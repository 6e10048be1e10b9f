package pt.sapo.mobile.android.sapokit.analytics;

public final class R {

    public static final class bool {
        public static final int sapokit_analytics_enable_manual_dispatch = 2131099659;
        public static final int sapokit_config_use_analytics = 2131099660;
        public static final int sapokit_config_use_errors = 2131099661;
        public static final int sapokit_config_use_notification = 2131099662;
        public static final int sapokit_config_use_update = 2131099663;
    }

    public static final class integer {
        public static final int sapokit_analytics_cumulative_value_in_millis = 2131361793;
        public static final int sapokit_analytics_dispatch_interval_in_millis = 2131361794;
        public static final int sapokit_analytics_session_time_in_millis = 2131361795;
        public static final int sapokit_network_connection_timeout_in_seconds = 2131361796;
        public static final int sapokit_network_socket_timeout_in_seconds = 2131361797;
    }

    public static final class string {
        public static final int default_data_validity_in_minutes = 2131427347;
        public static final int pt_sapo_mobile_android_sapokit_common_Log_level = 2131427355;
        public static final int sapokit_analytics_app_name = 2131427365;
        public static final int sapokit_analytics_dispatch_type = 2131427366;
        public static final int sapokit_analytics_domain = 2131427367;
        public static final int sapokit_analytics_log_level = 2131427368;
        public static final int sapokit_backoffice_error_tracking_service_url = 2131427369;
        public static final int sapokit_backoffice_notification_service_url = 2131427370;
        public static final int sapokit_backoffice_update_service_url = 2131427371;
        public static final int sapokit_gcm_provider_authority = 2131427372;
        public static final int sapokit_network_client_id = 2131427373;
        public static final int sapokit_network_client_id_key = 2131427374;
        public static final int sapokit_network_error_auth = 2131427375;
        public static final int sapokit_network_error_connection_mandatory = 2131427376;
        public static final int sapokit_network_error_connection_optional = 2131427377;
        public static final int sapokit_network_error_oauth = 2131427378;
        public static final int sapokit_network_json_arg_key = 2131427379;
        public static final int sapokit_network_thumbs_url = 2131427380;
        public static final int sapokit_network_thumbs_url_height = 2131427381;
        public static final int sapokit_network_thumbs_url_width_height = 2131427382;
        public static final int sapokit_no_network_connection = 2131427383;
        public static final int sapokit_no_server_connection = 2131427384;
        public static final int sapokit_notification_ticker_text = 2131427385;
        public static final int sapokit_token = 2131427386;
        public static final int sapokit_unknown_error = 2131427387;
        public static final int sapokit_update_description = 2131427388;
        public static final int sapokit_update_title = 2131427389;
    }
}
