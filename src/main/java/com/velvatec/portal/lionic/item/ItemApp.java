/*
 * Room entity and Gson model for one app, whose equality and hash depend only on appId.
 * getShowName reads the name column as a JSON object of localized names and picks one for the
 * device locale. compareTo sorts apps by a fixed g2Id order first and by popularity second.
 */
package com.velvatec.portal.lionic.item;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "ItemApp")
public class ItemApp implements Comparable<ItemApp> {
    /**
     * Sets the g2Id order used by compareTo. A g2Id earlier in this list sorts first, and any g2Id
     * not in the list sorts after every listed one.
     */
    private static final List<Integer> ORDERED_CATEGORIES = Arrays.asList(240, 200, 260, 280, 281, 153);

    @PrimaryKey
    @ColumnInfo(name = "app_id")
    @SerializedName("app_id")
    private int appId;
    @ColumnInfo(name = "category_id")
    @SerializedName("category_id")
    private int categoryId;
    @ColumnInfo(name = "g2_id")
    @SerializedName("g2_id")
    private int g2Id;
    // JSON object of localized names keyed by "zh-TW", "zh-CN", a language code or "DEFAULT"
    private String name;
    private int popularity;
    private int qos;

    public ItemApp() {}

    @Ignore
    public ItemApp(int appId) {
        this.appId = appId;
    }

    public ItemApp(int appId, int categoryId, int g2Id, String name, int popularity, int qos) {
        this.appId = appId;
        this.categoryId = categoryId;
        this.g2Id = g2Id;
        this.name = name;
        this.popularity = popularity;
        this.qos = qos;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getG2Id() {
        return g2Id;
    }

    public void setG2Id(int g2Id) {
        this.g2Id = g2Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public String getShowName() {
        Map<String, String> nameMap = new HashMap<>();
        // Copies each key into a map. If name is not a JSON object, the exception is printed and
        // the map stays empty, so the raw name is returned below.
        try {
            JSONObject jsonObject = new JSONObject(name);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                nameMap.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Picks a name in this order: zh-TW for a Chinese/Taiwan locale, zh-CN for Chinese/China,
        // then the bare language code, then DEFAULT. If DEFAULT is absent the result is null. For
        // example, locale en-US with {"en":"Mail","DEFAULT":"Post"} gives "Mail".
        if (nameMap.size() > 0) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (language.equals(Locale.CHINESE.getLanguage()) && country.equals(Locale.TAIWAN.getCountry()) && nameMap.containsKey("zh-TW")) {
                return nameMap.get("zh-TW");
            } else if (language.equals(Locale.CHINESE.getLanguage()) && country.equals(Locale.CHINA.getCountry()) && nameMap.containsKey("zh-CN")) {
                return nameMap.get("zh-CN");
            } else if (nameMap.containsKey(language)) {
                return nameMap.get(language);
            } else {
                return nameMap.get("DEFAULT");
            }
        }
        return name;
    }

    @Override
    public String toString() {
        return "ItemApp[appId = " + appId + ",  categoryId = " + categoryId + ",  g2Id = " + g2Id
                + ",  name = " + name + ",  popularity = " + popularity + ", qos = " + qos + "]";
    }

    /**
     * A listed g2Id sorts before an unlisted one. Two unlisted apps, or two with the same g2Id,
     * put the higher popularity first. Two different listed g2Ids compare by list position, so 200
     * against 153 gives 1 - 5 = -4 and 200 comes first.
     */
    @Override
    public int compareTo(@NonNull ItemApp compare) {
        if (ORDERED_CATEGORIES.indexOf(g2Id) == -1) {
            if (ORDERED_CATEGORIES.indexOf(compare.g2Id) == -1) {
                if (popularity > compare.popularity) return -1;
                else if (popularity < compare.popularity) return 1;
                else return 0;
            } else return 1;
        } else {
            if (ORDERED_CATEGORIES.indexOf(compare.g2Id) == -1) return -1;
            else {
                if (g2Id == compare.getG2Id()) {
                    if (popularity > compare.popularity) return -1;
                    else if (popularity < compare.popularity) return 1;
                    else return 0;
                } else {
                    return ORDERED_CATEGORIES.indexOf(g2Id) - ORDERED_CATEGORIES.indexOf(compare.getG2Id());
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only appId counts, matching the primary key, so instances with the same id but different
        // fields are equal.
        return obj instanceof ItemApp && ((ItemApp) obj).getAppId() == appId;
    }

    @Override
    public int hashCode() {
        return appId;
    }
}
