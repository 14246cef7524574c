/*
 * Tells DiffUtil how two keyword lists differ, treating position 0 in either list as a special
 * row.
 */
package com.vivo.accessibility.hear.ui

import androidx.recyclerview.widget.DiffUtil

import com.vivo.accessibility.hear.entity.KeyWords

class KeyWordAdapterDiffCallback(oldItemList: List<KeyWords>, newItemList: List<KeyWords>) : DiffUtil.Callback() {
    private val oldList:List<KeyWords> = oldItemList;
    private val newList:List<KeyWords> = newItemList;
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        var result: Boolean = true;
        // Row 0 counts as the same item only if the whole lists match pairwise on id and word. For
        // example, old [a,b] and new [a,b,c] differ in size, so row 0 is not the same item.
        if(0==oldItemPosition||0==newItemPosition){
            if(oldList.size == newList.size){
                for(i in 0..oldList.size-1){
                    if(oldList[i].id != newList[i].id||oldList[i].word != newList[i].word){
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = oldList[oldItemPosition].id == newList[newItemPosition].id&&oldList[oldItemPosition].word == newList[newItemPosition].word;
        }
        return result
    }

    override fun getOldListSize(): Int {
        return oldList.size;
    }


    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        var result: Boolean = true;
        // Returning false for row 0 always reports it as changed, so it is rebound on every diff.
        // Other rows compare word and pinyin, but not id.
        if(0==oldItemPosition||0==newItemPosition){
            result = false;
        } else {
            result = oldList[oldItemPosition].word == newList[newItemPosition].word&&oldList[oldItemPosition].pinyin == newList[newItemPosition].pinyin
        }

        return result;
    }

    override fun getNewListSize(): Int {
        return newList.size;
    }
}
