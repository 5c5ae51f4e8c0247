package com.calretix.inbodysdk;

public class IB_BleManager {

    /**
     * Returns the interpretation text for the given key in the given language.
     * Placeholder keys map to their token in every language; unknown keys give an empty string.
     */
    private String getLocalizedString(String requesringKey,String languageCode){
        // Starts empty so that every path that matches no key, in any language, returns an empty
        // string rather than null.
        String returnString = "";



        // Language-independent keys are checked before the language is looked at, so they return
        // the same value whatever languageCode holds. The method calls equals on requesringKey, so
        // a null key throws a NullPointerException here.
        if(requesringKey.equals("interpretation_percent")){
            returnString = "%";
            return returnString;
        }else if(requesringKey.equals("interpretation_percent")){
            returnString = "%";
            return returnString;
        }else if(requesringKey.equals("interpretation_genter")){
            returnString = "M";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode0")){
            returnString = "age0";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode1")){
            returnString = "age1";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode2")){
            returnString = "age2";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode3")){
            returnString = "age3";
            return returnString;
        }else if(requesringKey.equals("interpretation_x1")){
            returnString = "#X1#";
            return returnString;
        } else if(requesringKey.equals("interpretation_x2")){
            returnString = "#X2#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x3")){
            returnString = "#X3#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x4")){
            returnString = "#X4#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x5")){
            returnString = "#X5#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x6")){
            returnString = "#X6#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x7")){
            returnString = "#X7#";
            return returnString;
        }else if(requesringKey.equals("interpretation_SMMMENT")){
            returnString = "#SMMMENT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_BFMMENT")){
            returnString = "#BFMMENT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_WT")){
            returnString = "#WT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_IWT")){
            returnString = "#IWT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_CBFM")){
            returnString = "#CBFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_CSMM")){
            returnString = "#CSMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_SMM")){
            returnString = "#SMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_ISMM")){
            returnString = "#ISMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_BFM")){
            returnString = "#BFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_IBFM")){
            returnString = "#IBFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF")){
            returnString = "#PBF#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF_MIN")){
            returnString = "#PBF_MIN#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF_MAX")){
            returnString = "#PBF_MAX#";
            return returnString;
        }else if(requesringKey.equals("interpretation_DSMM")){
            returnString = "#DSMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_DBFM")){
            returnString = "#DBFM#";
            return returnString;
        }

        // The language is matched with contains, not equals, and the match is case-sensitive. The
        // order of the branches therefore decides ties. A code such as "zh-Hant" reaches the
        // "Hant" branch only because that branch comes before the "zh" branch. Any code that
        // matches none of the branches falls through to the final else. A null languageCode throws
        // here, but only for keys that are not placeholders.
        if(languageCode.contains("ko")){

            // Within each language, the keys are independent of one another, so the order of the
            // checks inside a branch does not change the result.
            if(requesringKey.equals("interpretation_title")){
                returnString = "결과해설";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "회원님의 체중은 #WT#kg이며, 회원님의 신장에 적합한 표준 체중은 #IWT#kg입니다. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "체지방을 #X1# 근육을 #X2# 균형적인 체성분 상태를 만들 수 있습니다.\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "근육량은 #SMM#kg으로 표준(#ISMM#kg)#X3##X4#\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "체지방량은 #BFM#kg이며, 표준(#IBFM#kg)#X5##X6#, ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "체지방률(#PBF##PERCENT#)은 표준 범위(#PBF_MIN#~#PBF_MAX##PERCENT#)#X7#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 세포외수분비는 몸의 50~70%는 수분으로 이루어져 있고 이 수분은 세포 안쪽의 수분과 바깥쪽의 수분으로 나뉩니다. 세포외수분비는 전체 체수분에 비한 세포외수분의 비율입니다. 건강한 사람은 세포외수분비가 일정하지만, 심장, 신장, 간 질환이 있거나 혹은 피로로 인해 신체의 리듬이 깨진 사람의 경우에는 세포외수분비가 증가하여 흔히 말하는 몸이 부은 상태가 될 수 있습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 다리근육량은 몸을 지탱하고 있는 다리근육의 무게입니다. 몸의 큰 근육 중 하나에 해당하기 때문에 다리근육량이 감소하면 전체 근육량에도 영향이 큽니다. 다리근육량은 나이가 들수록 감소하는 경향을 보이므로 규칙적인 운동을 통한 관리가 필요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "#CBFM#kg 줄이고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "#CBFM#kg 늘리고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "그대로 유지하고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "그대로 유지하면";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "#CSMM#kg 늘리면";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "그대로 유지하면";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "보다 #DSMM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "보다 #DSMM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "과 같아";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "월등히 적으므로 근육을 늘리는 것이 매우 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "적으므로 근육을 늘리는 것이 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "조금 적으므로 근육을 늘리는 것이 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "조금 많은 표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "조금 적은 표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "조금 많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "월등히 많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "보다 #DBFM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "보다 #DBFM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "과 같아";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "월등히 적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "조금 적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "조금 많은 표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "조금 적은 표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "조금 많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "월등히 많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "에 속합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "보다 낮습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "보다 높습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "";
                return returnString;
            }
        }else if(languageCode.contains("ja")){

            if(requesringKey.equals("interpretation_title")){
                returnString = "結果解説";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "あなたの体重は#WT#kgで、あなたの身長に適切な標準体重は#IWT#kgです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "体脂肪量を#X1#、筋肉量を#X2#均衡の取れた体成分状態になります。\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "骨格筋量は#SMM#kgで、標準(#ISMM#kg)#X3##X4#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "体脂肪量は#BFM#kgで、標準(#IBFM#kg)#X5##X6#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "体脂肪率(#PBF##PERCENT#)は標準範囲(#PBF_MIN#~#PBF_MAX##PERCENT#)#X7#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 体の50~70%は水分で構成されており、この水分は細胞内と細胞外の水分に分かれます。細胞外水分比は全体体水分に対する細胞外水分の割合です。健常人は細胞外水分比が一定ですが、心・腎・肝疾患を持っていたり、栄養状態が悪い場合、細胞外水分比が増加して体がむくむことがあります。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下半身筋肉量は体を支えている脚の筋肉量の重さです。体の大きい筋肉の一つでもあるため、下半身筋肉量が減少すると全体の筋肉量にも影響を及ぼします。下半身筋肉量は加齢によって減少する傾向があるため、定期的な運動による管理が必要です。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "#CBFM#kg減らし";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "#CBFM#kg増やし";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "このまま維持し";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "このまま維持すると、";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "#CSMM#kg増やすと、";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "このまま維持すると、";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "より#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "より#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "と同じ";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "とても少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "やや少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "僅かに多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "僅かに少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "値で、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "やや多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "とても多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "より#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "より#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "と同じ";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "とても少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "やや少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "僅かに多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "僅かに少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "値で、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "やや多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "とても多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "に該当します。";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "より低いです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "より高いです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨格筋量";
                return returnString;
            }
        }else if(languageCode.contains("Hant")){

            if(requesringKey.equals("interpretation_title")){
                returnString = "结果项目解析";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "您的体重是#WT#kg。您的理想体重是#IWT#kg。 ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                // In both Chinese branches, #X3# sits in ment_2 and #X5# sits in ment_4, and the
                // templates have no #X4# or #X6# slot.
                returnString = "肌肉量是#SMM#kg。#X3#。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "您的体脂肪含量是#BFM#kg。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "#X5#。体脂百分比是#PBF##PERCENT#, #X7#正常范围(#PBF_MIN#~#PBF_MAX##PERCENT#)。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "为了达到您的理想值, 应#X1#体脂肪含量, #X2#肌肉量。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 身体的50~70%由水分构成， 水分又分为细胞内水分和细胞外水分。细胞外水分比率是身体总水分中细胞外水分所占的比例。  健康的人细胞外水分比率一般相对固定,但是有心脏、肾脏、肝脏疾病的患者则容易因为疲劳，身体规律紊乱而造成的细胞外水分比率增加，即我们常说的浮肿状态。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下肢肌肉量是支撑身体的腿部肌肉的重量。下肢肌肉属于身体大肌肉中的一项，因此下肢肌肉减少的话对整体肌肉量的影响也比较大。下肢肌肉量随着年龄的增长，有减少的趋势，因此需要通过有规律的运动进行管理。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "减少#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "增加#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "增加#CSMM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "比您的理想肌肉量(#ISMM#kg)高#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "比您的理想肌肉量(#ISMM#kg)低#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "与您的理想肌肉量(#ISMM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "低于正常范围";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "特别高";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "比您的理想脂肪量(#IBFM#kg)高#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "比您的理想脂肪量(#IBFM#kg)低#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "与您的理想脂肪量(#IBFM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "低于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "非常高";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "正常范围";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "在正常范围内";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "低于";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "高于";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨骼肌质量";
                return returnString;
            }
        }else if(languageCode.contains("zh")){

            if(requesringKey.equals("interpretation_title")){
                returnString = "结果项目解析";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "您的体重是#WT#kg。您的理想体重是#IWT#kg。 ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "肌肉量是#SMM#kg。#X3#。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "您的体脂肪含量是#BFM#kg。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "#X5#。体脂百分比是#PBF##PERCENT#, #X7#正常范围(#PBF_MIN#~#PBF_MAX##PERCENT#)。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "为了达到您的理想值, 应#X1#体脂肪含量, #X2#肌肉量。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 身体的50~70%由水分构成， 水分又分为细胞内水分和细胞外水分。细胞外水分比率是身体总水分中细胞外水分所占的比例。  健康的人细胞外水分比率一般相对固定,但是有心脏、肾脏、肝脏疾病的患者则容易因为疲劳，身体规律紊乱而造成的细胞外水分比率增加，即我们常说的浮肿状态。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下肢肌肉量是支撑身体的腿部肌肉的重量。下肢肌肉属于身体大肌肉中的一项，因此下肢肌肉减少的话对整体肌肉量的影响也比较大。下肢肌肉量随着年龄的增长，有减少的趋势，因此需要通过有规律的运动进行管理。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "减少#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "增加#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "增加#CSMM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "比您的理想肌肉量(#ISMM#kg)高#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "比您的理想肌肉量(#ISMM#kg)低#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "与您的理想肌肉量(#ISMM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "低于正常范围";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "特别高";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "比您的理想脂肪量(#IBFM#kg)高#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "比您的理想脂肪量(#IBFM#kg)低#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "与您的理想脂肪量(#IBFM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "低于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "非常高";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "正常范围";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "在正常范围内";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "低于";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "高于";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨骼肌质量";
                return returnString;
            }
        }else if(languageCode.contains("en")){

            if(requesringKey.equals("interpretation_title")){
                returnString = "Interpretation";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "Your weight is #WT#kg, which is #X1# the normal range for someone of your height and gender. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "Your Muscle Mass (#SMM#kg) is #X2# the normal range and ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "your Body Fat Mass (#BFM#kg) is #X3##X4# the normal range.\n ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "Your Percent Body Fat (#PBF##PERCENT#) is #X5# the normal range (#PBF_MIN#~#PBF_MAX##PERCENT#). ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "Based on your results, InBody Clinical Team recommends that you ";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "Skeletal Muscle Mass";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "Human body is made 50~70% of water and this can be divided into water inside the cell and outside the celll. ECW ratio is the rate of extracellular water to total body water. Healthy people have a consistent ECW ratio. However, people with heart, kidney,";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "Leg muscle mass if the weight of the muscle that supports the body. Leg muscle takes up a big part of the muscle, so decrease in leg muscle can influences the whole body muscle mass. Leg muscle tends to decrease by aging, so mangement by exercise is neede";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "Decrease #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "Increase #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "Maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "If you increase #CSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "exceptionally lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "bit lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "exceptionally higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "exceptionally low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "a bit low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "a bit higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "exceptionally high";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "belong to";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                return returnString;
            }
        }else{
            if(requesringKey.equals("interpretation_title")){
                returnString = "Interpretation";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "Your weight is #WT#kg, which is #X1# the normal range for someone of your height and gender. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "Your Muscle Mass (#SMM#kg) is #X2# the normal range and ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "your Body Fat Mass (#BFM#kg) is #X3##X4# the normal range.\n ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "Your Percent Body Fat (#PBF##PERCENT#) is #X5# the normal range (#PBF_MIN#~#PBF_MAX##PERCENT#). ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "Based on your results, InBody Clinical Team recommends that you ";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "Skeletal Muscle Mass";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "Human body is made 50~70% of water and this can be divided into water inside the cell and outside the celll. ECW ratio is the rate of extracellular water to total body water. Healthy people have a consistent ECW ratio. However, people with heart, kidney,";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "Leg muscle mass if the weight of the muscle that supports the body. Leg muscle takes up a big part of the muscle, so decrease in leg muscle can influences the whole body muscle mass. Leg muscle tends to decrease by aging, so mangement by exercise is neede";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "Decrease #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "Increase #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "Maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "If you increase #CSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "exceptionally lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "bit lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "exceptionally higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "exceptionally low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "a bit low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "a bit higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "exceptionally high";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "belong to";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                return returnString;
            }
        }


        // This line is reached when the key matches nothing in the chosen language. In that case
        // the result is always the empty string.
        return returnString;
    }
}
