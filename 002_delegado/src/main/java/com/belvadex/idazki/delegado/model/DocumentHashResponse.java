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
 * Digest of one input of the transaction: the value in Base64 and its algorithm, e.g. "sha256".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "digestValue",
        "digestAlgorithm"
})
public class DocumentHashResponse {

    @JsonProperty("digestValue")
    private String digestValue;

    @JsonProperty("digestAlgorithm")
    private String digestAlgorithm;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("digestValue")
    public String getDigestValue() {
        return digestValue;
    }

    @JsonProperty("digestValue")
    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }

    @JsonProperty("digestAlgorithm")
    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    @JsonProperty("digestAlgorithm")
    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
