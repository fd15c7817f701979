/*
 * Holds one digest as a Jackson bean whose two strings, digestValue and digestAlgorithm, are bound
 * to the JSON keys of the same names on field, getter and setter alike. A null field is left out
 * when the object is written, unknown keys are skipped when one is read, and the two keys are
 * written in that order. Neither value is checked, so any string is kept as given.
 */
package com.belvadex.idazki.delegado.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Digest of one input of the transaction: the value in Base64 and its algorithm, e.g. "sha256".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "digestValue",
        "digestAlgorithm"
})
public class DocumentHashResponse {

    @JsonProperty("digestValue")
    private String digestValue;

    @JsonProperty("digestAlgorithm")
    private String digestAlgorithm;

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

}
