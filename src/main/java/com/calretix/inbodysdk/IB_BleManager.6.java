package com.calretix.inbodysdk;

import android.content.Context;
import android.content.res.Configuration;
import java.util.Locale;

import static java.lang.Math.abs;

/*
 * This part builds the interpretation text for a body composition result:
 * it works out the body type and weight and fat figures, then fills the
 * localized message template with them.
 * Members used here but declared elsewhere in the class:
 *   private String getLocalizedString(String key, String language)
 */
public class IB_BleManager {

	private Context m_Context;

  /**
   * Builds the interpretation text from the measured values (WT, SMM, BFM, PBF), their ideal
   * values (IWT, ISMM, IBFM) and normal ranges (_MIN/_MAX). The ko/ja, en, zh and fallback
   * branches each fill the template in their own way. Ratios divide by IWT, ISMM and IBFM. A zero
   * there gives Infinity or NaN rather than an exception, and a NaN fails every comparison, so it
   * drops into each chain's last branch.
   */
  private String GetInterpretationMent(double WT, double WT_MIN, double WT_MAX, double IWT, double SMM,
                                       double SMM_MIN, double SMM_MAX, double ISMM, double BFM, double IBFM,
                                       double PBF, double PBF_MIN, double PBF_MAX, String Gender, double Age, String language) {
    double CSMM, DSMM, CBFM, DBFM, FFM, IFFM;
    int Type = 0;
    String Agecode = "";
    String ment = "";
    double convertLB = 2.204667;
    // Units follow the device locale's country, not the language argument. Only country "US"
    // switches the output to pounds.
    Configuration configuration = m_Context.getResources().getConfiguration();
    String countCode = configuration.locale.getCountry();
    boolean isMetric = !countCode.equals("US");
    
    // The C and D values are the same differences with opposite signs. Their signs, not just their
    // sizes, pick the wording below, and the absolute values are what get printed.
    CSMM = ISMM-SMM;
    DSMM = SMM-ISMM;
    CBFM = IBFM-BFM;
    DBFM = BFM-IBFM;
    
    FFM = WT-BFM;
    IFFM = IWT-IBFM;
    
    {
      // This recomputes CBFM only when fat-free mass is at or above ideal. With FFM below ideal,
      // it stays IBFM-BFM. If none of the three cases match, CBFM also keeps that value.
      if(FFM >= IFFM && WT <= IWT)
        CBFM = IWT-WT;
      else if(FFM >= IFFM && WT >= IWT && PBF <= (PBF_MAX+PBF_MIN)/2)
        CBFM = 0;
      else if(FFM >= IFFM && WT >= IWT && PBF >= (PBF_MAX+PBF_MIN)/2)
      {
        // The formula gives the fat mass to lose to reach 15% fat (M) or 23% fat (other) with lean
        // mass unchanged. Example: BFM 20, WT 80, male gives (2000-1200)/85 = 9.41, which is then
        // made -9.41.
        if (Gender.equals("M"))
        {
          CBFM = (100*BFM - 15*WT) / 85;
        }
        else
        {
          CBFM = (100*BFM - 23*WT) / 77;
        }
        
        // A negative CBFM means fat to lose. The ko/ja and zh branches pick their wording from
        // this sign.
        if(CBFM > 0) CBFM = -1*CBFM;
      }
    }
    
    
    // Muscle to gain is set only when SMM is below ideal. It is the weight gap left after the fat
    // change. Example: IWT 70, WT 65, CBFM 0 gives CSMM 5. Otherwise CSMM is 0.
    if(CSMM > 0) CSMM = IWT-WT-CBFM;
    else         CSMM = 0;
    
    
    // Both values are percentages of ideal. For example, SMM 33 against ISMM 30 gives PSMM 110,
    // which is not above 110, so it falls in the next band down.
    double PSMM = SMM/ISMM*100;
    double PBFM = BFM/IBFM*100;
    
    // Type lays out a 7x7 grid as Type = fatRow*7 + muscleColumn, with values 1..49. The muscle
    // column runs 1 (PSMM 80 or less) to 7 (over 130). The fat row runs 0 (PBFM 60 or less) to 6
    // (over 280). The ko/ja branch decodes it with %7 and /7, so both the thresholds and this
    // numbering must stay in step with that decoding.
    if(PSMM > 130)
    {
      if     (PBFM > 280)  Type = 49;
      else if(PBFM > 160)  Type = 42;
      else if(PBFM > 105)  Type = 35;
      else if(PBFM > 95)   Type = 28;
      else if(PBFM > 80)   Type = 21;
      else if(PBFM > 60)   Type = 14;
      else              Type = 7;
    }
    else if (PSMM > 110)
    {
      if     (PBFM > 280)  Type = 48;
      else if(PBFM > 160)  Type = 41;
      else if(PBFM > 105)  Type = 34;
      else if(PBFM > 95)   Type = 27;
      else if(PBFM > 80)   Type = 20;
      else if(PBFM > 60)   Type = 13;
      else              Type = 6;
    }
    else if (PSMM > 105)
    {
      if     (PBFM > 280)  Type = 47;
      else if(PBFM > 160)  Type = 40;
      else if(PBFM > 105)  Type = 33;
      else if(PBFM > 95)   Type = 26;
      else if(PBFM > 80)   Type = 19;
      else if(PBFM > 60)   Type = 12;
      else              Type = 5;
    }
    else if (PSMM > 95)
    {
      if     (PBFM > 280)  Type = 46;
      else if(PBFM > 160)  Type = 39;
      else if(PBFM > 105)  Type = 32;
      else if(PBFM > 95)   Type = 25;
      else if(PBFM > 80)   Type = 18;
      else if(PBFM > 60)   Type = 11;
      else              Type = 4;
    }
    else if (PSMM > 90)
    {
      if     (PBFM > 280)  Type = 45;
      else if(PBFM > 160)  Type = 38;
      else if(PBFM > 105)  Type = 31;
      else if(PBFM > 95)   Type = 24;
      else if(PBFM > 80)   Type = 17;
      else if(PBFM > 60)   Type = 10;
      else              Type = 3;
    }
    else if (PSMM > 80)
    {
      if     (PBFM > 280)  Type = 44;
      else if(PBFM > 160)  Type = 37;
      else if(PBFM > 105)  Type = 30;
      else if(PBFM > 95)   Type = 23;
      else if(PBFM > 80)   Type = 16;
      else if(PBFM > 60)   Type = 9;
      else              Type = 2;
    }
    else
    {
      if      (PBFM > 280)  Type = 43;
      else if (PBFM > 160)  Type = 36;
      else if (PBFM > 105)  Type = 29;
      else if (PBFM > 95)   Type = 22;
      else if (PBFM > 80)   Type = 15;
      else if (PBFM > 60)   Type = 8;
      else                  Type = 1;
    }
    
    // Agecode is looked up but not used in building the text below.
    if     (Age >= 65) Agecode = getLocalizedString("interpretation_agecode3", language);
    else if(Age >= 20) Agecode = getLocalizedString("interpretation_agecode2", language);
    else if(Age >= 13) Agecode = getLocalizedString("interpretation_agecode1", language);
    else               Agecode = getLocalizedString("interpretation_agecode0", language);
    
    
    // Conversion happens after Type and every sign test have been computed from kilograms. The
    // factor is positive, so each sign is kept. In pounds, IWT and ISMM become the midpoint of
    // their normal range rather than the passed ideal. Example: WT_MIN 50, WT_MAX 70 gives 60 *
    // 2.204667 = 132.28. PBF values are percentages and are left unconverted.
    if (!isMetric)
    {
      WT *= convertLB;
      IWT = ((WT_MIN + WT_MAX) / 2) * convertLB;
      CBFM *= convertLB;
      CSMM *= convertLB;
      SMM *= convertLB;
      ISMM = ((SMM_MIN + SMM_MAX) / 2)*convertLB;
      BFM *= convertLB;
      IBFM *= convertLB;
      DSMM *= convertLB;
      DBFM *= convertLB;
    }
    
    //言語別分岐
    String x1 = getLocalizedString("interpretation_x1", language);
    // The x1..x7 strings are used as regular expressions by replaceAll. Any regex metacharacter in
    // them changes what matches.
    String x2 = getLocalizedString("interpretation_x2", language);
    String x3 = getLocalizedString("interpretation_x3", language);
    String x4 = getLocalizedString("interpretation_x4", language);
    String x5 = getLocalizedString("interpretation_x5", language);
    String x6 = getLocalizedString("interpretation_x6", language);
    String x7 = getLocalizedString("interpretation_x7", language);
    // The language is matched by substring, so any tag containing "ko" or "ja" takes this branch,
    // and the branch order decides ties.
    if(language.contains("ko") || language.contains("ja"))
    {
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);

      // The replacement text is also parsed by replaceAll: "$" or "\" in a localized string would
      // be treated as a group reference or escape.
      if (CBFM < 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_1", language));
      else if (CBFM > 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_2", language));
      else
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_3", language));

      if (CSMM < 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_1", language));
      else if (CSMM > 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_2", language));
      else
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_3", language));

      if (DSMM > 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_1", language));
      else if (DSMM < 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_2", language));
      else
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_3", language));

      // muscle column of the body type (1..7)
      if ((Type + 7) % 7 == 1)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_1", language));
      else if ((Type + 7) % 7 == 2)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_2", language));
      else if ((Type + 7) % 7 == 3)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_3", language));
      else if ((Type + 7) % 7 == 4)
      {
        // Only the middle muscle column splits its wording on the sign of DSMM.
        if (DSMM > 0)
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_4", language));
        else if (DSMM < 0)
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_5", language));
        else
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_6", language));
      }
      else if ((Type + 7) % 7 == 5)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_7", language));
      else if ((Type + 7) % 7 == 6)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_8", language));
      else if ((Type + 7) % 7 == 0)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_9", language));

      if (DBFM > 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_1", language));
      else if (DBFM < 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_2", language));
      else
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_3", language));

      // fat row of the body type (0..6)
      if ((Type - 1) / 7 == 0)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_1", language));
      else if ((Type - 1) / 7 == 1)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_2", language));
      else if ((Type - 1) / 7 == 2)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_3", language));
      else if ((Type - 1) / 7 == 3)
      {
        // Only the middle fat row splits its wording on the sign of DBFM.
        if (DBFM > 0)
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_4", language));
        else if (DBFM < 0)
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_5", language));
        else
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_6", language));
      }
      else if ((Type - 1) / 7 == 4)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_7", language));
      else if ((Type - 1) / 7 == 5)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_8", language));
      else if ((Type - 1) / 7 == 6)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_9", language));

      // Here PBF equal to PBF_MIN counts as within range, and PBF equal to PBF_MAX counts as above
      // it.
      if ((PBF_MIN <= PBF) && (PBF < PBF_MAX))
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_1", language));
      else if (PBF_MIN > PBF)
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_2", language));
      else
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_3", language));

      // Placeholders are replaced one after another. If one placeholder's text contains another's,
      // the order of these lines decides which one matches first. The numbers use the default
      // locale, so the decimal separator may be a comma.
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }
    else if(language.contains("en"))
    {
      String over = "over";
      String within = "within";
      String under = "under";
      String also = "also ";
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      // This adds a slot at the end for the recommendation sentence that the x6 replacements write
      // below.
      ment += "#X6#";
      // Weight bands: above 115% of ideal is over, above 85% is within, and the rest is under.
      if(WT/IWT > 1.15)
        ment = ment.replaceAll(x1, over);
      else if(WT/IWT > 0.85)
        ment = ment.replaceAll(x1, within);
      else
        ment = ment.replaceAll(x1, under);
      
      // MentSMM is a two-character code: the muscle band then the fat band, with 0 for over, 1 for
      // within and 2 for under. Example: muscle under and fat over gives "20".
      String MentSMM = "";
      if(SMM/ISMM > 1.1){ment = ment.replaceAll(x2, over); MentSMM ="0";}
      else if(SMM/ISMM > 0.9) {ment = ment.replaceAll(x2, within); MentSMM ="1";}
      else {ment = ment.replaceAll(x2, under); MentSMM ="2";}
      
      // The fat band is wider than the muscle band: above 160% of ideal is over, and 80% or less
      // is under.
      if(BFM/IBFM > 1.6){ment = ment.replaceAll(x4, over); MentSMM += "0";}
      else if(BFM/IBFM > 0.8) {ment = ment.replaceAll(x4, within); MentSMM += "1";}
      else {ment = ment.replaceAll(x4, under); MentSMM += "2";}
      
      // "also " is inserted only when muscle and fat fall in the same band.
      if(MentSMM.equals("00") || MentSMM.equals("11") || MentSMM.equals("22"))
        ment = ment.replaceAll(x3, also);
      else
        ment = ment.replaceAll(x3, "");
      
      // Here PBF equal to PBF_MIN counts as under and equal to PBF_MAX counts as within. This
      // differs from the ko/ja branch.
      if(PBF_MAX < PBF)
        ment = ment.replaceAll(x5, over);
      else if(PBF_MIN < PBF)
        ment = ment.replaceAll(x5, within);
      else
        ment = ment.replaceAll(x5, under);
      
      // These sentences carry #CSMM#/#CBFM# and "kg". They are filled by the placeholder
      // replacements and the pound conversion that run afterwards, so they must be written into
      // the text first.
      String GMLB = "gain #CSMM# kg of Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String LB = "lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMLB = "maintain your Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMMB = "maintain your Muscle Mass and Body Fat Mass.";
      String GMMB = "gain #CSMM# kg of Muscle Mass and maintain your Body Fat Mass to better optimize your body composition.";
      String GM = "gain #CSMM# kg of Muscle Mass to better optimize your body composition.";
      
      if(MentSMM.equals("00"))
        ment = ment.replaceAll(x6, LB);
      else if(MentSMM.equals("10"))
      {
        // Within the within-band, a ratio below 1 still means below ideal, which selects the gain
        // wording.
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GMLB);
        else
          ment = ment.replaceAll(x6, MMLB);
      }
      else if(MentSMM.equals("20"))
        ment = ment.replaceAll(x6, GMLB);
      else if(MentSMM.equals("01"))
      {
        if(BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("11"))
      {
        // A ratio of exactly 1 matches none of the first three tests and falls to maintain.
        if(SMM/ISMM < 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, GMLB);
        else if(SMM/ISMM < 1 && BFM/IBFM < 1)
          ment = ment.replaceAll(x6, GMMB);
        else if(SMM/ISMM > 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("21"))
        ment = ment.replaceAll(x6, GMMB);
      else if(MentSMM.equals("02"))
        ment = ment.replaceAll(x6, MMMB);
      else if(MentSMM.equals("12"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GM);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("22"))
        ment = ment.replaceAll(x6, GM);
      
      // Clearing this has no effect on the text.
      MentSMM = "";
      
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));

      // This runs after the numbers are filled, so only the literal "Muscle Mass" from the
      // sentences above, or from the templates, is renamed.
      if (!isMetric)
        ment = ment.replaceAll("Muscle Mass", getLocalizedString("interpretation_smm_us", language));
    }
    else if(language.contains("zh"))
    {
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      
      if(CBFM < 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_1", language));
      else if(CBFM > 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_2", language));
      else
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_3", language));
      
      if(CSMM < 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_1", language));
      else if(CSMM > 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_2", language));
      else
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_3", language));
      
      if(DSMM > 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_1", language));
      else if(DSMM < 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_2", language));
      else
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_3", language));
      
      if(DBFM > 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_1", language));
      else if(DBFM < 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_2", language));
      else
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_3", language));
      
      // When PBF is within range, the marker is replaced together with the text that follows it,
      // given by interpretation_PBF_replace, so that text is removed as well. The other cases
      // replace only the marker.
      if((PBF_MIN <= PBF) && (PBF_MAX > PBF)) {
        String replaceStr = getLocalizedString("interpretation_PBF_replace", language);
        ment = ment.replaceAll(x7 + replaceStr, getLocalizedString("interpretation_PBF_1", language)); }
      else if(PBF_MIN > PBF)
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_2", language));
      else
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_3", language));
      
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }
    else
    {
      // The fallback for any other language repeats the English logic and English words, but reads
      // its templates for the given language.
      String over = "over";
      String within = "within";
      String under = "under";
      String also = "also ";
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      // This adds the same trailing recommendation slot as in the English branch.
      ment += "#X6#";
      if(WT/IWT > 1.15)
        ment = ment.replaceAll(x1, over);
      else if(WT/IWT > 0.85)
        ment = ment.replaceAll(x1, within);
      else
        ment = ment.replaceAll(x1, under);

      // Same muscle/fat code as in the English branch: 0 for over, 1 for within, 2 for under.
      String MentSMM = "";
      if(SMM/ISMM > 1.1){ment = ment.replaceAll(x2, over); MentSMM ="0";}
      else if(SMM/ISMM > 0.9) {ment = ment.replaceAll(x2, within); MentSMM ="1";}
      else {ment = ment.replaceAll(x2, under); MentSMM ="2";}

      if(BFM/IBFM > 1.6){ment = ment.replaceAll(x4, over); MentSMM += "0";}
      else if(BFM/IBFM > 0.8) {ment = ment.replaceAll(x4, within); MentSMM += "1";}
      else {ment = ment.replaceAll(x4, under); MentSMM += "2";}

      // "also " is inserted only when both bands match.
      if(MentSMM.equals("00") || MentSMM.equals("11") || MentSMM.equals("22"))
        ment = ment.replaceAll(x3, also);
      else
        ment = ment.replaceAll(x3, "");

      // PBF equal to PBF_MIN reads as under here.
      if(PBF_MAX < PBF)
        ment = ment.replaceAll(x5, over);
      else if(PBF_MIN < PBF)
        ment = ment.replaceAll(x5, within);
      else
        ment = ment.replaceAll(x5, under);

      String GMLB = "gain #CSMM# kg of Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String LB = "lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMLB = "maintain your Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMMB = "maintain your Muscle Mass and Body Fat Mass.";
      String GMMB = "gain #CSMM# kg of Muscle Mass and maintain your Body Fat Mass to better optimize your body composition.";
      String GM = "gain #CSMM# kg of Muscle Mass to better optimize your body composition.";

      // The decision table matches the English branch. Keep the two in step.
      if(MentSMM.equals("00"))
        ment = ment.replaceAll(x6, LB);
      else if(MentSMM.equals("10"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GMLB);
        else
          ment = ment.replaceAll(x6, MMLB);
      }
      else if(MentSMM.equals("20"))
        ment = ment.replaceAll(x6, GMLB);
      else if(MentSMM.equals("01"))
      {
        if(BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("11"))
      {
        // A ratio of exactly 1 falls through to maintain.
        if(SMM/ISMM < 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, GMLB);
        else if(SMM/ISMM < 1 && BFM/IBFM < 1)
          ment = ment.replaceAll(x6, GMMB);
        else if(SMM/ISMM > 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("21"))
        ment = ment.replaceAll(x6, GMMB);
      else if(MentSMM.equals("02"))
        ment = ment.replaceAll(x6, MMMB);
      else if(MentSMM.equals("12"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GM);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("22"))
        ment = ment.replaceAll(x6, GM);

      MentSMM = "";

      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }

    //パーセントを含む場合, 別処理が必要
    ment = ment.replaceAll("#PERCENT#", "%");

    // This swaps every "kg" in the finished text, including any that appear inside localized
    // words, not just the unit labels. It runs last so that the kg in the sentences built above is
    // covered too.
    if (!isMetric)
    {
      ment = ment.replaceAll("kg", "lbs");
    }

    // If no template key matches, the text comes back with its placeholders left in.
    return ment;
  }

  }
