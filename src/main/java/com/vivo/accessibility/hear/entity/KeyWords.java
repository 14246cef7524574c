/*
 * Serializable holder for one keyword entry: an id, its pinyin spelling, the word itself and a
 * url, with getters, setters and a toString that prints all four fields.
 */
package com.vivo.accessibility.hear.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class KeyWords implements Serializable  {

    private String id;
    private String pinyin;//拼音
    private String word;
    private String url;

    public KeyWords(String id, String pinyin, String word) {
        this.id = id;
        this.pinyin = pinyin;
        this.word = word;
        // The three-argument form stores an empty url rather than null, so getUrl returns ""
        // unless a url was passed or set later.
        url = "";
    }

    public KeyWords(String id, String pinyin, String word, String url) {
        this.id = id;
        this.pinyin = pinyin;
        this.word = word;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getUrl() {
        return url;
    }

    public String getWord() {
        return word;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        return "KeyWords{" +
                "id=" + id +
                ", pinyin='" + pinyin + '\'' +
                ", word='" + word + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
