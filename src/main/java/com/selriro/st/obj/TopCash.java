package com.selriro.st.obj;

/**
 * Mutable holder for one cached response string, described by device, top_type, sort_by and lang,
 * plus a Long tm. The public fields and the setters change the same state.
 */
public class TopCash {
    public String device;
    public String top_type;
    public String sort_by;
    public String response;
    public String lang;
    /**
     * Boxed Long, so it can be null. The no-argument constructor leaves it null, and unboxing
     * getTm() into a long would then throw NullPointerException.
     */
    public Long tm;
    /**
     * Leaves every field null, to be filled in through the setters or the fields.
     */
    public TopCash(){}
    public TopCash(String device, String top_type, String sort_by, String response, String lang, Long tm) {
        this.device = device;
        this.top_type = top_type;
        this.sort_by = sort_by;
        this.response = response;
        this.tm = tm;
        this.lang = lang;
    }

    public String getDevice() {
        return device;
    }

    public String getLang() {
        return lang;
    }

    public String getResponse() {
        return response;
    }

    public String getSort_by() {
        return sort_by;
    }

    public Long getTm() {
        return tm;
    }

    public String getTop_type() {
        return top_type;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public void setTm(Long tm) {
        this.tm = tm;
    }

    public void setTop_type(String top_type) {
        this.top_type = top_type;
    }
}
