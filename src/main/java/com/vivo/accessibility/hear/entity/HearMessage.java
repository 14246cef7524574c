/*
 * Extends BaseMessage with display flags and a set of marked index ranges. The ranges are held
 * twice: mark as a JSON array of [start, end] pairs, and markResult as a cached parsed int[][].
 * setMark drops the cache, getMarkList rebuilds it lazily with Gson, and addMark and removeMark
 * rewrite both together. After addMark, the stored pairs are sorted by start and do not overlap.
 */
package com.vivo.accessibility.hear.entity;

import com.google.gson.Gson;
import com.vivo.accessibility.lib.entity.BaseMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HearMessage extends BaseMessage {
    //数据是否被处理
    public boolean isCheck = false;
    //是否被禁止TTS播放
    public boolean forbiddenTTS = false;
    //是否仅是仅被禁止本次TTS播放
    public boolean forbiddenOnce = false;
    //是否是示例消息
    public boolean isExample = false;
    //mark结果，反序列结果为int[N][2]，eg. [[12, 14], [18, 20]]
    public String mark;
    //mark结果的反序列结果
    public int[][] markResult;

    public HearMessage() {
    }

    public HearMessage(String sessionId,int bgType, int bgColor, long messageTime
             ,String content) {
        super(sessionId, bgType, bgColor, messageTime, content);
    }


    public HearMessage(String sessionId,int bgType, int bgColor, long messageTime, int imgType) {
        super(sessionId, bgType, bgColor, messageTime, imgType);
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isForbiddenTTS() {
        return forbiddenTTS;
    }

    public void setForbiddenTTS(boolean forbiddenTTS) {
        this.forbiddenTTS = forbiddenTTS;
    }

    public boolean isForbiddenOnce() {
        return forbiddenOnce;
    }

    public void setForbiddenOnce(boolean forbiddenOnce) {
        this.forbiddenOnce = forbiddenOnce;
    }

    public boolean isExample() {
        return isExample;
    }

    public void setExample(boolean example) {
        isExample = example;
    }

    /**
     * 返回mark结果，是数组的字符串化
     */
    public String getMark() {
        return mark;
    }

    /**
     * 设置mark结果，应传入数组字符串化对象
     */
    public void setMark(String mark) {
        this.mark = mark;
        // Clearing the cache forces getMarkList to parse the new string on its next call instead
        // of returning stale pairs.
        this.markResult = null;
    }


    /**
     * 返回mark结果，是数组对象
     */
    public int[][] getMarkList() {
        if (markResult == null){
            markResult = new Gson().fromJson(mark, int[][].class);
        }
        return markResult;
    }

    /**
     * 新增mark，并合并
     */
    public void addMark(int startIndex, int endIndex){
        // For the first mark, a one-pair array is built directly and no merge is needed.
        if (mark == null){
            int[][] tempData = new int[1][2];
            tempData[0] = new int[]{startIndex, endIndex};
            mark = new Gson().toJson(tempData);
            markResult = tempData;
        }else {
            //序列化mark
            int[][] dataList = new Gson().fromJson(mark, int[][].class);
            // copyOf grows the array by one and leaves a null last slot, which the next line fills
            // before merging.
            int[][] tempData = Arrays.copyOf(dataList, dataList.length + 1);
            tempData[tempData.length - 1] = new int[]{startIndex, endIndex};

            int[][] resultData = merge(tempData);

            mark = new Gson().toJson(resultData);
            markResult = resultData;
        }

    }

    /**
     * 删除mark
     */
    public void removeMark(int startIndex, int endIndex){
        // Parses the string fresh rather than using markResult, so mark must already hold a JSON
        // array.
        int[][] dataList = new Gson().fromJson(mark, int[][].class);
        if (dataList.length <= 0){
            return;
        }
        int[][] temp = new int[dataList.length - 1][];
        int offset = -1;
        // Copies every pair except the one equal to (startIndex, endIndex); once a match sets
        // offset, the later pairs shift down one slot. For example, removing [5,6] from
        // [[1,2],[5,6],[9,10]] gives [[1,2],[9,10]]. If nothing has matched when the last index is
        // reached, i equals temp.length and the method returns with mark unchanged.
        for(int i = 0; i < dataList.length; i++) {
            if(startIndex == dataList[i][0] && endIndex == dataList[i][1]) {
                offset = i;
            } else if(offset >= 0 && i >= offset){
                temp[i-1] = Arrays.copyOf(dataList[i], dataList[i].length);
            } else if (i == temp.length) {
                return;
            } else {
                temp[i] = Arrays.copyOf(dataList[i], dataList[i].length);
            }
        }
        mark = new Gson().toJson(temp);
        markResult = temp;
    }


    /**
     * 利用sort方法，先对原始区间按照start排序
     * 对于当前遍历区间，只需要判断其start是否位于上一个区间的[start, end]闭区间中，如果是的，
     *      合并区间，合并后的区间为[上一个区间的start，max(上一个区间的end，当前区间的end)]。
     * @param intervals 原始数组
     */
    public int[][] merge(int[][] intervals) {
        if ( intervals.length == 0 ){
            return new int[0][2];
        }
        // Sorts the caller's array in place by start. The inner pair arrays are not modified,
        // because the merged pairs are new arrays.
        Arrays.sort(intervals, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                return o1[0]-o2[0];
            }
        });
        List<int[]> list = new ArrayList<>();
        for ( int i = 0; i < intervals.length; i ++ ){
            int from = intervals[i][0];
            int to = intervals[i][1];
            //若未在上一个区间，则新增区间
            if ( list.size() == 0 || (list.get(list.size() - 1)[1] < from ) ){
                list.add(new int[]{ from, to });
            } else {
                //若在上一个区间，则更新区间的end值
                list.get( list.size() - 1 )[1] = Math.max( list.get(list.size() - 1)[1], to);
            }
        }
        return list.toArray( new int[list.size()][] );
    }
}
