/*
 * Holds a value, lang and title triple, and gives out fixed lookup tables: filter keys, app UI
 * language names with matching locale codes, content language codes with matching display names,
 * and watch-face tags as both an array and a list. Each getter builds a new collection on every
 * call, so a caller may change what it gets back without affecting later calls.
 */
package com.selriro.st.obj;

import android.content.Context;

import com.selriro.st.R;

import java.util.ArrayList;
import java.util.List;

public class Countries {
    public String value, lang, title;
    public Countries(String value, String lang, String title) {
        this.value = value;
        this.lang = lang;
        this.title = title;
    }

    public Countries() {}

    /**
     * Two filter keys, "update" and "id", in that order.
     */
    public List<String> getFilter(){
        List<String> al = new ArrayList<>();
        al.add("update");
        al.add("id");
        return al;
    }
    /**
     * The five UI language names line up by index with the codes from getLacaleList. For example,
     * index 1 "Українська" goes with "uk" and index 4 "Português" goes with "pt". Both lists must
     * be changed together, keeping the same order.
     */
    public List<String> getListLang(){
        List<String> al = new ArrayList<>();
        al.add("English");
        al.add("Українська");
        al.add("Русский");
        al.add("简体中文");
        al.add("Português");
        return al;
    }
    /**
     * Language codes parallel to getLang. Both lists hold 63 entries, and the same index in each
     * names the same language. Index 0 "all" goes with the localized all-languages label, and
     * index 15 "en" goes with "English". An entry added or removed in one list must be added or
     * removed at the same position in the other, or every later pairing shifts.
     */
    public List<String> getValue(){
        List<String> al = new ArrayList<>();
        al.add("all");
        al.add("multilingual");
        al.add("ar");
        al.add("az");
        al.add("bg");
        al.add("nan");
        al.add("be");
        al.add("ben");
        al.add("ca");
        al.add("cs");
        // "cs" and "cz" are separate entries, matching "Čeština" and "Český" at the same indexes
        // in getLang.
        al.add("cz");
        al.add("da");
        al.add("de");
        al.add("et");
        al.add("el");
        al.add("en");
        al.add("es");
        al.add("eo");
        al.add("eu");
        al.add("fa");
        al.add("fr");
        al.add("gl");
        al.add("ko");
        al.add("hy");
        al.add("hi");
        al.add("hr");
        al.add("id");
        al.add("it");
        al.add("he");
        al.add("ka");
        al.add("la");
        al.add("lt");
        al.add("hu");
        al.add("ms");
        al.add("min");
        al.add("nl");
        al.add("ja");
        al.add("no");
        al.add("nn");
        al.add("ce");
        al.add("uz");
        al.add("pl");
        al.add("pt");
        al.add("kk");
        al.add("ro");
        al.add("ru");
        al.add("cy");
        al.add("ceb");
        al.add("sk");
        al.add("sl");
        al.add("sr");
        al.add("sh");
        al.add("fi");
        al.add("sv");
        al.add("ta");
        al.add("th");
        al.add("tr");
        al.add("uk");
        al.add("ur");
        al.add("vi");
        al.add("vo");
        al.add("war");
        al.add("zh");
        return al;
    }
    /**
     * Display names parallel to getValue, so a spinner position here maps straight to a code
     * there.
     */
    public List<String> getLang(Context ctx){
        List<String> al = new ArrayList<>();
        // Only the first entry comes from string resources, so it follows the device locale. This
        // is why the method needs a Context. All the other names are fixed text.
        al.add(ctx.getString(R.string.all_languages));
        al.add("Multilingual");
        al.add("العربية");
        al.add("Azərbaycanca");
        al.add("Български");
        al.add("Bân-lâm-gú / Hō-ló-oē");
        al.add("Беларуская (Акадэмічная)");
        al.add("Bengali / বাংলা");
        al.add("Català");
        al.add("Čeština");
        al.add("Český");
        al.add("Dansk");
        al.add("Deutsch");
        al.add("Eesti");
        al.add("Ελληνικά");
        al.add("English");
        al.add("Español");
        al.add("Esperanto");
        al.add("Euskara");
        al.add("فارسی");
        al.add("Français");
        al.add("Galego");
        al.add("한국어");
        al.add("հայերեն");
        al.add("हिन्दी");
        al.add("Hrvatski");
        al.add("Bahasa Indonesia");
        al.add("Italiano");
        al.add("\u05e2\u05d1\u05e8\u05d9\u05eahe");
        al.add("ქართული");
        al.add("Latina");
        al.add("Lietuvių");
        al.add("Magyar");
        al.add("Bahasa Melayu");
        al.add("Bahaso Minangkabau");
        al.add("Nederlands");
        al.add("日本語");
        al.add("Norsk (Bokmål)");
        al.add("Norsk (Nynorsk)");
        al.add("Нохчийн");
        al.add("Oʻzbekcha / Ўзбекча");
        al.add("Polski");
        al.add("Português");
        al.add("Қазақша");
        al.add("Română");
        al.add("Русский");
        al.add("Cymraeg");
        al.add("Sinugboanong Binisaya");
        al.add("Slovenčina");
        al.add("Slovenščina");
        al.add("Српски / Srpski");
        al.add("Srpskohrvatski / Српскохрватски");
        al.add("Suomi");
        al.add("Svenska");
        al.add("தமிழ்");
        al.add("ภาษาไทย");
        al.add("Türkçe");
        al.add("Українська");
        al.add("اردو");
        al.add("Tiếng Việt");
        al.add("Volapük");
        al.add("Winaray");
        al.add("中文");
        return al;
    }
    /**
     * Holds the same eleven tags, in the same order, as getTagsList. The two must be edited
     * together.
     */
    public String[] getTags(){
        String[] array = new String[]{"analog","digital","weather","steps","floors","calories","distance","heartrate","battery","date","seconds"};
        return array;
    }
    /**
     * The locale codes in the same order as the names in getListLang.
     */
    public String[] getLacaleList(){
        String[] array = new String[]{"en", "uk", "ru", "zh", "pt"};
        return array;
    }
    public List<String> getTagsList(){
        List<String> al = new ArrayList<>();
        al.add("analog");
        al.add("digital");
        al.add("weather");
        al.add("steps");
        al.add("floors");
        al.add("calories");
        al.add("distance");
        al.add("heartrate");
        al.add("battery");
        al.add("date");
        al.add("seconds");
        return al;
    }
}
