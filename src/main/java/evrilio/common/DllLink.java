/*
 * Opens and closes licence sessions on HASP HL and Sentinel LDK protection keys through the
 * Aladdin Hasp API, and records what the key reports. login picks a feature ID and vendor code
 * from a LicenseType and logs in. It turns driver status codes into LicenseException, or pushes
 * the opened session onto a shared stack and parses the key's XML session info and a 48-byte
 * memory block into a KeyInfo. Expired keys and keys whose names contain Õ are logged out at once
 * and rejected. logout closes one or all stacked sessions and clears the stored KeyInfo once none
 * remain, and every access to the stack holds one shared lock.
 */
package evrilio.common;

import Aladdin.Hasp;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.input.SAXBuilder;

import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLUtils;

public final class DllLink {

    /**
     * Open sessions as feature-to-Hasp pairs in login order; login does not check for duplicates,
     * so a feature logged in twice appears twice. An empty stack means no session, which
     * hasExpired reports as expired.
     */
    private static final Stack<Map.Entry<Integer, Hasp>> HASP_STACK = new Stack<>();
    /**
     * Details of the key from the latest successful login; replaced by each login and set back to
     * null by logout once the stack is empty. getKeyInfo reads it without taking the lock.
     */
    private static KeyInfo keyInfo = null;

    /**
     * Guards HASP_STACK and keyInfo across login, both logout methods and the stack test in
     * hasExpired.
     */
    private static final Object LOCK_OBJECT = new Object();

    /**
     * Status put into LicenseException when the key's expiry has passed; distinct from the driver
     * status codes that login checks (0, 7, 11, 14, 22 and 31).
     */
    public static final int HASP_KEY_EXPIRED = 101;
    /**
     * Status for a key whose company name contains the character Õ; login rejects such a key after
     * opening the session.
     */
    public static final int HASP4_KEY = 102;
    /**
     * Machine name used when the key is local: a single-seat HL key, or an LDK key not reached
     * over IP.
     */
    public static final String LOCALHOST = "localhost";


    /**
     * Key family: it decides the form of the feature ID, the default feature used in the no-key
     * diagnosis and which memory file login reads. toString gives the display name used in log
     * text.
     */
    public enum Generation implements XMLExportableEnum<Generation> {
        HASP_HL {
            @Override
            public String toString() {
                return "Hasp HL";
            }
        },
        SENTINEL_LDK {
            @Override
            public String toString() {
                return "Sentinel LDK";
            }
        }
    }

    /**
     * Vendor identities; getVendorCodeKey is the string login passes to the Hasp login calls, and
     * each LicenseType is bound to one of the two constants.
     */
    public enum VendorCode implements XMLExportableEnum<VendorCode> {
        IXMZK {
            @Override
            protected String getVendorCodeKey() {
                return "VENDOR_CODE_PLACEHOLDER_IXMZK";
            }

            @Override
            public int getVendorNumber() {
                // Number paired with this vendor; login itself uses only the key string.
                return 76299;
            }
        },
        WGCQT {
            @Override
            protected String getVendorCodeKey() {
                return "VENDOR_CODE_PLACEHOLDER_WGCQT";
            }

            @Override
            public int getVendorNumber() {
                return 61485;
            }
        };

        /**
         * Returns a string representing the vendor code key.
         * @return The string of the key.
         */
        protected abstract String getVendorCodeKey();

        /**
         * Returns the vendor number linked to this vendor code
         * @return The vendor number.
         */
        public abstract int getVendorNumber();
    }

