/*
 * Supplies the pre-production host names, ports and assoc-handle mappings that the environment
 * layer uses in place of production values. Lookups that use EnvSystemPropertiesWrapper first
 * check it for a property override, and only when that is null or empty fall back to a fixed
 * pre-prod constant or to a translation of the caller's partial domain. The static block adds
 * pre-prod domains to the inherited ASSOC_HANDLE_MAP when the class is initialized. The Panda
 * header methods delegate to getPandaHost, so its translation rules apply to them too. Nothing is
 * cached, so a changed property takes effect on the next call.
 */
package com.amazon.identity.auth.device.env;

import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.MAPLog;

import java.util.Locale;

final class PreProdUtils extends EnvironmentUtils {
    private static final String PRE_PROD_PANDA_PREFIX = "api-preprod";

    /*
     * Panda Domains
     */
    private static final String PANDA_PRE_PROD = "api-preprod.amazon.com";

    /*
     * FIRS Domains
     */
    private static final String FIRS_PRE_PROD_HOST = "firs-ta-g7g-preprod.amazon.com";

    /*
     * DCA Domains
     */
    private static final String DCA_PRE_PROD_HOST = "dcape-na-preprod.amazon.com";

    /*
     * Pre-prod Amazon domains
     */
    private static final String PRE_PROD_DOMAIN_US = "pre-prod.amazon.com";
    private static final String PRE_PROD_DOMAIN_UK = "uk-pre-prod.amazon.com";
    private static final String PRE_PROD_DOMAIN_JP = "jp-pre-prod.amazon.com";
    private static final String PRE_PROD_DOMAIN_CN = "cn-pre-prod.amazon.com";

    private static final String TAG = PreProdUtils.class.getSimpleName();

    static {
        /*
         * Pre-prod domains mapped to their assoc handles
         */
        ASSOC_HANDLE_MAP.put(PRE_PROD_DOMAIN_UK, "amzn_device_uk");
        ASSOC_HANDLE_MAP.put(PRE_PROD_DOMAIN_JP, "amzn_device_jp");
        ASSOC_HANDLE_MAP.put(PRE_PROD_DOMAIN_CN, "amzn_device_cn");
        // The UK, JP and CN keys reuse the domain constants, so they match what getAmazonUKDomain,
        // getAmazonJPDomain and getAmazonCNDomain return. The US pre-prod domain gets no entry
        // here.
        ASSOC_HANDLE_MAP.put("mx-pre-prod.amazon.com", "amzn_device_mx");
        ASSOC_HANDLE_MAP.put("ca-pre-prod.amazon.com", "amzn_device_ca");
        ASSOC_HANDLE_MAP.put("de-pre-prod.amazon.com", "amzn_device_de");
        ASSOC_HANDLE_MAP.put("fr-pre-prod.amazon.com", "amzn_device_fr");
        ASSOC_HANDLE_MAP.put("it-pre-prod.amazon.com", "amzn_device_it");
        ASSOC_HANDLE_MAP.put("in-pre-prod.amazon.com", "amzn_device_in");
        ASSOC_HANDLE_MAP.put("es-pre-prod.amazon.com", "amzn_device_es");
        ASSOC_HANDLE_MAP.put("br-pre-prod.amazon.com", "amzn_device_br");
        ASSOC_HANDLE_MAP.put("nl-pre-prod.amazon.com", "amzn_device_nl");
        ASSOC_HANDLE_MAP.put("au-pre-prod.amazon.com", "amzn_device_au");
        ASSOC_HANDLE_MAP.put("ru-pre-prod.amazon.com", "amzn_device_ru");
        ASSOC_HANDLE_MAP.put("sa-pre-prod.amazon.com", "amzn_device_sa");
        ASSOC_HANDLE_MAP.put("ae-pre-prod.amazon.com", "amzn_device_ae");
    }

    /**
     * Source of every property override read below. The first constructor takes a supplied
     * wrapper, such as a stub. The no-argument constructor creates a default one.
     */
    private final EnvSystemPropertiesWrapper mEnvPropertiesWrapper;

    PreProdUtils(final EnvSystemPropertiesWrapper envPropertiesWrapper) {
        mEnvPropertiesWrapper = envPropertiesWrapper;
    }

    PreProdUtils() {
        mEnvPropertiesWrapper = new EnvSystemPropertiesWrapper();
    }

    @Override
    protected Environment getCurrentEnvironment() {
        return Environment.pre_prod;
    }

    @Override
    public String getCompleteAuthPortalDomain(final String domainStr) {
        // Precedence is property override, then the caller's domain, then getAmazonUSDomain. That
        // last method checks the same property again, so by then it always returns
        // PRE_PROD_DOMAIN_US.
        final String authPortalHostFromProp = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(authPortalHostFromProp)) {
            return authPortalHostFromProp;
        }

        if (!TextUtils.isEmpty(domainStr)) {
            return domainStr;
        }

