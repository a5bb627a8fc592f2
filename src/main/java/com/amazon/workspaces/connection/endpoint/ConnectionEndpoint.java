/*
 * Static lookup tables that turn a registration code prefix into an endpoint key, and an endpoint
 * key into service hosts. REGISTRATION_CODE_ENDPOINTS_MAP gives the key. PCM_ENDPOINTS gives the
 * full base URL for that key, and DRP_CONNECTION_HEALTH_CHECK_ENDPOINTS gives a bare host name for
 * health checks. REGION_NAME_MAPPING turns a three-letter site code, the same codes that end the
 * keys, into a region name. All four are HashMaps filled in initializer blocks when the class
 * loads.
 */
package com.amazon.workspaces.connection.endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoint lookup tables for the connection services.
 *
 */

public class ConnectionEndpoint {
  /**
   * Keys are an optional "fips." prefix, then a stage, then a site code, as in "fips.prod.pdx".
   * Values here include the https scheme, unlike the health-check table.
   */
  public static final Map<String, String> PCM_ENDPOINTS = new HashMap<String, String>() {
    {
      put("test.iad", "https://host-a.example");

      put("beta.iad", "https://host-b.example");
      put("gamma.pdx", "https://host-c.example");

      // PROD
      put("prod.iad", "https://skylight-cm.us-east-1.amazonaws.com");
      put("prod.pdx", "https://skylight-cm.us-west-2.amazonaws.com");
      put("prod.dub", "https://skylight-cm.eu-west-1.amazonaws.com");
      put("prod.syd", "https://skylight-cm.ap-southeast-2.amazonaws.com");
      put("prod.nrt", "https://skylight-cm.ap-northeast-1.amazonaws.com");
      put("prod.sin", "https://skylight-cm.ap-southeast-1.amazonaws.com");
      put("prod.fra", "https://skylight-cm.eu-central-1.amazonaws.com");
      put("prod.lhr", "https://skylight-cm.eu-west-2.amazonaws.com");
      put("prod.yul", "https://skylight-cm.ca-central-1.amazonaws.com");
      put("prod.gru", "https://skylight-cm.sa-east-1.amazonaws.com");
      put("prod.icn", "https://skylight-cm.ap-northeast-2.amazonaws.com");
      put("prod.pdt", "https://skylight-cm.us-gov-west-1.amazonaws.com");
      put("prod.zhy", "https://skylight-cm.cn-northwest-1.amazonaws.com.cn");
      put("prod.bom", "https://skylight-cm.ap-south-1.amazonaws.com");

      // FIPS
      put("fips.beta.iad", "https://host-d.example");
      put("fips.gamma.pdx", "https://host-e.example");
      // FIPS production keys map to their own FIPS hosts rather than reusing the entries for the
      // matching non-FIPS keys.
      put("fips.prod.iad", "https://skylight-cm-fips.us-east-1.amazonaws.com");
      put("fips.prod.pdx", "https://skylight-cm-fips.us-west-2.amazonaws.com");
      put("fips.prod.pdt", "https://skylight-cm-fips.us-gov-west-1.amazonaws.com");
    }
  };

  // Registration code prefixes mapped to PCM endpoint keys
  public static final Map<String, String> REGISTRATION_CODE_ENDPOINTS_MAP = new HashMap<String, String>() {
    {
      // Every value here is a key of PCM_ENDPOINTS. For example, "FRpdx" gives "fips.prod.pdx",
      // which then selects the FIPS host for that site. Prefix case varies between entries
      // ("SLiad", "WSpdx", "wsdub"), and a HashMap lookup matches only the exact case stored.
      put("SLtest", "test.iad");
      put("SLbeta", "beta.iad");
      put("WSgamma", "gamma.pdx");
      put("SLiad", "prod.iad");
      put("WSpdx", "prod.pdx");
      put("wsdub", "prod.dub");
      put("wssyd", "prod.syd");
      put("wsnrt", "prod.nrt");
      put("wssin", "prod.sin");
      put("wsfra", "prod.fra");
      put("wslhr", "prod.lhr");
      put("wsyul", "prod.yul");
      put("wsgru", "prod.gru");
      put("wsicn", "prod.icn");
      put("wspdt", "prod.pdt");
      put("wszhy", "prod.zhy");
      put("wsbom", "prod.bom");

      put("FRbeta", "fips.beta.iad");
      put("FRgamma", "fips.gamma.pdx");
      put("FRiad", "fips.prod.iad");
      put("FRpdx", "fips.prod.pdx");
      put("FRpdt", "fips.prod.pdt");
    }
  };

  /**
   * Covers fewer keys than PCM_ENDPOINTS: test.iad, beta.iad and fips.beta.iad have no entry, so
   * get returns null for them. Values are host names without a scheme.
   */
  public static final Map<String, String> DRP_CONNECTION_HEALTH_CHECK_ENDPOINTS = new HashMap<String, String>() {
    {
      put("gamma.pdx", "host-f.example");

      // PROD
      put("prod.iad", "drp-iad.amazonworkspaces.com");
      put("prod.pdx", "drp-pdx.amazonworkspaces.com");

      put("prod.dub", "drp-dub.amazonworkspaces.com");
      put("prod.syd", "drp-syd.amazonworkspaces.com");
      put("prod.nrt", "drp-nrt.amazonworkspaces.com");
      put("prod.sin", "drp-sin.amazonworkspaces.com");
      put("prod.fra", "drp-fra.amazonworkspaces.com");
      put("prod.lhr", "drp-lhr.amazonworkspaces.com");
      put("prod.yul", "drp-yul.amazonworkspaces.com");
      put("prod.gru", "drp-gru.amazonworkspaces.com");
      put("prod.icn", "drp-icn.amazonworkspaces.com");
      put("prod.pdt", "drp-pdt.amazonworkspaces.com");
      put("prod.zhy", "drp-zhy.amazonworkspaces.com");
      put("prod.bom", "drp-bom.amazonworkspaces.com");

      // FIPS
      put("fips.prod.iad", "drp-iad.amazonworkspaces.com");
      put("fips.prod.pdx", "drp-pdx.amazonworkspaces.com");
      put("fips.gamma.pdx", "host-f.example");
      put("fips.prod.pdt", "drp-pdt.amazonworkspaces.com");
    }
  };

  /**
   * Map for Regions Name mapping
   */
  public static final Map<String, String> REGION_NAME_MAPPING = new HashMap<String, String>() {
    {
      // Keys are bare site codes such as "pdx", not full endpoint keys like "prod.pdx"; looking up
      // a full key returns null.
      put("pdx","us-west-2");
      put("iad","us-east-1");
      put("dub","eu-west-1");
      put("fra","eu-central-1");
      put("syd","ap-southeast-2");
      put("nrt","ap-northeast-1");
      put("sin","ap-southeast-1");
      put("lhr","eu-west-2");
      put("yul","ca-central-1");
      put("gru","sa-east-1");
      put("icn","ap-northeast-2");
      put("zhy","cn-northwest-1");
      put("bom","ap-south-1");
    }
  };
}
