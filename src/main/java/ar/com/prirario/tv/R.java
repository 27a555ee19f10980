package ar.com.prirario.tv;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int foco = 2131099715;
        public static int fondo = 2131099716;
        public static int marca = 2131099721;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int banner = 2131230799;
        public static int boton_reproductor = 2131230800;
        public static int ic_aviso = 2131230911;
        public static int ic_frente = 2131230918;
        public static int ic_guia = 2131230919;
        public static int ic_info = 2131230920;
        public static int ic_opciones = 2131230921;
        public static int logo = 2131230922;
        public static int panel_reproductor = 2131230936;
    }

    public static final class font {

        private font() {
        }

        public static int figtree_bold = 2131296256;
        public static int figtree_medium = 2131296257;
        public static int figtree_regular = 2131296258;
        public static int figtree_semibold = 2131296259;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
    }

    public static final class raw {

        private raw() {
        }

        public static int arranque = 2131755008;
        public static int isrg_root_x1 = 2131755009;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131820572;
        public static int gcm_defaultSenderId = 2131820656;
        public static int google_api_key = 2131820657;
        public static int google_app_id = 2131820658;
        public static int google_crash_reporting_api_key = 2131820659;
        public static int google_storage_bucket = 2131820660;
        public static int project_id = 2131820722;
    }

    public static final class style {

        private style() {
        }

        public static int Tema = 2131886305;
        public static int Tema_Reproductor = 2131886306;
    }

    public static final class xml {

        private xml() {
        }

        public static int archivos = 2132017152;
        public static int red = 2132017153;
    }
}
