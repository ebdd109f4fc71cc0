package com.callebex.sdk.service.api.enumerator;

public enum Url {

    LOCALHOST("http://192.168.0.163:8081/keycore-web/rest/sdk/v3/"),

    // API servers
    PRODUCTION("https://api.keyserver.example/rest/sdk/v3/"),

    QA("https://qa-api.keyserver.example/rest/sdk/v3/"),
    VA("https://va-api.keyserver.example/rest/sdk/v3/"),
    SANDBOX("https://sandbox-api.keyserver.example/rest/sdk/v3/"),

    CONTICLOUD("https://api.cloudhost.example/rest/sdk/v3/");

    public String url;

    private Url(String url) {
        this.url = url;
    }

    /**
     * Every base URL ends with "/", so endpoint paths are appended with no separator. The setting
     * callebex.api.url, when given, points every environment at that server instead.
     */
    public final String getUrl() {
        return System.getProperty("callebex.api.url", url);
    }
}
