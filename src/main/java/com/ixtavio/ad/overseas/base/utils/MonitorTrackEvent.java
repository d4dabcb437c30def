/*
 * Holds the values that fill a tracking url's macros. The builder sets only the click result type
 * and the jump result, so the other public fields must be assigned directly.
 */
package com.ixtavio.ad.overseas.base.utils;

import java.util.List;

/**
 * The event values that fill the macros of a tracking url (see MonitorReportUtils).
 */
public class MonitorTrackEvent {
    public String mActSource;
    public long mVideoPlayedTime;
    public int mClickDownX;
    public int mClickDownY;
    public int mClickUpX;
    public int mClickUpY;
    public String mClickPosType;
    public int mClickAdIndex;
    public String mJumpRet;
    public String mClickResultType;
    public List<String> mContentUrls;

    public static class Builder {
        private final MonitorTrackEvent event = new MonitorTrackEvent();

        public Builder setClickResultType(String clickResultType) {
            event.mClickResultType = clickResultType;
            return this;
        }

        public Builder setJumpRet(String jumpRet) {
            event.mJumpRet = jumpRet;
            return this;
        }

        /**
         * Returns the same instance every time, so a setter called after build still changes the
         * event that was built.
         */
        public MonitorTrackEvent build() {
            return event;
        }
    }
}
