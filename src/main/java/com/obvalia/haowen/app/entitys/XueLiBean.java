/*
 * Holds a response envelope with status, result code, message and a list of items. Each item mixes
 * education details (school, specialty, the terr fields and a proof image) with topic details
 * (name, icon, type) and the method, discipline and phase names. The nested DataBean is its own
 * class, distinct from entitys.DataBean and JiaJiaoBean.DataBean, though all three share the
 * simple name. All fields are private and read or written only through plain getters and setters
 * that do no checking or copying.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

public class XueLiBean {

    private String return_status;
    /**
     * Reads 0 when never set, like every int field here.
     */
    private int result_code;
    private String message;
    private List<DataBean> data;

    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list reference, not a copy, so callers share it with this object.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Paired with terr below, as specialty02 is with specialty.
         */
        private String terr02;
        private String terr;
        private String education;
        private String school;
        private String specialty;
        private String specialty02;
        /**
         * Stored as a String; this class does not check its form.
         */
        private String prove_img;
        private String id;
        private String topic_name;
        private String topic_icon;
        /**
         * The only int field in an item, so it reads 0 while every other item field reads null
         * when unset.
         */
        private int topic_type;
        private String method_type;
        private String disciplines_name;
        private String phases_name;

        public String getTerr02() {
            return terr02;
        }

        public void setTerr02(String terr02) {
            this.terr02 = terr02;
        }

        public String getTerr() {
            return terr;
        }

        public void setTerr(String terr) {
            this.terr = terr;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getSpecialty() {
            return specialty;
        }

        public void setSpecialty(String specialty) {
            this.specialty = specialty;
        }

        public String getSpecialty02() {
            return specialty02;
        }

        public void setSpecialty02(String specialty02) {
            this.specialty02 = specialty02;
        }

        public String getProve_img() {
            return prove_img;
        }

        public void setProve_img(String prove_img) {
            this.prove_img = prove_img;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }

        public String getTopic_icon() {
            return topic_icon;
        }

        public void setTopic_icon(String topic_icon) {
            this.topic_icon = topic_icon;
        }

        public int getTopic_type() {
            return topic_type;
        }

        /**
         * Stores the value as given, with no range check.
         */
        public void setTopic_type(int topic_type) {
            this.topic_type = topic_type;
        }

        public String getMethod_type() {
            return method_type;
        }

        public void setMethod_type(String method_type) {
            this.method_type = method_type;
        }

        public String getDisciplines_name() {
            return disciplines_name;
        }

        public void setDisciplines_name(String disciplines_name) {
            this.disciplines_name = disciplines_name;
        }

        public String getPhases_name() {
            return phases_name;
        }

        public void setPhases_name(String phases_name) {
            this.phases_name = phases_name;
        }
    }
}