        return getAmazonUSDomain();
    }

    @Override
    public String getCompleteAuthPortalEndpoint(final String partialDomainString) {
        // Port 443 is the HTTPS default and is left off the endpoint. With a port property of
        // "8443" and no host override, an empty domain yields "pre-prod.amazon.com:8443".
        // getAuthPortalPort runs twice on that path, so the property is read twice.
        if (getAuthPortalPort() == 443) {
            return getCompleteAuthPortalDomain(partialDomainString);
        } else {
            return getCompleteAuthPortalDomain(partialDomainString) + ':' + getAuthPortalPort();
        }
    }

    @Override
    public int getAuthPortalPort() {
        final String authPortalPortFromPropStr = mEnvPropertiesWrapper.getAuthPortalPortFromProperties();
        if (!TextUtils.isEmpty(authPortalPortFromPropStr)) {
            // A non-numeric property such as "abc" makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            return Integer.parseInt(authPortalPortFromPropStr);
        }

        return 443;
    }

    @Override
    public String getPandaHost(final String partialDomainString) {
        //Try getting it out of the system properties.
        final String pandaHostFromProperties = mEnvPropertiesWrapper.getPandaHostFromProperties();
        if (!TextUtils.isEmpty(pandaHostFromProperties)) {
            return pandaHostFromProperties;
        }

        // Null or empty input gets the US pre-prod Panda host.
        if (TextUtils.isEmpty(partialDomainString)) {
            return PANDA_PRE_PROD;
        }

        //Some translation
        if (partialDomainString.startsWith(".")) {
            return PRE_PROD_PANDA_PREFIX + partialDomainString;
        }

        if (partialDomainString.startsWith("amazon.")) {
            return PRE_PROD_PANDA_PREFIX + '.' + partialDomainString;
        }

        if (partialDomainString.startsWith("api-preprod.amazon")) {
            return partialDomainString;
        }

        if (partialDomainString.startsWith("www")) {
            return PRE_PROD_PANDA_PREFIX + partialDomainString.substring("www".length());
        }

        // Any other form is logged as an error and falls back to the US pre-prod Panda host, so a
        // non-US caller still gets a host.
        MAPLog.e(TAG, String.format(Locale.ENGLISH,
                "MAP cannot recognize this domain: %s, please override the panda host " +
                "via Android system properties. (https://docs.example/env-switch" +
                        "/guide#Overriding_Panda_endpoint.2Fport)." +
                "Panda PreProd (Gamma) endpoint can be found at https://tickets.example/panda-preprod. " +
                "(api-preprod.amazon.fr, api-preprod.amazon.de, etc)",
                partialDomainString));

        return PANDA_PRE_PROD;
    }

    @Override
    public String getDomainWithoutWWW(final String domain) {
        // In pre-prod the domain is returned as given, with no "www" removed.
        return domain;
    }

    @Override
    public String getAmazonUSDomain() {
        // All five domain getters read the same auth portal host property. When it is set, the US,
        // UK, JP, CN and default lookups all return that one host.
        final String amazonUSDomain = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(amazonUSDomain)) {
            return amazonUSDomain;
        }

        return PRE_PROD_DOMAIN_US;
    }

    @Override
    public String getAmazonUKDomain() {
        final String amazonUKDomain = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(amazonUKDomain)) {
            return amazonUKDomain;
        }

        return PRE_PROD_DOMAIN_UK;
    }

    @Override
    public String getAmazonJPDomain() {
        final String amazonJPDomain = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(amazonJPDomain)) {
            return amazonJPDomain;
        }

        return PRE_PROD_DOMAIN_JP;
    }

    @Override
    public String getAmazonCNDomain() {
        final String amazonCNDomain = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(amazonCNDomain)) {
            return amazonCNDomain;
        }

        return PRE_PROD_DOMAIN_CN;
    }

    @Override
    public String getDefaultAmazonDomain() {
        final String defaultAmazonDomain = mEnvPropertiesWrapper.getAuthPortalHostFromProperties();
        if (!TextUtils.isEmpty(defaultAmazonDomain)) {
            return defaultAmazonDomain;
        }

        return PRE_PROD_DOMAIN_US;
    }

    @Override
    public String getFIRSHost() {
        // The FIRS and DCA hosts have no property override.
        return FIRS_PRE_PROD_HOST;
    }

    @Override
    public String getDCAHost() {
        return DCA_PRE_PROD_HOST;
    }

    @Override
    public String getPVTinyURLPatternString() {
        // All pre-prod hosts
        return "(https:\\/\\/|http:\\/\\/)?(tiny-cn-pre-prod|amzn-na-preprod|amzn-eu-preprod.dub|amzn-fe-preprod).amazon.com\\/\\S*#verify";
    }

    @Override
    public String getWeblabMarketPlaceId() {
        // A fixed marketplace id with no property override.
        return "A1PA6795UKMFR9";
    }

    @Override
    public String getPandaDomainHeader(final String domain) {
        // Logs the resolved host at debug level on every call.
        final String pandaHost = getPandaHost(domain);

        MAPLog.d(TAG, "Panda domain header: " + pandaHost);
        return pandaHost;
    }

    @Override
    public String getPandaXForwardedServerHeader(final String partialDomainString) {
        // Returns the same value as getPandaDomainHeader, without the log line.
        return getPandaHost(partialDomainString);
    }

    @Override
    public int getPandaPort() {
        // Read from its own property, independent of the auth portal port. Non-numeric text throws
        // here in the same way.
        final String pandaPortFromPropStr = mEnvPropertiesWrapper.getPandaPortFromProperties();
        if (!TextUtils.isEmpty(pandaPortFromPropStr)) {
            return Integer.parseInt(pandaPortFromPropStr);
        }

        return 443;
    }
}
