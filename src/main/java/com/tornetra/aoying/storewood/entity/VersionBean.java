package com.tornetra.aoying.storewood.entity;

/**
 * Plain holder for a current-version string and a download-url string, with getters and setters
 * and no validation.
 */
public class VersionBean {
    private String current_version;
    private String down_load_url;

    /**
     * Returns the version text unparsed, so any comparison with the installed version is left to
     * the caller.
     */
    public String getCurrent_version() {
        return current_version;
    }

    public void setCurrent_version(String current_version) {
        this.current_version = current_version;
    }

    public String getDown_load_url() {
        return down_load_url;
    }

    public void setDown_load_url(String down_load_url) {
        this.down_load_url = down_load_url;
    }
}
