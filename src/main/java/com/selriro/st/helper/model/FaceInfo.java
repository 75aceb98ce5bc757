package com.selriro.st.helper.model;

/** The face description kept as JSON inside infos.xml. */
public class FaceInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
