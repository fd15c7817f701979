/*
 * Holds the version information that TransactionManager.getInfo reads from the server, with each
 * value as a plain string that is never parsed or compared here. Jackson fills the seven named
 * fields through the annotated setters. Any other JSON property goes into additionalProperties
 * through the any-setter. The any-getter writes those extra entries back out, so unknown keys
 * survive a read followed by a write.
 */
package com.belvadex.idazki.delegado.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL leaves out every field that was never set when the object is written. The property
 * order fixes the output sequence of the seven named fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "clientMinVersion",
        "clientMaxVersion",
        "restServerMinVersion",
        "restServerMaxVersion",
        "restServerLastVersion",
        "clientLastVersion",
        "clientRepositoryUrl"
})
public class Versions {

    // Min, max and last values are stored as received, so a value such as "1.2.3" is kept exactly
    // as sent.
    @JsonProperty("clientMinVersion")
    private String clientMinVersion;

    @JsonProperty("clientMaxVersion")
    private String clientMaxVersion;

    @JsonProperty("restServerMinVersion")
    private String restServerMinVersion;

    @JsonProperty("restServerMaxVersion")
    private String restServerMaxVersion;

    @JsonProperty("restServerLastVersion")
    private String restServerLastVersion;

    @JsonProperty("clientLastVersion")
    private String clientLastVersion;

    // The repository location is kept as a string and is not validated or turned into a URL.
    @JsonProperty("clientRepositoryUrl")
    private String clientRepositoryUrl;

    // JsonIgnore stops the map from being written as a property named additionalProperties; its
    // entries are written only through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("clientMinVersion")
    public String getClientMinVersion() {
        return clientMinVersion;
    }

    @JsonProperty("clientMinVersion")
    public void setClientMinVersion(String clientMinVersion) {
        this.clientMinVersion = clientMinVersion;
    }

    @JsonProperty("clientMaxVersion")
    public String getClientMaxVersion() {
        return clientMaxVersion;
    }

    @JsonProperty("clientMaxVersion")
    public void setClientMaxVersion(String clientMaxVersion) {
        this.clientMaxVersion = clientMaxVersion;
    }

    @JsonProperty("restServerMinVersion")
    public String getRestServerMinVersion() {
        return restServerMinVersion;
    }

    @JsonProperty("restServerMinVersion")
    public void setRestServerMinVersion(String restServerMinVersion) {
        this.restServerMinVersion = restServerMinVersion;
    }

    @JsonProperty("restServerMaxVersion")
    public String getRestServerMaxVersion() {
        return restServerMaxVersion;
    }

    @JsonProperty("restServerMaxVersion")
    public void setRestServerMaxVersion(String restServerMaxVersion) {
        this.restServerMaxVersion = restServerMaxVersion;
    }

    @JsonProperty("restServerLastVersion")
    public String getRestServerLastVersion() {
        return restServerLastVersion;
    }

    @JsonProperty("restServerLastVersion")
    public void setRestServerLastVersion(String restServerLastVersion) {
        this.restServerLastVersion = restServerLastVersion;
    }

    @JsonProperty("clientLastVersion")
    public String getClientLastVersion() {
        return clientLastVersion;
    }

    @JsonProperty("clientLastVersion")
    public void setClientLastVersion(String clientLastVersion) {
        this.clientLastVersion = clientLastVersion;
    }

    @JsonProperty("clientRepositoryUrl")
    public String getClientRepositoryUrl() {
        return clientRepositoryUrl;
    }

    @JsonProperty("clientRepositoryUrl")
    public void setClientRepositoryUrl(String clientRepositoryUrl) {
        this.clientRepositoryUrl = clientRepositoryUrl;
    }

    // Returns the live map rather than a copy, so a caller that changes it also changes what is
    // written on the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each JSON property that has no matching field; for example, a key
    // "build" with value "42" is stored as build → "42". Because this is a HashMap put, a repeated
    // name keeps only the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
