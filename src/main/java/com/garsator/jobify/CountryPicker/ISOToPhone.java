/*
 * Looks up a country's international dialling prefix from its two-letter ISO code. The whole table
 * is built once, when the class is first loaded, and is then frozen. getPhone upper-cases its
 * argument before the lookup, so callers may pass a code in either case. getAll exposes the same
 * read-only map for callers that want to list every country, for example to fill a picker. Several
 * codes share one prefix, so the table cannot be reversed to find a single country from a prefix.
 */
package com.garsator.jobify.CountryPicker;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * International dialling prefix ("+961") of each country by its ISO 3166-1 alpha-2 code. Countries
 * of the North American Numbering Plan other than the US and Canada carry their area code too
 * ("+1876" for Jamaica), so prefix + local number is a full number. Territories without a
 * telephone service of their own (BV, HM, TF, UM) have no entry.
 */
public class ISOToPhone {
    /**
     * Keyed by upper-case ISO code. Values are not unique: "+7" belongs to both KZ and RU, and
     * "+44" to GB, GG, IM and JE. Any reverse lookup from prefix to country is therefore
     * ambiguous.
     */
    private static final Map<String, String> PHONES;

    static {
        // A LinkedHashMap keeps insertion order. Because the entries below are put in alphabetical
        // order of code, iterating over getAll() yields countries from AD to ZW.
        Map<String, String> m = new LinkedHashMap<>();
        // Each put adds a distinct key, so no later line overwrites an earlier one. A repeated key
        // would silently replace the earlier prefix without any error.
        m.put("AD", "+376"); m.put("AE", "+971"); m.put("AF", "+93"); m.put("AG", "+1268");
        m.put("AI", "+1264"); m.put("AL", "+355"); m.put("AM", "+374"); m.put("AO", "+244");
        m.put("AQ", "+672"); m.put("AR", "+54"); m.put("AS", "+1684"); m.put("AT", "+43");
        m.put("AU", "+61"); m.put("AW", "+297"); m.put("AX", "+358"); m.put("AZ", "+994");
        m.put("BA", "+387"); m.put("BB", "+1246"); m.put("BD", "+880"); m.put("BE", "+32");
        m.put("BF", "+226"); m.put("BG", "+359"); m.put("BH", "+973"); m.put("BI", "+257");
        m.put("BJ", "+229"); m.put("BL", "+590"); m.put("BM", "+1441"); m.put("BN", "+673");
        m.put("BO", "+591"); m.put("BQ", "+599"); m.put("BR", "+55"); m.put("BS", "+1242");
        m.put("BT", "+975"); m.put("BW", "+267"); m.put("BY", "+375"); m.put("BZ", "+501");
        m.put("CA", "+1"); m.put("CC", "+61"); m.put("CD", "+243"); m.put("CF", "+236");
        m.put("CG", "+242"); m.put("CH", "+41"); m.put("CI", "+225"); m.put("CK", "+682");
        m.put("CL", "+56"); m.put("CM", "+237"); m.put("CN", "+86"); m.put("CO", "+57");
        m.put("CR", "+506"); m.put("CU", "+53"); m.put("CV", "+238"); m.put("CW", "+599");
        m.put("CX", "+61"); m.put("CY", "+357"); m.put("CZ", "+420");
        m.put("DE", "+49"); m.put("DJ", "+253"); m.put("DK", "+45"); m.put("DM", "+1767");
        m.put("DO", "+1809"); m.put("DZ", "+213");
        m.put("EC", "+593"); m.put("EE", "+372"); m.put("EG", "+20"); m.put("EH", "+212");
        m.put("ER", "+291"); m.put("ES", "+34"); m.put("ET", "+251");
        m.put("FI", "+358"); m.put("FJ", "+679"); m.put("FK", "+500"); m.put("FM", "+691");
        m.put("FO", "+298"); m.put("FR", "+33");
        m.put("GA", "+241"); m.put("GB", "+44"); m.put("GD", "+1473"); m.put("GE", "+995");
        m.put("GF", "+594"); m.put("GG", "+44"); m.put("GH", "+233"); m.put("GI", "+350");
        m.put("GL", "+299"); m.put("GM", "+220"); m.put("GN", "+224"); m.put("GP", "+590");
        m.put("GQ", "+240"); m.put("GR", "+30"); m.put("GS", "+500"); m.put("GT", "+502");
        m.put("GU", "+1671"); m.put("GW", "+245"); m.put("GY", "+592");
        m.put("HK", "+852"); m.put("HN", "+504"); m.put("HR", "+385"); m.put("HT", "+509");
        m.put("HU", "+36");
        m.put("ID", "+62"); m.put("IE", "+353"); m.put("IL", "+972"); m.put("IM", "+44");
        m.put("IN", "+91"); m.put("IO", "+246"); m.put("IQ", "+964"); m.put("IR", "+98");
        m.put("IS", "+354"); m.put("IT", "+39");
        m.put("JE", "+44"); m.put("JM", "+1876"); m.put("JO", "+962"); m.put("JP", "+81");
        m.put("KE", "+254"); m.put("KG", "+996"); m.put("KH", "+855"); m.put("KI", "+686");
        m.put("KM", "+269"); m.put("KN", "+1869"); m.put("KP", "+850"); m.put("KR", "+82");
        m.put("KW", "+965"); m.put("KY", "+1345"); m.put("KZ", "+7");
        m.put("LA", "+856"); m.put("LB", "+961"); m.put("LC", "+1758"); m.put("LI", "+423");
        m.put("LK", "+94"); m.put("LR", "+231"); m.put("LS", "+266"); m.put("LT", "+370");
        m.put("LU", "+352"); m.put("LV", "+371"); m.put("LY", "+218");
        m.put("MA", "+212"); m.put("MC", "+377"); m.put("MD", "+373"); m.put("ME", "+382");
        m.put("MF", "+590"); m.put("MG", "+261"); m.put("MH", "+692"); m.put("MK", "+389");
        m.put("ML", "+223"); m.put("MM", "+95"); m.put("MN", "+976"); m.put("MO", "+853");
        m.put("MP", "+1670"); m.put("MQ", "+596"); m.put("MR", "+222"); m.put("MS", "+1664");
        m.put("MT", "+356"); m.put("MU", "+230"); m.put("MV", "+960"); m.put("MW", "+265");
        m.put("MX", "+52"); m.put("MY", "+60"); m.put("MZ", "+258");
        m.put("NA", "+264"); m.put("NC", "+687"); m.put("NE", "+227"); m.put("NF", "+672");
        m.put("NG", "+234"); m.put("NI", "+505"); m.put("NL", "+31"); m.put("NO", "+47");
        m.put("NP", "+977"); m.put("NR", "+674"); m.put("NU", "+683"); m.put("NZ", "+64");
        m.put("OM", "+968");
        m.put("PA", "+507"); m.put("PE", "+51"); m.put("PF", "+689"); m.put("PG", "+675");
        m.put("PH", "+63"); m.put("PK", "+92"); m.put("PL", "+48"); m.put("PM", "+508");
        m.put("PN", "+64"); m.put("PR", "+1787"); m.put("PS", "+970"); m.put("PT", "+351");
        m.put("PW", "+680"); m.put("PY", "+595");
        m.put("QA", "+974");
        m.put("RE", "+262"); m.put("RO", "+40"); m.put("RS", "+381"); m.put("RU", "+7");
        m.put("RW", "+250");
        m.put("SA", "+966"); m.put("SB", "+677"); m.put("SC", "+248"); m.put("SD", "+249");
        m.put("SE", "+46"); m.put("SG", "+65"); m.put("SH", "+290"); m.put("SI", "+386");
        m.put("SJ", "+47"); m.put("SK", "+421"); m.put("SL", "+232"); m.put("SM", "+378");
        m.put("SN", "+221"); m.put("SO", "+252"); m.put("SR", "+597"); m.put("SS", "+211");
        m.put("ST", "+239"); m.put("SV", "+503"); m.put("SX", "+1721"); m.put("SY", "+963");
        m.put("SZ", "+268");
        m.put("TC", "+1649"); m.put("TD", "+235"); m.put("TG", "+228"); m.put("TH", "+66");
        m.put("TJ", "+992"); m.put("TK", "+690"); m.put("TL", "+670"); m.put("TM", "+993");
        m.put("TN", "+216"); m.put("TO", "+676"); m.put("TR", "+90"); m.put("TT", "+1868");
        m.put("TV", "+688"); m.put("TW", "+886"); m.put("TZ", "+255");
        m.put("UA", "+380"); m.put("UG", "+256"); m.put("US", "+1"); m.put("UY", "+598");
        m.put("UZ", "+998");
        m.put("VA", "+39"); m.put("VC", "+1784"); m.put("VE", "+58"); m.put("VG", "+1284");
        m.put("VI", "+1340"); m.put("VN", "+84"); m.put("VU", "+678");
        m.put("WF", "+681"); m.put("WS", "+685");
        m.put("XK", "+383");
        m.put("YE", "+967"); m.put("YT", "+262");
        m.put("ZA", "+27"); m.put("ZM", "+260"); m.put("ZW", "+263");
        // Wrapping the map makes it read-only. Any put or remove through PHONES or getAll() throws
        // UnsupportedOperationException, and no other code keeps a reference to the mutable map m.
        PHONES = Collections.unmodifiableMap(m);
    }

    /**
     * The class holds only static members, and the private constructor prevents instances from
     * being created.
     */
    private ISOToPhone() {
    }

    /**
     * Every entry, keyed by upper-case ISO code.
     */
    public static Map<String, String> getAll() {
        // Every call returns the same unmodifiable map instance, so callers can iterate over it
        // freely but cannot change it.
        return PHONES;
    }

    /**
     * Prefix for the code in either case ("lb" or "LB"), or null for an unknown or absent code
     * (TelephonyManager gives "" or null when there is no network).
     */
    public static String getPhone(String iso) {
        // This guard is needed because toUpperCase on null would throw a NullPointerException.
        if (iso == null) {
            return null;
        }
        return PHONES.get(iso.toUpperCase(Locale.US));
    }
}
