package com.calretix.inbodysdk;

import android.content.Context;
import java.util.Locale;

public class IB_BleManager {

    private Context m_Context;

    /**
     * Get Result.
     *
     * @param age : age
     * @param gender : gender
     * @param inputHT : input HeigHt
     * @param inputWT : input WeighT
     * @param inputBFM : input BodyFat Mass
     * @param inputSMM : input Skeletal Muscle Mass
     * @param inputPBF : input Percent BodyFat
     * @param inputBMI : input BodyMass Index
     * @param inputWHR : input WaisT to Hip Ratio
     * @param inputVFL : input Visceral Fat Level
     *
     * @return JSON string with the input values, the normal ranges, the ideal values,
     *         the control values (WC, MC, FC), the fitness score (FS), the graph limits and the interpretation
     */
    public String GetMinMaxValue(double age, String gender, double inputHT, double inputWT, double inputBFM,
                                 double inputSMM, double inputPBF, double inputBMI, double inputWHR, int inputVFL)
    {
        String getResult;
        String FS = "0";
        // The language tag depends only on the device locale, not on any parameter. Further down
        // it picks the adult female ideal BMI, and it is also passed on to the interpretation
        // text, so the same inputs can give different results on different devices.
        String language = m_Context.getResources().getConfiguration().locale.toString();

        String BMR;
        String BMR_MIN;
        String BMR_MAX;

        String IWHR;
        String WHR_MIN;
        String WHR_MAX;

        String IPBF;
        String PBF_MIN;
        String PBF_MAX;

        String IBMI;
        String BMI_MIN;
        String BMI_MAX;

        String BFM_MIN;
        String BFM_MAX;

        double ISMM;
        String SMM_MIN;
        String SMM_MAX;

        String WT_MIN;
        String WT_MAX;

        double IWT;
        double IFFM;
        double IBFM;
        String sIFFM;
        String sIBFM;

        String WC;
        String MC;
        String FC;

        double FFM;
        double FFMI;
        double FFMI_LIMIT;

        double tempConst;

        //Basal metabolic rate
        BMR = String.format(Locale.KOREA, "%.0f", (inputWT - inputBFM) * 21.6 + 370 );

        // Any gender other than exactly "M" is treated as female here and in most later branches.
        // The one exception is the fitness score, which checks "M" and "F" explicitly. A null
        // gender throws NullPointerException.
        if( gender.equals("M") )
            tempConst = 0.85;
        else
            tempConst = 0.77;

        // The ideal BMR comes from ideal weight (height in metres squared times 22) times a gender
        // factor, with the same 21.6 * mass + 370 form as BMR above, then ±10%. For example, HT
        // 170 and male gives 2.89 * 22 * 0.85 * 21.6 + 370 ≈ 1537, so the range is about 1383 to
        // 1691.
        BMR_MIN = String.format(Locale.KOREA, "%.0f", (inputHT/100 * (inputHT/100) * 22 * tempConst * 21.6 + 370) * 0.9 );
        BMR_MAX = String.format(Locale.KOREA, "%.0f", (inputHT/100 * (inputHT/100) * 22 * tempConst * 21.6 + 370) * 1.1 );

        //WHR
        if( gender.equals("M") )
            tempConst = 0.85;
        else
            tempConst = 0.8;

        // The ideal WHR is fixed per gender, with a ±0.05 band. Only WHR_MIN and WHR_MAX depend on
        // this; inputWHR itself is only echoed back.
        IWHR = String.format(Locale.KOREA, "%.2f", tempConst );
        WHR_MIN = String.format(Locale.KOREA, "%.2f", tempConst - 0.05 );
        WHR_MAX = String.format(Locale.KOREA, "%.2f", tempConst + 0.05 );

        //Percent BodyFat
        if( age < 18 )
        {
            if( gender.equals("M"))
            {
                // The bounds are exclusive (<), so age 5.0 already falls into the 16 band.
                // Fractional ages are meaningful here.
                if( age < 5 )
                    tempConst = 17;
                else if( age < 5.6 )
                    tempConst = 16;
                else
                    tempConst = 15;
            }
            else
            {
                if( age < 4 )
                    tempConst = 18;
                else if( age < 5 )
                    tempConst = 17;
                else if( age < 9 )
                    tempConst = 16;
                else if( age < 10 )
                    tempConst = 17;
                else if( age < 11 )
                    tempConst = 18;
                else if( age < 12 )
                    tempConst = 19;
                else if( age < 13 )
                    tempConst = 20;
                else if( age < 14 )
                    tempConst = 21;
                else if( age < 15 )
                    tempConst = 22;
                else
                    tempConst = 23;
            }
        }
        else if( gender.equals("M"))
        {
            tempConst = 15;
        }
        else
        {
            tempConst = 23;
        }

        // IPBF is kept as a one-decimal string, then parsed back for the fat-mass range, the
        // fat-control branches and MAX_PBF/MIN_PBF. Those all depend on the parse using '.'.
        IPBF = String.format(Locale.KOREA, "%.1f", tempConst );
        PBF_MIN = String.format(Locale.KOREA, "%.1f", tempConst-5 );
        PBF_MAX = String.format(Locale.KOREA, "%.1f", tempConst+5 );

        //BodyMass Index
        if( age < 18 )
        {
            // inputHT-1 < N is the same test as inputHT < N+1, so each band covers heights up to
            // N+1 cm. For example, HT 85.5 gives 84.5 < 85, which is 23.4. The checks run in
            // order, so the thresholds must stay ascending: a band placed after a larger threshold
            // is never reached. Heights of 172 or more fall through to 22.
            if( inputHT-1 < 85 )
                tempConst = 23.4;
            else if( inputHT-1 < 86 )
                tempConst = 22.7;
            else if( inputHT-1 < 87 )
                tempConst = 22.0;
            else if( inputHT-1 < 88 )
                tempConst = 21.3;
            else if( inputHT-1 < 89 )
                tempConst = 20.7;
            else if( inputHT-1 < 90 )
                tempConst = 20.2;
            else if( inputHT-1 < 91 )
                tempConst = 19.6;
            else if( inputHT-1 < 92 )
                tempConst = 19.2;
            else if( inputHT-1 < 93 )
                tempConst = 18.7;
            else if( inputHT-1 < 94 )
                tempConst = 18.3;
            else if( inputHT-1 < 94.1 )
                tempConst = 18.3;
            else if( inputHT-1 < 95 )
                tempConst = 18.0;
            else if( inputHT-1 < 95.7 )
                tempConst = 17.7;
            else if( inputHT-1 < 96 )
                tempConst = 17.6;
            else if( inputHT-1 < 97 )
                tempConst = 17.3;
            else if( inputHT-1 < 98 )
                tempConst = 17.0;
            else if( inputHT-1 < 99 )
                tempConst = 16.8;
            else if( inputHT-1 < 100 )
                tempConst = 16.5;
            else if( inputHT-1 < 101 )
                tempConst = 16.3;
            else if( inputHT-1 < 102 )
                tempConst = 16.2;
            else if( inputHT-1 < 102.2 )
                tempConst = 16.1;
            else if( inputHT-1 < 103 )
                tempConst = 16.0;
            else if( inputHT-1 < 103.7 )
                tempConst = 15.9;
            else if( inputHT-1 < 105 )
                tempConst = 15.7;
            else if( inputHT-1 < 106 )
                tempConst = 15.6;
            else if( inputHT-1 < 108 )
                tempConst = 15.5;
            else if( inputHT-1 < 109 )
                tempConst = 15.4;
            else if( inputHT-1 < 109.6 )
                tempConst = 15.4;
            else if( inputHT-1 < 116 )
                tempConst = 15.5;
            else if( inputHT-1 < 118 )
                tempConst = 15.6;
            else if( inputHT-1 < 120 )
                tempConst = 15.7;
            else if( inputHT-1 < 121 )
                tempConst = 15.8;
            else if( inputHT-1 < 122.4 )
                tempConst = 15.9;
            else if( inputHT-1 < 123 )
                tempConst = 16.0;
            else if( inputHT-1 < 124 )
                tempConst = 16.1;
            else if( inputHT-1 < 125 )
                tempConst = 16.2;
            else if( inputHT-1 < 126 )
                tempConst = 16.3;
            else if( inputHT-1 < 127 )
                tempConst = 16.4;
            else if( inputHT-1 < 127.6 )
                tempConst = 16.5;
            else if( inputHT-1 < 129 )
                tempConst = 16.6;
            else if( inputHT-1 < 130 )
                tempConst = 16.8;
            else if( inputHT-1 < 131 )
                tempConst = 16.9;
            else if( inputHT-1 < 132 )
                tempConst = 17.0;
            else if( inputHT-1 < 132.3 )
                tempConst = 17.1;
            else if( inputHT-1 < 133 )
                tempConst = 17.2;
            else if( inputHT-1 < 134 )
                tempConst = 17.3;
            else if( inputHT-1 < 135 )
                tempConst = 17.5;
            else if( inputHT-1 < 136 )
                tempConst = 17.6;
            else if( inputHT-1 < 137 )
                tempConst = 17.7;
            else if( inputHT-1 < 137.7 )
                tempConst = 17.9;
            else if( inputHT-1 < 139 )
                tempConst = 18.0;
            else if( inputHT-1 < 140 )
                tempConst = 18.2;
            else if( inputHT-1 < 141 )
                tempConst = 18.3;
            else if( inputHT-1 < 142 )
                tempConst = 18.5;
            else if( inputHT-1 < 143 )
                tempConst = 18.6;
            else if( inputHT-1 < 143.2 )
                tempConst = 18.7;
            else if( inputHT-1 < 144 )
                tempConst = 18.8;
            else if( inputHT-1 < 145 )
                tempConst = 18.9;
            else if( inputHT-1 < 146 )
                tempConst = 19.1;
            else if( inputHT-1 < 147 )
                tempConst = 19.2;
            else if( inputHT-1 < 148 )
                tempConst = 19.4;
            else if( inputHT-1 < 149 )
                tempConst = 19.5;
            else if( inputHT-1 < 150 )
                tempConst = 19.6;
            else if( inputHT-1 < 151 )
                tempConst = 19.8;
            else if( inputHT-1 < 151.7 )
                tempConst = 19.9;
            else if( inputHT-1 < 153 )
                tempConst = 20.1;
            else if( inputHT-1 < 154 )
                tempConst = 20.2;
            else if( inputHT-1 < 155 )
                tempConst = 20.3;
            else if( inputHT-1 < 155.3 )
                tempConst = 20.4;
            else if( inputHT-1 < 157 )
                tempConst = 20.6;
            else if( inputHT-1 < 157.8 )
                tempConst = 20.7;
            else if( inputHT-1 < 159 )
                tempConst = 20.8;
            else if( inputHT-1 < 160 )
                tempConst = 20.9;
            else if( inputHT-1 < 160.5 )
                tempConst = 21.0;
            else if( inputHT-1 < 162 )
                tempConst = 21.1;
            else if( inputHT-1 < 163 )
                tempConst = 21.2;
            else if( inputHT-1 < 163.6 )
                tempConst = 21.3;
            else if( inputHT-1 < 165 )
                tempConst = 21.4;
            else if( inputHT-1 < 166 )
                tempConst = 21.5;
            else if( inputHT-1 < 167 )
                tempConst = 21.6;
            else if( inputHT-1 < 168 )
                tempConst = 21.7;
            else if( inputHT-1 < 169 )
                tempConst = 21.8;
            else if( inputHT-1 < 171 )
                tempConst = 21.9;
            else
                tempConst = 22;

            // For under-18s the ±3 BMI band is centred on the height-based value. Adults instead
            // get a fixed 18.5 to 23.0 band that does not move with IBMI.
            IBMI = String.format(Locale.KOREA, "%.1f", tempConst );
            BMI_MIN = String.format(Locale.KOREA, "%.1f", tempConst - 3 );
            BMI_MAX = String.format(Locale.KOREA, "%.1f", tempConst + 3 );
        }
        else
        {
            if( gender.equals("M"))
            {
                IBMI = "22.0";
            }
            else if( !language.contains("en") )
            {
                IBMI = "21.0";
            }
            else
            {
                IBMI = "21.5";
            }

            BMI_MIN = "18.5";
            BMI_MAX = "23.0";
        }

        //BodyFat Mass range
        BFM_MIN = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * (Double.parseDouble(IPBF)/100) * 0.8 );
        BFM_MAX = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * (Double.parseDouble(IPBF)/100) * 1.6 );

        //Skeletal muscle mass ISMM
        if( age < 18 )
        {

            if( gender.equals("M"))
            {
                // Same banding convention as the BMI table: inputHT - 1 < N means height < N + 1.
                // Heights of 180 or more take the last value.
                if( inputHT - 1 < 100 )
                    tempConst = 6.28;
                else if( inputHT - 1 < 101 )
                    tempConst = 6.35;
                else if( inputHT - 1 < 102 )
                    tempConst = 6.42;
                else if( inputHT - 1 < 103 )
                    tempConst = 6.62;
                else if( inputHT - 1 < 104 )
                    tempConst = 6.72;
                else if( inputHT - 1 < 105 )
                    tempConst = 6.82;
                else if( inputHT - 1 < 106 )
                    tempConst = 6.92;
                else if( inputHT - 1 < 107 )
                    tempConst = 7.04;
                else if( inputHT - 1 < 108 )
                    tempConst = 7.16;
                else if( inputHT - 1 < 109 )
                    tempConst = 7.30;
                else if( inputHT - 1 < 110 )
                    tempConst = 7.52;
                else if( inputHT - 1 < 111 )
                    tempConst = 7.67;
                else if( inputHT - 1 < 112 )
                    tempConst = 7.83;
                else if( inputHT - 1 < 113 )
                    tempConst = 8.00;
                else if( inputHT - 1 < 114 )
                    tempConst = 8.18;
                else if( inputHT - 1 < 115 )
                    tempConst = 8.36;
                else if( inputHT - 1 < 116 )
                    tempConst = 8.55;
                else if( inputHT - 1 < 117 )
                    tempConst = 8.76;
                else if( inputHT - 1 < 118 )
                    tempConst = 8.97;
                else if( inputHT - 1 < 119 )
                    tempConst = 9.18;
                else if( inputHT - 1 < 120 )
                    tempConst = 9.41;
                else if( inputHT - 1 < 121 )
                    tempConst = 9.65;
                else if( inputHT - 1 < 122 )
                    tempConst = 9.89;
                else if( inputHT - 1 < 123 )
                    tempConst = 10.14;
                else if( inputHT - 1 < 124 )
                    tempConst = 10.41;
                else if( inputHT - 1 < 125 )
                    tempConst = 10.68;
                else if( inputHT - 1 < 126 )
                    tempConst = 10.95;
                else if( inputHT - 1 < 127 )
                    tempConst = 11.24;
                else if( inputHT - 1 < 128 )
                    tempConst = 11.54;
                else if( inputHT - 1 < 129 )
                    tempConst = 11.84;
                else if( inputHT - 1 < 130 )
                    tempConst = 12.16;
                else if( inputHT - 1 < 131 )
                    tempConst = 12.48;
                else if( inputHT - 1 < 132 )
                    tempConst = 12.81;
                else if( inputHT - 1 < 133 )
                    tempConst = 13.14;
                else if( inputHT - 1 < 134 )
                    tempConst = 13.49;
                else if( inputHT - 1 < 135 )
                    tempConst = 13.85;
                else if( inputHT - 1 < 136 )
                    tempConst = 14.21;
                else if( inputHT - 1 < 137 )
                    tempConst = 14.58;
                else if( inputHT - 1 < 138 )
                    tempConst = 14.96;
                else if( inputHT - 1 < 139 )
                    tempConst = 15.34;
                else if( inputHT - 1 < 140 )
                    tempConst = 15.74;
                else if( inputHT - 1 < 141 )
                    tempConst = 16.14;
                else if( inputHT - 1 < 142 )
                    tempConst = 16.55;
                else if( inputHT - 1 < 143 )
                    tempConst = 16.96;
                else if( inputHT - 1 < 144 )
                    tempConst = 17.39;
                else if( inputHT - 1 < 145 )
                    tempConst = 17.82;
                else if( inputHT - 1 < 146 )
                    tempConst = 18.25;
                else if( inputHT - 1 < 147 )
                    tempConst = 18.70;
                else if( inputHT - 1 < 148 )
                    tempConst = 19.15;
                else if( inputHT - 1 < 149 )
                    tempConst = 19.61;
                else if( inputHT - 1 < 150 )
                    tempConst = 20.07;
                else if( inputHT - 1 < 151 )
                    tempConst = 20.79;
                else if( inputHT - 1 < 152 )
                    tempConst = 21.26;
                else if( inputHT - 1 < 153 )
                    tempConst = 21.72;
                else if( inputHT - 1 < 154 )
                    tempConst = 22.19;
                else if( inputHT - 1 < 155 )
                    tempConst = 22.66;
                else if( inputHT - 1 < 156 )
                    tempConst = 23.14;
                else if( inputHT - 1 < 157 )
                    tempConst = 23.62;
                else if( inputHT - 1 < 158 )
                    tempConst = 24.1;
                else if( inputHT - 1 < 159 )
                    tempConst = 24.58;
                else if( inputHT - 1 < 160 )
                    tempConst = 25.06;
                else if( inputHT - 1 < 161 )
                    tempConst = 25.54;
                else if( inputHT - 1 < 162 )
                    tempConst = 26.03;
                else if( inputHT - 1 < 163 )
                    tempConst = 26.51;
                else if( inputHT - 1 < 164 )
                    tempConst = 27.00;
                else if( inputHT - 1 < 165 )
                    tempConst = 27.48;
                else if( inputHT - 1 < 166 )
                    tempConst = 27.97;
                else if( inputHT - 1 < 167 )
                    tempConst = 28.45;
                else if( inputHT - 1 < 168 )
                    tempConst = 28.93;
                else if( inputHT - 1 < 169 )
                    tempConst = 29.41;
                else if( inputHT - 1 < 170 )
                    tempConst = 29.89;
                else if( inputHT - 1 < 171 )
                    tempConst = 30.36;
                else if( inputHT - 1 < 172 )
                    tempConst = 30.83;
                else if( inputHT - 1 < 173 )
                    tempConst = 31.30;
                else if( inputHT - 1 < 174 )
                    tempConst = 31.76;
                else if( inputHT - 1 < 175 )
                    tempConst = 32.22;
                else if( inputHT - 1 < 176 )
                    tempConst = 32.67;
                else if( inputHT - 1 < 177 )
                    tempConst = 33.12;
                else if( inputHT - 1 < 178 )
                    tempConst = 33.56;
                else if( inputHT - 1 < 179 )
                    tempConst = 33.99;
                else
                    tempConst = 34.42;
            }
            else
            {
                if( inputHT - 1 < 100 )
                    tempConst = 6.24;
                else if( inputHT - 1 < 101 )
                    tempConst = 6.31;
                else if( inputHT - 1 < 102 )
                    tempConst = 6.46;
                else if( inputHT - 1 < 103 )
                    tempConst = 6.54;
                else if( inputHT - 1 < 104 )
                    tempConst = 6.63;
                else if( inputHT - 1 < 105 )
                    tempConst = 6.73;
                else if( inputHT - 1 < 106 )
                    tempConst = 6.84;
                else if( inputHT - 1 < 107 )
                    tempConst = 6.95;
                else if( inputHT - 1 < 108 )
                    tempConst = 7.07;
                else if( inputHT - 1 < 109 )
                    tempConst = 7.20;
                else if( inputHT - 1 < 110 )
                    tempConst = 7.34;
                else if( inputHT - 1 < 111 )
                    tempConst = 7.49;
                else if( inputHT - 1 < 112 )
                    tempConst = 7.64;
                else if( inputHT - 1 < 113 )
                    tempConst = 7.81;
                else if( inputHT - 1 < 114 )
                    tempConst = 7.98;
                else if( inputHT - 1 < 115 )
                    tempConst = 8.16;
                else if( inputHT - 1 < 116 )
                    tempConst = 8.35;
                else if( inputHT - 1 < 117 )
                    tempConst = 8.54;
                else if( inputHT - 1 < 118 )
                    tempConst = 8.75;
                else if( inputHT - 1 < 119 )
                    tempConst = 8.96;
                else if( inputHT - 1 < 120 )
                    tempConst = 9.18;
                else if( inputHT - 1 < 121 )
                    tempConst = 9.41;
                else if( inputHT - 1 < 122 )
                    tempConst = 9.65;
                else if( inputHT - 1 < 123 )
                    tempConst = 9.90;
                else if( inputHT - 1 < 124 )
                    tempConst = 10.15;
                else if( inputHT - 1 < 125 )
                    tempConst = 10.42;
                else if( inputHT - 1 < 126 )
                    tempConst = 10.56;
                else if( inputHT - 1 < 127 )
                    tempConst = 10.84;
                else if( inputHT - 1 < 128 )
                    tempConst = 11.12;
                else if( inputHT - 1 < 129 )
                    tempConst = 11.42;
                else if( inputHT - 1 < 130 )
                    tempConst = 11.72;
                else if( inputHT - 1 < 131 )
                    tempConst = 12.03;
                else if( inputHT - 1 < 132 )
                    tempConst = 12.20;
                else if( inputHT - 1 < 133 )
                    tempConst = 12.52;
                else if( inputHT - 1 < 134 )
                    tempConst = 12.85;
                else if( inputHT - 1 < 135 )
                    tempConst = 13.19;
                else if( inputHT - 1 < 136 )
                    tempConst = 13.53;
                else if( inputHT - 1 < 137 )
                    tempConst = 13.89;
                else if( inputHT - 1 < 138 )
                    tempConst = 14.07;
                else if( inputHT - 1 < 139 )
                    tempConst = 14.44;
                else if( inputHT - 1 < 140 )
                    tempConst = 14.81;
                else if( inputHT - 1 < 141 )
                    tempConst = 15.18;
                else if( inputHT - 1 < 142 )
                    tempConst = 15.57;
                else if( inputHT - 1 < 143 )
                    tempConst = 15.96;
                else if( inputHT - 1 < 144 )
                    tempConst = 16.16;
                else if( inputHT - 1 < 145 )
                    tempConst = 16.56;
                else if( inputHT - 1 < 146 )
                    tempConst = 16.96;
                else if( inputHT - 1 < 147 )
                    tempConst = 17.38;
                else if( inputHT - 1 < 148 )
                    tempConst = 17.79;
                else if( inputHT - 1 < 149 )
                    tempConst = 18.22;
                else if( inputHT - 1 < 150 )
                    tempConst = 18.65;
                else if( inputHT - 1 < 151 )
                    tempConst = 19.18;
                else if( inputHT - 1 < 152 )
                    tempConst = 19.61;
                else if( inputHT - 1 < 153 )
                    tempConst = 20.05;
                else if( inputHT - 1 < 154 )
                    tempConst = 20.48;
                else if( inputHT - 1 < 155 )
                    tempConst = 20.63;
                else if( inputHT - 1 < 156 )
                    tempConst = 21.07;
                else if( inputHT - 1 < 157 )
                    tempConst = 21.51;
                else if( inputHT - 1 < 158 )
                    tempConst = 21.64;
                else if( inputHT - 1 < 159 )
                    tempConst = 22.08;
                else if( inputHT - 1 < 160 )
                    tempConst = 22.51;
                else if( inputHT - 1 < 161 )
                    tempConst = 22.95;
                else if( inputHT - 1 < 162 )
                    tempConst = 23.39;
                else if( inputHT - 1 < 163 )
                    tempConst = 23.83;
                else if( inputHT - 1 < 164 )
                    tempConst = 24.27;
                else if( inputHT - 1 < 165 )
                    tempConst = 24.71;
                else if( inputHT - 1 < 166 )
                    tempConst = 25.15;
                else if( inputHT - 1 < 167 )
                    tempConst = 25.58;
                else if( inputHT - 1 < 168 )
                    tempConst = 26.02;
                else if( inputHT - 1 < 169 )
                    tempConst = 26.45;
                else if( inputHT - 1 < 170 )
                    tempConst = 26.89;
                else if( inputHT - 1 < 171 )
                    tempConst = 27.32;
                else if( inputHT - 1 < 172 )
                    tempConst = 27.74;
                else if( inputHT - 1 < 173 )
                    tempConst = 28.16;
                else if( inputHT - 1 < 174 )
                    tempConst = 28.58;
                else if( inputHT - 1 < 175 )
                    tempConst = 29.00;
                else if( inputHT - 1 < 176 )
                    tempConst = 29.41;
                else if( inputHT - 1 < 177 )
                    tempConst = 29.81;
                else if( inputHT - 1 < 178 )
                    tempConst = 30.21;
                else if( inputHT - 1 < 179 )
                    tempConst = 30.60;
                else
                    tempConst = 30.99;
            }

            // SMM range is ±10% around the table value. The value itself is kept in tempConst
            // until ISMM reads it below.
            SMM_MIN = String.format(Locale.KOREA, "%.1f", tempConst*0.9 );
            SMM_MAX = String.format(Locale.KOREA, "%.1f", tempConst*1.1 );
        } else
            {
            if( gender.equals("M"))
            {
                // The adult table has no "< 168" step, so heights from 168 up to but not including
                // 170 all map to the < 169 value.
                if( inputHT -1 < 123 )
                    tempConst = 14.82;
                else if( inputHT -1 < 124 )
                    tempConst = 15.09;
                else if( inputHT -1 < 125 )
                    tempConst = 15.37;
                else if( inputHT -1 < 126 )
                    tempConst = 15.65;
                else if( inputHT -1 < 127 )
                    tempConst = 15.93;
                else if( inputHT -1 < 128 )
                    tempConst = 16.21;
                else if( inputHT -1 < 129 )
                    tempConst = 16.50;
                else if( inputHT -1 < 130 )
                    tempConst = 16.78;
                else if( inputHT -1 < 131 )
                    tempConst = 17.07;
                else if( inputHT -1 < 132 )
                    tempConst = 17.37;
                else if( inputHT -1 < 133 )
                    tempConst = 17.66;
                else if( inputHT -1 < 134 )
                    tempConst = 17.96;
                else if( inputHT -1 < 135 )
                    tempConst = 18.26;
                else if( inputHT -1 < 136 )
                    tempConst = 18.56;
                else if( inputHT -1 < 137 )
                    tempConst = 18.86;
                else if( inputHT -1 < 138 )
                    tempConst = 19.17;
                else if( inputHT -1 < 139 )
                    tempConst = 19.47;
                else if( inputHT -1 < 140 )
                    tempConst = 19.78;
                else if( inputHT -1 < 141 )
                    tempConst = 20.10;
                else if( inputHT -1 < 142 )
                    tempConst = 20.41;
                else if( inputHT -1 < 143 )
                    tempConst = 20.73;
                else if( inputHT -1 < 144 )
                    tempConst = 21.05;
                else if( inputHT -1 < 145 )
                    tempConst = 21.37;
                else if( inputHT -1 < 146 )
                    tempConst = 21.69;
                else if( inputHT -1 < 147 )
                    tempConst = 22.02;
                else if( inputHT -1 < 148 )
                    tempConst = 22.34;
                else if( inputHT -1 < 149 )
                    tempConst = 22.67;
                else if( inputHT -1 < 150 )
                    tempConst = 23.01;
                else if( inputHT -1 < 151 )
                    tempConst = 23.34;
                else if( inputHT -1 < 152 )
                    tempConst = 23.68;
                else if( inputHT -1 < 153 )
                    tempConst = 24.02;
                else if( inputHT -1 < 154 )
                    tempConst = 24.36;
                else if( inputHT -1 < 155 )
                    tempConst = 24.70;
                else if( inputHT -1 < 156 )
                    tempConst = 25.05;
                else if( inputHT -1 < 157 )
                    tempConst = 25.39;
                else if( inputHT -1 < 158 )
                    tempConst = 25.74;
                else if( inputHT -1 < 159 )
                    tempConst = 26.10;
                else if( inputHT -1 < 160 )
                    tempConst = 26.45;
                else if( inputHT -1 < 161 )
                    tempConst = 26.81;
                else if( inputHT -1 < 162 )
                    tempConst = 27.17;
                else if( inputHT -1 < 163 )
                    tempConst = 27.53;
                else if( inputHT -1 < 164 )
                    tempConst = 27.89;
                else if( inputHT -1 < 165 )
                    tempConst = 28.26;
                else if( inputHT -1 < 166 )
                    tempConst = 28.62;
                else if( inputHT -1 < 167 )
                    tempConst = 28.99;
                else if( inputHT -1 < 169 )
                    tempConst = 29.74;
                else if( inputHT -1 < 170 )
                    tempConst = 30.12;
                else if( inputHT -1 < 171 )
                    tempConst = 30.50;
                else if( inputHT -1 < 172 )
                    tempConst = 30.88;
                else if( inputHT -1 < 173 )
                    tempConst = 31.26;
                else if( inputHT -1 < 174 )
                    tempConst = 31.65;
                else if( inputHT -1 < 175 )
                    tempConst = 32.03;
                else if( inputHT -1 < 176 )
                    tempConst = 32.43;
                else if( inputHT -1 < 177 )
                    tempConst = 32.82;
                else if( inputHT -1 < 178 )
                    tempConst = 33.21;
                else if( inputHT -1 < 179 )
                    tempConst = 33.61;
                else if( inputHT -1 < 180 )
                    tempConst = 34.01;
                else if( inputHT -1 < 181 )
                    tempConst = 34.41;
                else if( inputHT -1 < 182 )
                    tempConst = 34.81;
                else if( inputHT -1 < 183 )
                    tempConst = 35.22;
                else if( inputHT -1 < 184 )
                    tempConst = 35.63;
                else if( inputHT -1 < 185 )
                    tempConst = 36.04;
                else if( inputHT -1 < 186 )
                    tempConst = 36.45;
                else if( inputHT -1 < 187 )
                    tempConst = 36.86;
                else if( inputHT -1 < 188 )
                    tempConst = 37.28;
                else if( inputHT -1 < 189 )
                    tempConst = 37.70;
                else
                    tempConst = 38.12;
            }
            else
            {
                if( inputHT -1 < 123 )
                    tempConst = 12.54;
                else if( inputHT -1 < 124 )
                    tempConst = 12.78;
                else if( inputHT -1 < 125 )
                    tempConst = 13.02;
                else if( inputHT -1 < 126 )
                    tempConst = 13.26;
                else if( inputHT -1 < 127 )
                    tempConst = 13.50;
                else if( inputHT -1 < 128 )
                    tempConst = 13.75;
                else if( inputHT -1 < 129 )
                    tempConst = 13.99;
                else if( inputHT -1 < 130 )
                    tempConst = 14.24;
                else if( inputHT -1 < 131 )
                    tempConst = 14.49;
                else if( inputHT -1 < 132 )
                    tempConst = 14.75;
                else if( inputHT -1 < 133 )
                    tempConst = 15.00;
                else if( inputHT -1 < 134 )
                    tempConst = 15.26;
                else if( inputHT -1 < 135 )
                    tempConst = 15.52;
                else if( inputHT -1 < 136 )
                    tempConst = 15.78;
                else if( inputHT -1 < 137 )
                    tempConst = 16.04;
                else if( inputHT -1 < 138 )
                    tempConst = 16.30;
                else if( inputHT -1 < 139 )
                    tempConst = 16.57;
                else if( inputHT -1 < 140 )
                    tempConst = 16.84;
                else if( inputHT -1 < 141 )
                    tempConst = 17.11;
                else if( inputHT -1 < 142 )
                    tempConst = 17.38;
                else if( inputHT -1 < 143 )
                    tempConst = 17.65;
                else if( inputHT -1 < 144 )
                    tempConst = 17.93;
                else if( inputHT -1 < 145 )
                    tempConst = 18.21;
                else if( inputHT -1 < 146 )
                    tempConst = 18.49;
                else if( inputHT -1 < 147 )
                    tempConst = 18.77;
                else if( inputHT -1 < 148 )
                    tempConst = 19.05;
                else if( inputHT -1 < 149 )
                    tempConst = 19.34;
                else if( inputHT -1 < 150 )
                    tempConst = 19.62;
                else if( inputHT -1 < 151 )
                    tempConst = 19.91;
                else if( inputHT -1 < 152 )
                    tempConst = 20.20;
                else if( inputHT -1 < 153 )
                    tempConst = 20.50;
                else if( inputHT -1 < 154 )
                    tempConst = 20.79;
                else if( inputHT -1 < 155 )
                    tempConst = 21.09;
                else if( inputHT -1 < 156 )
                    tempConst = 21.39;
                else if( inputHT -1 < 157 )
                    tempConst = 21.69;
                else if( inputHT -1 < 158 )
                    tempConst = 21.99;
                else if( inputHT -1 < 159 )
                    tempConst = 22.30;
                else if( inputHT -1 < 160 )
                    tempConst = 22.60;
                else if( inputHT -1 < 161 )
                    tempConst = 22.91;
                else if( inputHT -1 < 162 )
                    tempConst = 23.22;
                else if( inputHT -1 < 163 )
                    tempConst = 23.53;
                else if( inputHT -1 < 164 )
                    tempConst = 23.85;
                else if( inputHT -1 < 165 )
                    tempConst = 24.16;
                else if( inputHT -1 < 166 )
                    tempConst = 24.48;
                else if( inputHT -1 < 167 )
                    tempConst = 24.80;
                else if( inputHT -1 < 169 )
                    tempConst = 25.45;
                else if( inputHT -1 < 170 )
                    tempConst = 25.77;
                else if( inputHT -1 < 171 )
                    tempConst = 26.10;
                else if( inputHT -1 < 172 )
                    tempConst = 26.43;
                else if( inputHT -1 < 173 )
                    tempConst = 26.76;
                else if( inputHT -1 < 174 )
                    tempConst = 27.10;
                else if( inputHT -1 < 175 )
                    tempConst = 27.43;
                else if( inputHT -1 < 176 )
                    tempConst = 27.77;
                else if( inputHT -1 < 177 )
                    tempConst = 28.11;
                else if( inputHT -1 < 178 )
                    tempConst = 28.45;
                else if( inputHT -1 < 179 )
                    tempConst = 28.79;
                else if( inputHT -1 < 180 )
                    tempConst = 29.14;
                else if( inputHT -1 < 181 )
                    tempConst = 29.48;
                else if( inputHT -1 < 182 )
                    tempConst = 29.83;
                else if( inputHT -1 < 183 )
                    tempConst = 30.18;
                else if( inputHT -1 < 184 )
                    tempConst = 30.54;
                else if( inputHT -1 < 185 )
                    tempConst = 30.89;
                else if( inputHT -1 < 186 )
                    tempConst = 31.25;
                else if( inputHT -1 < 187 )
                    tempConst = 31.60;
                else if( inputHT -1 < 188 )
                    tempConst = 31.97;
                else if( inputHT -1 < 189 )
                    tempConst = 32.33;
                else
                    tempConst = 32.69;
            }

            SMM_MIN = String.format(Locale.KOREA, "%.1f", tempConst*0.9 );
            SMM_MAX = String.format(Locale.KOREA, "%.1f", tempConst*1.1 );
        }

        // This must run straight after the SMM tables, before tempConst is reused for the age
        // bonus. Moving it later would make ISMM hold an unrelated value.
        ISMM = tempConst;

        //Weight Min
        WT_MIN = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.85 );

        //Weight Max
        WT_MAX = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 1.15 );

        //Ideal FatFreeMass and BodyFat Mass
        IFFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.85;
        // The ideal split of ideal weight into fat-free and fat mass is 85/15 for M and 77/23 for
        // all others. These match the adult IPBF values, but not the child IPBF bands.
        IBFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.15;

        if( !gender.equals("M"))
        {
            IFFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.77;
            IBFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.23;
        }

        //Ideal Weight
        IWT = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI);

        // FFM is measured fat-free mass, meaning weight minus fat mass. No check is made that BFM
        // <= WT, so FFM can be negative.
        FFM = inputWT - inputBFM;

        //Fat Control
        FC = String.format(Locale.KOREA, "%.1f", IBFM - inputBFM );

        // With enough lean mass and weight at or below ideal, all of the weight gap goes to fat
        // control. When inputWT equals IWT and FFM >= IFFM, this first branch wins and the others
        // are skipped.
        if( FFM >= IFFM && inputWT <= IWT )
        {
            FC = String.format(Locale.KOREA, "%.1f", IWT - inputWT );
        }
        else if( FFM >= IFFM && inputWT >= IWT && inputPBF <= Double.parseDouble(IPBF) )
        {
            FC = "0";
        }
        else if( FFM >= IFFM && inputWT >= IWT && inputPBF >= Double.parseDouble(IPBF) )
        {
            // This is the fat loss that would bring PBF to the ideal 15% (or 23%) at constant lean
            // mass. For example, M, WT 80, BFM 20 gives (2000 - 1200) / 85 ≈ 9.4, which becomes
            // -9.4.
            if( gender.equals("M"))
                FC = String.format(Locale.KOREA, "%.1f", (100*inputBFM - 15*inputWT) / 85 );
            else
                FC = String.format(Locale.KOREA, "%.1f", (100*inputBFM - 23*inputWT) / 77 );

            // This forces FC to be zero or negative in this branch only. The other branches can
            // still give a positive FC.
            if( Double.parseDouble(FC) > 0 )
            {
                FC = String.format(Locale.KOREA, "%.1f", -1 * Double.parseDouble(FC) );
            }
        }

        //Muscle Control
        if( ISMM - inputSMM > 0 )
        {
            MC = String.format(Locale.KOREA, "%.1f", IWT - inputWT - Double.parseDouble(FC));

        }
        else
        {
            MC = "0";
        }

        //Fat Free Mass Index
        FFMI = FFM / (inputHT * inputHT) * 10000;

        //Fitness score
        if( gender.equals("M"))
        {
            // Each step rounds FS to an integer string and parses it back, so the FFMI penalty and
            // the age bonus are applied to an already rounded score.
            FS = String.format(Locale.KOREA, "%.0f", 80.0 + (2.0 * inputBMI - 3.0 * inputPBF)/1.803 );

            FFMI_LIMIT = 18.7;

            if( FFMI < FFMI_LIMIT )
                FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + ( FFMI - FFMI_LIMIT ) * 2.5 );
        }
        else if( gender.equals("F"))
        {
            FS = String.format(Locale.KOREA, "%.0f", 80.0 + (2.0 * inputBMI - 3.0 * inputPBF + 26.0)/1.803 );

            FFMI_LIMIT = 16.2;

            if( FFMI < FFMI_LIMIT )
                FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + ( FFMI - FFMI_LIMIT ) * 2.5 );
        }

        //Age bonus above 50
        tempConst = 0;
        if( age > 50 )
        {

            // The bonus is 0.1 points per year over 50. For example, age 70 adds 2.0, and a
            // fractional bonus below 0.5 is lost when the result is rounded.
            tempConst = (age-50)*0.1;

        }

        FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + tempConst );

        // For ages over 60 the score never goes below 55, including for unscored genders.
        if( Double.parseDouble(FS) < 55 && age > 60 )
        {
            FS = "55";
        }

        //Weight Control
        WC = String.format(Locale.KOREA, "%.1f", Double.parseDouble(FC) + Double.parseDouble(MC) );

        sIFFM = String.format(Locale.KOREA, "%.1f", IFFM);
        sIBFM = String.format(Locale.KOREA, "%.1f", IBFM);

        // The ranges are passed as parsed one-decimal strings, so the interpretation sees rounded
        // bounds. The ideal weight, ideal SMM and ideal BFM are passed unrounded.
        String Interpretation = GetInterpretationMent(inputWT,Double.parseDouble(WT_MIN),Double.parseDouble(WT_MAX), IWT, inputSMM, Double.parseDouble(SMM_MIN),Double.parseDouble(SMM_MAX), ISMM,
                inputBFM,IBFM,inputPBF,Double.parseDouble(PBF_MIN),Double.parseDouble(PBF_MAX),gender,age, language);

        // Newlines become <BR> because a raw newline inside the JSON string literal below would
        // make the output invalid JSON.
        Interpretation = Interpretation.replaceAll("\n","<BR>");

        // Built by plain concatenation with no escaping, so the result is valid JSON only while
        // gender and the interpretation text hold no double quote or backslash. Every value,
        // numbers included, is written as a JSON string. The raw inputs use Java's default double
        // formatting, so 170 appears as "170.0", while the derived values use the fixed decimal
        // counts set earlier.
        getResult = "{\"IsComplete\":1,\"HT\":\""+ inputHT + "\",\"WT\":\""+ inputWT + "\",\"BFM\":\""+ inputBFM + "\",\"SMM\":\""+ inputSMM + "\",\"PBF\":\""+ inputPBF + "\",\"BMI\":\""+ inputBMI + "\",\"WHR\":\""+ inputWHR + "\",\"GENDER\":\""+ gender + "\",\"VFL\":\""+ inputVFL + "\",\"WT_MIN\":\"" + WT_MIN + "\",\"WT_MAX\":\""+ WT_MAX + "\",\"SMM_MIN\":\""+ SMM_MIN + "\",\"SMM_MAX\":\""+ SMM_MAX + "\",\"BFM_MIN\":\""+ BFM_MIN + "\",\"BFM_MAX\":\""+ BFM_MAX + "\",\"VFL_MIN\":\""+ 1 + "\",\"VFL_MAX\":\""+ 20 + "\"," +
                "\"IBMI\":\""+ IBMI + "\",\"BMI_MIN\":\""+ BMI_MIN + "\",\"BMI_MAX\":\""+ BMI_MAX + "\"," +
                "\"IPBF\":\""+ IPBF + "\",\"PBF_MIN\":\""+ PBF_MIN + "\",\"PBF_MAX\":\""+ PBF_MAX + "\"," +
                "\"IWHR\":\""+ IWHR + "\",\"WHR_MIN\":\""+ WHR_MIN + "\",\"WHR_MAX\":\""+ WHR_MAX + "\"," +
                "\"BMR\":\""+ BMR + "\",\"BMR_MIN\":\""+ BMR_MIN + "\",\"BMR_MAX\":\""+ BMR_MAX + "\"," +
                "\"WC\":\""+WC + "\",\"MC\":\""+MC+"\",\"FC\":\""+FC+"\",\"FS\":\""+FS+"\",\"IBFM\":\""+sIBFM+"\",\"IFFM\":\""+sIFFM+"\"," +
                "\"MAX_WT\":\""+String.format(Locale.KOREA, "%.0f", IWT * 2.05)+"\",\"MIN_WT\":\""+String.format(Locale.KOREA, "%.0f", IWT * 0.55)+"\"," +
                "\"MAX_SMM\":\""+String.format(Locale.KOREA, "%.0f", ISMM * 1.7)+"\",\"MIN_SMM\":\""+String.format(Locale.KOREA, "%.0f", ISMM * 0.7)+"\"," +
                "\"MAX_BFM\":\""+String.format(Locale.KOREA, "%.0f", IBFM * 5.2)+"\",\"MIN_BFM\":\""+String.format(Locale.KOREA, "%.0f", IBFM * 0.4)+"\"," +
                "\"MAX_BMI\":\""+ 55.0 +"\",\"MIN_BMI\":\""+ 10.0 +"\"," +
                "\"MAX_PBF\":\""+ (Double.parseDouble(IPBF) + 35.0) +"\",\"MIN_PBF\":\""+ (Double.parseDouble(IPBF) - 15.0) +"\"," +
                "\"Interpretation\":\""+ Interpretation + "\"}";

        return  getResult;
    }
}
