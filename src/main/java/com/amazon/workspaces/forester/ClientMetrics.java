/*
 * Holds one connection attempt's client-side metrics as a mutable bean: a latency and a success
 * flag for each stage from registration through streaming, plus domain, host group, client label,
 * request id, log size and round-trip and frame-loss figures. The constructor and reset() put the
 * per-connection fields into a known start state, so one instance can be reused across attempts by
 * calling reset() between them. Callers fill fields through the setters as each stage ends and
 * read them back through the getters. Nothing here is synchronized, so writers on different
 * threads need outside locking.
 */
package com.amazon.workspaces.forester;

import android.os.Build;

import java.util.UUID;

/**
 * Contains all the client side metrics
 */
public class ClientMetrics {
    /**
     * These use boxed types. reset() sets every one of them, so none is null.
     */
    private Float registerLatency;
    private Float helloLatency;
    private Float wdLoginLatency;
    private Float oAuthLatency;
    private Float getResourceListLatency;
    private Float allocateResourceLatency;
    private Float sessionProvisionLatency;
    private Float ssigLatency;
    private Float streamingLatency;
    private Float streamingDuration;

    private Boolean registrationSuccess;
    private Boolean helloSuccess;
    private Boolean wdLoginSuccess;
    private Boolean oAuthSuccess;
    private Boolean getResourceListSuccess;
    private Boolean allocateResourceSuccess;
    private Boolean sessionProvisionSuccess;
    private Boolean ssigSuccess;
    private Boolean streamingSuccess;

    private String domain;
    private String hostGroup;
    private String client;

    /**
     * The constructor calls reset(), which overwrites these initializers, so changing the defaults
     * here has no effect. logSize, the log bytes already uploaded, is the exception: reset() leaves
     * it alone, so the upload after a reset sends only what was written since the last one.
     */
    private Integer logSize = 0;
    private String requestId;

    /**
     * These start at 0 after reset(), unlike the latencies, which start at -1.
     */
    private Float maxTxRoundTripTime = 0f;
    private Float avgTxRoundTripTime = 0f;
    private Integer numRttEntries = 0;
    private Float receivedFrameLossPercentage = 0f;
    private Float transmittedFrameLossPercentage = 0f;

    /**
     * Because the constructor delegates to reset(), a new instance already has a random requestId
     * and the client label derived from the device build.
     */
    public ClientMetrics() {
        reset();
    }

    /**
     * Restores the per-connection fields and draws a new requestId.
     */
    public void reset() {
        // Registration is assumed successful until set otherwise
        this.registrationSuccess = true;
        // Every later stage starts false, so a flag reads true only after its setter runs with
        // true; an attempt that stops after OAuth leaves getResourceList through streaming false.
        this.helloSuccess = false;
        this.wdLoginSuccess = false;
        this.oAuthSuccess = false;
        this.getResourceListSuccess = false;
        this.allocateResourceSuccess = false;
        this.sessionProvisionSuccess = false;
        this.ssigSuccess = false;
        this.streamingSuccess = false;

        // -1 marks a stage whose latency was never recorded, which keeps it apart from a real
        // measurement of 0; a stage that never runs keeps -1 unless a setter overwrites it.
        this.registerLatency = -1f;
        this.helloLatency = -1f;
        this.wdLoginLatency = -1f;
        this.oAuthLatency = -1f;
        this.getResourceListLatency = -1f;
        this.allocateResourceLatency = -1f;
        this.sessionProvisionLatency = -1f;
        this.ssigLatency = -1f;
        this.streamingLatency = -1f;
        this.streamingDuration = -1f;

        this.maxTxRoundTripTime = 0f;
        this.avgTxRoundTripTime = 0f;
        this.receivedFrameLossPercentage = 0f;
        this.transmittedFrameLossPercentage = 0f;
        this.numRttEntries = 0;

        this.domain = "";
        // hostGroup holds this fixed label until setHostGroup replaces it, and each reset()
        // restores it.
        this.hostGroup = "IAD";
        // Chooses the first label only when Build.MANUFACTURER equals the checked maker string and
        // Build.MODEL starts with "KF" or equals the exact full model name; every other device
        // gets "Android". Since reset() recomputes this, a value passed to setClient lasts only
        // until the next reset().
        this.client = Build.MANUFACTURER.equals("Amazon") &&
                (Build.MODEL.startsWith("KF") || Build.MODEL.equals("Kindle Fire"))
                ? "Kindle" : "Android";
        // A new random UUID on each reset() gives one attempt's metrics a single shared id;
        // reusing the object without reset() keeps the previous attempt's id.
        this.requestId = UUID.randomUUID().toString();
    }

    public Float getRegisterLatency() {
        return registerLatency;
    }

    /**
     * Like every setter here, this accepts null; a caller that then auto-unboxes the getter's
     * result would throw NullPointerException.
     */
    public void setRegisterLatency(Float registerLatency) {
        this.registerLatency = registerLatency;
    }

