package com.elterio.admob.overseasadsbridge;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int car = 0x7f0800ff;
        public static int logo = 0x7f08013d;

        private drawable() {
        }
    }

    public static final class layout {
        public static int main = 0x7f0d003f;

        private layout() {
        }
    }

    public static final class string {
        public static int haha = 0x7f1200c7;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f150002;

        private xml() {
        }
    }
}
