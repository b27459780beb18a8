/*
 * Holds the home trust list. Rows are read through getters; Gson writes the private fields
 * directly, so startTimeForDate is filled only when setStartTime is called, never by parsing.
 */
package com.calmerio.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 首页信托列表 (Trust/getIndex).
 */
public class TrustgetIndexBean extends ResponseBean {

    public List<depositItem> depositList;

    public static class depositItem {
        private String name;
        private String intstRate;
        private String redTag;
        /** XTB, DCB or YPB */
        private String category;
        private String term;
        private String actLabel;
        private String baseLabel;
        private String bank;
        private String url;
        /** 2 = not started yet (countdown), above 2 = sold out */
        private int status;
        private String startTime;
        /** startTime in epoch seconds, worked out by setStartTime */
        private transient long startTimeForDate;

        public String getName() {
            return name;
        }

        public String getIntstRate() {
            return intstRate;
        }

        public String getRedTag() {
            return redTag;
        }

        public String getCategory() {
            return category;
        }

        public String getTerm() {
            return term;
        }

        public String getActLabel() {
            return actLabel;
        }

        public String getBaseLabel() {
            return baseLabel;
        }

        public String getBank() {
            return bank;
        }

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStartTime() {
            return startTime;
        }

        /**
         * Also works out startTimeForDate: startTime is epoch seconds (or milliseconds), or a
         * "yyyy-MM-dd HH:mm:ss" date.
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
            // A null or empty text gives 0.
            if (startTime == null || startTime.length() == 0) {
                startTimeForDate = 0;
            } else if (startTime.matches("\\d+")) {
                long time = Long.parseLong(startTime);
                // Values above 9999999999 are read as milliseconds: 1500000000000 becomes
                // 1500000000, while 1500000000 stays as it is.
                startTimeForDate = time > 9999999999L ? time / 1000 : time;
            } else {
                try {
                    // Parsed in the device's default time zone, then milliseconds are divided down
                    // to seconds.
                    startTimeForDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Text that is neither digits nor a valid date also gives 0.
                    startTimeForDate = 0;
                }
            }
        }

        public long getStartTimeForDate() {
            return startTimeForDate;
        }
    }
}
