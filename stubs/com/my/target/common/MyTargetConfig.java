// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.common;

/** SDK-wide settings: the test devices. */
public class MyTargetConfig {
    private final String[] testDevices;

    private MyTargetConfig(String[] testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private String[] testDevices = new String[0];

        public Builder withTestDevices(String... testDevices) {
            this.testDevices = testDevices;
            return this;
        }

        public MyTargetConfig build() {
            return new MyTargetConfig(testDevices);
        }
    }
}
