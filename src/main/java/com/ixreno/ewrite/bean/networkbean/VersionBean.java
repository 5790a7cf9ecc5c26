package com.ixreno.ewrite.bean.networkbean;

/**
 * Payload type of an endpoint that nothing calls; no field of it is read.
 */
public class VersionBean {
}
