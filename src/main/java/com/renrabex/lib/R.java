package com.renrabex.lib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131099791;

        private drawable() {
        }
    }

    public static final class string {
    	public static final int app_name = 2131492904;
    	public static final int appirater_msg = 2131492906;
    	public static final int appirater_no = 2131492907;
    	public static final int appirater_rate = 2131492908;
    	public static final int appirater_remind = 2131492909;
    	
        private string() {
        }
    }
    
    public static final class layout {
        public static final int main = 0x7f0a0026;

        private layout() {
        }
    }
}
