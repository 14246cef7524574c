/*
 * Holds one saved phrase with its id and two time values, mapped for Gson so the phrase field
 * reads and writes the JSON key content. id has no annotation and uses its own field name.
 */
package com.vivo.accessibility.hear.entity;

import com.google.gson.annotations.SerializedName;

public class CommonWord {
    public int id;

    /**
     * 常用词的内容
     */
    @SerializedName("content")
    public String commonWord;
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("orderTime")
    public long orderTime;

    /**
     * Lets an instance start with every field at its default, to be filled by setters or
     * deserialization.
     */
    public  CommonWord(){

    }

    public String getCommonWord() {
        return commonWord;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public long getOrderTime() {
        return orderTime;
    }


    public void setCommonWord(String commonWord) {
        this.commonWord = commonWord;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }
}
