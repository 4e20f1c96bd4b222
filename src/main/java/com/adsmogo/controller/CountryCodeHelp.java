/*
 * Picks a lowercase two-letter country code for the device. With a usable device id from the
 * telephony service it prefers the network country and falls back to the default locale's country.
 * Without one, it uses only the locale. Each candidate must be two lowercase letters and be listed
 * in isCountryCode. A network code failing the letter test falls back to the locale; any other
 * failure becomes "cn". isCountryCode builds its table on every call and matches regardless of
 * case.
 */
package com.adsmogo.controller;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class CountryCodeHelp {
    
    public static String getCountryCode(Context context){
        // Both characters must be a to z. Candidates are lowercased first, so "US" becomes "us"
        // and passes, while an empty string or "usa" fails.
        Pattern p = Pattern.compile("[a-z][a-z]");
        // getDeviceId requires the READ_PHONE_STATE permission.
        TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        
        String code="";
        //无deviceId或为模拟器时使用系统区域
        if( deviceId == null || deviceId.equals("000000000000000")){
            // Locale.getDefault().getCountry() can be empty, which fails the pattern and ends at
            // "cn".
            code=Locale.getDefault().getCountry().toLowerCase();
            // Example: locale country "DE" is lowercased to "de", matches, and is found as "DE" in
            // the table, so "de" is returned.
            if(p.matcher(code).matches()) {
                // A well-formed code missing from the table, such as "xx", is also replaced by
                // "cn".
                if(!isCountryCode(code)){
                    code = "cn";
                }
            }else{
                code = "cn";
            }
            
            
        }else{

            // The registered network's country can differ from the locale. An empty result, as
            // when no network is registered, fails the pattern and leads to the locale branch.
            code = tm.getNetworkCountryIso().toLowerCase();
          //netiso码为有效字符
            if(p.matcher(code).matches()) {
                if(!isCountryCode(code)){
                    code = "cn";
                }
            }else{
              //iso找不到时获取系统的
                code=Locale.getDefault().getCountry().toLowerCase();
                // Same two tests as the locale-only branch above, with "cn" as the last fallback.
                if(p.matcher(code).matches()) {
                    if(!isCountryCode(code)){
                        code = "cn";
                    }
                }else{
                    code = "cn";
                }
            }
        }
        // Every path ends with either a code that passed both tests or "cn", so the result is
        // always two lowercase letters.
        return code;
    }

    /**
     * Answers whether the code is in a fixed set of two-letter country codes. Case does not matter
     * because the input is upper-cased before the lookup.
     */
    public static boolean isCountryCode(String countryCode)
    {
      // Rebuilt on every call, so each lookup pays for a full map build. Only the keys matter;
      // every value is true.
      Map<String,Object> country = new HashMap<String, Object>();
      country.put("AO",true);
      country.put("AF",true);
      country.put("AL",true);
      country.put("DZ",true);
      country.put("AD",true);
      country.put("AI",true);
      
      country.put("AG",true);
      country.put("AR",true);
      country.put("AM",true);
      country.put("AU",true);
      country.put("AT",true);
      country.put("AZ",true);
      country.put("BS",true);
      country.put("BH",true);
      country.put("BD",true);
      country.put("BB",true);
      country.put("BY",true);
      country.put("BE",true);
      country.put("BZ",true);
      country.put("BJ",true);
      country.put("BM",true);
      country.put("BO",true);
      country.put("BW",true);
      country.put("BR",true);
      country.put("BN",true);
      country.put("BG",true);
      country.put("BF",true);
      country.put("MM",true);
      country.put("BI",true);
      
      country.put("CM",true);
      country.put("CA",true);
      country.put("CF",true);
      country.put("TD",true);
      country.put("CL",true);
      country.put("CN",true);
      country.put("CO",true);
      country.put("CG",true);
      country.put("CK",true);
      country.put("CR",true);
      country.put("CU",true);
      country.put("CY",true);
      country.put("CZ",true);
      country.put("DK",true);
      country.put("DJ",true);
      country.put("DO",true);
      country.put("EC",true);
      country.put("EG",true);
      country.put("SV",true);
      country.put("EE",true);
      country.put("ET",true);
      country.put("FJ",true);
      country.put("FI",true);
      country.put("FR",true);
      country.put("GF",true);
      country.put("GA",true);
      country.put("GM",true);
      country.put("GE",true);
      country.put("DE",true);
      country.put("GH",true);
      country.put("GI",true);
      country.put("GR",true);
      country.put("GD",true);
      country.put("GU",true);
      country.put("GT",true);
      country.put("GN",true);
      country.put("GY",true);
      country.put("HT",true);
      country.put("HN",true);
      country.put("HK",true);
      country.put("HU",true);
      country.put("IS",true);
      country.put("IN",true);
      country.put("ID",true);
      country.put("IR",true);
      country.put("IQ",true);
      country.put("IE",true);
      country.put("IL",true);
      country.put("IT",true);
      country.put("JM",true);
      country.put("JP",true);
      country.put("JO",true);
      country.put("KH",true);
      country.put("KZ",true);
      country.put("KE",true);
      country.put("KR",true);
      country.put("KW",true);
      country.put("KG",true);
      country.put("LA",true);
      country.put("LV",true);
      country.put("LB",true);
      country.put("LS",true);
      country.put("LR",true);
      country.put("LY",true);
      country.put("LI",true);
      country.put("LT",true);
      country.put("LU",true);
      country.put("MO",true);
      country.put("MG",true);
      country.put("MW",true);
      country.put("MY",true);
      country.put("MV",true);
      country.put("ML",true);
      country.put("MT",true);
      country.put("MU",true);
      country.put("MX",true);
      country.put("MD",true);
      country.put("MC",true);
      country.put("MN",true);
      country.put("MS",true);
      country.put("MA",true);
      country.put("MZ",true);
      country.put("NA",true);
      country.put("NR",true);
      country.put("NP",true);
      country.put("NL",true);
      country.put("NZ",true);
      country.put("NI",true);
      country.put("NE",true);
      country.put("NG",true);
      country.put("KP",true);
      country.put("NO",true);
      country.put("OM",true);
      country.put("PK",true);
      country.put("PA",true);
      country.put("PG",true);
      country.put("PY",true);
      country.put("PE",true);
      country.put("PH",true);
      country.put("PL",true);
      country.put("PF",true);
      country.put("PT",true);
      country.put("PR",true);
      country.put("QA",true);
      country.put("RO",true);
      country.put("RU",true);
      country.put("LC",true);
      country.put("VC",true);
      country.put("SM",true);
      country.put("ST",true);
      country.put("SA",true);
      country.put("SN",true);
      country.put("SC",true);
      country.put("SL",true);
      country.put("SG",true);
      country.put("SK",true);
      country.put("SI",true);
      country.put("SB",true);
      country.put("SO",true);
      country.put("ZA",true);
      country.put("ES",true);
      country.put("LK",true);
      // LC, VC and ZA are put more than once; a repeated put only replaces the value, so the key
      // set is unchanged.
      country.put("LC",true);
      country.put("VC",true);
      country.put("SD",true);
      country.put("SR",true);
      country.put("SZ",true);
      country.put("SE",true);
      country.put("CH",true);
      country.put("SY",true);
      country.put("TW",true);
      country.put("TJ",true);
      country.put("TZ",true);
      country.put("TH",true);
      country.put("TG",true);
      country.put("TO",true);
      country.put("TT",true);
      country.put("TN",true);
      country.put("TR",true);
      country.put("TM",true);
      country.put("UG",true);
      country.put("UA",true);
      country.put("AE",true);
      country.put("GB",true);
      country.put("US",true);
      country.put("UY",true);
      country.put("UZ",true);
      country.put("VE",true);
      country.put("VN",true);
      country.put("YE",true);
      country.put("YU",true);
      country.put("ZA",true);
      country.put("ZW",true);
      country.put("ZR",true);
      country.put("ZM",true);


      // Example: "us" becomes "US" and is found, giving true; "xx" becomes "XX" and is absent,
      // giving false. A null argument throws on toUpperCase.
      if(country.containsKey((countryCode.toUpperCase()))){
        return true;
      }
      return false;

    }
}
