package com.renrabex.IsaMobileAds;

// Auto-generated file, changes will not be retained.
// R class from com.renrabex.IsaMobileAds

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_close = 2131099743;
        public static final int guidehomeo_320x480 = 2131099780;
        public static final int ic_launcher = 2131099791;
    }

    public static final class id {
        private id() {
        }

        public static final int btnClose = 2131165275;
        public static final int btnSplashAd = 2131165276;
        public static final int content = 2131165294;
    }

    public static final class layout {
        private layout() {
        }

        public static final int splash = 2131361841;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492904;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131558405;
        public static final int AppTheme = 2131558406;
    }
}
