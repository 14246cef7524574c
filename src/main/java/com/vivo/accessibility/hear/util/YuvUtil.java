/*
 * Rotates semi-planar YUV 4:2:0 frames, where a full-size luma plane is followed by one plane of
 * interleaved two-byte chroma pairs, by 90 or 270 degrees clockwise into a new array. Each method
 * fills the luma part by reading source columns as output rows, then copies the chroma pairs
 * column-pair by column-pair, so the result is height pixels wide and width pixels tall.
 */
package com.vivo.accessibility.hear.util;

/**
 * YuvUtil，视频帧转换工具
 */
public class YuvUtil {

    /**
     * 顺时针旋转270
     *
     * @param data   data
     * @param width  width
     * @param height height
     * @return 旋转后的数据
     */
    public static byte[] rotateYUV420SPDegree270(byte[] data, int width, int height) {
        // Luma is width*height bytes and chroma is half of that, so a 4x2 frame needs 8 + 4 = 12
        // bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        int i = 0;
        int count = 0;
        // Columns are read from right to left and each one top to bottom, so the last source
        // column becomes the first output row.
        for (int j = width - 1; j >= 0; j--) {
            for (int k = 0; k < height; k++) {
                yuv[count++] = data[width * k + j]; // 将每一列拿出来放到一个数组里面，就是将数组旋转
            }
        }
        i = width * height;
        // j starts on the second byte of the last chroma pair and steps back one pair at a time;
        // each pair is copied in its original byte order.
        for (int j = width - 1; j > 0; j -= 2) {
            for (int k = 0; k < height / 2; k++) {
                yuv[count++] = data[i + width * k + j - 1];
                yuv[count++] = data[i + width * k + j];
            }
        }
        return yuv;
    }

    /**
     * 顺时针旋转90
     *
     * @param data   yuv数据
     * @param width  width
     * @param height height
     * @return 旋转90的数据
     */
    public static byte[] rotateYUV420SPDegree90(byte[] data, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];
        int i = 0;
        int count = 0;
        for (int j = 0; j < width; j++) {
            for (int k = height - 1; k >= 0; k--) {
                yuv[count++] = data[width * k + j]; // 将每一列拿出来放到一个数组里面，就是将数组旋转
            }
        }
        i = width * height;
        // UV 数据从数组末尾向前填充
        count = width * height * 3 / 2 - 1;
        for (int j = width - 1; j > 0; j -= 2) {
            for (int k = 0; k < height / 2; k++) {
                yuv[count--] = data[i + width * k + j];
                yuv[count--] = data[i + width * k + j - 1];
            }
        }
        return yuv;
    }
}
