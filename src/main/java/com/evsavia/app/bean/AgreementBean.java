/*
 * Gson shape of the agreement-text reply, read as data.detail.content; a reply missing either
 * object leaves that getter null, so callers must check each step of the chain.
 */
package com.evsavia.app.bean;

public class AgreementBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DetailBean detail;

        public DetailBean getDetail() {
            return detail;
        }

        public static class DetailBean {
            private String content;

            public String getContent() {
                return content;
            }
        }
    }
}
