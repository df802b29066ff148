/*
 * Carries a user's job entries both ways: Gson parses the list from replies, and each DataBean can
 * be written back with the same keys. For that reason industry, company and job must keep these
 * names.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the job entries; DataBean is also sent back as JSON.
public class Professions {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * UserBean.DataBean.jobs reuses this type, so a change here also changes how the user info
     * reply is parsed.
     */
    public static class DataBean {

        private String industry;
        private String company;
        private String job;

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }
    }
}