    /**
     * Each licence type fixes one Generation and one VendorCode, and its toString returns a label
     * looked up through Resource. login also branches on the exact HL constants to decide how the
     * machine name is read.
     */
    public enum LicenseType implements XMLExportableEnum<LicenseType> {
        PROFESSIONAL_LICENSE_WITH_LDK {
            @Override
            public String toString() {
                return Resource.getLabel("licence_professionnelle_avec_ldk");
            }

            @Override
            public Generation getGeneration() {
                return Generation.SENTINEL_LDK;
            }

            @Override
            public VendorCode getVendorCode() {
                return VendorCode.IXMZK;
            }
        },
        EDUCATIONAL_LICENSE_WITH_LDK {
            @Override
            public String toString() {
                return Resource.getLabel("licence_educative_avec_ldk");
            }

            @Override
            public Generation getGeneration() {
                return Generation.SENTINEL_LDK;
            }

            @Override
            public VendorCode getVendorCode() {
                return VendorCode.WGCQT;
            }
        },
        MONOPOST_LICENSE_WITH_HL {
            @Override
            public String toString() {
                return Resource.getLabel("licence_monoposte_avec_hl");
            }

            @Override
            public Generation getGeneration() {
                return Generation.HASP_HL;
            }

            @Override
            public VendorCode getVendorCode() {
                return VendorCode.IXMZK;
            }
        },
        NETWORK_LICENSE_WITH_HL {
            @Override
            public String toString() {
                return Resource.getLabel("licence_reseau_avec_hl");
            }

            @Override
            public Generation getGeneration() {
                return Generation.HASP_HL;
            }

            @Override
            public VendorCode getVendorCode() {
                return VendorCode.WGCQT;
            }
        };

        public abstract Generation getGeneration();
        public abstract VendorCode getVendorCode();
        public String getDebugString() {
            // Builds log text such as Sentinel LDK/IXMZK for PROFESSIONAL_LICENSE_WITH_LDK, from
            // the generation's display name and the vendor constant's name.
            return getGeneration().toString() + "/" + getVendorCode().name();
        }
    }

    /**
     * Immutable snapshot of what login learned about a key. The three-argument constructor serves
     * the no-matching-key case and leaves company names and expiry null. The five-argument one
     * serves the unparsable-memory case and leaves only the expiry null.
     */
    public static class KeyInfo {
        private final String machineName;
        private final String companyName1; // Licensed to: first part
        private final String companyName2; // Licensed to: second part
        private final Date expirationDate;
        private final String keyId;
        private final SmartElement xmlKeyInfo;

        private KeyInfo(final String machineName, final String keyId, final SmartElement xmlKeyInfo) {
            this.machineName = machineName;
            this.companyName1 = null;
            this.companyName2 = null;
            this.expirationDate = null;
            this.keyId = keyId;
            this.xmlKeyInfo = xmlKeyInfo;
        }

        private KeyInfo(final String machineName, final String companyName1, final String companyName2, final String keyId, final SmartElement xmlKeyInfo) {
            this.machineName = machineName;
            this.companyName1 = companyName1;
            this.companyName2 = companyName2;
            this.expirationDate = null;
            this.keyId = keyId;
            this.xmlKeyInfo = xmlKeyInfo;
        }

        private KeyInfo(final String machineName, final String companyName1, final String companyName2, final Date expirationDate, final String keyId, SmartElement xmlKeyInfo) {
            this.machineName = machineName;
            this.companyName1 = companyName1;
            this.companyName2 = companyName2;
            this.expirationDate = expirationDate;
            this.keyId = keyId;
            this.xmlKeyInfo = xmlKeyInfo;
        }

        public String getMachineName() {
            return machineName;
        }
        public String getCompanyName1() {
            return companyName1;
        }
        public String getCompanyName2() {
            return companyName2;
        }
        /**
         * Null when the key text has no expiry suffix; hasExpired treats null as never expiring.
         */
        public Date getExpirationDate() {
            return expirationDate;
        }
        public String getKeyId() {
            return keyId;
        }

        /**
         * Driver's key info XML as converted by login; null when it could not be parsed in the
         * no-key case.
         */
        public SmartElement getXmlKeyInfo() {
            return xmlKeyInfo;
        }
    }

    /**
     * Logs in to a professional LDK licence on the key with this ID; passing 0 falls back to any
     * matching key, as in the private overload.
     */
    public static void login(final long keyId, final int feature) throws LicenseException {

        login(LicenseType.PROFESSIONAL_LICENSE_WITH_LDK, keyId, feature);
    }

    /**
     * Logs in on any key that matches the licence type's vendor code, since key ID 0 means no
     * scope restriction.
     */
    public static void login(final LicenseType licenseType, final int feature) throws LicenseException {

        login(licenseType, 0, feature);
    }