    public Float getHelloLatency() {
        return helloLatency;
    }

    public void setHelloLatency(Float helloLatency) {
        this.helloLatency = helloLatency;
    }

    public Float getWdLoginLatency() {
        return wdLoginLatency;
    }

    public void setWdLoginLatency(Float wdLoginLatency) {
        this.wdLoginLatency = wdLoginLatency;
    }

    public Float getoAuthLatency() {
        return oAuthLatency;
    }

    public void setoAuthLatency(Float oAuthLatency) {
        this.oAuthLatency = oAuthLatency;
    }

    public Float getGetResourceListLatency() {
        return getResourceListLatency;
    }

    public void setGetResourceListLatency(Float getResourceListLatency) {
        this.getResourceListLatency = getResourceListLatency;
    }

    public Float getAllocateResourceLatency() {
        return allocateResourceLatency;
    }

    public void setAllocateResourceLatency(Float allocateResourceLatency) {
        this.allocateResourceLatency = allocateResourceLatency;
    }

    public Float getSessionProvisionLatency() {
        return sessionProvisionLatency;
    }

    public void setSessionProvisionLatency(Float sessionProvisionLatency) {
        this.sessionProvisionLatency = sessionProvisionLatency;
    }

    public Float getSsigLatency() {
        return ssigLatency;
    }

    public void setSsigLatency(Float ssigLatency) {
        this.ssigLatency = ssigLatency;
    }

    public Float getStreamingLatency() {
        return streamingLatency;
    }

    public void setStreamingLatency(Float streamingLatency) {
        this.streamingLatency = streamingLatency;
    }

    public Float getStreamingDuration() {
        return streamingDuration;
    }

    public void setStreamingDuration(Float streamingDuration) {
        this.streamingDuration = streamingDuration;
    }

    public Boolean getRegistrationSuccess() {
        return registrationSuccess;
    }

    /**
     * Setting false here flips the only success flag that reset() starts as true.
     */
    public void setRegistrationSuccess(Boolean registrationSuccess) {
        this.registrationSuccess = registrationSuccess;
    }

    public Boolean getHelloSuccess() {
        return helloSuccess;
    }

    public void setHelloSuccess(Boolean helloSuccess) {
        this.helloSuccess = helloSuccess;
    }

    public Boolean getWdLoginSuccess() {
        return wdLoginSuccess;
    }

    public void setWdLoginSuccess(Boolean wdLoginSuccess) {
        this.wdLoginSuccess = wdLoginSuccess;
    }

    public Boolean getOAuthSuccess() {
        return oAuthSuccess;
    }

    public void setOAuthSuccess(Boolean oAuthSuccess) {
        this.oAuthSuccess = oAuthSuccess;
    }

    public Boolean getGetResourceListSuccess() {
        return getResourceListSuccess;
    }

    public void setGetResourceListSuccess(Boolean getResourceListSuccess) {
        this.getResourceListSuccess = getResourceListSuccess;
    }

    public Boolean getAllocateResourceSuccess() {
        return allocateResourceSuccess;
    }

    public void setAllocateResourceSuccess(Boolean allocateResourceSuccess) {
        this.allocateResourceSuccess = allocateResourceSuccess;
    }

    public Boolean getSessionProvisionSuccess() {
        return sessionProvisionSuccess;
    }

    public void setSessionProvisionSuccess(Boolean sessionProvisionSuccess) {
        this.sessionProvisionSuccess = sessionProvisionSuccess;
    }

    public Boolean getSsigSuccess() {
        return ssigSuccess;
    }

    public void setSsigSuccess(Boolean ssigSuccess) {
        this.ssigSuccess = ssigSuccess;
    }

    public Boolean getStreamingSuccess() {
        return streamingSuccess;
    }

    public void setStreamingSuccess(Boolean streamingSuccess) {
        this.streamingSuccess = streamingSuccess;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * After reset() an unset domain reads as "" rather than null.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHostGroup() {
        return hostGroup;
    }

    public void setHostGroup(String hostGroup) {
        this.hostGroup = hostGroup;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Float getReceivedFrameLossPercentage() {
        return receivedFrameLossPercentage;
    }

    public void setReceivedFrameLossPercentage(Float receivedFrameLossPercentage) {
        this.receivedFrameLossPercentage = receivedFrameLossPercentage;
    }

    public Float getTransmittedFrameLossPercentage() {
        return transmittedFrameLossPercentage;
    }

    public void setTransmittedFrameLossPercentage(Float transmittedFrameLossPercentage) {
        this.transmittedFrameLossPercentage = transmittedFrameLossPercentage;
    }

    public Integer getLogSize() {
        return logSize;
    }

    /**
     * reset() never touches logSize, so the value set here persists across attempts until it is
     * set again.
     */
    public void setLogSize(Integer logSize) {
        this.logSize = logSize;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Replaces the id drawn in reset(); the next reset() overwrites it with a fresh random one.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
