/*
 * Mutable pair of a detection flag and a sample buffer, used as the output of full-duplex
 * checking. The no-argument constructor leaves flag 0 and data null.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

/** 
* @Description: vad result
*
*/
public class VadAudio {
    public int flag ;
    public short[] data;

    public int getVadFlag() {
        return flag;
    }
    public short[] getVadData() {
        return data;
    }

    public void setVadFlag(int flag) {
        this.flag = flag;
    }

    public void setVadData(short[] data) {
        this.data = data;
    }

    public VadAudio(int flag, short[] data){
        this.flag = flag;
        this.data = data;
    }
    public VadAudio(){};

}
