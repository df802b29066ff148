/*
 * Carries a user's education entries both ways: Gson parses them from replies into data, and each
 * DataBean can be written back to JSON with the same keys. The field names are the JSON keys, so
 * renaming any field changes the wire format in both directions.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the education entries; DataBean is also sent back as JSON.
public class Educations {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One education entry. UserBean.DataBean.education reuses this type, so a change here also
     * changes how the user info reply is parsed.
     */
    public static class DataBean {

        private String education;
        private String school;
        private String specialty;
        private String terr;
        /**
         * specialty02 and terr02 are keys separate from specialty and terr, and each is read and
         * written on its own.
         */
        private String specialty02;
        private String terr02;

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

        public String getTerr() {
            return terr;
        }

        public void setTerr(String terr) {
            this.terr = terr;
        }

        public String getSpecialty02() {
            return specialty02;
        }

        public void setSpecialty02(String specialty02) {
            this.specialty02 = specialty02;
        }

        public String getTerr02() {
            return terr02;
        }

        public void setTerr02(String terr02) {
            this.terr02 = terr02;
        }
    }
}