    /**
     * The whole login runs under the lock, so the stack and keyInfo change for one login at a
     * time. On success the session stays open and keyInfo is replaced. Each rejected case throws a
     * LicenseException carrying the driver status, HASP_KEY_EXPIRED or HASP4_KEY.
     */
    private static void login(final LicenseType licenseType, final long keyId, final int feature) throws LicenseException {

        synchronized (LOCK_OBJECT) {

            final long featureId;

            if (licenseType.getGeneration() == Generation.SENTINEL_LDK) {

                featureId = feature;
            }
            else {

                // HL feature IDs set every bit above the low 16, so feature 5 becomes
                // 0xFFFFFFFFFFFF0005; LDK features are passed unchanged.
                featureId = feature | 0xFFFFFFFFFFFF0000L;
            }
            if (keyId == 0) {
                Common.getLogger().info("Trying to connect to feature " + feature + " with " + licenseType.getDebugString());
            }
            else {
                Common.getLogger().info("Trying to connect to feature " + feature + " with " + licenseType.getDebugString() + " on key " + keyId);
            }
            // Each login creates its own Hasp object, which becomes the stack entry if the login
            // succeeds.
            final Hasp tempHasp = new Hasp(featureId);
            if (keyId == 0) { // No specific key ID wanted, automatically find a matching key
                tempHasp.login(licenseType.getVendorCode().getVendorCodeKey());
            }
            else {
                // Scope text made of a haspscope element wrapping one hasp element whose id
                // attribute is the key ID, for example id="123". It restricts the login to that
                // single key.
                final String scope = "<haspscope>" +
                                     "    <hasp id=\"" + keyId + "\" />" +
                                     "</haspscope>";
                tempHasp.loginScope(scope, licenseType.getVendorCode().getVendorCodeKey());
            }
            // Only the status of this feature login decides the outcome. The branches below turn
            // known codes into exceptions with matching log text, and any other non-zero code into
            // a generic failure; a failed Hasp is never pushed.
            final int status = tempHasp.getLastError();

            if (status == 31) {

                // We  check if the failure to login to feature was caused by the absence of a matching key, or by an invalid feature ID
                // (i.e. there's at least one matching key but the feature ID in incorrect)

                final Hasp defaultHasp = new Hasp(licenseType.getGeneration() == Generation.SENTINEL_LDK ? 0 : 0xFFFFFFFFFFFF0000L);
                // A second login on the default feature (0 for LDK, 0xFFFFFFFFFFFF0000 for HL)
                // gathers key details for the exception. If it returns no session info, the empty
                // string fails to parse and machine name, key ID and XML all become null.
                defaultHasp.login(licenseType.getVendorCode().getVendorCodeKey());
                final String sessionInfo;
                {
                    final String result = defaultHasp.getSessionInfo(Hasp.HASP_KEYINFO);
                    sessionInfo = result == null ? "" : result;
                }
                SmartElement xmlKeyInfo;
                String machineName;
                String foundKeyId;
                try { // Get various info from the XML the freshly returned from the HASP driver
                    xmlKeyInfo = XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(sessionInfo)).getRootElement());
                    // Same machine-name rules as in the success path further down: network HL
                    // reads the server address, single-seat HL is local, and LDK uses the port
                    // address only for the IP protocol.
                    if (licenseType == LicenseType.NETWORK_LICENSE_WITH_HL) {
                        try {
                            machineName = xmlKeyInfo.getChild2("keyspec").getChild2("serveraddress").getChild2("address").getText();
                        }
                        catch (NullPointerException neverIgnore) {
                            machineName = "unknown";
                        }
                    }
                    else if (licenseType == LicenseType.MONOPOST_LICENSE_WITH_HL) {
                        machineName = LOCALHOST;
                    }
                    else { // If it's an LDK
                        try {
                            if (xmlKeyInfo.getChild2("keyspec").getChild2("port").childExists2("protocol") && xmlKeyInfo.getChild2("keyspec").getChild2("port").getChild2("protocol").getText().equals("IP")) {
                                machineName = xmlKeyInfo.getChild2("keyspec").getChild2("port").getChild2("address").getText();
                            }
                            else {
                                machineName = LOCALHOST;
                            }
                        }
                        catch (NullPointerException neverIgnore) {
                            machineName = "unknown";
                        }
                    }
                    try {
                        foundKeyId = xmlKeyInfo.getChild2("keyspec").getChild2("hasp").getChild2("haspid").getText();
                    }
                    catch (NullPointerException neverIgnore) {
                        foundKeyId = null;
                    }
                }
                catch (final Exception neverIgnore) {
                    xmlKeyInfo = null;
                    machineName = null;
                    foundKeyId = null;
                }
                // The diagnostic session is closed before throwing and never enters the stack.
                defaultHasp.logout();
                Common.getLogger().info("No HASP key found for feature " + feature + " (status code: " + status + ")");
                // The exception carries a partial KeyInfo, so callers can see which key, if any,
                // answered the default-feature login.
                throw new LicenseException("No HASP key found for feature " + feature, status, new KeyInfo(machineName, foundKeyId, xmlKeyInfo));
            }
            else if (status == 7) {
                Common.getLogger().info("HASP license container not available (status code: " + status + ")");
                throw new LicenseException("HASP license container not available", status);
            }
            else if (status == 11) {
                Common.getLogger().info("Outdated HASP driver version installed (status code: " + status + ")");
                throw new LicenseException("Outdated HASP driver version installed", status);
            }
            else if (status == 14) {
                Common.getLogger().info("HASP driver not installed (status code: " + status + ")");
                throw new LicenseException("HASP driver not installed", status);
            }
            else if (status == 22) {
                Common.getLogger().info("Invalid vendor code (status code: " + status + ")");
                throw new LicenseException("Invalid vendor code", status);
            }
            else if (status != 0) {
                Common.getLogger().info("Login to default feature failed (status code: " + status + ")");
                throw new LicenseException("Login to default feature failed", status);
            }

