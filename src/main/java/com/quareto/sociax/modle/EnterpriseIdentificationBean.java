/*
 * Holds a status code, a message and one nested DataBean describing a company record, all read and
 * written through plain getters and setters with no checks or conversion. DataBean groups id and
 * text fields with three small nested holders for the logo attachment, the classification and the
 * size. A caller walks down through them, for example getData().getCy_logo_attach().getUrl().
 * Fields never set keep Java defaults: 0 for ints and null for references.
 */
package com.quareto.sociax.modle;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

/**
 * Overrides SociaxItem's checkValid and getUserface with fixed results, so the inherited contract
 * is met without reading any of this bean's fields.
 */
public class EnterpriseIdentificationBean extends SociaxItem {

    /**
     * Stays 0 until setStatus is called; no range is enforced here.
     */
    private int status;
    private String msg;
    /**
     * Null until setData is called, so callers of getData() must check for null before reaching
     * the nested fields.
     */
    private DataBean data;

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public String getUserface() {
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Plain record of one company's details; no setter checks its argument, and unset ints read 0
     * while unset strings and nested beans read null.
     */
    public static class DataBean {

        private int id;
        private int cy_uid;
        private String cy_name;
        private String uname;
        /**
         * Keeps the logo as a nested attach id and url pair instead of a bare string; when this is
         * null, getUrl() cannot be reached.
         */
        private CyLogoAttachBean cy_logo_attach;
        private int cy_state;
        /**
         * Province, city and area are int codes, while cy_location and cy_street hold text; this
         * class does nothing to keep the two forms consistent.
         */
        private int cy_province;
        private int cy_city;
        private int cy_area;
        private String cy_location;
        private String cy_street;
        private int cy_recommend;
        private String cy_introduce;
        /**
         * CyClassifyBean keeps its id as an int but CySizeBean keeps its id as a String, so
         * comparing or sorting those ids together needs a conversion.
         */
        private CyClassifyBean cy_classify;
        private CySizeBean cy_size;
        private String cy_business;
        /**
         * Phone, email, legal deputy and license number are free text with no format check here.
         */
        private String cy_contact_tel;
        private String cy_contact_email;
        private String cy_legal_deputy;
        private String cy_license_number;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCy_uid() {
            return cy_uid;
        }

        public void setCy_uid(int cy_uid) {
            this.cy_uid = cy_uid;
        }

        public String getCy_name() {
            return cy_name;
        }

        public void setCy_name(String cy_name) {
            this.cy_name = cy_name;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public CyLogoAttachBean getCy_logo_attach() {
            return cy_logo_attach;
        }

        public void setCy_logo_attach(CyLogoAttachBean cy_logo_attach) {
            this.cy_logo_attach = cy_logo_attach;
        }

        public int getCy_state() {
            return cy_state;
        }

        public void setCy_state(int cy_state) {
            this.cy_state = cy_state;
        }

        public int getCy_province() {
            return cy_province;
        }

        public void setCy_province(int cy_province) {
            this.cy_province = cy_province;
        }

        public int getCy_city() {
            return cy_city;
        }

        public void setCy_city(int cy_city) {
            this.cy_city = cy_city;
        }

        public int getCy_area() {
            return cy_area;
        }

        public void setCy_area(int cy_area) {
            this.cy_area = cy_area;
        }

        public String getCy_location() {
            return cy_location;
        }

        public void setCy_location(String cy_location) {
            this.cy_location = cy_location;
        }

        public String getCy_street() {
            return cy_street;
        }

        public void setCy_street(String cy_street) {
            this.cy_street = cy_street;
        }

        public int getCy_recommend() {
            return cy_recommend;
        }

        public void setCy_recommend(int cy_recommend) {
            this.cy_recommend = cy_recommend;
        }

        public String getCy_introduce() {
            return cy_introduce;
        }

        public void setCy_introduce(String cy_introduce) {
            this.cy_introduce = cy_introduce;
        }

        public CyClassifyBean getCy_classify() {
            return cy_classify;
        }

        public void setCy_classify(CyClassifyBean cy_classify) {
            this.cy_classify = cy_classify;
        }

        public CySizeBean getCy_size() {
            return cy_size;
        }

        public void setCy_size(CySizeBean cy_size) {
            this.cy_size = cy_size;
        }

        public String getCy_business() {
            return cy_business;
        }

        public void setCy_business(String cy_business) {
            this.cy_business = cy_business;
        }

        public String getCy_contact_tel() {
            return cy_contact_tel;
        }

        public void setCy_contact_tel(String cy_contact_tel) {
            this.cy_contact_tel = cy_contact_tel;
        }

        public String getCy_contact_email() {
            return cy_contact_email;
        }

        public void setCy_contact_email(String cy_contact_email) {
            this.cy_contact_email = cy_contact_email;
        }

        public String getCy_legal_deputy() {
            return cy_legal_deputy;
        }

        public void setCy_legal_deputy(String cy_legal_deputy) {
            this.cy_legal_deputy = cy_legal_deputy;
        }

        public String getCy_license_number() {
            return cy_license_number;
        }

        public void setCy_license_number(String cy_license_number) {
            this.cy_license_number = cy_license_number;
        }

        /**
         * Pairs an int attachment id with its url string; either may be set without the other.
         */
        public static class CyLogoAttachBean {

            private int attach_id;
            private String url;

            public int getAttach_id() {
                return attach_id;
            }

            public void setAttach_id(int attach_id) {
                this.attach_id = attach_id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class CyClassifyBean {

            private int company_classify_id;
            private String title;

            public int getCompany_classify_id() {
                return company_classify_id;
            }

            public void setCompany_classify_id(int company_classify_id) {
                this.company_classify_id = company_classify_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        public static class CySizeBean {

            /**
             * Unlike the other ids in this file, this one is a String, so an unset value reads as
             * null rather than 0.
             */
            private String company_size_id;
            private String title;

            public String getCompany_size_id() {
                return company_size_id;
            }

            public void setCompany_size_id(String company_size_id) {
                this.company_size_id = company_size_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
