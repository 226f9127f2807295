package com.tallavik.android.synapsesdk;

/**
 * Each language carries the code the server reads and writes (see GetUserDataResponseV7).
 */
public enum Language {
    German("de"),
    English("en"),
    Spanish("es"),
    French("fr"),
    FrenchCanadian("fr-CA"),
    Japanese("ja"),
    Korean("kr"),
    Portuguese("pt-BR"),
    Russian("ru"),
    ChineseSimplified("zh-CN"),
    ChineseTraditional("zh-TW"),
    Undefined("");

    private final String m_copValue;

    Language(String copValue) {
        m_copValue = copValue;
    }

    public String GetCopValue() {
        return m_copValue;
    }
}
