package com.lordevo.youtubethumbnailview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int youtube_minThumbnailWidth = 2130969393;
        public static final int youtube_timeBackgroundColor = 2130969394;
        public static final int youtube_timeColor = 2130969395;
        public static final int youtube_timeMarginBottom = 2130969396;
        public static final int youtube_timeMarginRight = 2130969397;
        public static final int youtube_timePaddingBottom = 2130969398;
        public static final int youtube_timePaddingLeft = 2130969399;
        public static final int youtube_timePaddingRight = 2130969400;
        public static final int youtube_timePaddingTop = 2130969401;
        public static final int youtube_timeTextSize = 2130969402;
        public static final int youtube_timeVisible = 2130969403;
        public static final int youtube_titleBackgroundColor = 2130969404;
        public static final int youtube_titleColor = 2130969405;
        public static final int youtube_titleMaxLines = 2130969406;
        public static final int youtube_titlePaddingBottom = 2130969407;
        public static final int youtube_titlePaddingLeft = 2130969408;
        public static final int youtube_titlePaddingRight = 2130969409;
        public static final int youtube_titlePaddingTop = 2130969410;
        public static final int youtube_titleTextSize = 2130969411;
        public static final int youtube_titleVisible = 2130969412;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int time_text_size = 2131165544;
        public static final int title_text_size = 2131165545;

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int ThumbnailView_youtube_minThumbnailWidth = 0;
        public static final int ThumbnailView_youtube_timeBackgroundColor = 1;
        public static final int ThumbnailView_youtube_timeColor = 2;
        public static final int ThumbnailView_youtube_timeMarginBottom = 3;
        public static final int ThumbnailView_youtube_timeMarginRight = 4;
        public static final int ThumbnailView_youtube_timePaddingBottom = 5;
        public static final int ThumbnailView_youtube_timePaddingLeft = 6;
        public static final int ThumbnailView_youtube_timePaddingRight = 7;
        public static final int ThumbnailView_youtube_timePaddingTop = 8;
        public static final int ThumbnailView_youtube_timeTextSize = 9;
        public static final int ThumbnailView_youtube_timeVisible = 10;
        public static final int ThumbnailView_youtube_titleBackgroundColor = 11;
        public static final int ThumbnailView_youtube_titleColor = 12;
        public static final int ThumbnailView_youtube_titleMaxLines = 13;
        public static final int ThumbnailView_youtube_titlePaddingBottom = 14;
        public static final int ThumbnailView_youtube_titlePaddingLeft = 15;
        public static final int ThumbnailView_youtube_titlePaddingRight = 16;
        public static final int ThumbnailView_youtube_titlePaddingTop = 17;
        public static final int ThumbnailView_youtube_titleTextSize = 18;
        public static final int ThumbnailView_youtube_titleVisible = 19;
        public static final int[] ThumbnailView = {2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412};

        private styleable() {
        }
    }
}