            // Reached only with status 0. From here the session is open and listed, so the expiry
            // and Hasp4 rejections below call logout() to close it.
            HASP_STACK.push(new AbstractMap.SimpleImmutableEntry<>(feature, tempHasp));

            Common.getLogger().info("Session opened on feature " + feature + " with " + licenseType.getDebugString());

            final String sessionInfo;
            {
                final String result = tempHasp.getSessionInfo(Hasp.HASP_KEYINFO);
                if (result == null) {
                    Common.getLogger().warn("Session info is null");
                    sessionInfo = "";
                }
                else {
                    sessionInfo = result;
                }
            }
            final SmartElement xmlKeyInfo;
            try { // Get various info from the XML the freshly returned from the HASP driver
                // Parses the driver's XML with JDOM and converts the root to a SmartElement. An
                // empty string, which stands in for a null result, fails here and becomes a
                // LicenseException with the session's last error.
                xmlKeyInfo = XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(sessionInfo)).getRootElement());
            }
            catch (final Exception neverIgnore) {
                throw new LicenseException("Session info unavailable or unparsable", tempHasp.getLastError());
            }
            String machineName;
            // Network HL reads keyspec/serveraddress/address, and single-seat HL is always local.
            // LDK uses keyspec/port/address only when a port with protocol IP is present, and
            // otherwise assumes local. A NullPointerException from the element chain gives
            // unknown.
            if (licenseType == LicenseType.NETWORK_LICENSE_WITH_HL) {
                try {
                    machineName = xmlKeyInfo.getChild2("keyspec").getChild2("serveraddress").getChild2("address").getText();
                }
                catch (NullPointerException neverIgnore) {
                    machineName = "unknown";
                }
            }
            else if (licenseType == LicenseType.MONOPOST_LICENSE_WITH_HL) {
                machineName = LOCALHOST;
            }
            else { // If it's an LDK
                try {
                    if (xmlKeyInfo.getChild2("keyspec").childExists2("port") && xmlKeyInfo.getChild2("keyspec").getChild2("port").childExists2("protocol") && xmlKeyInfo.getChild2("keyspec").getChild2("port").getChild2("protocol").getText().equals("IP")) {
                        machineName = xmlKeyInfo.getChild2("keyspec").getChild2("port").getChild2("address").getText();
                    }
                    else {
                        machineName = LOCALHOST;
                    }
                }
                catch (NullPointerException neverIgnore) {
                    machineName = "unknown";
                }
            }
            String foundKeyId;
            try {
                // Key ID as the text of keyspec/hasp/haspid; when the chain fails it stays null,
                // and that null is passed on into KeyInfo.
                foundKeyId = xmlKeyInfo.getChild2("keyspec").getChild2("hasp").getChild2("haspid").getText();
            }
            catch (NullPointerException neverIgnore) {
                foundKeyId = null;
            }
            Common.getLogger().info("The key ID is " + foundKeyId);
            Common.getLogger().info("The key is plugged on " + machineName);
            try {
                // The capability checks here and below only log; a NullPointerException from a
                // missing element is swallowed, so login carries on.
                if (xmlKeyInfo.getChild2("keyspec").getChild2("keycaps").childExists2("driverless")) {
                    Common.getLogger().info("The key use Driverless technology");
                }
            }
            catch (NullPointerException neverIgnore) {
            }
            try {
                if (xmlKeyInfo.getChild2("keyspec").getChild2("keycaps").childExists2("haspsl") || xmlKeyInfo.getChild2("keyspec").getChild2("keycaps").childExists2("haspsl-adminmode")) {
                    Common.getLogger().info("The key is a software license container");
                }
            }
            catch (NullPointerException neverIgnore) {
            }
            if (licenseType == LicenseType.NETWORK_LICENSE_WITH_HL) {
                try {
                    Common.getLogger().info("The network key is a NET" + xmlKeyInfo.getChild2("keyspec").getChild2("hasp").getChild2("nethasptype").getText() + " key");
                }
                catch (final Exception neverIgnore) {
                    Common.getLogger().info("Unable to get the network key type");
                }
            }

            // Reads 0x30 (48) bytes from offset 0 of a memory file whose ID depends on the
            // generation. Below they are parsed as semicolon-separated company name parts,
            // optionally followed by a four-digit MMYY expiry.
            final byte[] memory = new byte[0x30];
            tempHasp.read(licenseType.getGeneration() == Generation.SENTINEL_LDK ? 0xFFF5 : 0xFFF0, 0, memory);
            Date expirationDate;
            String name1;
            String name2;
            try {
                // ISO-8859-1 maps each byte to exactly one char. trim drops leading and trailing
                // chars up to space, zero bytes included, but not 0xFF bytes, which decode to ÿ.
                final String tempCompanyName = new String(memory, Charset.forName("ISO-8859-1")).trim();
                // Whole-string match with a greedy first group: A;B;C;0625 gives the name parts
                // A;B and C and the suffix 0625. The suffix's first digit must be 0 or 1.
                Matcher matcher = Pattern.compile("(.*);(.*);([0-1][0-9][0-9][0-9])").matcher(tempCompanyName);
                if (!matcher.matches()) {
                    expirationDate = null;
                    // Without a valid suffix, Acme;Lab splits at its last semicolon into Acme and
                    // Lab; text with no semicolon becomes name1 whole, with an empty name2.
                    matcher = Pattern.compile("(.*);(.*)").matcher(tempCompanyName);
                    if (!matcher.matches()) {
                        name1 = tempCompanyName;
                        name2 = "";
                    }
                    else {
                        name1 = matcher.group(1).trim();
                        name2 = matcher.group(2).trim();
                    }
                }
                else {
                    // The suffix is MMYY: for 0224 the month is 2 and the year is 2000 + 24 =
                    // 2024, a leap year, so the last day is the 29th.
                    final int year = 2000 + Integer.parseInt(matcher.group(3).substring(2, 4));
                    final int month = Integer.parseInt(matcher.group(3).substring(0, 2));
                    final int maxDayOfMonth;
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        maxDayOfMonth = 30;
                    }
                    else if (month == 2) { // February
                        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) { // Leap year
                            maxDayOfMonth = 29;
                        }
                        else {
                            maxDayOfMonth = 28;
                        }
                    }
                    else {
                        maxDayOfMonth = 31;
                    }
                    // Calendar months are zero-based, hence month - 1. The expiry is the last
                    // second of the month's last day in the default time zone.
                    expirationDate = new GregorianCalendar(year, month - 1, maxDayOfMonth, 23, 59, 59).getTime();
                    name1 = matcher.group(1).trim();
                    name2 = matcher.group(2).trim();
                }
                // keyInfo is set before the expiry and Hasp4 checks, so those rejections can hand
                // it to their exceptions.
                keyInfo = new KeyInfo(machineName, name1, name2, expirationDate, foundKeyId, xmlKeyInfo);
            }
            catch (final Exception neverIgnore) { // Strange key: no expiration date
                // Any failure during parsing falls back to the raw bytes decoded with the platform
                // default charset, with char 0xFF turned into spaces and no expiry.
                name1 = new String(memory).replace((char) 0xFF, ' ').trim();
                name2 = "";
                expirationDate = null;
                Common.getLogger().info("Strange key detected");
                keyInfo = new KeyInfo(machineName, name1, name2, foundKeyId, xmlKeyInfo);
            }
            Common.getLogger().info("Company name: " + (name1 + " " + name2).trim());
            if (expirationDate == null) {
                Common.getLogger().info("The key expires never");
            }
            else {
                Common.getLogger().info("The key expires on " + SimpleDateFormat.getDateTimeInstance().format(expirationDate));
            }
            // The session was just pushed, so hasExpired tests only the date here: null never
            // expires, and otherwise the key is expired once the current time reaches the expiry
            // instant.
            if (hasExpired(expirationDate)) {
                Common.getLogger().info("The key has expired!");
                // keyInfo is copied first because logout() closes every open session, not just
                // this one, and resets keyInfo to null once the stack is empty.
                KeyInfo tempKeyInfo = keyInfo;
                logout();
                throw new LicenseException("The key has expired!", HASP_KEY_EXPIRED, tempKeyInfo);
            }
            // Any Õ (U+00D5) in either name part rejects the key as Hasp4, again after closing all
            // sessions.
            if (name1.contains("\u00d5") || name2.contains("\u00d5")) {
                Common.getLogger().info("The key is Hasp4 key!");
                KeyInfo tempKeyInfo = keyInfo;
                logout();
                throw new LicenseException("The key isHasp4 key!", HASP4_KEY, tempKeyInfo);
            }
        }
    }

    /**
     * Each pass takes the feature of the top entry and lets logout(int) remove the first entry
     * with that feature. The loop ends only when the stack is empty, at which point keyInfo has
     * been cleared.
     */
    public static void logout() {

        synchronized (LOCK_OBJECT) {

            while (!HASP_STACK.isEmpty()) { // Close all sessions
                logout(HASP_STACK.peek().getKey());
            }
        }
    }

    /**
     * Logs out and removes the first entry with this feature, counting from the oldest; later
     * duplicates stay open. An unknown feature closes nothing, but keyInfo is still cleared if the
     * stack is already empty.
     */
    public static void logout(final int feature) {

        synchronized (LOCK_OBJECT) {

            for (Map.Entry<Integer, Hasp> entry : HASP_STACK) {

                // getKey() is unboxed for the comparison with the int, so this compares values
                // rather than Integer identity.
                if (entry.getKey() == feature) {

                    entry.getValue().logout();
                    HASP_STACK.remove(entry);
                    Common.getLogger().info("Session closed on feature " + feature);
                    // Leaving the loop right after remove keeps the Stack's fail-fast iterator
                    // from throwing ConcurrentModificationException.
                    break;
                }
            }
            // keyInfo belongs to the open sessions, so it is dropped only when none are left.
            if (HASP_STACK.isEmpty()) {

                keyInfo = null;
            }
        }
    }


    /**
     * Returns true whenever no session is open, whatever the date. Only the stack test holds the
     * lock, because the date test uses no shared state.
     */
    public static boolean hasExpired(final Date expirationDate) {

        synchronized (LOCK_OBJECT) {
            if (HASP_STACK.isEmpty()) {
                return true;
            }
        }

        if (expirationDate == null) { // Key never expires
            return false;
        }

        return !new Date().before(expirationDate); // Expired as soon as the expiration instant is reached
    }

    /**
     * Returns the details of the latest successful login. It is null before any login and again
     * after logout has closed the last session.
     */
    public static KeyInfo getKeyInfo() {

        return keyInfo;
    }
}
