/*
 * Checks the JSON from GetMinMaxValue against hand-worked figures for adults, older ages and a
 * child, and checks the interpretation text across locales and the US pound switch. Every call
 * passes 0.85 and 5 as the last two arguments, and figures are compared as the strings the JSON
 * holds.
 */
package com.calretix.inbodysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GetMinMaxValue: ranges, ideals, controls, fitness score and the interpretation text. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    private IB_BleManager manager;

    @Before
    public void setUp() throws Exception {
        // Singleton SDK state left by earlier tests is cleared before the SDK is initialised
        // again.
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
        manager.InitSDKWithCallback("InBodyBand2", RuntimeEnvironment.getApplication());
    }

    private JSONObject analyse(double age, String gender, double ht, double wt, double bfm, double smm, double pbf, double bmi) throws Exception {
        return new JSONObject(manager.GetMinMaxValue(age, gender, ht, wt, bfm, smm, pbf, bmi, 0.85, 5));
    }

    private static void assertFigures(JSONObject result, String... keysAndValues) throws Exception {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Reads key and value in pairs; the key is also the failure message, so a mismatch
            // names the figure.
            assertEquals(keysAndValues[i], keysAndValues[i + 1], result.getString(keysAndValues[i]));
        }
    }

    /**
     * Worked figures: BMR 56.4 × 21.6 + 370 = 1588.24, shown as 1588; FC −352.5 / 85 = −4.15,
     * shown as −4.1; FS 80 − 12.6 / 1.803 = 73.01, shown as 73.
     */
    @Test
    public void adultManAndWoman() throws Exception {
        // BMR = (70.5 - 14.1) * 21.6 + 370; FC = -(100 * 14.1 - 15 * 70.5) / 85; FS = 80 + (2 * 23.7 - 3 * 20) / 1.803
        assertFigures(analyse(35, "M", 172.5, 70.5, 14.1, 33.2, 20.0, 23.7),
                "BMR", "1588", "BMR_MIN", "1415", "BMR_MAX", "1729", "IWHR", "0.85", "WHR_MIN", "0.80",
                "IPBF", "15.0", "PBF_MIN", "10.0", "PBF_MAX", "20.0", "IBMI", "22.0", "BMI_MIN", "18.5", "BMI_MAX", "23.0",
                "SMM_MIN", "27.8", "SMM_MAX", "34.0", "WT_MIN", "55.6", "WT_MAX", "75.3",
                "FC", "-4.1", "MC", "0", "WC", "-4.1", "FS", "73");
        // Lean mass below ideal keeps FC = IBFM - BFM; FFMI under 16.2 takes 2.5 points per unit off FS.
        assertFigures(analyse(30, "F", 160, 55, 16.5, 21.0, 30.0, 21.5),
                "BMR", "1202", "IWHR", "0.80", "IPBF", "23.0", "IBMI", "21.5", "WT_MIN", "46.8", "WT_MAX", "63.3",
                "FC", "-3.8", "FS", "65");
        // Under fr-FR the same woman's ideal BMI is expected to be 21.0 rather than 21.5, so the
        // ideal depends on the locale and not only on the body figures.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertFigures(analyse(30, "F", 160, 55, 16.5, 21.0, 30.0, 21.5), "IBMI", "21.0");
    }

    @Test
    public void olderAgeBonusAndFloor() throws Exception {
        // A 58-year-old man at 20 % fat scores 75. A 70-year-old at 38.9 % fat and BMI 31.1 is
        // expected at 55.
        assertEquals("75", analyse(58, "M", 170, 70, 14, 30, 20.0, 24.2).getString("FS"));
        assertEquals("55", analyse(70, "M", 170, 90, 35, 30, 38.9, 31.1).getString("FS"));
    }

    @Test
    public void childTakesHeightAndAgeTables() throws Exception {
        // At age 12 the BMI range and ideal body fat differ from the adult values; for example
        // BMI_MIN is 15.2 instead of 18.5.
        assertFigures(analyse(12, "F", 140, 33, 7, 14, 21.2, 16.8),
                "IBMI", "18.2", "BMI_MIN", "15.2", "BMI_MAX", "21.2", "IPBF", "20.0", "SMM_MIN", "13.3", "SMM_MAX", "16.3");
    }

    private String interpretation(double wt, double bfm, double smm, double pbf, double bmi) throws Exception {
        String text = analyse(35, "M", 172.5, wt, bfm, smm, pbf, bmi).getString("Interpretation");
        // No # may remain, so every placeholder in the template was filled. The weight must appear
        // with one decimal and the locale's separator, for example 70,5 under fr-FR.
        assertFalse(text, text.contains("#"));
        assertTrue(text, text.contains(String.format(Locale.getDefault(), "%.1f", wt)));
        return text;
    }

    @Test
    public void interpretationInEachLanguage() throws Exception {
        // Each row gives a locale, wording that must appear only when weight is to be lost, and
        // wording that must appear only when it is to be gained; zh-Hant-TW expects the same
        // wording as zh-CN.
        String[][] wording = {
                {"ko-rKR", "줄이고", "늘리고"},
                {"ja-rJP", "減らし", "増やし"},
                {"b+zh+Hant+TW", "应减少", "应增加"},
                {"zh-rCN", "应减少", "应增加"},
                {"en-rGB", "lose 10.2 kg", "gain 5.6 kg"},
                {"fr-rFR", "lose 10,2 kg", "gain 5,6 kg"},
        };
        for (String[] language : wording) {
            RuntimeEnvironment.setQualifiers(language[0]);
            // 70.5 kg at 28.4 % fat must lose and 55 kg at 9.1 % must gain. en-GB shows 10.2 and
            // 5.6 kg, and fr-FR shows the same numbers with a comma.
            String fat = interpretation(70.5, 20.0, 33.2, 28.4, 23.7);
            String thin = interpretation(55, 5, 25, 9.1, 18.5);
            assertTrue(fat, fat.contains(language[1]) && !fat.contains(language[2]));
            assertTrue(thin, thin.contains(language[2]) && !thin.contains(language[1]));
        }
    }

    @Test
    public void countryUsGivesPoundsAndMidRangeIdeal() throws Exception {
        RuntimeEnvironment.setQualifiers("en-rUS");
        String text = analyse(35, "M", 172.5, 70.5, 20.0, 33.2, 28.4, 23.7).getString("Interpretation");
        // 70.5 kg and the mid-range ideal (55.6 + 75.3) / 2 in pounds
        assertTrue(text, text.contains("155.4lbs") && text.contains("lose 22.4 lbs"));
        // Once the country is US, no kilogram unit may appear anywhere in the text.
        assertFalse(text, text.contains("kg"));
        // ko-US also gives pounds, so the country and not the language picks the unit; 144.3 lbs
        // is 65.45 kg × 2.2046.
        RuntimeEnvironment.setQualifiers("ko-rUS");
        assertTrue(analyse(35, "M", 172.5, 70.5, 20.0, 33.2, 28.4, 23.7).getString("Interpretation").contains("144.3lbs"));
    }
}
