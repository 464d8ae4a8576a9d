/*
 * Gson target for an article's comment page, with nested beans for the page data, each comment and
 * its author. Fields are filled by name from JSON, so field names match the keys. The comment list
 * getter never returns null.
 */
package com.quareto.sociax.t4.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯的评论页（Gson）: {"status":1, "data":{"url", "subject", "comment_info":[{comment_id, content,
 * ctime, user_info:{uid, uname, avatar}}]}}
 */
public class InfomationCommentModel {

    private int status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * A missing data object prints url=null and comments=0. Otherwise the comment count comes from
     * getComment_info, which cannot be null.
     */
    @Override
    public String toString() {
        return "InfomationCommentModel{status=" + status + ", url=" + (data == null ? null : data.url)
                + ", comments=" + (data == null ? 0 : data.getComment_info().size()) + "}";
    }

    public static class DataBean {
        private String url;
        private String subject;
        private List<CommentInfoBean> comment_info;

        public String getUrl() {
            return url;
        }

        public String getSubject() {
            return subject;
        }

        public List<CommentInfoBean> getComment_info() {
            // Creates an empty list when the key was absent, so callers can iterate without null
            // checks. The new list is stored, so items added to it persist.
            if (comment_info == null) {
                comment_info = new ArrayList<>();
            }
            return comment_info;
        }
    }

    public static class CommentInfoBean {
        private int comment_id;
        private String content;
        /**
         * The raw string from JSON, with no conversion.
         */
        private String ctime;
        /**
         * Null when the comment JSON has no user_info object.
         */
        private UserInfoBean user_info;

        public int getComment_id() {
            return comment_id;
        }

        public String getContent() {
            return content;
        }

        public String getCtime() {
            return ctime;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    public static class UserInfoBean {
        private int uid;
        private String uname;
        private String avatar;

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
